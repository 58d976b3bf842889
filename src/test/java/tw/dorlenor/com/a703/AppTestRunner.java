/*
 * Runs the tests under Robolectric, with a class-loader setup that hands two packages to the
 * parent loader.
 */
package tw.dorlenor.com.a703;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to the real httpclient 4.5 jar: android-all's own
 * copy breaks its https support. The stand-in servers (stubserver) run once per JVM, outside the
 * sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The setup starts from the default configuration for each method and then excludes the
        // two packages from instrumentation. Their classes are therefore loaded once by the normal
        // loader and are not copied into each sandbox, so the static server state outlives a
        // single test.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
