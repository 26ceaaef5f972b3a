/*
 * The runner that hosts the app in Robolectric. The Android framework jar carries an old copy of
 * org.apache.http that lacks what the app's bundled httpclient and S3 client call, so those
 * classes are loaded from the bundled jars, as the app ships them. After each test the device's
 * side threads settle (Device.settle) before Robolectric resets the loopers.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected RobolectricTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
		return new RobolectricTestRunner.HelperTestRunner(bootstrappedTestClass) {
			@Override
			protected Statement methodBlock(FrameworkMethod method) {
				Statement test = super.methodBlock(method);
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						try {
							test.evaluate();
						} finally {
							bootstrappedTestClass.getClassLoader().loadClass("host.Device").getMethod("settle").invoke(null);
						}
					}
				};
			}
		};
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
