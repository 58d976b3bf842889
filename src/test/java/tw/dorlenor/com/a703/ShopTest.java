/*
 * Drives the app's two shops through the AppTest driver, then checks both the screen dump and the
 * server's data tables: cart lines in shop_carts, orders in shop_orders and stock in cart_shop.
 * Most tests sign member M0001 in and start from LogoActivity. They reach a goods page with buy,
 * go through the cart drawer and buyer form with checkout, and for the card cart go on with
 * payByCard. These helpers must run in that order, since each starts on the screen the one before
 * leaves. The after-method undoes the gateway switch and the sign-in that tests change.
 */
package tw.dorlenor.com.a703;

import android.webkit.WebView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import stubserver.ShopOrders;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shops of modules 14 (cart) and 20 (card cart): goods, the cart drawer, checkout and the card gateway. */
public class ShopTest extends AppTest {

    /**
     * ShopOrders.cardGatewayApproves is static, so an approval set by one test would otherwise
     * still hold in the next; the declined-card test relies on it being false again.
     */
    @After
    public void gatewayDeclinesAgainAndNoOneIsSignedIn() {
        ShopOrders.cardGatewayApproves = false;
        LCRMUtility.setUserAccount(app.app(), null);
    }

    /** The member M0001 is signed in (the carts' login switch is on). */
    private void signedIn() {
        AccountObject account = new AccountObject();
        account.card_num = "M0001";
        account.usertoken = "token-M0001";
        account.name = "王小明";
        account.photo = "http://127.0.0.1:18080/img/member1.png";
        LCRMUtility.setUserAccount(app.app(), account);
    }

    private String screen() {
        return app.screen();
    }

    private void shows(String... texts) {
        String s = app.screen();
        // Each text only has to occur somewhere in the dump; the whole dump is the failure
        // message, so a miss shows what was on screen.
        for (String t : texts) assertTrue(s, s.contains(t));
    }

    private Element order(String kind) {
        // Finds the order row whose kind field equals kind; these tests use "shopcar" for the
        // plain cart's order and "shopcar2" for the card cart's.
        return server.data().find("shop_orders", "order", "kind", kind);
    }

    /** Opens the goods page of module, category and goods by their titles and buys the quantity. */
    private void buy(String module, String category, String goods, int quantity) {
        app.launch(LogoActivity.class, null);
        app.tap("\"" + module + "\"");
        app.tap("\"" + category + "\"");
        app.tap("\"" + goods + "\"");
        // Spinner positions start at 0, so position quantity − 1 selects the quantity: a quantity
        // of 2 picks position 1, which the first test sees recorded as a cart count of 2.
        app.item("commodity_module_count_spinner", quantity - 1);
        app.tap("commodity_module_buy");
    }

    /** From the goods page: back to the goods list, the drawer's next step, buyer data, send. */
    private void checkout() {
        app.back();
        app.tap("handle");
        app.tap("order_step_one_click");
        // The buyer form is filled from the signed-in account, so signedIn must run before buy.
        shows("王小明");
        app.type("mall_cert_editText2", "0912345678");
        app.type("mall_cert_editText3", "ming@example.com");
        app.type("mall_cert_editText4", "台北市信義路1號");
        app.type("mall_cert_editText5", "請下午送達");
        app.tap("mall_step2_ok");
        app.dialog("確定");
    }

    private void payByCard() {
        app.type("view_shopping_cert_credit_card_number", "4111111111111111");
        app.type("view_shopping_cert_credit_card_cvs", "123");
        app.tap("mall_step3_credit_card_send");
    }

    @Test
    public void categoriesGoodsPagesAndAGoodsPageOfTheCart() {
        signedIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"購物車\"");
        assertEquals(ShoppingCartActivity.class, app.top().getClass());
        shows("咖啡豆 | (5)");
        app.tap("btn_share");
        shows("訂單送出後，我們會以電話與您確認，三日內出貨。");
        app.back();

        app.tap("\"咖啡豆\"");
        assertEquals(StoreListActivity.class, app.top().getClass());
        // The list first shows only some goods; 巴西 半磅 appears only after the pull loads more.
        shows("耶加雪菲 半磅 | 450 | 500 | 曼特寧 半磅 | 400 | 450");
        assertFalse(screen().contains("巴西 半磅"));
        app.pull("test_list");
        shows("巴西 半磅 | 350 | 380");

        app.tap("\"肯亞 半磅\"");
        String page = screen();
        assertEquals(CommodityActivity.class, app.top().getClass());
        // The count spinner has rows 0 to 2 for quantities 1 to 3 and no fourth row, so at most 3
        // can be chosen for this goods.
        assertTrue(page, page.contains("commodity_module_sale_price  TextView  \"520\"") && page.contains("row 2: 3") && !page.contains("row 3: 4"));
        WebView intro = (WebView) app.find("commodity_module_webview");
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("莓果酸質明亮"));
        // Position 1 is a quantity of 2, which the server's cart line for goods 104 must then
        // record.
        app.item("commodity_module_count_spinner", 1);
        app.tap("commodity_module_buy");
        shows("toast: 已加入購物車");
        Element line = server.data().find("shop_carts", "line", "sg_id", "104");
        assertEquals("M0001 2", StubServer.Data.text(line, "owner") + " " + StubServer.Data.text(line, "user_count"));
    }

    @Test
    public void plainCartChangesQuantityDeletesAndSendsTheOrder() {
        signedIn();
        buy("購物車", "咖啡豆", "曼特寧 半磅", 1);
        app.back();
        app.tap("\"哥倫比亞 半磅\"");
        app.tap("commodity_module_buy");
        app.back();
        app.tap("handle");
        // One 曼特寧 at 400 plus one 哥倫比亞 at 380 make 780, and 80 shipping makes 860.
        shows("運費： | 80 | ", "總計： | 860");
        // Position 2 sets 哥倫比亞 to 3: 400 + 3 × 380 = 1540, and at this amount the shipping drops
        // to 0.
        app.item("order_item_count#2", 2);
        shows("運費： | 0", "商品金額： | 1540 | 總計： | 1540");
        app.tap("\"刪除\"");
        app.dialog("確定");
        // With 曼特寧 deleted, 3 × 380 = 1140 remains, still with no shipping, so free shipping
        // starts somewhere above 780 and at most 1140.
        shows("row 0: 哥倫比亞 半磅 | 刪除 | 380", "商品金額： | 1140 | 總計： | 1140");
        assertFalse(screen(), screen().contains("曼特寧 半磅 | 刪除") || screen().contains("請稍候"));

        app.tap("order_step_one_click");
        app.type("mall_cert_editText2", "0912345678");
        app.type("mall_cert_editText3", "ming@example.com");
        app.type("mall_cert_editText5", "請下午送達");
        app.tap("mall_step2_ok");
        app.dialog("確定");
        shows("mall_order_info  TextView  \"訂單送出後，我們會以電話與您確認，三日內出貨。\"");
        Element order = order("shopcar");
        assertEquals("placed 請下午送達 1140", StubServer.Data.text(order, "status") + " " + StubServer.Data.text(order, "memo") + " " + StubServer.Data.text(order, "total"));
        // Sending the order leaves no cart lines on the server.
        assertTrue(server.data().all("shop_carts", "line").isEmpty());
        assertEquals("7", StubServer.Data.text(server.data().find("cart_shop", "goods", "sg_id", "103"), "count"));
    }

    @Test
    public void cardCartPaysThroughTheGatewayAndShowsTheResult() {
        signedIn();
        ShopOrders.cardGatewayApproves = true;
        buy("刷卡購物", "禮盒", "咖啡禮盒", 2);
        checkout();
        shows("view_shopping_cert_credit_card_sg_total  TextView  \"2060\"");
        payByCard();
        String result = screen();
        assertTrue(result, result.contains("交易成功"));
        Element order = order("shopcar2");
        assertEquals("paid", StubServer.Data.text(order, "status"));
        // The result page must show the BuySafeNo that the server stored on the order, and the
        // same 2060 total.
        assertTrue(result.contains(StubServer.Data.text(order, "BuySafeNo")) && result.contains("credit_order_price  TextView  \"2060\""));
        assertTrue(orders().contains("add_shopcar2_order_return_post"));
        assertTrue(server.data().all("shop_carts", "line").isEmpty());
    }

    @Test
    public void aDeclinedCardLeavesTheOrderUnpaidAndTheCartAsItWas() {
        signedIn();
        buy("刷卡購物", "茶葉", "高山烏龍 150g", 1);
        checkout();
        payByCard();
        shows("授權失敗：發卡銀行拒絕交易");
        // The decline comes as a dialog; only after it is confirmed does the failure page show.
        app.dialog("確定");
        shows("交易失敗");
        assertEquals("unpaid", StubServer.Data.text(order("shopcar2"), "status"));
        assertFalse(orders().contains("add_shopcar2_order_return_post"));
        assertEquals(1, server.data().all("shop_carts", "line").size());
    }

    @Test
    public void aQuantityBeyondTheStockIsRefused() {
        signedIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"購物車\"");
        app.tap("\"沖煮器具\"");
        app.tap("\"手沖壺 600ml\"");
        app.item("commodity_module_count_spinner", 1);
        // The stock drops to 1 only after the goods page opened with 2 chosen, so the refusal
        // comes from a check against the server's stock at buy time.
        server.data().set(server.data().find("cart_shop", "goods", "sg_id", "121"), "count", "1");
        app.tap("commodity_module_buy");
        shows("toast: 數量須為 1 到 1");
        assertTrue(server.data().all("shop_carts", "line").isEmpty());
    }

    @Test
    public void anEmptyCartOffersNoCheckout() {
        signedIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"刷卡購物\"");
        app.tap("handle");
        String s = screen();
        assertTrue(s, s.contains("order_msg  TextView  \"購物車內沒有商品\"") && !s.contains("order_step_one_click"));
    }

    @Test
    public void theBuyerFormHasTheNameOfAMemberOfTheMemberLibrary() {
        // This account carries only a card number and photo, no name, so the name 陳美玲 on the buyer
        // form cannot come from the account object.
        AccountObject account = new AccountObject();
        account.card_num = "C0001";
        account.photo = "http://member-login.example/img/photo-1.png";
        LCRMUtility.setUserAccount(app.app(), account);
        buy("購物車", "咖啡豆", "曼特寧 半磅", 1);
        app.back();
        app.tap("handle");
        app.tap("order_step_one_click");
        shows("mall_cert_editText1  EditText  \"陳美玲\"");
    }

    @Test
    public void buyingAsksForALoginFirst() {
        LCRMUtility.setUserAccount(app.app(), null);
        app.launch(LogoActivity.class, null);
        app.tap("\"購物車\"");
        app.tap("handle"); // the cart's drawer
        // Without a login, opening the drawer ends on the member login screen.
        assertEquals(IndexActivity.class, app.top().getClass());
        app.back();
        app.tap("\"濾掛咖啡\"");
        app.tap("\"綜合濾掛 10 入\"");
        app.tap("commodity_module_buy");
        assertEquals(IndexActivity.class, app.top().getClass());
        assertFalse(orders().contains("add_shopcar_order"));
    }
}
