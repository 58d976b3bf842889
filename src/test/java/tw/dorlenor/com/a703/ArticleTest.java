/*
 * Robolectric tests for the article module, the article list and its search, comments, the
 * discussion board and the links page. Each test starts from the launch screen as a guest or a
 * member through `home`, taps visible titles and checks the screen dump, view visibility on the
 * top activity, outside intents, or the requests logged by the stub server. `sent` filters that
 * log by order name. `page` shrinks a module's page size in the stored data before launch, so
 * paging happens with only a few records.
 */
package tw.dorlenor.com.a703;

import android.view.View;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Articles, the article list and its search, comments, the discussion board and the links (modules 1, 2, 15, 11). */
public class ArticleTest extends AppTest {

    /**
     * Always overwrites the stored account, either with a member carrying a card number, token and
     * name, or with null for a guest. It then launches from the logo screen.
     */
    private void home(boolean member) {
        AccountObject account = new AccountObject();
        account.card_num = "M0001";
        account.usertoken = "token-M0001";
        account.name = "王小明";
        LCRMUtility.setUserAccount(app.app(), member ? account : null);
        app.launch(LogoActivity.class, null);
    }

    private List<StubServer.Request> sent(String order) {
        List<StubServer.Request> r = new ArrayList<>();
        synchronized (server) {
            // Keeps every logged request with this order name, in the order sent. Callers read the
            // last one or count them.
            for (StubServer.Request q : server.log) if (q.get("order").equals(order)) r.add(q);
        }
        return r;
    }

    private boolean shown(int id) {
        // Checks a view on the current top activity by its generated id.
        return app.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void page(String apid, String size) {
        // Finds the content record whose apid matches and rewrites its page size. A size of "1"
        // makes every page return one row.
        server.data().set(server.data().find("contents", "content", "apid", apid), "page", size);
    }

    /**
     * The comment count on the button comes from the article data, and the directions intent
     * encodes the coordinates with "%20" between them.
     */
    @Test
    public void articleShowsTitleDateBodyCommentCountAndDirections() {
        home(false);
        app.tap("\"最新消息\"");

        String screen = app.screen();
        assertEquals(ArticleActivity.class, app.top().getClass());
        assertTrue(screen, screen.contains("module_1_title  TextView  \"冬季新品上市\""));
        assertTrue(screen, screen.contains("\"2026-12-01\""));
        assertTrue(screen, screen.contains("page 冬季限定飲品即日起於各門市販售。"));
        assertTrue(screen, screen.contains("\"留言(6)\""));
        assertTrue(shown(R.id.detail_layout) && shown(R.id.reply_layout));
        app.tap("\"地圖導航\"");
        assertTrue(app.takeOutside().toString().contains("daddr=25.0375%20121.5637"));
    }

    /**
     * The later article is absent until the pull, and the last content request then starts at 5,
     * so the first page held five articles.
     */
    @Test
    public void articleListPagesAndOpensAnArticleWithItsSwitches() {
        home(false);
        app.tap("\"文章列表\"");
        assertFalse(app.screen().contains("咖啡沖煮課程"));
        app.pull("article_list");
        assertTrue(app.screen().contains("外送服務上線"));
        assertEquals("5", sent("get_module_content").get(sent("get_module_content").size() - 1).get("start"));

        app.tap("\"信義店開幕活動\"");
        String screen = app.screen();
        // Opening an article passes its cid. This one hides the detail block but keeps the reply
        // and share controls, so those switches are per article.
        assertEquals("2022", app.top().getIntent().getStringExtra("cid"));
        assertTrue(screen, screen.contains("page 開幕當週全品項九折。") && screen.contains("\"留言(0)\""));
        assertFalse(shown(R.id.detail_layout));
        assertTrue(shown(R.id.reply_layout) && shown(R.id.btn_share));
    }

    /**
     * With one row per page, two pulls reach the third match. A non-matching article never appears
     * because every request that carries `search` repeats the typed text; requests without it are
     * skipped by the check.
     */
    @Test
    public void searchPagesKeepTheSearchText() {
        page("102", "1");
        home(false);
        app.tap("\"文章列表\"");
        app.tap("btn_share");
        app.type("search_edit", "咖啡");
        app.submit("search_edit");
        assertEquals(SearchListActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("咖啡豆產地介紹"));

        app.pull("article_list");
        app.pull("article_list");
        String screen = app.screen();
        assertTrue(screen, screen.contains("咖啡沖煮課程"));
        assertFalse(screen, screen.contains("外送服務上線"));
        for (StubServer.Request r : sent("get_module_content")) {
            if (r.params.containsKey("search")) assertEquals("咖啡", r.get("search"));
        }
    }

    /**
     * A search with no match replaces the list with the empty-page text.
     */
    @Test
    public void searchWithoutResultShowsTheEmptyPage() {
        home(false);
        app.tap("\"文章列表\"");
        app.tap("btn_share");
        app.type("search_edit", "蛋糕");
        app.submit("search_edit");
        String screen = app.screen();
        assertTrue(screen, screen.contains("\"查無資料\"") && !screen.contains("article_list"));
    }

    /**
     * The first comment page shows the newest comment at row 0, and the oldest appears only after
     * a pull. A second pull adds no request, so the count stays at two.
     */
    @Test
    public void memberReadsCommentPagesAndAddsOne() {
        home(true);
        app.tap("\"最新消息\"");
        app.tap("\"留言(6)\"");
        assertEquals(ReplyActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("row 0: 劉冠廷 | 2026-12-03 12:05 | 價格多少？"));
        assertFalse(app.screen().contains("期待新品"));
        app.pull("reply_list");
        String screen = app.screen();
        assertTrue(screen, screen.contains("row 5: 陳美玲 | 2026-12-01 10:00 | 期待新品"));
        app.pull("reply_list");
        assertEquals("paging ends after the last page", 2, sent("get_reply_list").size());

        // A posted comment is inserted at row 0 under the member's name.
        app.type("edit_comment", "下週去買");
        app.tap("facebook_comment");
        assertTrue(app.screen().contains("row 0: 王小明 |"));
        assertTrue(app.screen().contains("| 下週去買"));
    }

    @Test
    public void guestSeesTheLoginButtonInsteadOfTheCommentBox() {
        home(false);
        app.tap("\"最新消息\"");
        app.tap("\"我要留言\"");
        assertTrue(app.screen(), shown(R.id.btn_login));
        assertFalse(shown(R.id.reply_layout));
        app.tap("btn_login");
        assertEquals(IndexActivity.class, app.top().getClass());
    }

    /**
     * Picking a category filters its topics. The comment sent from a topic carries `cl_id` "11".
     */
    @Test
    public void boardCategoriesTopicsTopicAndComments() {
        home(true);
        app.tap("\"討論區\"");
        app.tap("\"飲品討論\"");
        String screen = app.screen();
        assertTrue(screen, screen.contains("拿鐵要加幾分糖") && !screen.contains("開幕活動心得"));
        app.tap("\"拿鐵要加幾分糖\"");
        screen = app.screen();
        assertTrue(screen, screen.contains("page 大家喝拿鐵習慣加幾分糖？") && screen.contains("\"2026-12-09\""));
        app.tap("\"留言(1)\"");
        assertEquals(Article3TopicCommentActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("陳美玲 | 2026-12-09 15:00 | 我都加半糖"));

        app.type("edit_comment", "我喝無糖");
        app.tap("facebook_comment");
        assertTrue(app.screen().contains("row 0: 王小明 |"));
        assertEquals("11", sent("add_topic_list3_content").get(0).get("cl_id"));
    }

    /**
     * One comment per page makes a second page exist. The pull made while the order fails is
     * counted, and a pull after clearing the failure sends another request, so a failed page does
     * not end paging.
     */
    @Test
    public void aFailedCommentPageCanBePulledForAgain() {
        server.data().set(server.data().first("article_comments"), "page", "1");
        home(true);
        app.tap("\"討論區\"");
        app.tap("\"飲品討論\"");
        app.tap("\"拿鐵要加幾分糖\"");
        app.tap("\"留言(1)\"");
        server.failing.add("get_topic_list3");
        app.pull("reply_list");
        int sent = sent("get_topic_list3").size();
        server.failing.clear();
        app.pull("reply_list");
        assertTrue(sent("get_topic_list3").size() > sent);
    }

    @Test
    public void topicSearchPagesKeepTheSearchText() {
        page("115", "1");
        home(false);
        app.tap("\"討論區\"");
        app.tap("\"飲品討論\"");
        app.tap("btn_share");
        app.type("search_edit", "冬季");
        app.submit("search_edit");
        assertEquals(Article3SearchActivity.class, app.top().getClass());
        app.pull("article_list");
        app.pull("article_list");
        String screen = app.screen();
        assertTrue(screen, screen.contains("推薦冬季熱飲") && screen.contains("冬季限定拿鐵心得"));
        assertFalse(screen, screen.contains("拿鐵要加幾分糖"));
    }

    /**
     * Each link row reads title and URL, and tapping one sends a VIEW intent outside the app.
     */
    @Test
    public void linksOpenOutsideTheApp() {
        home(false);
        app.tap("\"推薦連結\"");
        assertEquals(RecoLinkActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("合作烘豆廠 | http://localhost:18080/roaster"));
        app.tap("\"咖啡知識網\"");
        assertEquals("[android.intent.action.VIEW http://localhost:18080/coffee]", app.takeOutside().toString());
    }
}
