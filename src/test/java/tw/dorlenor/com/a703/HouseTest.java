package tw.dorlenor.com.a703;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HouseTest extends AppTest {

    private void open() {
        app.location(25.0400, 121.5600);
        app.launch(LogoActivity.class, null);
        app.tap("\"房屋仲介\"");
    }

    @Test
    public void filterDebug() {
        open();
        app.tap("btn_search");
        app.tap("\"類型\"");
        app.tap("\"公寓\"");
        app.tap("confirm");
        System.out.println("STACKTOP " + app.top());
        app.tap("start_search");
        System.out.println("STACKTOP " + app.top() + app.screen());
        System.out.println(orders());
    }
}
