/*
 * Covers two payment paths against the stub server. The PayPal cart hands checkout to PayPal's
 * login page in a WebView. The car module's member booking sends the card from its dialog through
 * a card gateway and a 3-D secure page. sent reads the server's request log to check what the app
 * actually called. Approval for each service is a static flag on PaymentOrders: tests that want
 * approval set it, and servicesDeclineAgain clears both flags afterwards.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import stubserver.PaymentOrders;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.StubServer.Data.text;

/** PayPal cart (ShoppingCartPaypalActivity with its drawer) and TrustPay's card dialog (car member booking). */
public class PaymentTest extends AppTest {

    @After
    public void servicesDeclineAgain() {
        PaymentOrders.paypalApproves = false;
        PaymentOrders.trustPayApproves = false;
    }

    private void shows(String... texts) {
        String s = app.screen();
        for (String t : texts) assertTrue(s, s.contains(t));
    }

    /** The last request to the host and path with the parameter name=value (null: any). */
    private StubServer.Request sent(String path, String name, String value) {
        // last is overwritten on every match, so the newest request wins. It stays null when
        // nothing matches, which tests assert for calls that must never happen.
        StubServer.Request last = null;
        // The log is scanned while holding the server's lock.
        synchronized (server) {
            for (StubServer.Request r : server.log) if (r.path.equals(path) && (name == null || r.get(name).equals(value))) last = r;
        }
        return last;
    }

    // ---- PayPal cart ---------------------------------------------------------------------------

    /** The PayPal cart with the device's two lines, buyer data sent: PayPal's login page is open. */
    private void checkout() throws Exception {
        app.launch(LogoActivity.class, null);
        Intent i = new Intent();
        i.putExtra("aid", "703");
        i.putExtra("moid", "25");
        i.putExtra("apid", "125");
        i.putExtra("title", "海外購");
        app.launch(ShoppingCartPaypalActivity.class, i);
        // handle opens the drawer holding the device's two cart lines, which total 1450.
        app.tap("handle");
        shows("棉質T恤", "帆布托特包", "總計： | 1450");
        app.tap("order_step_one_click");
        app.type("mall_cert_editText1", "王小明");
        app.type("mall_cert_editText2", "0912345678");
        app.type("mall_cert_editText3", "wang@example.com");
        app.tap("mall_step2_ok");
        app.dialog("確定");
        // The SetExpressCheckout call carries the cart total, 1450, as AMT.
        assertEquals("1450", sent("/paypal/nvp", "METHOD", "SetExpressCheckout").get("AMT"));
        shows("paypal_web", "/paypal/webscr?cmd=_express-checkout&token=EC-1000");
        // The first form submits the buyer's login and the empty second one continues. The token
        // then reaches GetExpressCheckoutDetails, and the payer id reaches
        // DoExpressCheckoutPayment.
        app.form("paypal_web", Map.of("email", "buyer@example.com", "password", "paypal123"));
        shows("buyer@example.com 已同意付款");
        app.form("paypal_web", Collections.emptyMap());
        assertEquals("EC-1000", sent("/paypal/nvp", "METHOD", "GetExpressCheckoutDetails").get("TOKEN"));
        assertEquals("PAYER7788", sent("/paypal/nvp", "METHOD", "DoExpressCheckoutPayment").get("PAYERID"));
    }

    @Test
    public void paypalCartPaysThroughTheLoginPageAndPlacesTheOrder() throws Exception {
        PaymentOrders.paypalApproves = true;
        checkout();
        assertTrue(app.find("order_layout3").isShown());
        // With approval on, the order request carries the same total, the stored order holds the
        // buyer's name under its token, and the cart lines are gone.
        assertEquals("1450", sent("/api.php", "order", "add_paypal_order_over").get("sg_total"));
        assertEquals("王小明", text(server.data().find("paypal_orders", "order", "token", "EC-1000"), "name"));
        assertTrue(server.data().all("paypal_carts", "line").isEmpty());
    }

    @Test
    public void paypalDeclinedPaymentPlacesNoOrder() throws Exception {
        // The flag is off by default, so payment is declined: no order request is made and both
        // lines remain.
        checkout();
        shows("交易失敗");
        assertNull(sent("/api.php", "order", "add_paypal_order_over"));
        assertEquals(2, server.data().all("paypal_carts", "line").size());
    }

    @Test
    public void paypalEmptyCartShowsItsMessage() throws Exception {
        // Every cart line is removed from the server data before launch, so the drawer shows its
        // empty message and a count of (0).
        for (org.w3c.dom.Element l : server.data().all("paypal_carts", "line")) l.getParentNode().removeChild(l);
        app.launch(LogoActivity.class, null);
        Intent i = new Intent();
        i.putExtra("aid", "703");
        i.putExtra("moid", "25");
        i.putExtra("apid", "125");
        i.putExtra("title", "海外購");
        app.launch(ShoppingCartPaypalActivity.class, i);
        app.tap("handle");
        shows("購物車內沒有商品", "cert_count  TextView  \"(0)\"");
    }

    // ---- TrustPay ------------------------------------------------------------------------------

    /** A member booking of the car module up to its card dialog, the card typed and its expiry picked. */
    private void card(String number, int year, int month) {
        // The car module's booking window is set first, so the dates picked below fall inside it.
        serverData("car_host", "start_date", "2027/01/01");
        serverData("car_host", "end_date", "2027/02/28");
        app.launch(LogoActivity.class, null);
        app.tap("\"汽車租賃\"");
        app.type("username", "A123456789");
        app.type("pwd", "car1234");
        app.tap("login");
        app.tap("sel_proj");
        app.tap("\"會員九折專案\"");
        for (String[] f : new String[][]{{"get_car_day", "2027/1/10"}, {"back_car_day", "2027/1/12"}}) {
            // Each date field opens a picker. The date is set and then confirmed with 確定.
            app.tap(f[0]);
            app.date(f[1]);
            app.dialog("確定");
        }
        app.tap("get_car_type");
        app.tap("\"TOYOTA ALTIS 1.8\"");
        app.tap("step_1_next");
        app.tap("step_2_next");
        app.tap("step_3_next");
        shows("TWD 5,940");
        // The 16 digits go into four fields of four: field k + 1 gets characters 4k to 4k + 4, so
        // k = 1 fills editTextCredit2 with characters 4 to 7.
        for (int k = 0; k < 4; k++) app.type("editTextCredit" + (k + 1), number.substring(4 * k, 4 * k + 4));
        app.item("spinnerYear", year);
        app.item("spinnerMonth", month);
        app.tap("buttonPay");
    }

    /**
     * Takes order_id from the last car.php request with order "12" and reads that order's status
     * from the server data.
     */
    private String carOrderStatus() {
        String id = sent("/car.php", "order", "12").get("order_id");
        return text(server.data().find("car_orders", "order", "order_id", id), "order_status");
    }

    @Test
    public void trustPayCardAnd3DSecurePaysTheBooking() throws Exception {
        PaymentOrders.trustPayApproves = true;
        // The year index is counted from the current year, so it keeps pointing at 2029 whenever
        // the test runs, provided the list starts at this year.
        card("4000221111111111", 2029 - java.time.Year.now().getValue(), 11);
        assertEquals("trustpay.example", sent("/TRUSTPAY/VerifyreqAPP", null, null).host);
        assertEquals("2912", sent("/TRUSTPAY/VerifyreqAPP", null, null).get("T14"));
        // The amount sent is the 5,940 shown on screen times 100, i.e. 594000.
        assertEquals("594000", sent("/TRUSTPAY/VerifyreqAPP", null, null).get("T06"));
        shows("請輸入 3-D 驗證密碼");
        app.form("webView3D", Map.of("password", "1234"));
        // With approval on, the result reported back to car.php has retcode "00" and the booking
        // is marked 已付款.
        assertEquals("00", sent("/car.php", "order", "12").get("retcode"));
        shows("交易成功");
        assertEquals("已付款", carOrderStatus());
    }

    @Test
    public void trustPayDeclinesAVerifiedCharge() throws Exception {
        // Approval is left off, so the charge is declined after the 3-D password and the booking
        // is marked 付款失敗.
        card("4000221111111111", 2029 - java.time.Year.now().getValue(), 11);
        app.form("webView3D", Map.of("password", "1234"));
        assertEquals("51", sent("/car.php", "order", "12").get("retcode"));
        shows("刷卡驗證失敗，請重新預約！");
        assertEquals("付款失敗", carOrderStatus());
    }

    @Test
    public void trustPayBadCardDateNeverReachesTheSecurePage() throws Exception {
        // The month index is one lower than in the passing tests. The booking fails with retcode
        // "54" and no request ever goes to the ACS path.
        card("4000221111111111", 2029 - java.time.Year.now().getValue(), 10);
        assertEquals("54", sent("/car.php", "order", "12").get("retcode"));
        assertNull(sent("/TRUSTPAY/ACS", null, null));
        shows("刷卡驗證失敗，請重新預約！");
    }
}
