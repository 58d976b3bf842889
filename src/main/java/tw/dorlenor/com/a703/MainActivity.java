/*
 * Acts as the app's home screen: on creation it asks for missing permissions, registers for login
 * broadcasts, queues an account request, checks the location providers and replays any stored push
 * payload. The content view is set only later, when mHandler receives the AccountEvent reply and
 * picks one of nine layout views from its laid value, then offers an update dialog if the server's
 * Android version is higher. A push payload either opens a goods screen at once or queues a
 * BranchNotificationEvent, whose reply, also routed through mHandler, opens a question or order
 * screen. Location fixes are stored in Utility, and the login receiver is registered from onCreate
 * to onDestroy.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AccountEvent;
import tw.dorlenor.com.a703.connection.event.BranchNotificationEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchPushObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.Type1MainView;
import tw.dorlenor.com.a703.view.Type2MainView;
import tw.dorlenor.com.a703.view.Type3MainView;
import tw.dorlenor.com.a703.view.Type4MainView;
import tw.dorlenor.com.a703.view.Type5MainView;
import tw.dorlenor.com.a703.view.Type6MainView;
import tw.dorlenor.com.a703.view.Type7MainView;
import tw.dorlenor.com.a703.view.Type8MainView;
import tw.dorlenor.com.a703.view.Type9MainView;

public class MainActivity extends BaseActivity implements LocationListener{
	private InterstitialAd interstitial = null;
	public static final int REQUEST_LOCATION = 1;
	
	private LocationManager mLocationMgr;
	/**
	 * Set to true only when GPS or network location is enabled at creation; it is the guard that
	 * keeps onPause away from mLocationMgr, which is assigned only in locationServiceInitial.
	 */
	private boolean getService = false;
	/**
	 * Starts as the network provider and is replaced by getBestProvider in locationServiceInitial,
	 * which returns null when no provider qualifies.
	 */
	private String bestProvider = LocationManager.NETWORK_PROVIDER;

	public static final int MULTIPLE_PERMISSIONS = 10;
	/**
	 * Each permission here is checked in checkPermissions on every creation, and those not yet
	 * granted are requested together.
	 */
	String[] permissions = new String[]{
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION};
	private boolean mIsLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Permission requests are asynchronous, so the rest of onCreate runs before the user
		// answers.
		checkPermissions(); //check permission

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		// Passing C2D_MESSAGE as the broadcast permission means only senders holding it can reach
		// mLoginReceiver; the registration is undone in onDestroy.
		registerReceiver(mLoginReceiver, mFilter, Manifest.permission.C2D_MESSAGE, null);

		// onCreate sets no content view itself; the screen appears only when this account
		// request's reply reaches mHandler.
		AccountEvent mAE = new AccountEvent(this,Utility.getAID());
		mAE.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mAE);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network off, the user is sent to the location settings and getService
        // stays false, so no LocationManager is kept for this instance.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            
            Toast.makeText(this, R.string.gps_error, Toast.LENGTH_LONG).show();
            
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }else{
        	getService = true;
        	locationServiceInitial();
        }
		
        // A stored push payload is a JSON string, and an empty string means none is pending.
        String dData = Utility.getPushData(this);
        if(!dData.equals("")){
        	try {
				JSONObject jobj = new JSONObject(dData);
				// cspm_id takes precedence over cid: with cspm_id the payload is resolved by a
				// server request and cleared in mHandler after the reply; with only cid the goods
				// screen opens at once and the payload is cleared here.
				if(!jobj.isNull("cspm_id")){
					BranchNotificationEvent branchNotificationEvent = new BranchNotificationEvent(MainActivity.this, jobj.getString("cspm_id"));
					branchNotificationEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(branchNotificationEvent);
				}else if(!jobj.isNull("cid")){
					// getString throws JSONException if moid, apid, cps_id or sg_id is missing, so
					// the screen does not open and the payload is not cleared.
					Intent myIntent = new Intent(MainActivity.this, BranchGoodsInfoActivity.class);
					myIntent.putExtra("aid",Utility.getAID());
					myIntent.putExtra("moid",jobj.getString("moid"));
					myIntent.putExtra("apid",jobj.getString("apid"));
					myIntent.putExtra("cid",jobj.getString("cid"));
					myIntent.putExtra("cps_id",jobj.getString("cps_id"));
					myIntent.putExtra("sg_id",jobj.getString("sg_id"));
					MainActivity.this.startActivity(myIntent);
		    		MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    		Utility.clearPushData(MainActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		
	}
	/**
	 * Handles login-completed broadcasts: it sets the login flag, saves the delivered account
	 * through LCRMUtility and queues an UpdateFBInfoEvent carrying the account's card number. A
	 * missing account extra leaves only the flag set.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			BelleRoLog.d("RECEIVER LCRM FB LOGIN");
			
			if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
				mIsLogin = true;
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);

					UpdateFBInfoEvent e = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(e);
				}
			}
		}
		
	};
	
	/**
	 * An empty Criteria lets any provider qualify, and passing true limits the choice to enabled
	 * providers.
	 */
	private void locationServiceInitial() {
		mLocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  //取得系統定位服務
	    Criteria criteria = new Criteria();  //資訊提供者選取標準
	    bestProvider = mLocationMgr.getBestProvider(criteria, true);  //選擇精準度最高的提供者
	}

	private void getLocation(Location location) {  //將定位資訊存入 Utility
		// Null locations are ignored, so Utility keeps the last non-null fix.
		if(location != null) {
			Utility.setLocation(location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Routes server replies by the event class name that getClassName reports for the message;
	 * message.obj carries the reply as an XML string.
	 */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message message) {
			if(getClassName(message).equals(AccountEvent.class.getName())){
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db=dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					// The reply string is turned into UTF-8 bytes and fed to the DOM parser as a
					// byte stream.
					byte data[]=( (String)message.obj ).getBytes("utf-8");
					ByteArrayInputStream stream = new ByteArrayInputStream(data);
					is.setByteStream(stream);
					Document accountDoc = db.parse(is);
					Element accountElement = (Element)accountDoc.getDocumentElement();
					NodeList accountNode = accountElement.getElementsByTagName("get_account");
					// Only the first get_account element is used; its children fill the account
					// object, which is also stored in Utility.
					Element goodsElement = (Element)accountNode .item(0);
					
					
					tw.dorlenor.com.a703.object.AccountObject mAccount = new tw.dorlenor.com.a703.object.AccountObject();
					mAccount.setAccountData(goodsElement.getChildNodes());
					Utility.setAPPLayoutData(mAccount);
					
					// laid picks the layout: 1 to 9 map to Type1MainView through Type9MainView,
					// and any other number, say 12, falls back to Type1MainView. A non-numeric
					// laid throws NumberFormatException, caught by the final catch, so no view is
					// set.
					switch(Integer.parseInt(mAccount.laid)){
						case 1:
							Type1MainView mV1 = new Type1MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							
							MainActivity.this.setContentView(mV1);
							break;
						case 2:
							Type2MainView mV2 = new Type2MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV2);
							break;
						case 3:
							Type3MainView mV3 = new Type3MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV3);
							break;
						case 4:
							Type4MainView mV4 = new Type4MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV4);
							break;
						case 5:
							Type5MainView mV5 = new Type5MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV5);
							break;
						case 6:
							Type6MainView mV6 = new Type6MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV6);
							break;
						case 7:
							Type7MainView mV7 = new Type7MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV7);
							break;
						case 8:
							Type8MainView mV8 = new Type8MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV8);
							break;
						case 9:
							Type9MainView mV9 = new Type9MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mV9);
							break;
						default:
							Type1MainView mD1 = new Type1MainView(MainActivity.this, Utility.getAID(), mAccount.pid);
							MainActivity.this.setContentView(mD1);
							break;
				    }

			        try {
			        	// Both versions are compared as floats, so a server value of "1.3" against
			        	// an installed "1.2" shows the dialog; a version name that is not a plain
			        	// decimal throws NumberFormatException, caught by the outer catch.
			        	float version = Float.parseFloat(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName);
			        	if(Float.parseFloat(mAccount.android_version)>version){
			        		String message_string = MainActivity.this.getResources().getString(R.string.update_string)+"\n\n"+MainActivity.this.getResources().getString(R.string.update_version)+" v"+mAccount.android_version;
			        		// With no official URL the dialog offers only a close button;
			        		// otherwise a download button opens the URL through ACTION_VIEW.
			        		if(mAccount.android_official_url.equals(""))
			        			new AlertDialog.Builder(MainActivity.this).setTitle(MainActivity.this.getResources().getString(R.string.update_title)).setMessage(message_string).setPositiveButton(MainActivity.this.getResources().getString(R.string.update_close), null).show();
			        		else
				        		new AlertDialog.Builder(MainActivity.this).setTitle(MainActivity.this.getResources().getString(R.string.dialog_title)).setMessage(message_string).setPositiveButton(MainActivity.this.getResources().getString(R.string.update_download), new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAccount.android_official_url));
										MainActivity.this.startActivity(intent);
										MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}).setNegativeButton(MainActivity.this.getResources().getString(R.string.update_close), null).show();
			        	}
			        	
			        } catch (PackageManager.NameNotFoundException e) {
			        	e.printStackTrace();
			        }
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(getClassName(message).equals(BranchNotificationEvent.class.getName())){
				// Only reply code 10001 is handled; any other code leaves the stored push payload
				// in place.
				switch(message.what){
					case 10001:
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder db;
							db = dbf.newDocumentBuilder();
							InputSource is = new InputSource();
							byte data[]=( (String)message.obj ).getBytes("utf-8");
							ByteArrayInputStream stream = new ByteArrayInputStream(data);
							is.setByteStream(stream);
							Document doc = db.parse(is);
							Element ele = (Element)doc.getDocumentElement();
							NodeList Node = ele.getElementsByTagName("get_content_send_push_message");
							// If the reply holds no get_content_send_push_message element, nothing
							// opens, but the payload is still cleared below.
							if(Node.getLength()>0){
								Element branchElement = (Element)Node.item(0);
								BranchPushObject mPush = new BranchPushObject();
								mPush.setBranchData(branchElement.getChildNodes());
								// A non-empty cpq_id opens the question screen; failing that, a
								// non-empty oid opens the order screen; with both empty nothing
								// opens.
								if(!mPush.cpq_id.equals("")){
									Intent myIntent = new Intent(MainActivity.this, BranchMyQuestionActivity.class);
									myIntent.putExtra("aid",Utility.getAID());
									myIntent.putExtra("moid",mPush.moid);
									myIntent.putExtra("apid",mPush.apid);
									myIntent.putExtra("cid",mPush.cid);
									myIntent.putExtra("wmid",mPush.wmid);
									myIntent.putExtra("cpq_id",mPush.cpq_id);
									myIntent.putExtra("fb_id",mPush.fb_id);
									myIntent.putExtra("name",mPush.cpg_name);
									myIntent.putExtra("branch",mPush.cps_title);
									myIntent.putExtra("mode",0);
									MainActivity.this.startActivity(myIntent);
									MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}else if(!mPush.oid.equals("")){
									Intent myIntent = new Intent(MainActivity.this, BranchInquireOrderActivity.class);
									myIntent.putExtra("aid",Utility.getAID());
									myIntent.putExtra("moid",mPush.moid);
									myIntent.putExtra("cid",mPush.cid);
									myIntent.putExtra("oid",mPush.oid);
									myIntent.putExtra("fb_id",mPush.fb_id);
									myIntent.putExtra("apid",mPush.apid);
									myIntent.putExtra("mode",0);
									MainActivity.this.startActivity(myIntent);
									MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}
							// Clearing runs after any successful parse, whether or not a screen
							// opened, so the same push is not replayed on the next creation; a
							// parse failure skips it.
							Utility.clearPushData(MainActivity.this);
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}
	};
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// removeUpdates needs mLocationMgr, which exists only when getService is true.
		if (getService) { //如果有取得定位服務
			mLocationMgr.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		// Each resume hands this activity to the shared ConnectionService through setErrorMsg, so
		// it holds the most recently resumed screen.
		ConnectionService.getInstance().setErrorMsg(this);
		
		super.onResume();
		if (getService) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mLoginReceiver);
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing; OK kills the whole process, and Cancel
		// only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.dialog_title)).setMessage(this.getResources().getString(R.string.dialog_exit)).setPositiveButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton(this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}

	/**
	 * Requests every listed permission not yet granted in one call under MULTIPLE_PERMISSIONS,
	 * returning false when such a request was made and true when all four were already granted.
	 * For example, with storage and camera granted, only the two location permissions are
	 * requested.
	 */
	private  boolean checkPermissions() {
		int result;
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p:permissions) {
			result = ContextCompat.checkSelfPermission(this,p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
			return false;
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		// Only answers to the MULTIPLE_PERMISSIONS request are inspected; other request codes do
		// nothing.
		switch (requestCode) {
			case MULTIPLE_PERMISSIONS:{
				if (grantResults.length > 0) {
					String permissionsDenied = "";
					for (String per : permissions) {
						if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
							permissionsDenied += "\n" + per;
						}

					}
				}
				return;
			}
		}
	}
}
