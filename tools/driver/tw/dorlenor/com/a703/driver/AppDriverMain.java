/*
 * Runs one JUnit test that launches the app, prints its first screen and then plays the actions
 * through the driver; main runs that test with JUnitCore and maps the outcome to an exit status.
 */
package tw.dorlenor.com.a703.driver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import tw.dorlenor.com.a703.AppTestRunner;
import tw.dorlenor.com.a703.LogoActivity;

/**
 * The start: runs the app from its launcher activity under Robolectric and drives it with the
 * actions of a script (system property app.script) or of standard input.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriverMain {
    @Test
    public void runApp() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch(LogoActivity.class, null);
        // The launched state is printed before any action, so output starts with the screen the
        // script begins from.
        System.out.print(driver.screen());
        driver.runScript(AppDriver.reader(System.getProperty("app.script")));
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppDriverMain.class);
        r.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        // Failure traces are printed first; the status is 1 if any failure occurred.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
