/*
 * MIDlet entry point that builds the Game screen in its constructor and shows it on start. The
 * static helpers reach the display and exit through the instance the constructor stores, so they
 * need it constructed first.
 */
package obrevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 遊戲進入點<br>
 * 由nuggetWar類別建立Game類別
 *
 */
public class nuggetWar extends MIDlet {

	// 遊戲畫面
	Game gameScreen;

	// 靜態實例
	private static nuggetWar instance;
	
	// 靜態 取得顯示物件
	static Display getDisplay() {
		return Display.getDisplay(instance);
	}

	// 靜態 離開
	static void quit() {
		instance.destroyApp(true);
	}

	// 建構
	public nuggetWar() {
		instance = this;
		gameScreen = new Game();
	}

	// 啟動
	public void startApp() {
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	// 暫停
	protected void pauseApp() {
		notifyPaused();
	}

	// 關閉
	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
}
