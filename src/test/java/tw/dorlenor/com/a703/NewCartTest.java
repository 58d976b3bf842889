/*
 * Drives the branch shop's cart from a goods page, buying as member M0001, and checks the stub
 * server's sc3_carts and sc3_orders records. buy stores the account and starts on the goods page.
 * card builds on buy: it raises the quantity to two, picks card payment and fills in the card
 * form. Card approval is a static flag on PaymentOrders. A test that wants approval turns it on,
 * and declinesAgain turns it off after every test, so a test that leaves it alone gets a declined
 * card.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import java.util.List;

import stubserver.PaymentOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.StubServer.Data.text;

/** The branch shop's new cart: ShoppingCartListActivity → ShoppingCartOrderActivity → ShoppingCartPaymentInfoActivity → ShoppingCartBuyInfoActivity. */
public class NewCartTest extends AppTest {

    @After
    public void declinesAgain() {
        // The flag is static and outlives the test, so it is reset here.
        PaymentOrders.cardPayApproves = false;
    }

    private void shows(String... texts) {
        String s = app.screen();
        // Every text must appear in the same screen dump, and the dump is the failure message.
        for (String t : texts) assertTrue(s, s.contains(t));
    }

    private List<Element> records(String parent, String tag) {
        return server.data().all(parent, tag);
    }

    /** Member M0001 buys 蜂蜜綠茶 (50) at once from its page of the 分店商城: the cart list opens. */
    private void buy() throws Exception {
        AccountObject a = new AccountObject();
        a.card_num = "M0001";
        a.usertoken = "token-M0001";
        a.name = "王小明";
        // The account with its card number and token is stored before launch, so the shop treats
        // the buyer as signed in.
        LCRMUtility.setUserAccount(app.app(), a);
        app.launch(LogoActivity.class, null);
        app.tap("\"分店商城\"");
        // start opens the goods page directly with the shop's ids as extras, on top of the screen
        // opened by the tap above.
        app.start(ShoppingCartGoodInfoActivity.class, new Intent().putExtra("aid", "703").putExtra("moid", "22").putExtra("apid", "122")
                .putExtra("cid", "222").putExtra("cps_id", "1").putExtra("sg_id", "3"));
        app.tap("btnBuy");
        assertEquals(ShoppingCartListActivity.class, app.top().getClass());
    }

    /** Two cups, then the order screen with the card picked, then the card form filled in. */
    private void card(String number, String expiry) throws Exception {
        buy();
        app.tap("btnAdd");
        app.tap("btnBuy");
        assertEquals(ShoppingCartOrderActivity.class, app.top().getClass());
        // Two cups come to 2 × 50 = 100, and the order screen shows a freight of 60.
        shows("txtFreight  AppCompatTextView  \"60\"");
        app.tap("\"信用卡\"");
        app.tap("btnNext");
        assertEquals(ShoppingCartPaymentInfoActivity.class, app.top().getClass());
        app.type("inputName", "WANG MING");
        app.type("inputNo", number);
        app.type("inputSec", "123");
        app.type("inputMonth", expiry);
        app.tap("btnConfirmPay");
    }

    @Test
    public void cartQuantityIsSavedOnLeavingAndDeleteEmptiesIt() throws Exception {
        buy();
        app.tap("btnAdd");
        // One tap on btnAdd takes the line from 1 cup to 2, so the total is 2 × 50 = 100, with the
        // 60 freight note shown.
        shows("txtCount  AppCompatTextView  \"2\"", "txtTotalAmount  AppCompatTextView  \"100\"", "txtFrieghtInfo  AppCompatTextView  \"運費 60 元\"");
        Toolbar toolbar = (Toolbar) app.find("toolbar");
        // The toolbar's navigation button has no id, so it is found as the toolbar's ImageButton
        // child and clicked. Leaving the list is what saves the count to the server.
        for (int k = 0; k < toolbar.getChildCount(); k++) if (toolbar.getChildAt(k) instanceof android.widget.ImageButton) toolbar.getChildAt(k).performClick();
        app.settle(5000);
        assertEquals("2", text(records("sc3_carts", "sc3_cart").get(0), "count"));

        app.tap("btnBuy"); // the goods page's "buy now" again: one more cup on the same line
        // Three cups make 3 × 50 = 150, and they still sit on the single cart line checked below.
        shows("txtCount  AppCompatTextView  \"3\"", "txtTotalAmount  AppCompatTextView  \"150\"");
        assertEquals(1, records("sc3_carts", "sc3_cart").size());
        app.tap("\"刪除\"");
        app.tap("btnRemove");
        app.dialog("確定");
        // The confirmed delete removes the server's cart record. Buying from the empty list then
        // shows its message and stays on the list.
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());
        app.tap("btnBuy");
        shows("購物車內沒有可結帳的商品");
        assertEquals(ShoppingCartListActivity.class, app.top().getClass());
    }

    @Test
    public void cardPaymentPlacesThePaidOrderAndShowsItsResult() throws Exception {
        PaymentOrders.cardPayApproves = true;
        card("4111111111111111", "1229");
        assertEquals(ShoppingCartBuyInfoActivity.class, app.top().getClass());
        // The paid amount is 160: two cups at 50 plus the 60 freight.
        shows("購買完成", "txtPayAmount  AppCompatTextView  \"160\"");
        List<Element> orders = records("sc3_orders", "sc3_order");
        // The last sc3_order element is the one this payment placed.
        Element o = orders.get(orders.size() - 1);
        assertEquals("1", text(o, "paid"));
        assertEquals("S 00 1111", text(o, "card_result"));
        // A paid order empties the cart, and btnDone returns to the goods page.
        assertTrue(records("sc3_carts", "sc3_cart").isEmpty());
        app.tap("btnDone");
        assertEquals(ShoppingCartGoodInfoActivity.class, app.top().getClass());
    }

    @Test
    public void declinedCardKeepsTheCartAndPlacesNoOrder() throws Exception {
        // The order count is taken first. The approval flag is still off, so the card is declined,
        // no order is added and the cart keeps its two cups.
        int before = records("sc3_orders", "sc3_order").size();
        card("4111111111111111", "1229");
        shows("交易失敗", "授權失敗：發卡銀行拒絕交易");
        assertEquals(ShoppingCartPaymentInfoActivity.class, app.top().getClass());
        assertEquals(before, records("sc3_orders", "sc3_order").size());
        assertEquals("2", text(records("sc3_carts", "sc3_cart").get(0), "count"));
    }

    @Test
    public void pastCardDateIsRefused() throws Exception {
        PaymentOrders.cardPayApproves = true;
        // The typed 0120 is shown as 01/20 and refused with the expiry message even though
        // approval is on, and the cart line stays.
        card("4111111111111111", "0120");
        shows("inputMonth  AppCompatEditText  \"01/20\"", "信用卡有效期限錯誤");
        assertEquals(1, records("sc3_carts", "sc3_cart").size());
    }
}
