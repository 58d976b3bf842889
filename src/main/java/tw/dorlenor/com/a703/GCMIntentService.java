/*
 * Turns GCM push messages into system notifications and reports the device's registration id.
 * generateNotification copies the message extras into static fields and picks what a tap does:
 * open the "url" extra, or send a broadcast whose action is the package name. It stores ids for
 * the broadcast path through Utility, and posts the notification under the numeric mpid or
 * cspm_id. mHandler later reads those same static fields when a BranchNotificationEvent reply
 * arrives, so it depends on generateNotification having run first. onRegistered queues the
 * registration id with ConnectionService.
 */
package tw.dorlenor.com.a703;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.ByteArrayInputStream;
import java.io.IOException;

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
import tw.dorlenor.com.a703.connection.event.BranchNotificationEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.UpdateGCMIDEvent;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * These statics hold the most recent push only. Each call to generateNotification overwrites
     * them, and mHandler reads whatever the last call left.
     */
    static String cspm_id;
    static Notification notification;
    static NotificationManagerCompat notificationManager;
    static Context mContext;
    static String message;
    static String title;
    static String type;
    static String sg_id;

    static String cps_id;
    static String cid;
    static String moid;
    static String apid;

    @Override
    protected void onError(Context arg0, String arg1) {
        // The error id is trimmed and logged under the "info" tag.
        CallLog("GCMIntentService-onError=" + arg1.toString());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        generateNotification(context, intent);
    }

    /**
     * Runs in this order: read the extras, build the tap action, return early with no notification
     * when message is empty, create the channel, build the notification, then choose its id.
     * Because of this order, the cspm_id is stored even when nothing is shown.
     */
    private static void generateNotification(Context context, Intent intent) {
        BelleRoLog.e("Get Message");
        mContext = context;
        long when = System.currentTimeMillis();
        String mrid = intent.getStringExtra("mrid");
        String mpid = intent.getStringExtra("mpid");
        String url = intent.getStringExtra("url");
        String aid = intent.getStringExtra("aid");
        message = intent.getStringExtra("message");
        title = intent.getStringExtra("title");

        cspm_id = intent.getStringExtra("cspm_id");
        type = intent.getStringExtra("type");

        sg_id = intent.getStringExtra("sg_id");
        cps_id = intent.getStringExtra("cps_id");
        cid = intent.getStringExtra("cid");
        moid = intent.getStringExtra("moid");
        apid = intent.getStringExtra("apid");

        notificationManager = NotificationManagerCompat.from(context.getApplicationContext());

        PendingIntent pendingIntent;

        BelleRoLog.d("Notification Data" + intent.getExtras().toString());
        // Both the test and Uri.parse use the trimmed url, so a url of only spaces counts as
        // absent and falls through to the broadcast branch.
        if (url != null && !url.toString().trim().equals("")) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString().trim()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);

        } else {
            Intent notificationIntent = new Intent();
            // Saves {"cspm_id": value} as a JSON string through Utility.setPushCSPMID before the
            // broadcast intent is built. A JSONException is only printed.
            if (cspm_id != null && !cspm_id.equals("")) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject();
                    jObject.put("cspm_id", cspm_id);
                    Utility.setPushCSPMID(mContext, jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notificationIntent.setAction(context.getPackageName());
            // Request code 0 and flags 0 are the same on every call.
            pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
        }

        if (message == null || message.length() == 0)
            return;

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notfiy_icon);

        NotificationManager systemNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8 and later, a notification is not shown unless its channel exists. Creating
        // a channel again with the same id is allowed, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String id = "my_channel_id_01";
            CharSequence name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            systemNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id_01");
        builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notfiy_icon)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .build();


        // A fresh builder replaces the first one. Only this builder gets the content intent, and
        // its result is the notification that is posted.
        builder = new NotificationCompat.Builder(mContext, "my_channel_id_01");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notfiy_icon);
        builder.setLargeIcon(bitmap);
        builder.setContentTitle(title);
        builder.setContentText(message);
        notification = builder.build();

        // DEFAULT_ALL turns on the default sound, vibration and lights. FLAG_AUTO_CANCEL removes
        // the notification when it is tapped.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // How the id is chosen: with mpid and type "0", the notification is posted at once under
        // mpid. For any other type, it is rebuilt with a broadcast intent first. Without mpid, it
        // goes under cspm_id. Integer.valueOf throws NumberFormatException for a non-numeric id.
        // For example, mpid "42" posts id 42, and a later push with mpid "42" replaces it.
        if (mpid != null) {
            if ("0".equals(type)) {
                notificationManager.notify(Integer.valueOf(mpid), notification);
            } else {
                Intent notificationIntent = new Intent();

                // The broadcast path stores cps_id together with sg_id, cid, moid and apid as one
                // JSON object through setPushCSPMID. This replaces the stored value only when
                // cps_id is non-empty.
                if (cps_id != null && !cps_id.equals("")) {
                    JSONObject jObject;
                    try {
                        jObject = new JSONObject();
                        jObject.put("cps_id", cps_id);
                        jObject.put("sg_id", sg_id);
                        jObject.put("cid", cid);
                        jObject.put("moid", moid);
                        jObject.put("apid", apid);
                        Utility.setPushCSPMID(mContext, jObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notificationIntent.setAction(context.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
                if (message == null || message.length() == 0)
                    return;
                systemNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the NotificationChannel
                    String id = "my_channel_id_01";
                    CharSequence name = "My Notifications";
                    String description = "Channel description";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    systemNotificationManager.createNotificationChannel(mChannel);
                }
                // This rebuild swaps the url intent chosen earlier for the broadcast intent, so
                // for a type other than "0" a tap always sends the broadcast.
                builder = new NotificationCompat.Builder(mContext, "my_channel_id_01");
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.notfiy_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notfiy_icon));
                builder.setContentTitle(title);
                builder.setContentText(message);
                notification = builder.build();
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(Integer.valueOf(mpid), notification);
            }
        } else {
            // When both mpid and cspm_id are null, the built notification is never posted.
            if (cspm_id != null)
                notificationManager.notify(Integer.valueOf(cspm_id), notification);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        BelleRoLog.e("Bellero onRegistered" + registrationId);
        // An empty id is skipped. Otherwise the id is queued, paired with Utility.getAID(), as an
        // UpdateGCMIDEvent on the ConnectionService action queue.
        if (!registrationId.equals("")) {
            UpdateGCMIDEvent event = new UpdateGCMIDEvent(this, Utility.getAID(), registrationId);
            ConnectionService.getInstance().addAction(event);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    private static void CallLog(String msg) {
        // trim() throws NullPointerException if msg is null.
        Log.i("info", msg.trim());
    }

    /**
     * Overrides dispatchMessage itself, so it acts on each message as it is dispatched. It handles
     * only BranchNotificationEvent results with what 10001 and treats msg.obj as an XML string. It
     * reads mContext, notification, message, title and cspm_id as generateNotification last set
     * them.
     */
    static EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(BranchNotificationEvent.class.getName()) && msg.what == 10001) {
                DocumentBuilderFactory factoryPush = DocumentBuilderFactory.newInstance();
                try {
                    // Turns off DOCTYPE declarations so the parser does not process DTDs or
                    // external entities. A parser that lacks this feature throws, and parsing then
                    // goes on without the setting.
                    factoryPush.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // parser does not support the feature
                }
                DocumentBuilder builderPush;
                try {
                    builderPush = factoryPush.newDocumentBuilder();
                    // The String is encoded to UTF-8 bytes for the parser.
                    // UnsupportedEncodingException is an IOException, so it is caught below.
                    Document documentPush = builderPush.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootPush = documentPush.getDocumentElement();
                    NodeList getContentNodeListPush = rootPush.getElementsByTagName("get_content_send_push_message");
                    // Only replies that contain a get_content_send_push_message element are saved
                    // through Utility.setPushData and trigger a notification. Other replies are
                    // ignored.
                    if (getContentNodeListPush.getLength() > 0) {
                        Utility.setPushData(mContext, (String) msg.obj);
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction(mContext.getPackageName());
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                                notificationIntent, 0);
                        // This changes the notification object left by generateNotification, which
                        // must have run already or this access fails.
                        notification.defaults = Notification.DEFAULT_ALL;
                        if (message != null && message.length() != 0) {
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Create the NotificationChannel
                                String id = "my_channel_id_01";
                                CharSequence name = "My Notifications";
                                String description = "Channel description";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                                mChannel.setDescription(description);
                                mChannel.enableLights(true);
                                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                mChannel.enableVibration(true);
                                notificationManager.createNotificationChannel(mChannel);
                            }

                            // The value returned by build() here is discarded. The first notify
                            // reposts the old notification with DEFAULT_ALL. The second notify,
                            // under the same cspm_id, replaces it with a new one that carries the
                            // broadcast intent and auto-cancel but not DEFAULT_ALL.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "my_channel_id_01");
                            builder.setContentTitle(title)
                                    .setContentText(message)
                                    .setSmallIcon(R.drawable.notfiy_icon)
                                    .setAutoCancel(true)
                                    .build();

                            // cspm_id must be a numeric string. Otherwise Integer.valueOf throws
                            // NumberFormatException, which none of the catch blocks below handles.
                            notificationManager.notify(Integer.valueOf(cspm_id), notification);

                            builder.setContentIntent(pendingIntent);
                            builder.setSmallIcon(R.drawable.notfiy_icon);
                            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notfiy_icon));
                            builder.setContentTitle(title);
                            builder.setContentText(message);
                            notification = builder.build();
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(Integer.valueOf(cspm_id), notification);
                        }
                    }
                } catch (SAXException eer) {
                    eer.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
