/*
 * Gives every UI test a shared base. Before each test it starts the StubServer, reloads its data,
 * and empties its failure list and request log. It then builds a new AppDriver and resets the
 * login and session statics that the app keeps across tests. Subclasses drive the screens through
 * app, and they read or change the server's records through serverData and orders.
 */
package tw.dorlenor.com.a703;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import stubserver.StubServer;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.driver.AppDriver;

/** Base of the app's tests: the stand-in servers from their data file, and a driver for the app. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected AppDriver app;

    @Before
    public void startServers() throws Exception {
        // Earlier tests may have changed the server's data, failures and log. The reload and the
        // two clears put all three back before this test's first request.
        server = StubServer.start();
        server.data().reload();
        server.failing.clear();
        // The log is cleared under the server's own lock, the same lock that orders() and the
        // subclasses take, because requests are appended to it while the app runs.
        synchronized (server) {
            server.log.clear();
        }
        app = new AppDriver(System.out);
        // A new start of the app on a new device: no member is logged in (the library keeps its
        // member in a static field), and tool.Utility's static session state is at its start.
        LCRMUtility.setUserAccount(app.app(), null);
        Utility.setLoginSwitch(false);
        Utility.setIsCashFlow(false);
        Utility.carLogout();
    }

    /** Sets a value of the server's data: the child tag of the first record named record. */
    protected void serverData(String record, String tag, String value) {
        // Only the first record with that name is changed, so a test that needs another record
        // must use find on server.data() directly.
        server.data().set(server.data().first(record), tag, value);
    }

    /** The orders sent, in turn: the API host's plain, the others' after "verify:" or their host name. */
    protected List<String> orders() {
        // Walks the log in arrival order and keeps one string per request. An api.php request with
        // order=get_reply_list gives get_reply_list, a verify.php request gives verify: plus its
        // order, and any other host gives host:order. Image fetches and the time service host are
        // dropped, so page loads and clock checks never show up in assertions.
        List<String> r = new ArrayList<>();
        synchronized (server) {
            for (StubServer.Request q : server.log) {
                if (q.path.endsWith("api.php")) r.add(q.get("order"));
                else if (q.path.endsWith("verify.php")) r.add("verify:" + q.get("order"));
                else if (!q.path.startsWith("/img/") && !q.host.equals("www.time-service.example")) r.add(q.host + ":" + q.get("order"));
            }
        }
        return r;
    }
}
