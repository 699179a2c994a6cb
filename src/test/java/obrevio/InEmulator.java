package obrevio;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test on a new nuggetWar that the emulator starts without a window (Headless, record
 * stores in memory). The test class is loaded again by that MIDlet's class loader, so the test
 * reaches the game's classes as the program itself joins them; its field game is the started
 * canvas. After the test the game's frame loop is ended.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

	public InEmulator(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** The test itself runs on the copy that methodInvoker loads. */
	protected Object createTest() {
		return new Object();
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
		return new Statement() {
			public void evaluate() throws Throwable {
				MIDlet before = MIDletBridge.getCurrentMIDlet();
				Headless.main(new String[] { "obrevio.nuggetWar" });
				MIDlet midlet = MIDletBridge.getCurrentMIDlet();
				for (int i = 0; i < 100 && (midlet == null || midlet == before); i++) {
					Thread.sleep(50);
					midlet = MIDletBridge.getCurrentMIDlet();
				}
				Field screen = midlet.getClass().getDeclaredField("gameScreen");
				screen.setAccessible(true);
				Object game = screen.get(midlet);
				Class<?> copy = midlet.getClass().getClassLoader().loadClass(getTestClass().getName());
				Object test = copy.newInstance();
				copy.getField("game").set(test, game);
				try {
					copy.getMethod(method.getName()).invoke(test);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				} finally {
					copy.getMethod("endLoop").invoke(test);
				}
			}
		};
	}
}
