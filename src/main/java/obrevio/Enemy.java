/*
 * Drives one enemy through a two-state cycle. In state 1 an off-screen enemy steps toward the
 * screen horizontally, then up, then down. An on-screen one switches to state 2, steps once and
 * turns at random when blocked. State 2 counts down turnCounter, re-aims and fires when it reaches
 * zero, and returns to state 1. The enemy is marked for removal below the map floor or at zero
 * health.
 */
package obrevio;

import java.util.Random;

public class Enemy extends Turret {

	private static final byte turnInterval = 4;
	private static final Random r = new Random();
	
	/** 机甲朝向更新间隔调度 */
	private byte turnCounter;
	
	void spawn(int typeIndex, int left, int top, int level, byte [] weapons, byte [] bullets, int targetKind) {
		super.init(typeIndex, left, top, 0, level, weapons, bullets);
		this.targetKind = ((byte)(targetKind));
		// Starting at turnInterval delays the first aim-and-fire until the counter has run down in
		// state 2.
		turnCounter = turnInterval;
		if (directions.length == 8) {
			// With eight entries the directions are fixed at 0..7 and never re-aimed, since the
			// aiming loop in update runs only for fewer than eight.
			for (byte i = 0; i < 8; i++) {
				directions[i] = i;
			}
			return;
		}
	}
	
	short getKillScore() {
		// The entry for typeIndex must be a Fighter or the cast fails.
		return ((Fighter)Weapon.weapons[typeIndex]).killScore;
	}
	
	void copyEnemy(Enemy p) {
		super.copyFrom(p);
		turnCounter = p.turnCounter;
	}
	
	public void update() {
		active = true;
		//落到地图底部以下或血量耗尽则删除
		if (posY < Game.m_offsetY || health <=0) {
			state = -1;
			return;
		}
		//屏幕的左右边缘
		int periCenter = posX - Game.m_scrollX;
		// periCenter is the screen x of the left edge; the enemy is off-screen once fully left of
		// 0, at or past the right edge, or at or above the top row m_scrollY.
		if (periCenter <= -spriteWidth() || periCenter >= Game.m_width || posY >= Game.m_scrollY) {
			active = false;
		}
		switch (state) {
			case 1:
				//不在画面内时，先试着移动入画
				if (!active) {
					if (getSpeed() == 0) {
						return;
					}
					byte [] frames = new byte[3];
					//先水平移动
					frames[0] = (byte) (periCenter < 0 ? 4 : 0);
					frames[1] = 2;
					frames[2] = 6;
					int [] tmp;
					for (int i = 0; i < frames.length; i++) {
						heading = frames[i];
						tmp = step();
						// A blocked step (-1) is skipped rather than ending the loop, so the next
						// heading is still tried.
						if (tmp[2] != -1) {
							posX = tmp[0];
							posY = tmp[1];
							level = (byte)tmp[2];
						}
					}
					return;
				}
				//进入画面后切换到攻击状态
				state = 2;
				if (getSpeed() == 0) {
					break;
				}
				int[]tmp = step();
				if (tmp[2] != -1 && !Game.enemyCollides(tmp[2], tmp[0], tmp[1],
						spriteWidth(), spriteHeight()) && !Game.playerCollides(tmp[2], tmp[0],
								tmp[1], spriteWidth(), spriteHeight())) {
					posX = tmp[0];
					posY = tmp[1];
					level = ((byte)(tmp[2]));
				} else {//障碍物：方块地形，玩家
					//随机转向
					heading +=  ((1 + ((r.nextInt() >>> 1)%3)) << 1);
					if (heading >= 8) {
						heading -= 8;
					}
				}
				break;
			case 2:
				if (turnCounter == 0) {
					if (directions.length < 8) {
						for (int i = 0; i < directions.length; i++) {
							//斜率超过约tan60°(109/64)时视为沿轴方向
							int slope, x = Game.m_player.posX - posX - getOffsetX(i),
									y = Game.m_player.posY - posY + getOffsetY(i);
							if (Math.abs(x) > Math.abs(y)) {//横向瞄准
								if (y == 0) {
									directions[i] = (byte) (x > 0 ? 4 : 0);
									continue;
								}
								// Example: x=128, y=40 gives slope 204 ≥ 109, so the entry aims
								// along x (4); x=50, y=40 gives 80, the diagonal 3.
								slope = (x<<6)/y;
								if (Math.abs(slope) >= 109) {
									directions[i] = (byte) (x > 0 ? 4 : 0);
								} else {
									if (x * y > 0) {
										directions[i] = (byte) (x > 0 ? 3 : 7);
									} else {
										directions[i] = (byte) (x > 0 ? 5 : 1);
									}
								}
							} else {//纵向瞄准
								if (x == 0) {
									directions[i] = (byte) (y > 0 ? 2 : 6);
									continue;
								}
								slope = (y<<6)/x;
								if (Math.abs(slope) >= 109) {
									directions[i] = (byte) (y > 0 ? 2 : 6);
								} else {
									if (x * y > 0) {
										directions[i] = (byte) (x > 0 ? 3 : 7);
									} else {
										directions[i] = (byte) (x > 0 ? 5 : 1);
									}
								}
							}
						}
					}
					// The second argument is true only while the player's level is 8.
					fire(0, Game.m_player.level == 8);
					turnCounter = turnInterval;
				}
				turnCounter--;
				state = 1;
				break;
		}
	}
}
