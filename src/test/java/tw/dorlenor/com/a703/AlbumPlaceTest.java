/*
 * Robolectric tests that drive the photo album, places and map, message board and survey form
 * modules through the inherited driver `app`, against the inherited stub `server`. Each test opens
 * a module by tapping its title on the launch screen, acts on views by id or by quoted text, and
 * then checks the top activity, the screen dump, the server's request log or the records the
 * server stored. The `starts` helper reads the log under the server's lock to recover paging
 * offsets. The `row` helper renders one adapter row so its texts can be compared. The account set
 * by the message board test is cleared after every test.
 */
package tw.dorlenor.com.a703;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import tw.dorlenor.com.a703.driver.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.Data.text;

/** Jobs 5, 6, 7, 9 of the content modules: photo album, places and maps, message board, form. */
public class AlbumPlaceTest extends AppTest {

    /**
     * Clears the account stored through the application, so a test that signs in does not leave a
     * member signed in for the tests that follow.
     */
    @After
    public void signOut() {
        LCRMUtility.setUserAccount(app.app(), null);
    }

    /** The start values of the module's content requests, in turn. */
    private List<String> starts(String apid) {
        // Collects the `start` parameter of every `get_module_content` request for this apid, in
        // the order sent. Two pages of six therefore read as ["0", "6"].
        List<String> r = new ArrayList<>();
        // Iterates the log under the server's monitor, in case requests are appended from another
        // thread while the loop runs.
        synchronized (server) {
            for (StubServer.Request q : server.log) {
                if (q.get("order").equals("get_module_content") && q.get("apid").equals(apid)) r.add(q.get("start"));
            }
        }
        return r;
    }

    /** The texts of row n of a list on the screen. */
    private String row(String list, int n) {
        // Builds the row view fresh from the adapter, with no view to recycle, so a row can be
        // read whether or not it is on screen.
        AdapterView<?> v = (AdapterView<?>) app.find(list);
        // The row's texts come back joined by " | ", which is the format the assertions below
        // match against.
        return AppDriver.texts(v.getAdapter().getView(n, null, v));
    }

    /**
     * Quoting the title makes the driver match the visible text, while unquoted arguments
     * elsewhere name view ids.
     */
    private void open(String title) {
        app.launch(LogoActivity.class, null);
        app.tap("\"" + title + "\"");
    }

    /**
     * The grid's 8 items arrive in two requests at offsets 0 and 6, so the first page holds six
     * and the second page ends the list.
     */
    @Test
    public void albumGridPagesToItsEndAndTheGalleryPlaysAndOpensFullScreen() {
        open("相簿");
        assertEquals(8, ((AdapterView<?>) app.find("album_grid")).getAdapter().getCount());
        assertEquals(Arrays.asList("0", "6"), starts("104"));

        // Item 1 opens the gallery on the second picture. Next moves to index 2, previous returns
        // to index 1, and play is then started from there.
        app.item("album_grid", 1);
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("新品發表會"));
        app.tap("image_control_next");
        assertTrue(app.screen().contains("週年慶活動"));
        app.tap("image_control_pre");
        app.tap("image_control_play");
        // Six idle seconds of the main looper let autoplay run. The pager ends two pages on, at
        // index 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, ((ViewPager) app.find("image_viewer")).getCurrentItem());

        // The double tap hands the picture shown at index 3 to the full-screen viewer in the
        // `path` extra.
        app.doubleTap("image_viewer");
        assertEquals(ImageViewTestActivity.class, app.top().getClass());
        assertEquals("http://127.0.0.1:18080/img/album4.png", app.top().getIntent().getStringExtra("path"));
    }

    @Test
    public void aGalleryOfTwoPicturesHasAPictureOnEachSide() throws Exception {
        open("相簿");
        app.start(GalleryActivity.class, new android.content.Intent()
                .putStringArrayListExtra("source_file", new ArrayList<>(Arrays.asList(
                        "http://127.0.0.1:18080/img/album1.png", "http://127.0.0.1:18080/img/album2.png")))
                .putStringArrayListExtra("title", new ArrayList<>(Arrays.asList("一", "二"))).putExtra("index", 1));
        ViewPager pager = (ViewPager) app.find("image_viewer");
        List<Integer> pages = new ArrayList<>();
        // Each child's left edge, minus the pager's scroll and divided by the page width, gives
        // its page offset from the one shown. A child one width to the left reads -1, so -1, 0 and
        // 1 together mean a laid-out page on each side of the current one.
        for (int k = 0; k < pager.getChildCount(); k++) pages.add((pager.getChildAt(k).getLeft() - pager.getScrollX()) / pager.getWidth());
        assertTrue(pages.toString(), pages.containsAll(Arrays.asList(-1, 0, 1)));
    }

    /**
     * The first two pulls leave exactly two content requests, at offsets 0 and 3, and row 4 comes
     * from the later page.
     */
    @Test
    public void placesPageSortByDistanceAndOpenTheMapDetailDirectionsAndCall() {
        open("據點地圖");
        app.pull("map_list");
        app.pull("map_list");
        assertEquals(Arrays.asList("0", "3"), starts("107"));
        assertTrue(row("map_list", 4).contains("桃園門市"));

        // With a device location set, the sort button reorders the list by distance. Each row is
        // then prefixed with its distance in kilometres, nearest first.
        app.location(24.15, 120.66);
        app.tap("btn_share");
        assertTrue(row("map_list", 0), row("map_list", 0).startsWith("2.0公里 | 台中門市"));
        assertTrue(row("map_list", 4).contains("高雄門市"));

        app.tap("\"台中門市\"");
        assertEquals(MapViewActivity.class, app.top().getClass());
        app.tap("map_name");
        assertEquals(MapDetailActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("週一至週日 11:00-21:30"));
        app.back();
        // The directions intent carries the store's coordinates as `daddr`.
        app.tap("map_nav");
        assertTrue(app.takeOutside().toString().contains("daddr=24.16"));
        // The call waits for the confirm dialog. `takeOutside` empties its record, so the
        // directions intent taken above is not in this one-element list.
        app.tap("map_call");
        app.dialog("確定");
        assertEquals(Arrays.asList("android.intent.action.CALL tel:0423456789"), app.takeOutside());
    }

    /**
     * This module skips the list and opens the map on the first place the server returns, with its
     * coordinates shown to five decimals.
     */
    @Test
    public void storeLocationOpensTheMapOnTheServersFirstPlace() {
        open("店家位置");
        assertEquals(MapViewActivity.class, app.top().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("台北總店") && screen.contains("25.03750, 121.56370"));
    }

    /**
     * With no location available, 20 idle seconds let the lookup give up. It shows a toast, leaves
     * the button's label as it was and keeps the server's order.
     */
    @Test
    public void withoutALocationSortingGivesUpWithAMessage() {
        open("據點地圖");
        app.tap("btn_share");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("無法取得目前位置，請開啟定位服務", ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen().contains("\"排序\""));
        assertTrue(row("map_list", 0).startsWith("台北總店"));
    }

    /**
     * Sets a member with only a card number and a name, enough for the comment box to appear in
     * place of the login button.
     */
    @Test
    public void membersPostAMessageAndAReplyAndTheBoardReloadsItsCounts() {
        AccountObject account = new AccountObject();
        account.card_num = "M0001";
        account.name = "王小明";
        LCRMUtility.setUserAccount(app.app(), account);
        open("留言板");
        assertTrue(row("message_list", 4).startsWith("1 | 陳志強"));

        app.type("edit_comment", "新年有特價嗎？");
        app.tap("facebook_comment");
        // A new post goes to row 0 with a "+" in the count column and its time last.
        assertTrue(row("message_list", 0), row("message_list", 0).matches("\\+ \\| 王小明 \\| 新年有特價嗎？ \\| .+"));

        app.tap("\"新年有特價嗎？\"");
        assertEquals(MessageReplyActivity.class, app.top().getClass());
        app.type("edit_comment", "有的，全面九折。");
        app.tap("facebook_comment");
        // Reply rows put the time between the name and the text.
        assertTrue(row("message_list", 0), row("message_list", 0).matches("王小明 \\| .+ \\| 有的，全面九折。"));

        // Going back reloads the board, so the new post now shows a count of 1.
        app.back();
        assertTrue(row("message_list", 0), row("message_list", 0).startsWith("1 | 王小明"));
    }

    @Test
    public void guestsSeeTheLoginButtonInsteadOfTheCommentBox() {
        LCRMUtility.setUserAccount(app.app(), null);
        open("留言板");
        String screen = app.screen();
        assertTrue(screen.contains("btn_login") && !screen.contains("edit_comment"));
        app.tap("btn_login");
        assertEquals(IndexActivity.class, app.top().getClass());
    }

    /**
     * The button opens the form's notice, and closing it reveals rows built from the server. A
     * starred label marks a required row, and a row the server does not send, such as phone, has
     * no field.
     */
    @Test
    public void formShowsTheServersRowsAndSendsTheAnswers() {
        open("問卷表單");
        app.tap("btn_share");
        assertTrue(app.screen().contains("填寫問卷即可參加年底抽獎"));
        app.tap("close");
        String screen = app.screen();
        assertTrue(screen.contains("\"*姓名\"") && screen.contains("\"推薦人\"") && !screen.contains("phone_edit"));

        app.type("name_edit", "王小明");
        app.type("mail_edit", "ming@example.com");
        app.type("mobile_edit", "0912345678");
        // The year at list index 30 and the sex at index 1 are sent as the birthday and sex values
        // asserted below.
        app.item("select_year", 30);
        app.item("select_sex", 1);
        app.tap("form_send");
        app.dialog("回首頁");
        assertEquals(MainActivity.class, app.top().getClass());
        // The stored answer is checked field by field, in the order cid, name, birthday, sex,
        // mobile.
        Element answer = server.data().first("survey");
        assertEquals(Arrays.asList("212", "王小明", "1996/01/01", "1", "0912345678"), Arrays.asList(text(answer, "cid"),
                text(answer, "name"), text(answer, "birthday"), text(answer, "sex"), text(answer, "mobile")));
    }

    /**
     * Mobile is left empty here, so the check stops the form before any `add_survey_list_content`
     * request is made.
     */
    @Test
    public void formWithARequiredRowEmptyIsNotSent() {
        open("問卷表單");
        app.type("name_edit", "王小明");
        app.type("mail_edit", "ming@example.com");
        app.tap("form_send");
        assertEquals("請填寫完整資料", ShadowToast.getTextOfLatestToast());
        assertEquals(FormActivity.class, app.top().getClass());
        assertFalse(orders().contains("add_survey_list_content"));
    }
}
