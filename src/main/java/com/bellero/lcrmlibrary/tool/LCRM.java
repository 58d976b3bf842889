/*
 * Reads the application id from the manifest meta-data into ACTION_LOGIN_COMPLETED, then starts
 * the session through LCRMSession.initWithHost with the registered email and back-end key. It also
 * registers the exchange host. When the init callback fires, the native md5DataFromJNI result is
 * handed to Utility.
 */
package com.bellero.lcrmlibrary.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.Utility;

public class LCRM {
    public final static String ACCOUNT = "account";

    /**
     * Not final and null until initLCRM has read the manifest meta-data, so any code reading it
     * must run after initLCRM.
     */
    public static String ACTION_LOGIN_COMPLETED;
    public final static String ACTION_LOGIN_FAILED = "com.bellero.lcrmlibrary.LOGIN_FAILED";
    
    static {
        System.loadLibrary("");
    }
    
    public static void initLCRM(Context context, String registeredEmail, String backEndKey) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ACTION_LOGIN_COMPLETED = appInfo.metaData.getString("com.bellero.lcrm.ApplicationId");
        
        LCRMSession.initWithHost(context, registeredEmail, backEndKey, new LCRMSession.InitCallback() {
            @Override
            public void initStatus(boolean aIsSuccess) {
                // Runs whatever aIsSuccess is, so the native data is stored after a failed init
                // too.
                Utility.setMD5Data(md5DataFromJNI());
            }
        });

        // Called right after initWithHost returns; it does not depend on initStatus having run.
        LCRMSession.initExchangeWithHost(context, LCRMUtility.getExchangeAPIUrl());

    }

    // Implemented in the native library loaded above.
    public native static String md5DataFromJNI();
}
