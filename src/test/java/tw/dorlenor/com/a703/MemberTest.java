/*
 * Robolectric tests for the member library: e-mail and start-up login, registration with e-mail
 * verification, password help, the member centre's pages, point exchange and logout. The stored
 * account is cleared before and after every test. `openLogin` and `login` walk the normal login
 * form, while `memberCentre` stores an account built from the server's member record and goes
 * straight to the centre. `member` looks up the stored member record by e-mail, so tests can
 * assert on the fields the app's requests changed, such as name, password, points and verification
 * flags.
 */
package tw.dorlenor.com.a703;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.ChangePWActivity;
import com.bellero.lcrmlibrary.ConnectionActivity;
import com.bellero.lcrmlibrary.EmailVerifyActivity;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.LCRMActivity;
import com.bellero.lcrmlibrary.MemberActivity;
import com.bellero.lcrmlibrary.MemberEditSelectActivity;
import com.bellero.lcrmlibrary.MemberExchangeDataActivity;
import com.bellero.lcrmlibrary.MemberInfoEditActivity;
import com.bellero.lcrmlibrary.MemberRewardDetailActivity;
import com.bellero.lcrmlibrary.RegiserActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.Data.text;

/** The member library: login, registration, password, member centre and its modules, exchange. */
public class MemberTest extends AppTest {

    /** The stored account lives in a static field too, which outlasts a test: no one is signed in at the start. */
    @Before
    @After
    public void signOut() {
        LCRMUtility.setUserAccount(app.app(), null);
    }

    private Element member(String email) {
        // Returns null when no member has this e-mail, which is how the refused registration is
        // checked.
        return server.data().find("lcrm_members", "member", "email", email);
    }

    /** From the home screen's member module to the e-mail login form. */
    private void openLogin() {
        app.launch(LogoActivity.class, null);
        app.tap("\"會員中心\"");
        app.tap("btn_normal_login");
    }

    private void login(String email, String password) {
        app.type("sign_account", email);
        app.type("sign_password", password);
        app.tap("btn_login");
    }

    /** The member centre of a member signed in earlier (the stored account, as the login leaves it). */
    private void memberCentre(String email) {
        // Only the id, card number and e-mail are copied from the stored record. That is enough
        // for the member module to open the centre instead of the login screen.
        AccountObject a = new AccountObject();
        a.m_id = text(member(email), "m_id");
        a.card_num = text(member(email), "card_num");
        a.email = email;
        LCRMUtility.setUserAccount(app.app(), a);
        app.launch(LogoActivity.class, null);
        app.tap("\"會員中心\"");
        assertEquals(MemberActivity.class, app.top().getClass());
    }

    /**
     * A successful login fills the centre from the server and stores the account. It also
     * broadcasts the login-completed action with the account as a serializable extra, and it is
     * the first broadcast recorded in the test.
     */
    @Test
    public void emailLoginOpensTheMemberCentreAndTellsTheApp() {
        openLogin();
        login("mei@example.tw", "mei1234");

        assertEquals(MemberActivity.class, app.top().getClass());
        String screen = app.screen();
        for (String s : new String[]{"陳美玲", "C0001", "1200", "金卡會員", "訊息通知", "會員權益"}) assertTrue(screen, screen.contains(s));
        assertEquals("1", LCRMUtility.getUserAccount(app.app()).m_id);
        android.content.Intent done = shadowOf(app.app()).getBroadcastIntents().get(0);
        assertEquals(LCRM.ACTION_LOGIN_COMPLETED, done.getAction());
        assertEquals("C0001", ((AccountObject) done.getSerializableExtra("account")).card_num);
    }

    @Test
    public void wrongPasswordKeepsTheLoginWithTheServersMessage() {
        openLogin();
        login("mei@example.tw", "nope");

        assertEquals(LCRMActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("帳號或密碼錯誤"));
        assertNull(LCRMUtility.getUserAccount(app.app()));
    }

    @Test
    public void startUpLoginLeadsHomeAndItsCancelClosesTheApp() {
        serverData("account", "app_sign_request", "1");
        app.launch(LogoActivity.class, null);
        app.tap("btn_normal_login");
        login("mei@example.tw", "mei1234");
        assertEquals(MainActivity.class, app.top().getClass());

        LCRMUtility.setUserAccount(app.app(), null);
        // A fresh driver starts the app again with no account, which lands on the login choice
        // screen.
        app = new tw.dorlenor.com.a703.driver.AppDriver(System.out);
        app.launch(LogoActivity.class, null);
        assertEquals(IndexActivity.class, app.top().getClass());
        app.back();
        app.dialog("取消");
        // After a cancelled confirm, the next back asks again, and confirming closes the app.
        app.back(); // a cancelled confirm asks again, and no login screen closes without it
        app.dialog("確定");
        assertTrue(app.top() == null || app.top().isFinishing());
    }

    @Test
    public void unverifiedLoginOnTheModeScreenOpensTheMemberEditMenu() {
        serverData("account", "app_sign_request", "1");
        serverData("account", "app_sign_interface", "0");
        app.launch(LogoActivity.class, null);
        app.type("account", "new@example.tw");
        app.type("pw", "new1234");
        app.tap("btn_login");
        app.tap("btn_ok");

        assertEquals(MemberEditSelectActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("電子郵件驗證"));
        app.item("function_list", 0);
        assertTrue(app.screen(), app.screen().contains("field_title  TextView  \"*性別:\""));
    }

    /**
     * Going back to the choice screen, the Facebook button returns there and no `fb_login` order
     * is sent.
     */
    @Test
    public void facebookSignInIsCancelledByTheStandIn() {
        openLogin();
        app.back();
        app.tap("btn_fb_login");

        assertEquals(IndexActivity.class, app.top().getClass());
        assertFalse(orders().toString(), orders().toString().contains("fb_login"));
    }

    /**
     * Fills the first registration page: account, password twice, and the terms tick.
     */
    private void registerForm(String email) {
        openLogin();
        app.tap("btn_switch_register");
        app.type("register_account", email);
        app.type("register_password", "lee1234");
        app.type("register_password_confirm", "lee1234");
        app.tap("btn_check_read");
        app.tap("btn_register_next");
    }

    @Test
    public void registrationJoinsLogsInAndVerifiesTheEmail() {
        serverData("lcrm", "certification_type", "1");
        registerForm("lee@example.tw");
        assertEquals(RegiserActivity.class, app.top().getClass());
        app.type("input_string#1", "李小華");
        app.type("input_string#2", "0933111222");
        app.type("input_string#3", "忠孝東路100號");
        app.tap("btn_register_send");
        app.tap("btn_ok");

        Element m = member("lee@example.tw");
        assertEquals("李小華", text(m, "name"));
        assertEquals("0", text(m, "cert_enable"));
        assertEquals(EmailVerifyActivity.class, app.top().getClass());
        app.tap("btn_next");
        app.type("input_verify_code", text(m, "v_code"));
        app.tap("btn_confirm");
        app.tap("btn_ok");
        assertEquals("1", text(m, "email_auth"));
        assertEquals("1", text(m, "cert_enable"));
        login("lee@example.tw", "lee1234"); // the new member's data form
        app.tap("\"會員資料\"");
        app.item("function_list", 0);
        assertTrue(app.screen(), app.screen().contains("input_string  EditText  \"0933111222\""));
    }

    /**
     * A taken e-mail is refused on the first page, before the data form opens.
     */
    @Test
    public void takenEmailIsRefusedBeforeTheForm() {
        registerForm("mei@example.tw");

        assertEquals(LCRMActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("此電子郵件已被註冊"));
    }

    /**
     * Only field #2 is filled, so an empty required field stops the send. No `join_member` order
     * is made and no record is created.
     */
    @Test
    public void emptyRequiredFieldIsNotSent() {
        registerForm("lee@example.tw");
        app.type("input_string#2", "0933111222");
        app.tap("btn_register_send");

        assertEquals(RegiserActivity.class, app.top().getClass());
        assertFalse(orders().toString(), orders().toString().contains("join_member"));
        assertNull(member("lee@example.tw"));
    }

    /**
     * Hints 3 and 4 open the terms and privacy texts, and the password request echoes the e-mail.
     */
    @Test
    public void forgottenPasswordAndTermsTexts() {
        openLogin();
        app.tap("text_hint_3");
        assertTrue(app.screen().contains("點數不得轉讓"));
        app.back();
        app.tap("text_hint_4");
        assertTrue(app.screen().contains("重視您的隱私"));
        app.back();
        app.tap("forgot_password");
        app.type("input_email", "mei@example.tw");
        app.tap("btn_getpw");
        assertTrue(app.screen().contains("密碼已寄至 mei@example.tw"));
    }

    /**
     * In edit mode the delete icon marks the first notice. Confirming removes it on screen and
     * from the stored member, leaving one notice.
     */
    @Test
    public void noticesShowAndDelete() {
        memberCentre("mei@example.tw");
        app.tap("\"訊息通知\"");
        app.tap("\"年終兌換活動開跑\"");
        assertTrue(app.screen().contains("年終兌換活動開跑"));
        app.back();
        app.tap("btn_write");
        app.tap("del_icon");
        app.tap("btn_delete");
        app.tap("btn_ok");

        String screen = app.screen();
        assertFalse(screen, screen.contains("生日禮已入帳"));
        assertTrue(screen, screen.contains("年終兌換活動開跑"));
        assertEquals(1, member("mei@example.tw").getElementsByTagName("notice").getLength());
    }

    @Test
    public void memberDataEditAndPasswordChange() throws Exception {
        memberCentre("mei@example.tw");
        app.tap("\"會員資料\"");
        app.item("function_list", 0);
        assertEquals(MemberInfoEditActivity.class, app.top().getClass());
        // A real 64×64 JPEG is written to the cache directory, so decoding the picked file has
        // image data to work on.
        java.io.File jpg = new java.io.File(app.app().getCacheDir(), "me.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.tap("pic_bottom");
        app.tap("\"從相簿選取\"");
        assertTrue(app.takeOutside().toString().contains("GET_CONTENT"));
        // The gallery's result is delivered by hand with the request code the form uses. A long
        // settle follows.
        shadowOf(app.top()).callOnActivityResult(MemberInfoEditActivity.REQUESTCODE_PHOTO, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(jpg))); // the gallery's answer
        app.settle(20000);
        // The crop screen's answer (the stand-in crop screen's own result does not reach the form under the driver).
        shadowOf(app.top()).callOnActivityResult(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("crop_result", android.net.Uri.fromFile(jpg)));
        app.settle(20000);
        // The uploaded photo is stored as a URL built from the member's id.
        assertEquals("http://member-login.example/img/photo-1-1.png", text(member("mei@example.tw"), "photo"));
        app.type("member_name", "陳美美");
        app.tap("btn_register_send");
        assertEquals("陳美美", text(member("mei@example.tw"), "name"));
        // the member's saved choice (女) goes back as it was
        assertTrue(stubserver.StubServer.Data.inner(member("mei@example.tw")).contains("<field_id>5</field_id><value>2</value>"));

        // Entry 3 opens the password change with the current password shown. The new one is
        // stored.
        app.item("function_list", 3);
        assertEquals(ChangePWActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("mei1234"));
        app.type("edit_my_pw", "mei5678");
        app.type("edit_my_pw_confirm", "mei5678");
        app.tap("btn_confirm_edit");
        assertEquals("mei5678", text(member("mei@example.tw"), "password"));

        // a new password in the member data form is saved with the data
        app.item("function_list", 0);
        app.type("member_pw", "mei9999");
        app.type("member_pw_confirm", "mei9999");
        app.tap("btn_register_send");
        assertEquals("mei9999", text(member("mei@example.tw"), "password"));
    }

    @Test
    public void snsUnlinkPointsContactAndRights() {
        // The member is given a Facebook id so there is a link to remove. Disconnecting stores an
        // empty one.
        server.data().set(member("mei@example.tw"), "fb_id", "fb-1001");
        memberCentre("mei@example.tw");
        app.tap("\"社群連結\"");
        assertEquals(ConnectionActivity.class, app.top().getClass());
        app.tap("btn_disconnect");
        assertEquals("", text(member("mei@example.tw"), "fb_id"));
        app.back();

        app.tap("\"點數紀錄\"");
        app.tap("\"生日禮\"");
        assertTrue(app.screen().contains("2026-12-01"));
        app.back();
        app.back();
        app.tap("\"聯絡我們\"");
        assertTrue(app.screen().contains("客服電話"));
        app.back();
        app.tap("\"會員權益\"");
        assertTrue(app.screen().contains("http://member-login.example/rights"));
    }

    @Test
    public void aPullTakenBackBelowTheMarkLoadsNoPage() {
        // A page size of one puts the listed entry on a second page of points.
        server.data().set(server.data().first("lcrm"), "page", "1");
        memberCentre("mei@example.tw");
        app.tap("\"點數紀錄\"");
        android.widget.AbsListView list = (android.widget.AbsListView) app.find("point_list");
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes down at 900, moves past the pull mark at 100, and comes up at 895, only 5
        // pixels below the start. Events are 20 ms apart, so no page loads, while a real pull
        // afterwards loads it.
        int[] ys = {900, 850, 100, 895, 895}; // past the mark, then back to just short of the start
        for (int k = 0; k < ys.length; k++) {
            int action = k == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : k == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * k, action, 10, ys[k], 0));
        }
        app.settle(5000);
        assertFalse(app.screen().contains("生日禮"));
        app.pull("point_list");
        assertTrue(app.screen().contains("生日禮"));
    }

    /**
     * The exchange takes 500 of the 1200 points, leaving 700.
     */
    @Test
    public void productExchangeTakesThePoints() {
        memberCentre("mei@example.tw");
        app.tap("btn_member_exchange");
        app.tap("\"保溫隨行杯\"");
        assertTrue(app.screen().contains("不鏽鋼雙層保溫杯"));
        app.tap("btn_exchange");
        assertEquals(MemberExchangeDataActivity.class, app.top().getClass());
        app.type("address", "松高路1號");
        app.tap("btn_send");

        assertTrue(app.screen().contains("兌換成功，已扣除 500 點"));
        assertEquals("700", text(member("mei@example.tw"), "points"));
        // the city and area picked (the first ones) lead the address
        assertEquals("台北市中正區松高路1號", server.data().first("exchange_requests").getElementsByTagName("Adderss").item(0).getTextContent());
    }

    /**
     * With 100 points the exchange stays on the data screen with the refusal, and the points are
     * unchanged.
     */
    @Test
    public void exchangeWithTooFewPointsIsRefused() {
        server.data().set(member("mei@example.tw"), "points", "100");
        memberCentre("mei@example.tw");
        app.tap("btn_member_exchange");
        app.tap("\"保溫隨行杯\"");
        app.tap("btn_exchange");
        app.type("address", "松高路1號");
        app.tap("btn_send");

        assertEquals(MemberExchangeDataActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("點數不足"));
        assertEquals("100", text(member("mei@example.tw"), "points"));
    }

    /**
     * Logging out from the centre clears the stored account.
     */
    @Test
    public void rewardDetailAndLogout() {
        memberCentre("mei@example.tw");
        app.tap("btn_member_award");
        app.tap("\"好友推薦送點\"");
        assertEquals(MemberRewardDetailActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("推薦好友加入會員"));
        app.back();
        app.tap("btn_logout");
        assertNull(LCRMUtility.getUserAccount(app.app()));
    }
}
