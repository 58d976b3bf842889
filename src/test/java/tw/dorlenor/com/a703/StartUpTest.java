/*
 * Launches the app at LogoActivity against server data that each test adjusts with serverData.
 * Each test then checks which activity ends on top and which requests orders() records as sent. A
 * second AppDriver is built when a test needs a fresh launch after changing the server's data or
 * the stored account.
 */
package tw.dorlenor.com.a703;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start-up chain from the logo to the home screen, the stop page, no network, sign-in. */
public class StartUpTest extends AppTest {

    @Test
    public void startUpAsksTheServersInTurnAndOpensHome() {
        app.launch(LogoActivity.class, null);

        assertEquals(MainActivity.class, app.top().getClass());
        List<String> chain = Arrays.asList("get_time", "get_account", "get_wmid_info", "verify:get_account");
        // retainAll keeps only the chain's requests, in the order they were sent, so the first
        // four must be exactly get_time, get_account, get_wmid_info and the verification, whatever
        // else was sent between them.
        List<String> sent = new ArrayList<>(orders());
        sent.retainAll(chain);
        assertEquals(chain, sent.subList(0, 4));
        assertTrue(app.screen().contains("官方網站"));
    }

    @Test
    public void stopFlagShowsTheServersMessageAndClose() {
        serverData("account", "stop", "1");
        app.launch(LogoActivity.class, null);

        String screen = app.screen();
        assertEquals(LogoActivity.class, app.top().getClass());
        assertTrue(screen, screen.contains("系統維護中，請稍後再試"));
        app.tap("close_app");
        // Closing finishes the logo screen, so no live activity stays on top.
        assertTrue(app.top() == null || app.top().isFinishing());
    }

    @Test
    public void withoutNetworkTheLogoStaysWithAToast() {
        ConnectivityManager cm = (ConnectivityManager) app.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the logo stays and no request at all is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.launch(LogoActivity.class, null);

        assertEquals(LogoActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("目前沒有網路連線"));
        assertTrue(orders().toString(), orders().isEmpty());
    }

    @Test
    public void signInRequestOpensTheMemberLoginOfTheServersKind() {
        serverData("account", "app_sign_request", "1");
        app.launch(LogoActivity.class, null);
        assertEquals(IndexActivity.class, app.top().getClass());
        assertTrue(app.top().getIntent().getBooleanExtra("isStart", false));

        serverData("account", "app_sign_interface", "0");
        // The server data still has the sign-in request flag, so this fresh launch differs only in
        // app_sign_interface 0, which opens ModeLoginActivity with a hint.
        app = new tw.dorlenor.com.a703.driver.AppDriver(System.out);
        app.launch(LogoActivity.class, null);
        assertEquals(ModeLoginActivity.class, app.top().getClass());
        assertEquals("請先登入會員", app.top().getIntent().getStringExtra("hint"));
    }

    @Test
    public void storedLoginIsCheckedWithTheMemberServer() {
        serverData("account", "app_sign_request", "1");
        AccountObject account = new AccountObject();
        account.card_num = "M0001";
        account.usertoken = "token-M0001";
        LCRMUtility.setUserAccount(app.app(), account);
        app.launch(LogoActivity.class, null);
        // The stored token is checked with the member server's auth_user_check before home opens.
        assertTrue(orders().contains("member-login.example:auth_user_check"));
        assertEquals(MainActivity.class, app.top().getClass());

        account.usertoken = "expired";
        LCRMUtility.setUserAccount(app.app(), account);
        app = new tw.dorlenor.com.a703.driver.AppDriver(System.out);
        app.launch(LogoActivity.class, null);
        // With the token "expired" the launch ends on the login screen and the stored account is
        // removed.
        assertEquals(IndexActivity.class, app.top().getClass());
        assertNull(LCRMUtility.getUserAccount(app.app()));
    }
}
