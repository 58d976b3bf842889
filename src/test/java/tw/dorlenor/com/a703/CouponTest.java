/*
 * Drives the coupon screens through the app driver and checks both what each screen shows and what
 * reached the server: the requests in its log and the coupon and order records it holds. Each test
 * starts from the logo screen and may store a member account before it taps the home row. It then
 * taps, types and pulls by view id or by quoted text. The logout hook runs both before and after
 * every test, so an account stored by one test never reaches the next. lastParam and coupon read
 * the server's log and data, so assertions can check parameters and stock counts that the screen
 * never shows.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;

import com.bellero.couponmodule.CouponDetailActivity;
import com.bellero.couponmodule.CouponInfoActivity;
import com.bellero.couponmodule.CouponMyFavorActivity;
import com.bellero.couponmodule.CouponMyOrderActivity;
import com.bellero.couponmodule.CouponMyOrderDetailActivity;
import com.bellero.couponmodule.CouponSearchActivity;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The coupon module (home row 優惠券): list, types, search, detail, claim, favourites, notice, my coupons and their use. */
public class CouponTest extends AppTest {

    /** No member is logged in before or after each test (the member library keeps its account in memory). */
    @Before
    @After
    public void logout() {
        // Setting null clears the account. Running this as both @Before and @After means a test
        // that fails midway still leaves no member behind.
        LCRMUtility.setUserAccount(app.app(), null);
    }

    /** The home row 優惠券, opened by a logged-in member or by a guest. */
    private void open(boolean member) {
        app.launch(LogoActivity.class, null);
        // The account is stored before the row is tapped, so the coupon screens open already
        // seeing a member.
        if (member) login();
        app.tap("\"優惠券\"");
    }

    /** A member stored as a completed login would. */
    private AccountObject login() {
        // Only card_num and name are filled in, and every other field keeps its default.
        AccountObject a = new AccountObject();
        a.card_num = "C0001";
        a.name = "陳美玲";
        LCRMUtility.setUserAccount(app.app(), a);
        return a;
    }

    /**
     * The scan walks the whole log and overwrites v at each match, so the result comes from the
     * latest request with that order. It is null when no such request was logged or when that
     * request lacked the key. The scan holds server's monitor while it reads the log.
     */
    private String lastParam(String order, String key) {
        String v = null;
        synchronized (server) {
            for (StubServer.Request r : server.log) if (r.get("order").equals(order)) v = r.params.get(key);
        }
        return v;
    }

    private String coupon(String sgId, String tag) {
        // Reads one tag of the coupon record with the given sg_id. For example, coupon("2",
        // "count") gives the stock the server holds after a claim.
        return StubServer.Data.text(server.data().find("coupon_goods", "coupon", "sg_id", sgId), tag);
    }

    @Test
    public void listShowsThePagesAndHidesCouponsOfLimitOneAndNoneLeft() {
        // Empties the stock of the coupon with sg_id 6 before the list first loads, so the list is
        // checked with a coupon that has none left.
        server.data().set(server.data().find("coupon_goods", "coupon", "sg_id", "6"), "count", "0");
        open(false);
        String screen = app.screen();
        assertTrue(screen, screen.contains("珍珠奶茶買一送一 | 茶語飲品 | 買一送一 | 限大杯"));
        assertFalse(screen.contains("洗衣首件免費"));

        // The pull loads the next page: the latest get_module_content carries start 5, the offset
        // after the first page. The hidden coupon must stay hidden on the later page too.
        app.pull("coupon_list");
        screen = app.screen();
        assertTrue(screen, screen.contains("鬆餅套餐八折"));
        assertEquals("5", lastParam("get_module_content", "start"));
        assertFalse(screen.contains("洗衣首件免費"));
    }

    @Test
    public void typeDialogFiltersByTheChosenSubType() {
        open(false);
        // Choosing the main type 美食 and then its sub-type 飲料 must send cst_id 1 and sec_id 11, and
        // must narrow the list to that sub-type.
        app.tap("btn_change_type");
        app.tap("\"美食\"");
        app.tap("\"飲料\"");
        String screen = app.screen();
        assertTrue(screen, screen.contains("咖啡第二杯半價") && !screen.contains("手工蛋糕九折"));
        assertEquals("1", lastParam("get_module_content", "cst_id"));
        assertEquals("11", lastParam("get_module_content", "sec_id"));

        app.tap("btn_change_type");
        // Choosing 全部 drops the filter, so the latest request carries no cst_id and lastParam
        // returns null.
        app.tap("\"全部\"");
        assertTrue(app.screen().contains("手工蛋糕九折"));
        assertNull(lastParam("get_module_content", "cst_id"));
    }

    @Test
    public void searchShowsMatchesOrNoResult() {
        open(false);
        app.tap("btn_search");
        app.type("search_edit", "咖啡");
        // Submitting the edit text, rather than a button, starts the search and opens the search
        // result screen. Tapping a result opens that coupon's detail.
        app.submit("search_edit");
        assertEquals(CouponSearchActivity.class, app.top().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("咖啡第二杯半價") && !screen.contains("珍珠奶茶"));
        app.item("search_list", 0);
        assertEquals(CouponDetailActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("台北市南京路8號"));

        app.tap("btn_search");
        app.type("search_edit", "火鍋");
        app.submit("search_edit");
        // A term with no match shows the no_result view.
        assertTrue(app.screen().contains("no_result"));
    }

    @Test
    public void detailShowsTheCouponAndAClaimTakesOne() {
        open(true);
        app.item("coupon_list", 0);
        String screen = app.screen();
        // Before the claim, the detail shows the validity range and a count of 20. After it, the
        // count reads 19 and 已領取 appears.
        assertTrue(screen, screen.contains("2026.01.01~2027.06.30") && screen.contains("\"20\"") && screen.contains("領取優惠券"));

        app.tap("btn_get_coupon");
        screen = app.screen();
        assertTrue(screen, screen.contains("領取成功") && screen.contains("已領取") && screen.contains("\"19\""));
        // The claim must also write a coupon_order record on the server, numbered C000002 here.
        assertNotNull(server.data().find("coupon_orders", "coupon_order", "order_number", "C000002"));
    }

    @Test
    public void claimWithoutLoginOpensLoginAndGoesOnAfterIt() {
        open(false);
        app.item("coupon_list", 1);
        app.tap("btn_get_coupon");
        // A guest's claim opens the member login screen and sends no claim order.
        assertEquals(IndexActivity.class, app.top().getClass());
        assertFalse(orders().contains("add_content_coupon_order_over"));

        // The login is played out by storing an account and broadcasting the login-completed
        // action with it. Going back then lets the detail carry on with the claim.
        AccountObject a = login();
        app.broadcast(new Intent(LCRM.ACTION_LOGIN_COMPLETED).putExtra("account", a));
        app.back();
        assertTrue(orders().contains("set_fb_info"));
        // Coupon 2's stock falls to 9, which shows the claim was sent after the login together
        // with set_fb_info.
        assertEquals("9", coupon("2", "count"));
        assertTrue(app.screen().contains("已領取"));
    }

    @Test
    public void aCouponIsTakenOnceAndNotWhenNoneAreLeft() {
        open(true);
        // Item 4 is a coupon this member already holds, so it already shows 已領取. Claiming it again
        // is refused, and its stock stays at 30.
        app.item("coupon_list", 4);
        assertTrue(app.screen().contains("已領取"));
        app.tap("btn_get_coupon");
        assertTrue(app.screen().contains("您已領取過此優惠券"));
        assertEquals("30", coupon("5", "count"));

        // Coupon 1 gets both count and limit set to 0 before its detail is reopened. The refusal
        // shows 優惠券已領完, and no coupon_order with sg_id 1 may exist afterwards.
        server.data().set(server.data().find("coupon_goods", "coupon", "sg_id", "1"), "count", "0");
        server.data().set(server.data().find("coupon_goods", "coupon", "sg_id", "1"), "limit", "0");
        app.back();
        app.item("coupon_list", 0);
        assertTrue(app.screen().contains("已領取"));
        app.tap("btn_get_coupon");
        assertTrue(app.screen().contains("優惠券已領完"));
        assertNull(server.data().find("coupon_orders", "coupon_order", "sg_id", "1"));
    }

    @Test
    public void heartAddsAndRemovesAFavourite() {
        open(true);
        app.item("coupon_list", 1);
        // Item 1 is already a favourite of this member, so the heart starts selected. Each tap
        // flips the selection and shows the matching message.
        assertTrue(app.find("btn_add_favor").isSelected());
        app.tap("btn_add_favor");
        assertTrue(app.screen().contains("已從我的收藏移除"));
        assertFalse(app.find("btn_add_favor").isSelected());
        app.tap("btn_add_favor");
        assertTrue(app.screen().contains("已加入我的收藏"));
        assertTrue(app.find("btn_add_favor").isSelected());
    }

    @Test
    public void moreOpensTheNoticeAndMyFavourites() {
        open(true);
        app.tap("btn_more");
        // btn_more opens a menu whose entries lead to the coupon notice and to the member's
        // favourites.
        app.tap("btn_coupon_info");
        assertEquals(CouponInfoActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("每位會員限領一次"));
        app.back();

        app.tap("btn_coupon_favor");
        assertEquals(CouponMyFavorActivity.class, app.top().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("手工蛋糕九折 | 甜點工坊 | 折扣 | 全品項九折"));
        app.item("my_favor_list", 0);
        assertTrue(app.screen().contains("台北市民生路5號"));
        app.back();

        // On the favourites screen btn_login logs out: afterwards no account is stored and the
        // no-login layout shows.
        app.tap("btn_login");
        assertNull(LCRMUtility.getUserAccount(app.app()));
        assertTrue(app.find("no_login_layout").isShown());
    }

    @Test
    public void myCouponsNeedALogin() {
        open(false);
        app.tap("btn_more");
        app.tap("btn_coupon");
        assertEquals(CouponMyOrderActivity.class, app.top().getClass());
        assertTrue(app.find("no_login_layout").isShown());
        // For a guest, the my-coupons screen must not ask the server for orders at all.
        assertFalse(orders().contains("get_content_coupon_order_find"));
        app.tap("btn_login");
        assertEquals(IndexActivity.class, app.top().getClass());
    }

    @Test
    public void myCouponIsUsedAfterTheConfirmAndStaysUsed() {
        open(true);
        app.tap("btn_more");
        app.tap("btn_coupon");
        assertTrue(app.screen().contains("牛肉麵免費加麵"));
        assertTrue(app.screen().contains("未使用"));
        app.item("my_order_list", 0);
        assertEquals(CouponMyOrderDetailActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("C000001"));

        // Using a coupon needs a confirm dialog. Only after 使用 is pressed does the order's
        // checkno_status on the server become 2 and the use button leave the screen.
        app.tap("btn_use_coupon");
        app.dialog("使用");
        String screen = app.screen();
        assertTrue(screen, screen.contains("優惠券已使用") && screen.contains("已使用"));
        assertFalse(screen.contains("btn_use_coupon"));
        assertEquals("2", StubServer.Data.text(server.data().find("coupon_orders", "coupon_order", "oid", "1"), "checkno_status"));

        // Reopening the same order and confirming a use again must be refused with the
        // already-used message.
        app.back();
        app.item("my_order_list", 0);
        app.tap("btn_use_coupon");
        app.dialog("使用");
        assertTrue(app.screen().contains("此優惠券已使用過"));
    }
}
