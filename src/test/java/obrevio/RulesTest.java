/*
 * Checks the rules behind the jobs, each on its own, by calling the game's methods directly: step
 * for terrain and overlays, getDrawInfo for tile codes, fire for shot patterns, Enemy.update for
 * aiming, a frame for hits and items, and the packing of the pools. Most tests start a game
 * without enemies, then write into Game.level_map or the static pools and place each actor by
 * hand. For that reason each setup sets every field its check reads.
 */
package obrevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the jobs rest on: terrain and overlays, tile codes, shot patterns, aiming, hits by
 * level, items and the packed pools.
 */
@RunWith(InEmulator.class)
public class RulesTest extends EmulatorCase {

	/**
	 * The low byte of a map value is the terrain and the byte above it an overlay, so HOUSE |
	 * GROUND is a house on ground and BRIDGE | RIVER a bridge over the river.
	 */
	private static final int GROUND = 24, WALL = 20, FENCE = 1, RIVER = 30, HOUSE = 2 << 8, BRIDGE = 25 << 8;

	/** The level a one-step move up into the row above gives, or -1 where it is blocked. */
	private int stepUpInto(Projectile mover, int tile) {
		// Tiles are 16 high from y 0 (row 8 starts at 128), so row 2 starts at 32. A mover whose
		// top is at 31 enters it with any step up, and x 88 puts it across columns 5 and 6.
		// Heading 2 is up.
		Game.level_map[2][5] = Game.level_map[2][6] = (short) tile;
		mover.posX = 88;
		mover.posY = 31 - mover.spriteHeight();
		mover.heading = 2;
		return mover.step()[2];
	}

	@Test
	public void terrainBlocksByKindAndOverlaysTakeFightersUnderOrOnTop() throws Exception {
		newGame(false);
		Player player = Game.m_player;
		Bullet bullet = Game.m_bullets[0];
		// A high shot, with the last argument true, heading up.
		bullet.launch(1, 12, 0, 0, 2, 1, true);
		Enemy boat = enemy(2, 0, 0, 1);
		// Walls stop both, fences only the player, and the river stops the player but carries the
		// boat, with ground the other way round. The player goes under a house at level 0 and over
		// a bridge at level 8, while the boat passes under the bridge at 0.
		assertEquals(-1, stepUpInto(player, WALL));
		assertEquals(-1, stepUpInto(bullet, WALL));
		assertEquals(-1, stepUpInto(player, FENCE));
		assertEquals(1, stepUpInto(bullet, FENCE));
		assertEquals(-1, stepUpInto(player, RIVER));
		assertEquals(1, stepUpInto(boat, RIVER));
		assertEquals(1, stepUpInto(player, GROUND));
		assertEquals(-1, stepUpInto(boat, GROUND));
		assertEquals(0, stepUpInto(player, HOUSE | GROUND));
		assertEquals(8, stepUpInto(player, BRIDGE | RIVER));
		assertEquals(0, stepUpInto(boat, BRIDGE | RIVER));
	}

	@Test
	public void otherFightersBlockThePlayer() throws Exception {
		newGame(false);
		frame();
		// An enemy placed just above the start keeps the player at y 0 through five frames of up.
		enemy(1, 88, 24, 1);
		hold(-1, 5);
		assertEquals(0, Game.m_player.posY);
	}

	@Test
	public void tileCodesGiveOneFrameOrAnUpperAndLowerPair() {
		// Code 7 gives only a lower frame, with -1 for no upper one; the other codes give an upper
		// and a lower frame.
		assertArrayEquals(new byte[] { -1, 7 }, Game.getDrawInfo(7));
		assertArrayEquals(new byte[] { 24, 0 }, Game.getDrawInfo(-1));
		assertArrayEquals(new byte[] { 25, 1 }, Game.getDrawInfo(-37));
		assertArrayEquals(new byte[] { 31, 46 }, Game.getDrawInfo(60));
	}

	/**
	 * The bullet count after a fresh player's two guns fire toward direction with the pool at
	 * bullets.
	 */
	private int volley(int weaponItem, int bullets, int direction) {
		// A new Player, not the game's, so its guns start as set here. The count is set first, so
		// the pool's limit can be reached.
		Player player = new Player();
		player.weaponIds[0] = (byte) weaponItem;
		player.directions[0] = player.directions[1] = (byte) direction;
		Game.m_bulletCount = (byte) bullets;
		player.fire(1, true);
		return Game.m_bulletCount;
	}

	@Test
	public void weaponValuesFireOneTwoThreeInARowOrThreeSpreadUpToThePool() throws Exception {
		newGame(false);
		// Item 0 fires one shot a gun and item 1 two side by side, 12 apart on one y. Item 2 fires
		// three with the first in the middle, the others at -12 and +12. Item 3 spreads headings
		// 1, 2 and 3 around direction 2.
		assertEquals(2, volley(0, 0, 2));
		assertEquals(4, volley(1, 0, 2));
		assertEquals(Game.m_bullets[0].posY, Game.m_bullets[1].posY);
		assertEquals(-12, Game.m_bullets[1].posX - Game.m_bullets[0].posX);
		assertEquals(6, volley(2, 0, 2));
		assertEquals(12, Game.m_bullets[2].posX - Game.m_bullets[0].posX);
		assertEquals(6, volley(3, 0, 2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { Game.m_bullets[0].heading,
				Game.m_bullets[1].heading, Game.m_bullets[2].heading });
		// a spread from a gun turned left (0) wraps round to 7
		assertEquals(6, volley(3, 0, 0));
		assertEquals(7, Game.m_bullets[0].heading);
		// With 48 slots taken, item 2's six shots stop once the pool holds 50.
		assertEquals(50, volley(2, 48, 2));
	}

	/** The direction a one-gun walker at (40, 100) aims its gun when the player stands at (x, y). */
	private int aim(int x, int y) {
		// Speed 0 keeps the walker still, so the ten updates only turn its gun.
		Weapon.weapons[0].speed = 0;
		Game.m_enemyCount = 0;
		Enemy walker = enemy(0, 40, 100, 1);
		Game.m_player.posX = x;
		Game.m_player.posY = y;
		for (int i = 0; i < 10; i++) {
			walker.update();
		}
		return walker.directions[0];
	}

	@Test
	public void enemiesAimAlongAnAxisOrDiagonally() throws Exception {
		newGame(false);
		// the muzzle sits 9 right of the walker's x, and the aim takes y 9 above the player's
		assertEquals(4, aim(149, 141));
		assertEquals(3, aim(109, 141));
		assertEquals(2, aim(49, 141));
		assertEquals(7, aim(9, 50));
		assertEquals(0, aim(0, 91));
	}

	@Test
	public void lowShotsHitUnderAHouseAndHighShotsPassOverIt() throws Exception {
		newGame(false);
		// Row 3, y 48 to 63, becomes a house under the level-0 enemy at y 50. The high shot of the
		// first pass leaves its 300 health; the low one takes 100.
		Game.level_map[3][5] = Game.level_map[3][6] = (short) (HOUSE | GROUND);
		Enemy hidden = enemy(0, 90, 50, 0);
		for (int active = 1; active >= 0; active--) {
			Game.m_bulletCount = 1;
			Game.m_bullets[0].launch(1, 12, 98, 40, 2, 1, active == 1);
			frame();
			assertEquals(active == 1 ? 300 : 200, hidden.health);
		}
		// a low shot at the player shows as a red dot
		Image image = Image.createImage(Game.m_width, Game.m_height);
		Bullet shot = Game.m_bullets[0];
		// A low shot at the player heading down is drawn at row m_scrollY minus its y, and the
		// pixel there is opaque red.
		shot.launch(0, 12, 60, 100, 6, 0, false);
		shot.draw(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, shot.posX - Game.m_scrollX, Game.m_scrollY - shot.posY, 1, 1);
		assertEquals(0xFFFF0000, pixel[0]);
	}

	private void pick(int item) {
		// Placed 5 above the player, the item is reached in one frame of up.
		Game.m_items[Game.m_itemCount++].place(Game.m_player.posX, Game.m_player.posY + 5, 1, item);
		hold(-1, 1);
	}

	@Test
	public void eachItemKindAppliesItsEffect() throws Exception {
		newGame(false);
		Player player = Game.m_player;
		// Item 3 makes weapon 3 the only weapon, items 5 and 20 together raise the score to 700,
		// item 15 sets bullet type 17, and item 18 heals but not past 1000.
		pick(3);
		assertArrayEquals(new byte[] { 3 }, player.weaponIds);
		pick(5);
		pick(20);
		assertEquals(700, player.score);
		pick(15);
		assertArrayEquals(new byte[] { 17 }, player.bulletTypes);
		player.health = 990;
		pick(18);
		assertEquals(1000, player.health);
		player.health = 60;
		// 60 frames after item 22, health is up from 60 to 100.
		pick(22);
		frames(60);
		assertEquals(100, player.health);
	}

	@Test
	public void packedBulletsKeepTheirHeadingAndTarget() throws Exception {
		newGame(false);
		Game.m_bulletCount = 2;
		// The first bullet starts at x -20, outside the map, so the frame removes it; the second
		// moves into slot 0 with its heading 6 and target kind 0 kept.
		Game.m_bullets[0].launch(1, 12, -20, 100, 2, 1, true);
		Game.m_bullets[1].launch(0, 12, 100, 150, 6, 1, true);
		frame();
		assertEquals(6, Game.m_bullets[0].heading);
		assertEquals(0, Game.m_bullets[0].targetKind);
	}

	@Test
	public void bulletsLeaveTheViewsTopByTheirFarEdge() throws Exception {
		newGame(false);
		Game.m_scrollY = Game.m_maxY;
		Bullet bullet = Game.m_bullets[0];
		// At the view's top limit, whether a shot leaving from y 1596 is gone depends on its
		// sprite's far edge: slot 12's stays (1) and slot 14's is gone (-1).
		for (int slot = 12; slot <= 14; slot += 2) {
			bullet.launch(1, slot, 60, 1596, 3, 1, true);
			bullet.update();
			assertEquals(slot == 12 ? 1 : -1, bullet.state);
		}
	}
}
