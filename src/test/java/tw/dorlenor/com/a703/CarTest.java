/*
 * Tests the car rental flows against the car host of the StubServer: login, sign-up with a texted
 * code, password reminder, guest and member booking, cancellation and password change, followed by
 * the rules behind them. Each test enters through home and fills the booking steps in order. The
 * tests check the shown fields, the last car.php request for a given order, and the records the
 * host changed, such as members, orders and texts. bookable moves the host's bookable window, so
 * the fixed dates in the tests still work.
 */
package tw.dorlenor.com.a703;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import java.util.List;

import stubserver.StubServer;
import tw.dorlenor.com.a703.tool.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.StubServer.Data.text;

/** Car rental (module 24), jobs C1-C7 against the car-host stand-in, then the rules they rest on. */
public class CarTest extends AppTest {

    @Before
    public void loggedOut() {
        // JUnit runs the base class's setup first, so this logout repeats the base's reset.
        Utility.carLogout();
    }

    private void home() {
        app.launch(LogoActivity.class, null);
        app.tap("\"汽車租賃\"");
        // The module always opens on the car login screen while no car member is logged in.
        assertEquals(CarLoginActivity.class, app.top().getClass());
    }

    private void login(String id, String pwd) {
        home();
        app.type("username", id);
        app.type("pwd", pwd);
        app.tap("login");
    }

    private String shown(String id) {
        // The view must be a TextView, and its current text is returned as shown.
        return ((android.widget.TextView) app.find(id)).getText().toString();
    }

    /** The last request of the car host with this order. */
    private StubServer.Request sent(String order) {
        // Scans the whole log and keeps the last match, so a repeated order gives the newest one.
        // It returns null when the order was never sent, which is how the rule tests prove a
        // request did not happen.
        StubServer.Request last = null;
        synchronized (server) {
            for (StubServer.Request r : server.log) if (r.path.equals("/car.php") && r.get("order").equals(order)) last = r;
        }
        return last;
    }

    private Element record(String parent, String tag, String key, String value) {
        return server.data().find(parent, tag, key, value);
    }

    /** The last text message the stand-in sent, as the phone shows it. */
    private String lastSms() {
        // Reads the newest text message from the server's data, and it fails if none has been
        // sent.
        List<Element> sms = server.data().all("car_sms", "sms");
        return text(sms.get(sms.size() - 1), "text");
    }

    private void pickDate(String field, String ymd) {
        // The picker must be confirmed with its dialog, or the field keeps its old value.
        app.tap(field);
        app.date(ymd);
        app.dialog("確定");
    }

    /** Bookable pick-up days the tests' dates fall in, whatever today is. */
    private void bookable(String from, String to) {
        // The window is stored on the car_host record, and the tests set it before home() so the
        // pickers read the new range.
        serverData("car_host", "start_date", from);
        serverData("car_host", "end_date", to);
    }

    @Test
    public void c1LoginShowsIdAndPointsOpensMemberBookingThenLogout() {
        login("A123456789", "car1234");
        // A successful login goes straight to member booking with the plain plan preselected.
        // Going back shows the member page with the ID and a balance of 8 points.
        assertEquals(CarRentMemberActivity.class, app.top().getClass());
        assertEquals("一般租車", shown("sel_proj"));
        app.back();
        assertTrue(shown("user_id").contains("A123456789"));
        assertEquals("您的紅利點數有 8 點", shown("point"));

        app.tap("logout");
        // Logging out clears the stored member ID to an empty string and brings back the login
        // layout.
        assertEquals("", Utility.carGetMemberID());
        assertTrue(app.screen().contains("login_layout"));
    }

    @Test
    public void c2SignUpWithTheTextedCodeAfterAResend() {
        home();
        app.tap("sign_in");
        assertTrue(app.screen().contains("紅利點數可折抵租金"));
        app.tap("agree");
        app.type("user_name", "林小美");
        app.type("user_id", "B223456789");
        app.type("user_pwd", "pw5678");
        app.type("user_pwd_confirm", "pw5678");
        app.type("user_tel", "0922333444");
        app.type("user_email", "mei@example.com");
        app.tap("step_2_next");
        // The code is whatever digits are in the newest text. The resend has to produce a
        // different code, and the old code is then rejected.
        String first = lastSms();
        app.tap("get_code_again");
        assertTrue(app.screen().contains("驗證碼已重新發送"));
        app.dialog("確定");
        String code = lastSms().replaceAll("\\D", "");
        assertFalse(first.endsWith(code));

        app.type("comfirm_code", first.replaceAll("\\D", ""));
        app.tap("step_3_next");
        assertTrue(app.screen().contains("驗證碼錯誤"));
        app.dialog("確定");
        app.type("comfirm_code", code);
        app.tap("step_3_next");
        // Only the resent code marks the member as verified.
        assertEquals("Y", text(record("car_members", "car_member", "login_id", "B223456789"), "verified"));
        app.tap("step_4_next");
        assertEquals(CarRentActivity.class, app.top().getClass());
    }

    @Test
    public void c3ForgottenPasswordIsTextedToTheMembersPhone() {
        home();
        app.tap("forget_pwd");
        app.type("field_id", "A123456789");
        app.tap("send");
        assertTrue(app.screen().contains("已將您的密碼發送至您的手機門號"));
        assertEquals("您的租車會員密碼為 car1234", lastSms());
        app.dialog("確定");
        assertEquals(CarLoginActivity.class, app.top().getClass());
    }

    @Test
    public void c4GuestBookingFromPlanToSuccess() {
        bookable("2027/01/01", "2027/02/28");
        home();
        app.tap("no_member");
        app.tap("sel_proj");
        // The member discount plan is not offered to guests.
        assertFalse(app.screen().contains("會員九折專案"));
        app.tap("\"一般租車\"");
        pickDate("get_car_day", "2027/1/20");
        app.tap("get_car_hour");
        app.tap("\"10:00\"");
        // Picking the 10:00 pick-up moves the return hour to 12:00 on its own.
        assertEquals("12:00", shown("back_car_hour"));
        pickDate("back_car_day", "2027/1/22");
        app.tap("back_car_pos");
        app.tap("\"高雄站\"");
        app.tap("get_car_type");
        app.tap("\"TOYOTA WISH 2.0 七人座\"");
        app.tap("car_item");
        app.tap("\"兒童安全座椅\"");
        app.tap("\"ETC電子收費\"");
        app.tap("ok");
        app.tap("step_1_next");
        assertEquals("NT $ 7800", shown("total_count"));
        assertEquals("兒童安全座椅,ETC電子收費", shown("my_sel_item"));
        app.tap("step_2_next");
        app.type("user_name", "王先生");
        app.type("user_tel", "0933444555");
        app.type("user_mail", "wang@example.com");
        app.tap("step_3_next");
        assertTrue(app.screen().contains("預約成功"));
        app.dialog("確定");

        Element o = record("car_orders", "order", "name", "王先生");
        assertEquals("2027/01/20 10:00", text(o, "pickup_time"));
        assertEquals("高雄站", text(o, "return_location"));
        // The two chosen extras are sent as the attachment IDs 1 and 3.
        assertEquals("1,3", text(o, "attachment"));
        assertEquals(CarLoginActivity.class, app.top().getClass());
    }

    @Test
    public void c5MemberBookingWithPointsOpensTheCardDialogWhichDeclines() {
        bookable("2027/01/01", "2027/02/28");
        login("A123456789", "car1234");
        app.tap("sel_proj");
        app.tap("\"會員九折專案\"");
        pickDate("get_car_day", "2027/1/10");
        pickDate("back_car_day", "2027/1/12");
        app.tap("get_car_type");
        app.tap("\"TOYOTA ALTIS 1.8\"");
        app.tap("step_1_next");
        // The model ID sent with order 7 must belong to the model the user chose.
        assertEquals("TOYOTA ALTIS 1.8", text(record("car_models", "carmodel", "carmodel_id", sent("7").get("carmodel_id")), "carmodel_name"));
        assertEquals("NT $ 5940", shown("total_count"));
        app.tap("step_2_next");
        assertEquals("您的紅利點數有8點", shown("your_point"));
        app.tap("point_guide");
        assertEquals(CarPointGuide.class, app.top().getClass());
        app.tap("btn_ok");
        app.type("use_point_count", "3");
        app.tap("point_use");
        // Using 3 points lowers 5940 to 5640, a discount of 100 per point.
        assertEquals("NT $ 5640", shown("pay_count"));

        app.tap("step_3_next");
        String orderId = shown("textViewOrderNo");
        assertEquals("3", sent("11").get("used_point"));
        assertEquals("TWD 5,640", shown("textViewTotalAmount"));
        // The points are deducted when the order is placed, before payment, so the balance goes
        // from 8 to 5.
        assertEquals("5", text(record("car_members", "car_member", "login_id", "A123456789"), "point"));
        app.tap("buttonClose");
        // Closing the card dialog sends order 12 with retcode 05, which counts as a declined
        // payment. The order is then marked failed and the balance returns to 8.
        assertEquals("05", sent("12").get("retcode"));
        assertTrue(app.screen().contains("刷卡驗證失敗，請重新預約！"));
        app.dialog("確定");

        app.tap("rent_info");
        assertEquals(CarOrderInfoActivity.class, app.top().getClass());
        assertTrue(app.screen().contains(orderId + " | 取車時間 | 2027/01/10 08:00"));
        assertEquals("付款失敗", text(record("car_orders", "order", "order_id", orderId), "order_status"));
        assertEquals("8", text(record("car_members", "car_member", "login_id", "A123456789"), "point"));
    }

    @Test
    public void c6CancelAPaidOrderAfterTheRefundPolicy() {
        login("A123456789", "car1234");
        app.back();
        app.tap("rent_info");
        String screen = app.screen();
        assertTrue(screen, screen.contains("R202612010002") && screen.contains("R202610050001"));
        // Cancelling first shows the refund policy, and order 14 is only sent after the policy is
        // confirmed.
        app.tap("\"取消交易並退款\"");
        assertTrue(app.screen().contains("10日前可直接於APP取消交易並退款"));
        app.dialog("確定");
        assertEquals("R202612010002", sent("14").get("order_id"));
        assertTrue(app.screen().contains("已成功取消訂單"));
        app.dialog("確定");
        assertTrue(app.screen().contains("已取消退款"));
        assertFalse(app.screen().contains("取消交易並退款"));
        // After the cancel, the order no longer offers cancellation, and the balance rises from 8
        // to 11.
        assertEquals("11", text(record("car_members", "car_member", "login_id", "A123456789"), "point"));
    }

    @Test
    public void c7ChangePasswordOpensTheCompanysPage() throws Exception {
        login("A123456789", "car1234");
        app.back();
        app.tap("change_pw");
        assertEquals(WebViewActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("page https://www.vehicles.example/app/scr_app_001.aspx"));

        // The test posts the form itself, the way the opened page would, so the host's password
        // change can be checked without a browser.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("https://www.vehicles.example/app/scr_app_001.aspx").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("login_id=A123456789&old_pwd=car1234&new_pwd=new999&new_pwd2=new999".getBytes("UTF-8"));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("密碼已變更"));
        assertEquals("new999", text(record("car_members", "car_member", "login_id", "A123456789"), "login_pwd"));
    }

    // ---- rules --------------------------------------------------------------------------------

    @Test
    public void idMustBeALetterAndNineDigits() {
        home();
        app.tap("forget_pwd");
        // An ID without a leading letter is rejected on the device, and order 18 is never sent.
        app.type("field_id", "1234567890");
        app.tap("send");
        assertTrue(app.screen().contains("請輸入正確格式之身分證字號"));
        assertNull(sent("18"));
        app.dialog("確定");
        app.back();

        app.tap("sign_in");
        app.tap("agree");
        for (String f : new String[]{"user_name", "user_pwd", "user_pwd_confirm", "user_tel", "user_email"}) app.type(f, "x@y.tw");
        // Sign-up applies the same format check, so the ID with two letters sends no order 16.
        app.type("user_id", "AB23456789");
        app.tap("step_2_next");
        assertTrue(app.screen().contains("請輸入正確格式之身分證字號"));
        assertNull(sent("16"));
        app.dialog("確定");
        app.back();

        // At login a malformed ID only gets the wrong-account message, and no member ID is stored.
        app.type("username", "A12345");
        app.type("pwd", "car1234");
        app.tap("login");
        assertTrue(app.screen().contains("帳號或密碼錯誤"));
        assertEquals("", Utility.carGetMemberID());
    }

    @Test
    public void pointsAreAtMostTheBalanceAndFiveAndACancelledDiscountIsNotSent() {
        // With a balance of 4, asking for 5 points is refused and the field is reset to 0.
        serverData("car_member", "point", "4");
        login("A123456789", "car1234");
        app.tap("step_1_next");
        app.tap("step_2_next");
        app.type("use_point_count", "5");
        assertTrue(app.screen().contains("抱歉，您的紅利點數不足"));
        assertEquals("0", shown("use_point_count"));
        app.dialog("確定");
        serverData("car_member", "point", "9");
        app.back();
        app.tap("step_2_next");
        // With a balance of 9, asking for 6 points is capped at 5, and the 5 points show as a
        // discount of NT$500.
        app.type("use_point_count", "6");
        assertTrue(app.screen().contains("點數使用折抵上限為5點"));
        assertEquals("5", shown("use_point_count"));
        app.dialog("確定");
        app.tap("point_use");
        assertEquals("-NT $500", shown("point_count"));
        app.tap("point_cancel");
        app.tap("step_3_next");
        // Cancelling the discount sends order 11 with an empty used_point, and the balance stays
        // at 9.
        assertEquals("", sent("11").get("used_point"));
        assertEquals("9", text(record("car_members", "car_member", "login_id", "A123456789"), "point"));
    }

    @Test
    public void returnFollowsPickUpAcrossMonthsAndTheYearsEnd() {
        // The bookable window ends on the year's last day, so the cases below cross into January.
        bookable("2026/12/20", "2026/12/31");
        home();
        app.tap("no_member");
        // a pick-up after the return pulls the return along
        pickDate("get_car_day", "2026/12/28");
        assertEquals("2026/12/28", shown("back_car_day"));
        // the return picker reaches a month past the last pick-up day, into January
        pickDate("back_car_day", "2027/1/5");
        assertEquals("2027/01/05", shown("back_car_day"));
        // no return before the pick-up day
        pickDate("back_car_day", "2026/12/25");
        assertEquals("2026/12/28", shown("back_car_day"));
        // the last slot of the day moves the return to the next morning, in the next year
        pickDate("get_car_day", "2026/12/31");
        pickDate("back_car_day", "2026/12/31");
        app.tap("get_car_hour");
        app.tap("\"20:00\"");
        assertEquals("2027/01/01", shown("back_car_day"));
        assertEquals("08:00", shown("back_car_hour"));
        // and the host takes no return before the pick-up
        pickDate("back_car_day", "2026/12/31");
        app.tap("step_1_next");
        app.tap("step_2_next");
        app.type("user_name", "王先生");
        app.type("user_tel", "0933444555");
        app.type("user_mail", "wang@example.com");
        app.tap("step_3_next");
        // The app accepted this return on the device, so the refusal comes from the host.
        assertTrue(app.screen().contains("還車時間須晚於取車時間"));
    }

    @Test
    public void aReturnInFebruaryKeepsAPickUpAtTheEndOfJanuary() {
        bookable("2027/01/01", "2027/02/28");
        home();
        app.tap("no_member");
        // A return in the next month must not move the pick-up day back.
        pickDate("get_car_day", "2027/1/30");
        pickDate("back_car_day", "2027/2/1");
        assertEquals("2027/01/30", shown("get_car_day"));
        assertEquals("2027/02/01", shown("back_car_day"));
    }

    @Test
    public void aFullModelFailsTheMembersStockCheck() {
        bookable("2027/01/01", "2027/02/28");
        login("A123456789", "car1234");
        app.tap("sel_proj");
        app.tap("\"會員九折專案\"");
        pickDate("get_car_day", "2027/2/1");
        app.tap("get_car_type");
        app.tap("\"TOYOTA ALTIS 1.8\"");
        // Order R202612010002 is moved to cover the chosen pick-up day after the model was picked,
        // so the model is full only when the stock check runs.
        server.data().set(record("car_orders", "order", "order_id", "R202612010002"), "pickup_time", "2027/01/31 08:00");
        server.data().set(record("car_orders", "order", "order_id", "R202612010002"), "return_time", "2027/02/03 08:00");
        app.tap("step_1_next");
        assertTrue(app.screen().contains("此車型於所選期間已無車輛"));
        // Because the stock check fails, the booking stops before order 6 is sent.
        assertNull(sent("6"));
    }
}
