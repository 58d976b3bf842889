/*
 * Holds fixed build switches that static getters return, and keeps the signed-in AccountObject
 * both in a static field and as a Java-serialized file named after the manifest application id.
 * setUserAccount writes or deletes that file, getUserAccount returns the in-memory copy or loads
 * it from the file, and clearUserAccount drops both. It also has a simpler alert builder whose
 * button only dismisses.
 */
package com.bellero.lcrmlibrary.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LCRMUtility {
    /**
     * Compile-time switch read by isTaiwan; with false, isTaiwan returns false.
     */
    private final static boolean isTW = false;

    private final static String EXCHANGE_API_URL = "http://exchange-api.example/";
    private final static String EXCHANGE_API_URL_TEST = "http://exchange-api-test.example/";
    private final static String DEFAULT_REDIRECT_URI = "http://www.redirect.example";

    /**
     * Chooses between the two exchange hosts in getExchangeAPIUrl; false selects EXCHANGE_API_URL.
     */
    private final static boolean isExchangeTesting = false;
    private final static boolean isFacebookLoginOn = true;
    private final static boolean isSinaLoginOn = false;
    private final static boolean isLCRMLoginOn = true;
    private final static boolean isSinaTesting = true;
    private final static boolean isUsingBackground = true;

    private final static LoginType loginType = LoginType.FACEBOOK;

    /**
     * Private and never assigned in this class, so GetAmazionDebugStatus returns false.
     */
    private static boolean isAmazionDebug = false;

    /**
     * Cache shared by the three account methods: getUserAccount reads null as not loaded yet, and
     * setUserAccount treats null as signed out.
     */
    private static AccountObject userAccount = null;

    static {
        System.loadLibrary("");
    }

    public enum LoginType {
        FACEBOOK,
        SINA,
    }

    public static boolean GetAmazionDebugStatus(){
        return isAmazionDebug;
    }

    public static LoginType GetLoginType(){
        return loginType;
    }

    public static boolean isTaiwan() {

        if (isTW) {
            return true;
        } else {
            return false;
        }
    }

    public static native String md5DataFromJNI();

    /**
     * Clears the cache first, so a later getUserAccount goes back to the file; because this method
     * then deletes that file, the later call returns null.
     */
    public static void clearUserAccount(Context context) {
        userAccount = null;
        File cacheFile = context.getCacheDir();

        File folder = new File(cacheFile + "");
        if (!folder.exists()) {
            folder.mkdir();
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // All three account methods derive the file name from this same meta-data value, so they
        // read and write one file.
        String appId = appInfo.metaData.getString("com.bellero.lcrm.ApplicationId");
        Log.e("@@@", "appID=" + appId);

        // The cache path string and appId are joined with no separator: a cache dir "/x/cache" and
        // id "42" give "/x/cache42.txt", which sits in the cache directory's parent.
        File mFile = new File(cacheFile + "" + appId + ".txt");
        if (mFile.exists()) {
            mFile.delete();
        }
    }

    /**
     * Passing null clears the cache and deletes the file; otherwise the account is serialized over
     * any earlier content. AccountObject must be Serializable for writeObject to succeed; if it
     * fails, the IOException is printed and the file may stay empty or partial.
     */
    public static void setUserAccount(Context context, AccountObject account) {
        userAccount = account;

        File cacheFile = context.getCacheDir();
        File folder = new File(cacheFile + "");
        if (!folder.exists()) {
            folder.mkdir();
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appId = appInfo.metaData.getString("com.bellero.lcrm.ApplicationId");
        Log.e("@@@", "appID=" + appId);

        File mFile = new File(cacheFile + "" + appId + ".txt");
        // The file is pre-created only for a non-null account; FileOutputStream would create it
        // anyway.
        if (!mFile.exists()) {
            if (userAccount != null) {
                try {
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (userAccount == null) {
            mFile.delete();
        } else {
            try {
                FileOutputStream fileOut = new FileOutputStream(mFile);
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(userAccount);
                objectOut.flush();
                objectOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the cached account without touching disk. Otherwise it reads the file: a missing
     * file gives null, and a read or class error is printed and leaves the field null, so null is
     * returned and the next call tries the file again.
     */
    public static AccountObject getUserAccount(Context context) {

        if (userAccount != null) {
            return userAccount;
        }

        File cacheFile = context.getCacheDir();

        File folder = new File(cacheFile + "");
        BelleRoLog.d("lcrm account file path: " + cacheFile);
        if (!folder.exists()) {
            folder.mkdir();
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appId = appInfo.metaData.getString("com.bellero.lcrm.ApplicationId");
        Log.e("@@@", "appID=" + appId);

        File mFile = new File(cacheFile + "" + appId + ".txt");
        if (!mFile.exists()) {
            return null;
        } else {
            try {

                FileInputStream fileIn = new FileInputStream(mFile);
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);

                // On success the result goes into the shared field, so later calls return it
                // without reading the file.
                userAccount = (AccountObject) objectIn.readObject();

                objectIn.close();
                fileIn.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return userAccount;
    }

    /**
     * Uses the same layout and the same icons as LCRMDialog.buildAlertDialog for types 0 to 2, but
     * the caller supplies the inflater. There is no button wording and no caller listener, and the
     * dialog is shown unconditionally.
     */
    public static void buildAlertDialog(LayoutInflater inflater, Context context, final Dialog dialog, int type, String msg) {

        View layout = inflater.inflate(R.layout.view_message_alert, null);

        dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout btnConfirm = (RelativeLayout) layout.findViewById(R.id.btn_ok);
        TextView tvAlertMsg = (TextView) layout.findViewById(R.id.alert_msg);
        ImageView img = (ImageView) layout.findViewById(R.id.alert_img);
        tvAlertMsg.setText(msg);

        if(type == 0){
            img.setVisibility(View.GONE);
        }else if(type == 1){
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.alert3_no);
        }else if(type == 2){
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.alert4_yes);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(email);

        return matcher.find();
    }

    /**
     * The result is passed by LCRM.initLCRM to LCRMSession.initExchangeWithHost.
     */
    public static String getExchangeAPIUrl() {
        if (isExchangeTesting)
            return EXCHANGE_API_URL_TEST;
        else
            return EXCHANGE_API_URL;
    }

    public static String getRedirectUrl() {
        return DEFAULT_REDIRECT_URI;
    }

    public static boolean isFacebookLoginOn() {
        return isFacebookLoginOn;
    }

    public static boolean isSinaLoginOn() {
        return isSinaLoginOn;
    }

    public static boolean isSinaTesting() {
        return isSinaTesting;
    }

    public static boolean isLCRMLoginOn() {
        return isLCRMLoginOn;
    }

    public static boolean isUsingBackground() {
        return isUsingBackground;
    }
}
