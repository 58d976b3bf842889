/*
 * Checks the women's calendar from its first setup through the diary, the calendar and the
 * records. Every date is given relative to today, so the expected texts hold on whatever day the
 * tests run. setUp walks the setup screen: it picks the start and end of the last period as days
 * ago, then types the period length and cycle length and confirms. GirlUtility.isSetting tells
 * whether a setup is stored, and the tests use it to see a setup saved or cleared.
 */
package tw.dorlenor.com.a703;

import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.dorlenor.com.a703.tool.GirlUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G1-G4: the women's calendar keeps its data on the device. */
public class GirlTest extends AppTest {

    /** The date `daysAgo` days before today, as y, m (1-12), d. */
    private static int[] daysAgo(int daysAgo) {
        // Calendar handles month and year borders, so 10 days before the 3rd lands in the previous
        // month. MONTH counts from 0, hence the +1.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private static String monthDay(int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        // The month and day are zero-padded, the form the diary's date views are compared against.
        return new SimpleDateFormat("MM月dd日").format(c.getTime());
    }

    private void setUp(int startDaysAgo, int endDaysAgo, String days, String period) {
        app.launch(LogoActivity.class, null);
        app.tap("\"女性日曆\"");
        assertEquals(GirlActivity.class, app.top().getClass());
        app.tap("layout_input_start");
        app.pick(daysAgo(startDaysAgo));
        app.tap("layout_input_end");
        app.pick(daysAgo(endDaysAgo));
        app.type("edittext_days", days);
        app.type("edittext_period", period);
        app.tap("btn_ok");
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void setupOpensTheDiaryWithTheNextDates() {
        // A start 10 days ago with a 28-day cycle puts the next start 18 days ahead. The diary
        // counts 17 days left and dates the next start monthDay(18).
        setUp(10, 5, "5", "28");
        assertEquals(GirlDiaryActivity.class, app.top().getClass());
        assertTrue(GirlUtility.isSetting(app.app()));
        assertEquals("17天剩餘", text("mc_day"));
        assertEquals(monthDay(18), text("mc_date_next"));
        assertEquals(monthDay(4), text("next_get_date"));
    }

    @Test
    public void latePeriodCountsTheDaysLate() {
        // A start 33 days ago with a 28-day cycle was due 5 days ago, so the diary shows 5 days
        // late. The next date shown is 5 days ago plus 28, which is monthDay(23).
        setUp(33, 28, "5", "28");
        assertEquals("5天推遲", text("mc_day"));
        assertEquals(monthDay(23), text("mc_date_next"));
    }

    @Test
    public void endBeforeStartIsRefused() {
        app.launch(LogoActivity.class, null);
        app.tap("\"女性日曆\"");
        app.tap("layout_input_start");
        app.pick(daysAgo(5));
        app.tap("layout_input_end");
        // An end picked before the start is rejected at once. The end field falls back to 請選擇, and
        // confirming stays on the setup screen with nothing stored.
        app.pick(daysAgo(8));
        assertTrue(app.screen().contains("請輸入正確月經結束時間"));
        assertEquals("請選擇", text("input_end"));
        app.tap("btn_ok");
        assertEquals(GirlActivity.class, app.top().getClass());
        assertFalse(GirlUtility.isSetting(app.app()));
    }

    @Test
    public void markingAStartBeginsDayOne() {
        setUp(20, 15, "5", "28");
        app.tap("btn_mc_end");
        // Picking today here makes the diary restart its count at day 1.
        app.pick(daysAgo(0));
        assertEquals("第1經期日", text("mc_day"));
    }

    @Test
    public void calendarPagesToTheNextMonth() {
        setUp(10, 5, "5", "28");
        app.tap("btn_calander");
        Calendar c = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy年M月").format(c.getTime()), text("calendarCenter"));
        app.tap("calendarRight");
        c.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(c.getTime()), text("calendarCenter"));
    }

    @Test
    public void recordAddedThirtyDaysBeforeShowsACycleOfThirty() {
        setUp(10, 5, "5", "28");
        app.tap("btn_record");
        app.tap("add_mc");
        int[] d = daysAgo(40);
        // The record screen takes its date as y/m/d text, not from the picker. A start 40 days ago
        // is 30 days before the setup's start 10 days ago, so the average cycle becomes 30.
        app.date(d[0] + "/" + d[1] + "/" + d[2]);
        app.tap("btn_add");
        assertEquals("30", text("avg_period"));
    }

    @Test
    public void recordsShowAveragesAndClearAllGoesBackToSetup() {
        setUp(10, 5, "5", "28");
        app.tap("btn_record");
        assertEquals("5", text("avg_days"));
        // a record's day count, raised with the plus button, is what it saves
        app.item("data_list", 0);
        app.tap("mcadd");
        app.tap("save");
        assertEquals("6", text("avg_days"));
        // Clearing all records, once confirmed, removes the stored setup and returns to the setup
        // screen.
        app.tap("btn_clear");
        app.dialog("確定");
        assertEquals(GirlActivity.class, app.top().getClass());
        assertFalse(GirlUtility.isSetting(app.app()));
    }
}
