/*
 * Robolectric tests for the branch shop module: branch choice, the goods list and detail,
 * questions, drink reservation, checkout, tickets and the member pages. The `open` helper passes
 * through the launch screen and the module's entry once per test, which loads the module, then
 * starts any shop screen directly with fixed ids plus key/value extras. `login` stores an account
 * whose token is built from the card number. `records` reads the server's stored elements, so
 * tests can assert on carts, orders, questions and stock after each action. `checkoutForm` seeds a
 * two-cup cart and opens the drawer at the buyer data step for the checkout tests.
 */
package tw.dorlenor.com.a703;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.w3c.dom.Element;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.Data.text;

/** The branch shop of module 22 (分店商城): branches, goods, detail, Q&A, drink reservation, checkout, member pages. */
public class BranchShopTest extends AppTest {

    /**
     * The token is "token-" plus the card, so each card gives a different member.
     */
    private void login(String card) {
        AccountObject a = new AccountObject();
        a.card_num = card;
        a.usertoken = "token-" + card;
        a.name = "王小明";
        LCRMUtility.setUserAccount(app.app(), a);
    }

    /** Home → 分店商城 (the module's switches come with it) once, then a screen of the shop with its extras. */
    private void open(Class<? extends android.app.Activity> screen, String... extras) throws Exception {
        // Only the first call in a test, when no activity is showing, goes through the launch
        // screen. Later calls reuse what is already running.
        if (app.top() == null) {
            app.launch(LogoActivity.class, null);
            app.tap("\"分店商城\"");
        }
        // A null screen stops at the module's first screen.
        if (screen == null) return;
        // These ids and the default branch `cps_id` "1" are sent with every screen opened this
        // way.
        Intent i = new Intent().putExtra("aid", "703").putExtra("moid", "22").putExtra("apid", "122").putExtra("cid", "222")
                .putExtra("cps_id", "1").putExtra("title", "分店商城");
        // Extras are taken in key/value pairs. ("sg_id", "3") adds one extra, and an odd trailing
        // key is dropped because `k + 1 < length` fails.
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        app.start(screen, i);
    }

    private List<Element> records(String parent, String tag) {
        return server.data().all(parent, tag);
    }

    /**
     * Each spinner narrows the next one. The chosen branch reaches the goods screen as `cps_id`
     * "2", and only that branch's goods are listed.
     */
    @Test
    public void pickABranchByItsAreaAndStartBuying() throws Exception {
        open(null);
        assertEquals(NewShoppingCartActivity.class, app.top().getClass());
        app.tap("country_spinner");
        app.tap("\"新北市\"");
        app.tap("city_spinner");
        app.tap("\"板橋區\"");
        app.tap("area_spinner");
        app.tap("\"府中\"");
        app.tap("branch_spinner");
        app.tap("\"板橋店\"");
        app.tap("btn_start_buy");
        assertEquals(ShoppingBranchCertActivity.class, app.top().getClass());
        assertEquals("2", app.top().getIntent().getStringExtra("cps_id"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("阿薩姆紅茶") && !screen.contains("拿鐵咖啡"));
        android.support.v7.widget.RecyclerView goods = (android.support.v7.widget.RecyclerView) app.find("recyclerView");
        // Scrolling to the last position and settling lets the list reach its end row.
        goods.scrollToPosition(goods.getAdapter().getItemCount() - 1); // a finger scrolls down the list
        app.settle(2000);
        screen = app.screen();
        assertTrue(screen, screen.contains("已沒有更多商品")); // the single item's row, then the list's end
    }

    @Test
    public void nearbyBranchesComeFromTheDevicesLocation() throws Exception {
        // The shadow location manager is given an enabled GPS provider and a last known fix before
        // the module opens. The five-second settle lets the nearby branches load from that
        // position.
        LocationManager lm = (LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.01);
        here.setLongitude(121.46);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open(null);
        app.settle(5000);
        { String s = app.screen(); assertTrue(s, s.contains("板橋店")); }
        app.tap("btn_find_branch");
        app.tap("\"板橋店\"");
        assertEquals(ShoppingBranchCertActivity.class, app.top().getClass());
        assertEquals("2", app.top().getIntent().getStringExtra("cps_id"));
    }

    @Test
    public void goodsListFiltersSortsAndSearches() throws Exception {
        open(ShoppingBranchCertActivity.class);
        { String s = app.screen(); assertTrue(s, s.contains("冰美式咖啡")); }
        app.tap("btn_type");
        app.tap("\"咖啡\"");
        app.tap("\"熱咖啡\"");
        app.tap("btn_sort");
        app.tap("\"價格由高到低\"");
        String screen = app.screen();
        // The order check compares positions in the screen dump: with price high to low, the first
        // name must come before the second. The filtered-out tea must be absent.
        assertTrue(screen, screen.indexOf("卡布奇諾") < screen.indexOf("拿鐵咖啡") && !screen.contains("蜂蜜綠茶"));
        app.type("inputSearch", "拿鐵");
        app.submit("inputSearch");
        screen = app.screen();
        assertTrue(screen, screen.contains("拿鐵咖啡") && !screen.contains("卡布奇諾"));
        app.tap("\"拿鐵咖啡\"");
        assertEquals(ShoppingCartGoodInfoActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("甜度"));
    }

    /**
     * As a guest, adding to the cart leads to the login screen and stores no cart row.
     */
    @Test
    public void goodsDetailAddsToCartAndFavouritesAfterLogin() throws Exception {
        open(ShoppingCartGoodInfoActivity.class, "sg_id", "3");
        app.tap("btnAddToCart");
        assertTrue(orders() + app.screen(), app.top() instanceof com.bellero.lcrmlibrary.IndexActivity);
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());

        // After login the same tap stores one cart row keyed by the member's card number. The
        // favourite toggle then sends the bookmark deletion order.
        login("M0001");
        open(ShoppingCartGoodInfoActivity.class, "sg_id", "3");
        app.tap("btnAddToCart");
        assertEquals(1, records("sc3_carts", "sc3_cart").size());
        assertEquals("M0001", text(records("sc3_carts", "sc3_cart").get(0), "fb_id"));
        app.tap("add_favor");
        assertTrue(orders().contains("del_content_shopcar3_goods_bookmarks"));
    }

    /**
     * Goods 2 is refused with the over-stock message, and no cart row is written.
     */
    @Test
    public void goodsOutOfStockIsNotAdded() throws Exception {
        login("M0001");
        open(ShoppingCartGoodInfoActivity.class, "sg_id", "2");
        app.tap("btnAddToCart");
        { String s = app.screen(); assertTrue(s, s.contains("購買數量超過庫存")); }
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());
    }

    /**
     * The member sees other members' public questions but not another member's private one.
     * Ticking the hide box stores the new question with `is_secret` "1" and the member's card.
     */
    @Test
    public void questionsShowOthersPublicOnesAndMyPrivateOne() throws Exception {
        login("M0001");
        open(ShoppingCartGoodInfoActivity.class, "sg_id", "1");
        app.tap("btnQA");
        assertEquals(BranchQuestionActivity.class, app.top().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("拿鐵可以換燕麥奶嗎？") && !screen.contains("我的會員折扣還有嗎？"));
        app.tap("btn_login");
        app.type("question_input", "可以外送嗎？");
        app.tap("check_is_hide");
        app.tap("btn_send_question");
        Element q = server.data().find("sc3_questions", "sc3_q", "problem", "可以外送嗎？");
        assertEquals("1", text(q, "is_secret"));
        assertEquals("M0001", text(q, "fb_id"));
        { String s = app.screen(); assertTrue(s, s.contains("可以外送嗎？")); }

        // The second member, passed as `fb_id`, sees their own private question and not the first
        // member's secret one.
        login("M0002");
        open(BranchQuestionActivity.class, "sg_id", "1", "fb_id", "M0002");
        screen = app.screen();
        assertTrue(screen, screen.contains("我的會員折扣還有嗎？") && !screen.contains("可以外送嗎？"));
    }

    /**
     * The page offers an earliest slot rather than the first time listed. Choosing index 1 on the
     * date list and then on the time list returns to the page with the new time, and the cart row
     * records that slot's `cstm_id`.
     */
    @Test
    public void drinkReservationTakesTheEarliestFreeSlotOrAnotherTime() throws Exception {
        login("M0001");
        open(DrinkReserveActivity.class, "sg_id", "3");
        String screen = app.screen();
        assertTrue(screen, screen.contains("14:00") && !screen.contains("09:00"));
        app.tap("select_else_time");
        assertEquals(ReserveSelectDateActivity.class, app.top().getClass());
        app.item("time_list", 1);
        assertEquals(ReserveSelectTimeActivity.class, app.top().getClass());
        app.item("time_list", 1);
        assertEquals(app.screen(), DrinkReserveActivity.class, app.top().getClass());
        { String s = app.screen(); assertTrue(s, s.contains("16:00")); }
        app.type("input_count", "2");
        app.tap("btn_add_cart_reserve");
        List<Element> cart = records("sc3_carts", "sc3_cart");
        assertEquals(1, cart.size());
        assertEquals("4", text(cart.get(0), "cstm_id"));
    }

    @Test
    public void aFullSlotIsRefused() throws Exception {
        login("M0001");
        open(DrinkReserveActivity.class, "sg_id", "3");
        // The slot's stock is zeroed after the page has loaded, so the refusal shows the check
        // made when adding to the cart.
        server.data().set(server.data().find("sc3_slots", "sc3_slot", "cstm_id", "2"), "stock", "0");
        app.type("input_count", "1");
        app.tap("btn_add_cart_reserve");
        { String s = app.screen(); assertTrue(s, s.contains("此時段已額滿")); }
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());
    }

    @Test
    public void memberPagesShowMyOrdersTheirDetailAndMyQuestions() throws Exception {
        login("M0001");
        open(BranchMoreActivity.class, "info", "分店商城");
        app.tap("more_order_layout");
        String screen = app.screen();
        assertTrue(screen, screen.contains("B202612010001"));
        app.tap("\"B202612010001\"");
        screen = app.screen();
        assertEquals(BranchInquireOrderActivity.class, app.top().getClass());
        assertTrue(screen, screen.contains("拿鐵咖啡") && screen.contains("220"));
        // Goes back at most four times, stopping as soon as the member menu is on top.
        for (int k = 0; k < 4 && !(app.top() instanceof BranchMoreActivity); k++) app.back(); // a spinner may take one
        assertEquals(app.screen(), BranchMoreActivity.class, app.top().getClass());
        app.tap("more_favor_layout");
        { String s = app.screen(); assertTrue(s, s.contains("蜂蜜綠茶")); }
        app.back();
        app.tap("more_qa_layout"); // 我的問答: the member's own questions, one opens
        app.item("branch_qa_list", 0);
        assertEquals(BranchMyQuestionActivity.class, app.top().getClass());
        { String s = app.screen(); assertTrue(s, s.contains("拿鐵可以做半糖嗎？")); }
    }

    /** Logged in with two cups of 蜂蜜綠茶 in the cart, the drink page with its cart drawer opened at the buyer data. */
    private void checkoutForm() throws Exception {
        // Seeds a cart row for this member, branch and goods with a count of 2, and uses the same
        // cid and `cps_id` that `open` sends.
        login("M0001");
        server.data().add("sc3_carts", "sc3_cart", "oc_id", "1", "fb_id", "M0001", "cid", "222", "cps_id", "1", "sg_id", "3", "count", "2");
        open(DrinkReserveActivity.class, "sg_id", "3");
        app.tap("handle");
        { String s = app.screen(); assertTrue(s, s.contains("蜂蜜綠茶") && s.contains("商品金額： | 100 | 總計： | 160")); }
        app.tap("order_step_one_click");
        { String s = app.screen(); assertTrue(s, s.contains("王小明") && s.contains("0912345678")); }
    }

    /**
     * Paying at the shop creates order `oid` "2" with total 160, empties the cart and lowers the
     * stored count of goods 3.
     */
    @Test
    public void branchCheckoutPaidAtTheShopPlacesTheOrder() throws Exception {
        checkoutForm();
        app.tap("btn_select_pay_mathod");
        app.tap("\"門市付款\"");
        app.tap("mall_step2_ok");
        app.dialog("確定");
        assertTrue(app.screen().contains("mall_step3_ok"));
        Element o = server.data().find("sc3_orders", "sc3_order", "oid", "2");
        assertEquals("門市付款", text(o, "cpm_title"));
        assertEquals("160", text(o, "total"));
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());
        assertEquals("28", text(server.data().find("sc3_goods", "sc3_good", "sg_id", "3"), "count"));
    }

    /**
     * Card payment first fetches the cash info and shows the card form with the 160 total.
     * Submitting it shows the gateway's decline text.
     */
    @Test
    public void branchCheckoutByCardShowsTheCardFormAndTheGatewaysDecline() throws Exception {
        checkoutForm();
        app.tap("btn_select_pay_mathod");
        app.tap("\"信用卡\"");
        app.tap("mall_step2_ok");
        app.dialog("確定");
        String s = app.screen();
        assertTrue(s, s.contains("view_shopping_cert_credit_card_number") && s.contains("\"160\""));
        assertTrue(orders().toString(), orders().contains("get_shopcar3_cash_info"));
        app.type("view_shopping_cert_credit_card_name", "王小明");
        app.type("view_shopping_cert_credit_card_number", "4111111111111111");
        app.type("view_shopping_cert_credit_card_cvs", "123");
        app.tap("mall_credit_card_next"); // the card gateway stand-in (ShopOrders) declines
        s = app.screen();
        assertTrue(s, s.contains("錯誤訊息：授權失敗：發卡銀行拒絕交易"));
    }

    /**
     * With the module's memo switch on, the first submit is stopped by the memo prompt. The chosen
     * memo is saved as the order's `memo_option`.
     */
    @Test
    public void anOrderMemoTheModuleAsksForIsRequired() throws Exception {
        server.data().set(server.data().find("modules", "list", "moid", "22"), "shopcar3_order_memo", "1");
        checkoutForm();
        app.tap("btn_select_pay_mathod");
        app.tap("\"貨到付款\"");
        app.tap("mall_step2_ok");
        { String s = app.screen(); assertTrue(s, s.contains("請選擇備註")); }
        app.tap("btn_select_sec_memo");
        app.tap("\"請於下午送達\"");
        app.tap("mall_step2_ok");
        app.dialog("確定");
        assertEquals("請於下午送達", text(server.data().find("sc3_orders", "sc3_order", "oid", "2"), "memo_option"));
    }

    /**
     * The tickets entry appears only with the module's tickets switch on. The order's `oct_id`
     * gives it a ticket, so it is listed and opens its detail.
     */
    @Test
    public void ticketsListTheOrdersTicketsAndTheirDetail() throws Exception {
        server.data().set(server.data().find("modules", "list", "moid", "22"), "shopcar3_tickets_switch", "1");
        server.data().set(server.data().find("sc3_orders", "sc3_order", "oid", "1"), "oct_id", "1");
        login("M0001");
        open(BranchMoreActivity.class);
        app.tap("more_ticket_layout");
        assertEquals(BranchTicketsMoreAcivity.class, app.top().getClass());
        { String s = app.screen(); assertTrue(s, s.contains("B202612010001")); }
        app.tap("\"B202612010001\"");
        assertEquals(BranchInquireTicketActivity.class, app.top().getClass());
        { String s = app.screen(); assertTrue(s, s.contains("拿鐵咖啡")); }
    }
}
