package obrevio;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * One test a job of shared/jobs.md, on the shipped data, through the started MIDlet.
 */
@RunWith(InEmulator.class)
public class JobsTest {

	public Game game;

	private final Graphics screen = Image.createImage(Game.m_width, Game.m_height).getGraphics();

	/** Ends the game's own frame thread, so that the test steps every frame from here on. */
	public void endLoop() throws InterruptedException {
		Thread loop = loop();
		while (loop != null && loop.isAlive()) {
			game.m_gameState = 9;
			loop.join(100);
		}
	}

	private static Thread loop() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals("obrevio.Game") && e.getMethodName().equals("run")) {
					return t;
				}
			}
		}
		return null;
	}

	/** One frame as run() gives it: the state's update, then a paint. */
	private void frame() {
		game.updateState();
		game.paint(screen);
	}

	private void waitForState(int state) throws InterruptedException {
		for (int i = 0; i < 100 && game.m_gameState != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, game.m_gameState);
	}

	@Test
	public void launchShowsSplashThenPromptThenMenu() throws Exception {
		waitForState(3);
		game.keyPressed(-5);
		waitForState(4);
		assertEquals(0, game.m_selectedItem);
	}
}
