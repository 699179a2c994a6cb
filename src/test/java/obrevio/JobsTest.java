/*
 * Drives the started game through each job a player can do, from launch and menu to play, results,
 * settings, scores and exit, and checks the game's public fields after each step. Most tests first
 * end the game's own frame loop through menu or newGame, then step frames themselves with frame,
 * frames and hold, so every assertion follows a known number of updates. The waits poll instead
 * where the display or the emulator changes state on its own thread. World y grows upward: a
 * sprite's screen row is m_scrollY minus its y.
 */
package obrevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.sound.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * One test a job of shared/jobs.md, on the shipped data, through the started MIDlet.
 */
@RunWith(InEmulator.class)
public class JobsTest extends EmulatorCase {

	private void waitForState(int state) throws InterruptedException {
		// Polls every 50 ms, about five seconds in all, then fails with both values if the state
		// never came.
		for (int i = 0; i < 100 && game.m_gameState != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, game.m_gameState);
	}

	/** The display shows screens a moment after setCurrent. */
	private void waitForScreen(Displayable screen) throws InterruptedException {
		// Same bound as waitForState: up to 100 polls of 50 ms.
		for (int i = 0; i < 100 && Game.m_display.getCurrent() != screen; i++) {
			Thread.sleep(50);
		}
		assertSame(screen, Game.m_display.getCurrent());
	}

	private void choose(int entry) {
		// Steps the cursor one entry a frame toward entry, -2 going down and -1 up as the menu
		// test shows, then selects with -5; six steps reach any of the six entries from any other.
		for (int i = 0; i < 6 && game.m_selectedItem != entry; i++) {
			hold(game.m_selectedItem < entry ? -2 : -1, 1);
		}
		hold(-5, 1);
	}

	/** The class of the emulator's current MIDlet, asked of the emulator's own MIDletBridge. */
	private static String currentMidlet() throws Exception {
		// Going through the system class loader reaches the MIDletBridge class the emulator itself
		// runs from, not one resolved by the MIDlet's loader that this copy of the class was
		// loaded by.
		Object midlet = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge")
				.getMethod("getCurrentMIDlet").invoke(null);
		// Null stays null, so the exit test can compare the result against the MIDlet's class name
		// without a check of its own.
		return midlet == null ? null : midlet.getClass().getName();
	}

	private String formText() {
		// The help, about and high-score screens all put their text in this form's first item; the
		// cast fails if that item is not a StringItem.
		return ((StringItem) game.m_gameHelp.get(0)).getText();
	}

	@Test
	public void launchShowsSplashThenPromptThenMenu() throws Exception {
		// The game's own loop still runs here, so the splash passes by itself and the test only
		// waits for state 3, the prompt.
		waitForState(3);
		game.keyPressed(-5);
		waitForState(4);
		assertEquals(0, game.m_selectedItem);
	}

	@Test
	public void menuMovesWithinItsEntriesAndActs() throws Exception {
		// Up at entry 0 stays at 0, so the cursor does not wrap at the top.
		menu();
		hold(-1, 1);
		assertEquals(0, game.m_selectedItem);
		// Seven downs from 0 stop at 5, so it is clamped at the bottom too.
		for (int i = 0; i < 7; i++) {
			hold(-2, 1);
		}
		assertEquals(5, game.m_selectedItem);
		hold(-1, 1);
		assertEquals(4, game.m_selectedItem);
		// Back at 5, the exit entry, key 53 acts as select and leads to state 8, the thanks state
		// the exit test also reaches.
		hold(-2, 1);
		hold(53, 1);
		assertEquals(8, game.m_gameState);
	}

	@Test
	public void newGameLoadsLevelZeroAndScrollsInSections() throws Exception {
		newGame(true);
		// State 5 is play; level 0's shipped data lists 13 enemies and makes weapon slot 6 a
		// fighter two columns wide.
		assertEquals(5, game.m_gameState);
		assertEquals(13, Game.m_levelNumEnemies);
		assertEquals(2, ((Fighter) Weapon.weapons[6]).columns);
		assertEquals(1000, Game.m_player.health);
		assertEquals(5, Game.m_player.lives);
		assertEquals(Game.m_height, Game.m_scrollY);
		// The first frame brings in the first two listed enemies.
		frame();
		assertEquals(2, Game.m_enemyCount);
		// the view climbs with the player and stops on the line at 400 while an enemy there shows
		Game.m_enemyCount = 0;
		// With the pool and the list emptied, only the placed enemy at y 300 can hold the view.
		Game.m_levelNumEnemies = 0;
		enemy(1, 150, 300, 1);
		hold(-1, 60);
		assertEquals(400, Game.m_scrollY);
		// Once that enemy has no health, the stop lifts and the view moves past 400, its offset
		// still kept at m_scrollY minus the screen height.
		Game.m_enemies[0].health = 0;
		hold(-1, 10);
		assertTrue(Game.m_scrollY > 400);
		assertEquals(Game.m_scrollY - Game.m_height, Game.m_offsetY);
	}

	@Test
	public void arrowsMoveThePlayerAndAWallStopsIt() throws Exception {
		newGame(false);
		// Four frames of up give y 20, and three give 15 in the pause test: 5 a frame from 0. The
		// position stays put once the key is released.
		hold(-1, 4);
		assertEquals(20, Game.m_player.posY);
		frames(2);
		assertEquals(20, Game.m_player.posY);
		hold(-3, 10);
		assertEquals(40, Game.m_player.posX);
		// the wall on row 8 (y 128) stops the player's top edge below it
		hold(-1, 40);
		int y = Game.m_player.posY;
		// The player is taken as 20 high, so its top edge must stay at or below the wall's 128.
		assertTrue(y > 100 && y + 20 <= 128);
		// Five more frames of up leave y unchanged.
		hold(-1, 5);
		assertEquals(y, Game.m_player.posY);
	}

	@Test
	public void gunsFireByThemselvesAndDigitsAimThem() throws Exception {
		newGame(false);
		// No key is held, yet the guns fire within four frames.
		frames(4);
		assertTrue(Game.m_bulletCount > 0);
		assertEquals(0, Game.m_bullets[0].heading);
		assertEquals(1, Game.m_bullets[0].targetKind);
		// The digit key codes 1 to 9, leaving out 5, each with the direction both guns then take;
		// '2' (50) comes last, so the guns point in direction 2 for the check below.
		int[] keys = { 49, 51, 52, 54, 55, 56, 57, 50 };
		int[] directions = { 1, 3, 0, 4, 7, 6, 5, 2 };
		for (int i = 0; i < keys.length; i++) {
			hold(keys[i], 1);
			assertArrayEquals(new byte[] { (byte) directions[i], (byte) directions[i] }, Game.m_player.directions);
		}
		// 5 keeps the direction and fires low shots, which stay below overlays
		Game.m_bulletCount = 0;
		hold(53, 8);
		assertEquals(2, Game.m_player.directions[0]);
		assertTrue(Game.m_bulletCount > 0);
		// Every shot fired while 53 was held has active false, which marks a low shot.
		for (int i = 0; i < Game.m_bulletCount; i++) {
			assertFalse(Game.m_bullets[i].active);
		}
	}

	@Test
	public void enemiesAppearAndAKillScoresExplodesAndDrops() throws Exception {
		newGame(true);
		// After one frame the first enemy carries targetKind 16 and the second carries weapons 0
		// and 1.
		frame();
		Enemy first = Game.m_enemies[0];
		assertEquals(16, first.targetKind);
		assertArrayEquals(new byte[] { 0, 1 }, Game.m_enemies[1].weaponIds);
		// The kill counts on the next frame: 100 points and one kill.
		first.health = 0;
		frame();
		assertEquals(100, Game.m_player.score);
		assertEquals(1, game.m_numKills);
		// The pool is packed: the second enemy, with health 300 and targetKind -1, now sits in
		// slot 0.
		assertEquals(1, Game.m_enemyCount);
		assertEquals(300, Game.m_enemies[0].health);
		assertEquals(-1, Game.m_enemies[0].targetKind);
		frame();
		assertEquals(1, Game.m_enemyCount);
		// The explosion is an entry of its own in the effect pool.
		assertEquals(1, Game.m_effectCount);
		frames(4);
		// The dropped item's type, 16, matches the targetKind the killed enemy carried.
		assertEquals(1, Game.m_itemCount);
		assertEquals(16, Game.m_items[0].typeIndex);
	}

	@Test
	public void walkingOntoAnItemAppliesItWithALabel() throws Exception {
		newGame(false);
		// The player meets this item, of type 4, after three frames of up. It adds 200 and goes to
		// state 2, whose label is gone within five frames, and with it the item.
		Game.m_items[Game.m_itemCount++].place(90, 30, 1, 4);
		hold(-1, 3);
		assertEquals(200, Game.m_player.score);
		assertEquals(2, Game.m_items[0].state);
		frames(5);
		assertEquals(0, Game.m_itemCount);
	}

	@Test
	public void noHealthCostsALifeAndNoLivesLoseTheWar() throws Exception {
		newGame(false);
		Game.m_player.health = 0;
		// Zero health costs one of the five lives and refills health to 1000 on the next frame.
		frame();
		assertEquals(4, Game.m_player.lives);
		assertEquals(1000, Game.m_player.health);
		Game.m_player.lives = 0;
		Game.m_player.health = 0;
		Game.m_player.score = 1234;
		// With no lives left, that frame leads to state 7, the lost-war result, and stores the
		// score; readScores gives one line per score.
		frame();
		assertEquals(7, game.m_gameState);
		assertEquals("战争失败", game.m_resultDesc[0]);
		assertEquals("1234\n", game.readScores());
		// From the result, one -5 leads to the menu and a second starts a new game with lives and
		// score reset.
		hold(-5, 1);
		assertEquals(4, game.m_gameState);
		hold(-5, 1);
		assertEquals(5, game.m_gameState);
		assertEquals(5, Game.m_player.lives);
		assertEquals(0, Game.m_player.score);
		// covered by another screen while the result shows, the menu still starts anew
		Game.m_player.lives = 0;
		Game.m_player.health = 0;
		frame();
		// The change to the menu comes from the display, not from a stepped frame, so it is
		// polled; once the canvas is back, -5 still starts a game with five lives.
		Game.m_display.setCurrent(new Form("x"));
		waitForState(4);
		Game.m_display.setCurrent(game);
		waitForScreen(game);
		hold(-5, 1);
		assertEquals(5, Game.m_player.lives);
	}

	@Test
	public void clearingEachLevelLeadsToVictory() throws Exception {
		newGame(false);
		Player player = Game.m_player;
		for (int level = 0; level < 3; level++) {
			Game.m_levelNumEnemies = 0;
			// Each pass empties the enemy list and puts the view at its top limit m_maxY. The
			// level stays in play for 30 frames and shows the cleared result on the 31st.
			Game.m_scrollY = Game.m_maxY;
			frames(30);
			assertEquals(5, game.m_gameState);
			frame();
			assertEquals(6, game.m_gameState);
			assertEquals("恭喜过关", game.m_resultDesc[0]);
			// The life bonuses 3000, 6000 and 9000 add up to the final 18000, since nothing else
			// scores here.
			assertEquals("生命奖励: " + 3000 * (level + 1), game.m_resultDesc[2]);
			hold(-5, 1);
			// -5 goes on to the next level; after the third the loop leaves the game in state 7,
			// the victory result.
			assertEquals(level + 1, game.m_level);
		}
		assertEquals(7, game.m_gameState);
		assertEquals("恭喜凯旋归来", game.m_resultDesc[0]);
		assertEquals(18000, player.score);
		assertEquals("18000\n", game.readScores());
		hold(-5, 1);
		assertEquals(4, game.m_gameState);
		// Back on the menu, the first entry is the new-game text again, not the continue text that
		// the pause test sees.
		assertEquals("开始游戏", Game.m_mainMenu[0]);
	}

	@Test
	public void theLeftSoftKeyPausesAndContinueResumes() throws Exception {
		newGame(false);
		// Three frames of up put the player at y 15.
		hold(-1, 3);
		Player player = Game.m_player;
		// The left soft key opens the menu, state 4, whose first entry now reads as continue.
		hold(-6, 1);
		assertEquals(4, game.m_gameState);
		assertEquals("继续游戏", Game.m_mainMenu[0]);
		// Select resumes the same Player object at the same place, so the pause kept the game and
		// did not start anew.
		hold(-5, 1);
		assertEquals(5, game.m_gameState);
		assertSame(player, Game.m_player);
		assertEquals(15, player.posY);
		// another screen covering the game pauses it too
		Game.m_display.setCurrent(new Form("x"));
		waitForState(4);
	}

	@Test
	public void highScoresListTheFiveBestHighestFirst() throws Exception {
		menu();
		// Entry 4 is the high-score list; with nothing stored it shows the empty text.
		choose(4);
		waitForScreen(game.m_gameHelp);
		assertEquals("没有记录", formText());
		// commandAction is called directly, as the form's cancel command would call it.
		game.commandAction(game.m_cancelCmd, game.m_gameHelp);
		waitForScreen(game);
		choose(0);
		// Six scores in mixed order: only the five best are kept, highest first, so 100 drops out.
		int[] scores = { 300, 100, 500, 200, 400, 600 };
		for (int i = 0; i < scores.length; i++) {
			Game.m_player.score = scores[i];
			game.saveScore();
		}
		// -6 pauses back to the menu, where entry 4 shows the list again.
		hold(-6, 1);
		choose(4);
		waitForScreen(game.m_gameHelp);
		assertEquals("光荣榜", game.m_gameHelp.getTitle());
		assertEquals("600\n500\n400\n300\n200\n", formText());
	}

	@Test
	public void settingsSwitchSoundAndVibration() throws Exception {
		menu();
		// Entry 1 opens the settings list; OK on its first item opens the sound choices.
		choose(1);
		waitForScreen(game.m_settingList);
		game.commandAction(game.m_okCmd, game.m_settingList);
		assertEquals("音效设置", game.m_settingList.getTitle());
		assertEquals("关音效", game.m_settingList.getString(1));
		// Index 1 sets m_soundType to 2, stops the music and goes back to the settings list.
		game.m_settingList.setSelectedIndex(1, true);
		game.commandAction(game.m_okCmd, game.m_settingList);
		assertEquals(2, Game.m_soundType);
		assertEquals(Sound.SOUND_STOPPED, Game.soundBGM.getState());
		assertEquals("系统设置", game.m_settingList.getTitle());
		assertEquals("震动设置", game.m_settingList.getString(1));
		// OK on the vibration item lists its choices, and a further OK turns vibration off.
		game.commandAction(game.m_okCmd, game.m_settingList);
		assertEquals("关震动", game.m_settingList.getString(1));
		game.commandAction(game.m_okCmd, game.m_settingList);
		assertFalse(game.m_vibration);
		// Through the sound item again, OK on its choice sets type 0 and plays the music again;
		// the list then hands the display back to the canvas.
		game.m_settingList.setSelectedIndex(0, true);
		game.commandAction(game.m_okCmd, game.m_settingList);
		game.commandAction(game.m_okCmd, game.m_settingList);
		assertEquals(0, Game.m_soundType);
		assertEquals(Sound.SOUND_PLAYING, Game.soundBGM.getState());
		waitForScreen(game);
	}

	@Test
	public void helpAndAboutShowTheirTexts() throws Exception {
		menu();
		// Entries 2 and 3 put help texts 0 and 1 into the same form, and cancel closes it.
		choose(2);
		waitForScreen(game.m_gameHelp);
		assertEquals(Game.m_helpText[0], formText());
		game.commandAction(game.m_cancelCmd, game.m_gameHelp);
		waitForScreen(game);
		choose(3);
		waitForScreen(game.m_gameHelp);
		assertEquals("关于游戏", game.m_gameHelp.getTitle());
		assertEquals(Game.m_helpText[1], formText());
	}

	@Test
	public void exitThanksThenEndsTheMidlet() throws Exception {
		menu();
		// Entry 5 shows the thanks text for 30 frames: after 29 the MIDlet is still current.
		choose(5);
		assertEquals("感谢使用", game.m_resultDesc[0]);
		frames(29);
		assertEquals(8, game.m_gameState);
		assertEquals("obrevio.nuggetWar", currentMidlet());
		// the MIDlet ends, and the frame loop with it though the emulator hides the canvas
		frame();
		// The 30th frame sets state 9, the same value endLoop uses to stop the loop, and the
		// emulator no longer reports this MIDlet as current.
		assertEquals(9, game.m_gameState);
		assertFalse("obrevio.nuggetWar".equals(currentMidlet()));
	}

	@Test
	public void fighterRecordsAreStoredOnFirstLoadAndTakenFromTheStore() throws Exception {
		newGame(false);
		// Loading level 0 stored four fighter records in store f.
		RecordStore store = RecordStore.openRecordStore("f", false);
		assertEquals(4, store.getNumRecords());
		for (int id = 1; id <= 4; id++) {
			byte[] record = store.getRecord(id);
			// The record whose first byte is 6 gets 9 in byte 8. After a reload, weapon 6's speed
			// is 9, so fighters come from the store, and the count staying at four shows nothing
			// is stored twice.
			if (record[0] == 6) {
				record[8] = 9;
				store.setRecord(id, record, 0, record.length);
			}
		}
		store.closeRecordStore();
		Weapon.load();
		game.loadLevel();
		assertEquals(9, Weapon.weapons[6].speed);
		assertEquals(4, RecordStore.openRecordStore("f", false).getNumRecords());
	}
}
