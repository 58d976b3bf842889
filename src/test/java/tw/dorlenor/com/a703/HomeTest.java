/*
 * Checks the start of the app: the home screen for each layout type, the access code gate, the
 * update offer, the exit prompt, the home modules, and the error shown when a request fails.
 * serverData changes a value the server will answer, so each test calls it before launching.
 * Intents that leave the app are read back with takeOutside, so nothing outside the app is
 * actually opened.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;

import org.junit.Test;

import tw.dorlenor.com.a703.driver.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2-J4, J10: the access code, the home screen of each layout type, its modules, connection errors. */
public class HomeTest extends AppTest {

    @Test
    public void everyLayoutTypeShowsTheServersModules() {
        // The account's laid is changed on the server first. A new AppDriver is then made for each
        // type, so the launch reads the new type and no screens carry over from the last one.
        for (int laid = 1; laid <= 9; laid++) {
            serverData("account", "laid", String.valueOf(laid));
            app = new AppDriver(System.out);
            app.launch(LogoActivity.class, null);
            String screen = app.screen();
            assertEquals(MainActivity.class, app.top().getClass());
            // Types 7 and 8 show the modules' icons only, type 9 draws them on a ring.
            String shown = laid == 9 ? "pathmenu  CircleMenuView" : laid >= 7 ? "pager_item  GridView" : "會員中心";
            assertTrue("type " + laid + ":\n" + screen, screen.contains(shown));
            assertTrue(orders().contains("get_client_module_list"));
        }
    }

    @Test
    public void accessCodeGoesOnOnlyWithTheRightCode() {
        // With vertify set to 1, the launch stops at the code screen. A wrong code shows the error
        // and stays there, while the right code goes on to the home screen.
        serverData("app", "vertify", "1");
        app.launch(LogoActivity.class, null);
        assertEquals(VerifyActivity.class, app.top().getClass());

        app.type("verify_code", "1111");
        app.tap("btn_send");
        assertTrue(app.screen().contains("驗證碼錯誤，請重新輸入"));
        assertEquals(VerifyActivity.class, app.top().getClass());

        // The error dialog has to be dismissed before a code can be typed again.
        app.dialog("確定");
        app.type("verify_code", "2468");
        app.tap("btn_send");
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void newerServerVersionOffersTheDownload() {
        // A server version of 2.0 is taken as newer, so the launch offers the download. Accepting
        // it sends a VIEW intent for the given URL.
        serverData("account", "android_version", "2.0");
        serverData("account", "android_official_url", "http://127.0.0.1:18080/app");
        app.launch(LogoActivity.class, null);
        assertTrue(app.screen().contains("有新版本可以下載"));

        app.dialog("前往下載");
        assertTrue(app.takeOutside().toString().contains("android.intent.action.VIEW http://127.0.0.1:18080/app"));
    }

    @Test
    public void backAsksBeforeEndingTheApp() {
        app.launch(LogoActivity.class, null);
        // Back on the home screen asks before ending, and only confirming ends the app.
        app.back();
        assertTrue(app.screen().contains("確定要離開程式嗎？"));
        app.dialog("確定");
        assertTrue(app.killed());
    }

    @Test
    public void modulesOpenTheirScreensWithTheServersContent() {
        app.launch(LogoActivity.class, null);
        app.tap("\"官方網站\"");
        assertEquals(WebViewActivity.class, app.top().getClass());
        // Web modules open the web view with their address passed as the url extra.
        assertEquals("http://localhost:18080/site", app.top().getIntent().getStringExtra("url"));
        app.back();
        app.tap("\"影音專區\"");
        assertEquals("http://localhost:18080/video", app.top().getIntent().getStringExtra("url"));
        app.back();

        app.tap("\"聯絡電話\"");
        assertTrue(app.screen().contains("0223456789"));
        app.dialog("確定");
        // The phone module confirms first and only then sends a CALL intent with the number.
        assertTrue(app.takeOutside().contains("android.intent.action.CALL tel:0223456789"));

        app.tap("\"分享好友\"");
        assertTrue(app.takeOutside().toString().contains("歡迎下載多倫諾 App"));

        app.tap("\"店家位置\"");
        assertEquals(MapViewActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("台北總店"));
    }

    @Test
    public void failingRequestShowsTheConnectionErrorOnTheScreenInFront() {
        // Putting the order in failing makes that request fail. The launch still reaches the home
        // screen, which shows the connection error.
        server.failing.add("get_client_module_list");
        app.launch(LogoActivity.class, null);
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("網路連線失敗，請稍後再試"));
    }

    @Test
    public void typeFourRightCellAsksTheCartSwitchFirst() {
        // In layout type 4, the cart cell asks get_module_content_switch before the cart screen
        // opens.
        serverData("account", "laid", "4");
        app.launch(LogoActivity.class, null);
        app.tap("\"購物車\"");
        assertTrue(orders().contains("get_module_content_switch"));
        assertEquals(ShoppingCartActivity.class, app.top().getClass());
    }
}
