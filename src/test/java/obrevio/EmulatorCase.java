package obrevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the tests share: the started game (set by InEmulator), the end of its own frame loop, and
 * frames and keys given as the phone gives them.
 */
public abstract class EmulatorCase {

	public Game game;

	private Graphics screen;

	/** Ends the game's own frame thread, so that the test steps every frame from here on. */
	public void endLoop() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals("obrevio.Game") && e.getMethodName().equals("run")) {
					while (t.isAlive()) {
						game.m_gameState = 9;
						t.join(100);
					}
				}
			}
		}
		game.serviceRepaints();
	}

	/** One frame as run() gives it: the state's update, then a paint. */
	void frame() {
		if (screen == null) {
			screen = Image.createImage(Game.m_width, Game.m_height).getGraphics();
		}
		game.updateState();
		game.paint(screen);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** A key held for n frames. */
	void hold(int key, int n) {
		game.keyPressed(key);
		frames(n);
		game.keyReleased(key);
	}

	/** An enemy of fighter slot slot added to the pool, with weapon item 0 and bullet slot 12. */
	Enemy enemy(int slot, int x, int y, int level) {
		Enemy e = Game.m_enemies[Game.m_enemyCount++];
		e.spawn(slot, x, y, level, new byte[] { 0 }, new byte[] { 12 }, -1);
		return e;
	}

	/** Past the splash and the prompt, on the main menu. */
	void menu() throws InterruptedException {
		endLoop();
		game.m_gameState = 3;
		hold(-5, 1);
	}

	/** A new game on level 0; without enemies no listed enemy ever appears. */
	void newGame(boolean enemies) throws InterruptedException {
		menu();
		hold(-5, 1);
		if (!enemies) {
			Game.m_levelNumEnemies = 0;
		}
	}
}
