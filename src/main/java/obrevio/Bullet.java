/*
 * Moves one projectile per frame. It removes the projectile when it leaves the visible band or
 * strikes a tile. Otherwise it applies damage to the player or to the first enemy it reaches, and
 * starts an impact effect where the projectile ends. launch centres it through
 * Projectile.configure. update then calls step for movement and hits for contact, and the diagonal
 * line test in hits reads the slope field that update sets.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Projectile {
	
	/** 额外变量，直线射击的斜率 */
	private byte slope;
	
	void launch(int targetKind, int typeIndex, int x, int y, int heading, int level, boolean rise) {
		super.configure(typeIndex, x, y, heading, level);
		// Shifts the anchor by half the sprite size so the given x, y become the sprite's centre;
		// e.g. a 10-pixel sprite launched at x=50 starts at posX=45.
		this.posX -= spriteWidth() >> 1;
		this.posY -= spriteHeight() >> 1;
		this.targetKind = ((byte)(targetKind));
		active = rise;
	}

	void update() {
		try {
			//首发子弹立即升到最高频
			if (active && level == 1) {
				level = 8;
			}
			//边界处理，越界删除
			if (posX < 0 || posY + spriteHeight() > Game.m_scrollY || posX + spriteWidth() - Game.m_scrollX > Game.m_width || posY < Game.m_offsetY) {
				state = -1;
				return;
			}
			int ox = posX;
			int oy = posY;
			//移动，碰撞结果存放在step()的返回值中
			int [] stepResult = step();
			if (stepResult[2] == -1) {	//子弹碰到墙壁（瓷砖），删除
				state = -1;
				return;
			}
			posX = stepResult[0];
			posY = stepResult[1];
			level = ((byte)(stepResult[2]));
			// slope is reset before the switch so headings 0, 2, 4 and 6 keep 0; diagonals get
			// ±64, one unit of x per unit of y in the 6-bit fixed point that hits compares
			// against.
			slope = 0;
			switch (heading) {
				case 1:
					slope = -64;
					break;
				case 3:
					slope = 64;
					break;
				case 5:
					slope = -64;
					break;
				case 7:
					slope = 64;
					break;
			}
			//碰撞处理
			switch (targetKind) {
				case 0 :
					if (hits(ox, oy, Game.m_player)) {
						Game.m_player.health -= getDamage();
						state = -1;
					}
					break;
				case 1 :
					byte ec = Game.m_enemyCount;
					// The break means one bullet damages at most one enemy, the first in array
					// order.
					for (int i = 0; i < ec; i++) {
						if (hits(ox,oy,Game.m_enemies[i])) {
							Game.m_enemies[i].health -= getDamage();
							state = -1;
							break;
						}
					}
					break;
			}
			if (state == -1) {
				// With the effect pool full the bullet is still removed, only without an impact
				// effect.
				if (Game.m_effectCount >= Game.m_effects.length) {
					return;
				}
				Game.m_effects[Game.m_effectCount++].spawn(1, posX, posY, level, -1);
			}
		} catch (Exception e) {
			System.out.println("bullet update err: " + e);
		}
	}
	
	private boolean hits(int ox, int oy, Turret target) {
		// A target whose level differs by 8 or more never counts, the same rule collides applies.
		int top = target.level;
		if (Math.abs(level - top) >= 8) {
			return false;
		}
		int selfX = target.posX;
		int selfY = target.posY;
		int w = target.spriteWidth();
		int h = target.spriteHeight();
		if (collides(top, selfX, selfY, w, h)) {
			return true;
		}
		// vx, vy point from the new position to the target's corner; the sign test below passes
		// only when that corner lies between the old position (ox, oy) and the new one on both
		// axes.
		int vx = selfX - posX;
		int vy = selfY - posY;
		//斜向，用直线计算碰撞
		if (heading % 2 != 0) {
			if ((ox - selfX)*vx < 0 || (oy - selfY)*vy < 0) {
				return false;
			}
			//水平
			if (vy == 0) {
				if (Math.abs(vx) <= spriteWidth()) {
					return true;
				}
			} else if (vx == 0){	//垂直
				if (Math.abs(vy) <= spriteHeight()) {
					return true;
				}
			} else {
				//2^6=64
				int slope = (vx << 6)/vy - this.slope;
				if (Math.abs(slope) < 32) {
					return true;
				}
			}
		} else {
			switch (heading) {
				case 0:
				case 4:
					//垂线Y轴落在碰撞区域内
					if (Math.abs(vy) < spriteHeight() && vx*(ox - selfX) >= 0) {
						return true;
					}
					break;
				case 2:
				case 6:
					if (Math.abs(vx) < spriteWidth() && vy*(oy - selfY) >= 0) {
						return true;
					}
					break;
			}
		}
		return false;
	}
	
	public void draw(final Graphics g) {
		int x = posX - Game.m_scrollX;
		// posY counts up from the bottom, so it is flipped against m_scrollY to get the screen row.
		int y = Game.m_scrollY - posY;
		// Level 0 draws a 2x2 dot, red when aimed at the player; otherwise the weapon sprite for
		// the heading is drawn.
		if (level == 0) {
			switch (targetKind) {
				case 0:
					g.setColor(0xFF0000);
					g.fillRect(x, y, 2, 2);
					break;
				default :
					g.setColor(0);
					g.fillRect(x, y, 2, 2);
			}
		} else {
			Weapon.weapons[typeIndex].draw(g, x, y, heading);
		}
	}
}
