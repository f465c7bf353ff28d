package dordevia.huidian;

import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test in a sandbox of its own, so the app's static state starts anew as in a new
 * process (Robolectric would hand every test of the same configuration the same class loader).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected AndroidSandbox getSandbox(FrameworkMethod method) {
		Object manager = ReflectionHelpers.getField(this, "sandboxManager");
		synchronized (manager) {
			ReflectionHelpers.<Map<?, ?>>getField(manager, "sandboxesByKey").clear();
		}
		return super.getSandbox(method);
	}
}
