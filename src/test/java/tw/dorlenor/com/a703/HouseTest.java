/*
 * Checks the house module end to end: the map around a fixed device location, the paged list, the
 * detail screen's outside intents, and the search screen whose rows become filter parameters. open
 * clears the static search settings and the chosen location first, because they would otherwise
 * carry one test's choices into the next. houseRequests picks the plain house queries out of the
 * server's log, so tests read the filter the app sent from the latest one. listed reads the names
 * from the rows shown on screen.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import tw.dorlenor.com.a703.tool.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real estate (module 23): H1 map, H2 list, H3 filter, H4 detail, and the filter's rules. */
public class HouseTest extends AppTest {

    /** From the start to the house screen, the device standing near Taipei City Hall. */
    private void open() {
        // A new start of the app: its static search settings are as a new process has them.
        Utility.clearSearchContent();
        Utility.cleanSelectLocation();
        // The location is set before launch, so the map's first request is already centred on it.
        app.location(25.0400, 121.5600);
        app.launch(LogoActivity.class, null);
        app.tap("\"房屋仲介\"");
        assertEquals(app.screen(), HouseActivity.class, app.top().getClass());
    }

    /** The house requests (get_module_content for moid 23 without set_search or ho_id), in turn. */
    private List<StubServer.Request> houseRequests() {
        // Requests with set_search or ho_id are left out, leaving only the list and map queries in
        // the order they were sent.
        List<StubServer.Request> r = new ArrayList<>();
        synchronized (server) {
            for (StubServer.Request q : server.log) {
                if (q.get("order").equals("get_module_content") && q.get("moid").equals("23")
                        && q.get("set_search").isEmpty() && q.get("ho_id").isEmpty()) r.add(q);
            }
        }
        return r;
    }

    /** The house names in the list's rows, in turn. */
    private List<String> listed() {
        List<String> r = new ArrayList<>();
        // A row prints as "row N: name |", and the name is taken as the run of non-space
        // characters after the row number.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("row \\d+: (\\S+) \\|").matcher(app.screen());
        while (m.find()) r.add(m.group(1));
        return r;
    }

    private StubServer.Request lastHouseRequest() {
        List<StubServer.Request> r = houseRequests();
        // There must be at least one house request in the log, or r.get fails with an index error,
        // so call this only after the screen has loaded.
        return r.get(r.size() - 1);
    }

    /** Opens the search, sets each row given as (row, "option|option"), then starts the search. */
    private void search(String... rowsAndOptions) {
        app.tap("btn_search");
        // Arguments come in pairs: a row name, then its options joined by |. Every row except 地區
        // is confirmed after its options are tapped.
        for (int k = 0; k < rowsAndOptions.length; k += 2) {
            app.tap("\"" + rowsAndOptions[k] + "\"");
            for (String option : rowsAndOptions[k + 1].split("\\|")) app.tap("\"" + option + "\"");
            if (!rowsAndOptions[k].equals("地區")) app.tap("confirm");
        }
        app.tap("start_search");
    }

    @Test
    public void mapCentresOnTheDeviceAndMarksTheHousesInView() {
        open();

        StubServer.Request map = lastHouseRequest();
        // The first map query sends hm_show_map_type 2, the device's coordinates and a range over
        // 1000. Only houses in view are marked, so the marker at 24.16200 must be absent.
        assertEquals("2", map.get("hm_show_map_type"));
        assertEquals(25.04, Double.parseDouble(map.get("lat")), 0.001);
        assertEquals(121.56, Double.parseDouble(map.get("lng")), 0.001);
        assertTrue(Double.parseDouble(map.get("range")) > 1000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("25.04000, 121.56000") && screen.contains("25.07800, 121.57500"));
        assertFalse(screen, screen.contains("24.16200"));

        // Tapping a marker shows its summary, and tapping the summary's title opens that house's
        // detail with ho_id 1.
        app.tap("\"25.03300, 121.56800\"");
        assertTrue(app.screen().contains("3房2廳 35坪/2880萬"));
        app.tap("\"信義計畫區景觀三房\"");
        assertEquals(HouseDetailActivity.class, app.top().getClass());
        assertEquals("1", app.top().getIntent().getStringExtra("ho_id"));
    }

    @Test
    public void listShowsTheSameHousesPageByPage() {
        open();
        app.tap("tab_list");
        // The first page shows four houses. A pull asks with start 4 and adds the last two.
        assertEquals(Arrays.asList("信義計畫區景觀三房", "松山機場旁兩房", "大安森林公園套房", "忠孝東路精裝兩房"), listed());

        app.pull("data_list");
        assertEquals(Arrays.asList("永春站公寓三房", "內湖科技園區透天"), listed().subList(4, 6));
        assertEquals("4", lastHouseRequest().get("start"));
        // The second page brought two rows, fewer than the four of a full page, so a further pull
        // must send no request.
        int asked = houseRequests().size();
        app.pull("data_list");
        assertEquals("the last page was short: no more pages", asked, houseRequests().size());

        app.tap("\"內湖科技園區透天\"");
        assertEquals("6", app.top().getIntent().getStringExtra("ho_id"));
    }

    @Test
    public void detailShowsTheHouseAndOpensWebCallAndDirections() {
        Intent intent = new Intent();
        // The detail screen is launched directly with the extras it needs. The ids and the
        // destination are strings, while the device's lat and lng are doubles.
        for (String[] kv : new String[][]{{"aid", "703"}, {"apid", "123"}, {"moid", "23"}, {"cid", "223"},
                {"ho_id", "1"}, {"title", "信義計畫區景觀三房"}, {"latDes", "25.0330"}, {"lngDes", "121.5680"}}) {
            intent.putExtra(kv[0], kv[1]);
        }
        intent.putExtra("lat", 25.04).putExtra("lng", 121.56);
        app.launch(HouseDetailActivity.class, intent);

        String screen = app.screen();
        assertTrue(screen, screen.contains("台北市信義區松仁路100號") && screen.contains("row 0: 類型 | 大樓")
                && screen.contains("row 2: 總價(萬) | 2880"));
        WebView content = (WebView) app.find("content_view");
        // The description is loaded as HTML into the web view and checked through Robolectric's
        // record of the last loaded data.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>高樓層，可看台北101。</p>"));

        app.tap("btn_web");
        assertEquals("[android.intent.action.VIEW http://localhost:18080/house/1]", app.takeOutside().toString());
        app.tap("btn_tel");
        assertTrue(app.screen().contains("確定要撥打 0227201234 嗎？"));
        app.dialog("確定");
        assertEquals("[android.intent.action.CALL tel:0227201234]", app.takeOutside().toString());
        app.tap("btn_share");
        // The directions URL has the device as its start and the house as its destination, each
        // given as latitude and longitude joined by an encoded space.
        assertEquals("[android.intent.action.VIEW http://maps.google.com/maps?f=d&saddr=25.04%20121.56"
                + "&daddr=25.033%20121.568&hl=en]", app.takeOutside().toString());
    }

    @Test
    public void searchRowsFilterTheListAndTheMap() {
        open();
        // Four rows are set in one search: a type, two layouts, a price range and an area.
        search("類型", "公寓", "格局", "2房|3房", "總價(萬)", "1000|2000", "地區", "台北市|信義區");

        StubServer.Request q = lastHouseRequest();
        // The type, layout and price choices are packed together into hu_id_sum as comma-joined
        // tilde pairs, with the price range 1000~2000 after an underscore. The area is sent
        // separately as four ids.
        assertEquals("5~11,6~22,6~23,7~72~81_1000~2000", q.get("hu_id_sum"));
        assertEquals("3", q.get("sys_id_sum"));
        assertEquals("886/886/1/11", q.get("smcoid") + "/" + q.get("smsid") + "/" + q.get("smcid") + "/" + q.get("smaid"));
        assertEquals(Arrays.asList("永春站公寓三房"), listed());

        app.tap("tab_map");
        String screen = app.screen();
        // The map is filtered the same way: the matching house's marker shows and another house's
        // does not.
        assertTrue(screen, screen.contains("25.04000, 121.57600") && !screen.contains("25.05900, 121.55600"));
    }

    @Test
    public void oneChoiceRowKeepsOneOptionAndBackKeepsTheOldChoice() {
        open();
        app.tap("btn_search");
        app.tap("\"類型\"");
        app.tap("\"公寓\"");
        // The type row keeps only one option, so choosing 大樓 after 公寓 replaces it.
        app.tap("\"大樓\"");
        app.tap("confirm");
        assertTrue(app.screen().contains("row 1: 類型 | 大樓"));
        app.tap("\"類型\"");
        app.tap("\"透天\"");
        // Back leaves the row without confirming, so 透天 is dropped and 大樓 stays.
        app.back();
        assertTrue(app.screen().contains("row 1: 類型 | 大樓"));

        app.tap("start_search");
        // replaceAll cuts hu_id_sum from its first 7~ onward, so only the part before it is
        // compared.
        assertEquals("5~12,", lastHouseRequest().get("hu_id_sum").replaceAll("7~.*", ""));
        assertEquals(Arrays.asList("信義計畫區景觀三房", "大安森林公園套房", "忠孝東路精裝兩房"), listed());
    }

    @Test
    public void rangeRowLimitsTheTotalPrice() {
        open();
        // Only houses with a total price from 1500 to 2000 remain, in list order.
        search("總價(萬)", "1500|2000");

        assertEquals(Arrays.asList("忠孝東路精裝兩房", "永春站公寓三房"), listed());
    }

    @Test
    public void noMatchShowsTheEmptyMessage() {
        open();
        search("類型", "透天", "總價(萬)", "500|2000");

        String screen = app.screen();
        // The request's params go into the failure message, so a wrong filter shows up in the
        // report.
        assertTrue(lastHouseRequest().params + screen, screen.contains("blank_msg  TextView  \"查無資料\""));
    }

    @Test
    public void repeatSearchKeepsTheCountryAndState() {
        open();
        search("地區", "台北市|大安區");
        List<String> found = listed();
        assertEquals(Arrays.asList("大安森林公園套房", "忠孝東路精裝兩房"), found);

        app.tap("btn_search");
        // Reopening the search shows the last area. Starting again must send the same four area
        // ids and list the same houses.
        assertTrue(app.screen().contains("row 0: 地區 | 台北市 大安區"));
        app.tap("start_search");
        StubServer.Request q = lastHouseRequest();
        assertEquals("886/886/1/13", q.get("smcoid") + "/" + q.get("smsid") + "/" + q.get("smcid") + "/" + q.get("smaid"));
        assertEquals(found, listed());
    }

    @Test
    public void houseOnTheUsersLatitudeHasAnInfoWindowButTheUserHasNone() {
        open();
        // A house at the device's latitude but another longitude has its own info window. Tapping
        // the device's own marker shows no house summary.
        app.tap("\"25.04000, 121.57600\"");
        assertTrue(app.screen().contains("永春站公寓三房"));

        app.tap("\"25.04000, 121.56000\"");
        assertFalse(app.screen().contains("永春站公寓三房"));
    }
}
