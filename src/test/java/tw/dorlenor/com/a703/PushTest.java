/*
 * Feeds push payloads to GCMIntentService as intent extras. It then checks the notifications held
 * by Robolectric's shadow NotificationManager and the intent saved behind each one's tap. Taps are
 * tested by broadcasting that saved intent back into the app, either with the app already launched
 * or with nothing open.
 */
package tw.dorlenor.com.a703;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.List;

import tw.dorlenor.com.a703.tool.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J9: push registration, the notification of a push, and where its tap leads. */
public class PushTest extends AppTest {

    private Intent push(String... extras) {
        Intent i = new Intent();
        // Reads the arguments as key, value pairs. An odd trailing key is dropped, because k + 1
        // must stay inside the array.
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void startUpRegistersForPushAndTellsTheServer() {
        app.launch(LogoActivity.class, null);
        // Start-up sends set_gcm_id, and the device record for this WMID holds a registration id
        // containing "stub-".
        assertTrue(orders().contains("set_gcm_id"));
        String wmid = Utility.getWMID();
        assertTrue(server.data().find("devices", "device", "wmid", wmid).getTextContent().contains("stub-"));
    }

    @Test
    public void linkPushShowsANotificationThatOpensTheLink() throws Exception {
        app.start(GCMIntentService.class, push("message", "週年慶開跑", "title", "多倫諾", "mpid", "7",
                "type", "0", "url", "http://127.0.0.1:18080/sale"));
        Notification n = notifications().get(0);
        assertEquals("週年慶開跑", n.extras.getString(Notification.EXTRA_TEXT));
        // A type "0" push with a url is tapped into an ACTION_VIEW of that url.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://127.0.0.1:18080/sale", tap.getDataString());
    }

    @Test
    public void aPushWithoutATypeIsShown() throws Exception {
        app.start(GCMIntentService.class, push("message", "新品上市", "title", "多倫諾", "mpid", "9"));
        assertEquals("新品上市", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutMessageShowsNothing() throws Exception {
        // Without a message no notification is posted, even though the other fields are set.
        app.start(GCMIntentService.class, push("mpid", "8", "type", "0", "cspm_id", "1"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tapWhileTheAppIsClosedStartsItAndOpensTheQuestion() throws Exception {
        app.start(GCMIntentService.class, push("message", "您的問題有新回覆", "title", "多倫諾", "cspm_id", "1"));
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // With nothing open, the tap intent's action is the package name. Broadcasting it starts
        // the app, which fetches the message with get_content_send_push_message and opens question
        // 5.
        assertEquals(app.app().getPackageName(), tap.getAction());

        app.broadcast(tap);
        app.settle(10000);
        assertTrue(orders().contains("get_content_send_push_message"));
        assertEquals(BranchMyQuestionActivity.class, app.top().getClass());
        assertEquals("5", app.top().getIntent().getStringExtra("cpq_id"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("拿鐵可以做半糖嗎？") && screen.contains("可以，點餐時請告知。"));
    }

    @Test
    public void goodsPushTappedWhileTheAppIsOpenOpensTheGoods() throws Exception {
        app.launch(LogoActivity.class, null);
        app.start(GCMIntentService.class, push("message", "新品上市", "title", "多倫諾", "mpid", "9", "type", "1",
                "cps_id", "1", "sg_id", "1", "cid", "222", "moid", "22", "apid", "122"));
        app.broadcast(shadowOf(notifications().get(0).contentIntent).getSavedIntent());

        assertEquals(BranchGoodsInfoActivity.class, app.top().getClass());
        assertEquals("222", app.top().getIntent().getStringExtra("cid"));
        // Once the tap has been handled, the stored push cspm id is empty.
        assertEquals("", Utility.getPushCSPMID(app.app()));
    }
}
