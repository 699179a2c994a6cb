/*
 * Adds heading, phase and target kind to a moving object and moves it against the tile map. step
 * moves up to the weapon's speed along the heading and splits a diagonal into an x slide then a y
 * slide. It returns the new position and the level from Game.sweepCollision, or -1 when blocked.
 * slideX and slideY advance in pieces. After each piece they back off one pixel at a time toward
 * its start until the sweep reports free space.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public abstract class Projectile extends MovingObject implements GameConstants {
	
	/** 方向，0:左 2:上 4:右 6:下，奇数为斜向 */
	byte heading;
	byte phase;
	/** 子弹目标对象 */
	byte targetKind;

	Projectile() {
	}
	
	void configure(int typeIndex, int left, int top, int heading, int level) {
		super.place(left, top, level, typeIndex);
		this.heading = (byte)heading;
		state = 1;
		phase = 0;
	}
	
	/**
	 * Every getter reads Weapon.weapons[typeIndex], so that slot must be loaded before the
	 * projectile moves, collides or draws.
	 */
	short getDamage() {
		return Weapon.weapons[typeIndex].damage;
	}
	
	/** 飞行速度 */
	byte getSpeed() {
		return Weapon.weapons[typeIndex].speed;
	}
	
	int spriteWidth() {
		return Weapon.weapons[typeIndex].getWidth();
	}
	
	int spriteHeight() {
		return Weapon.weapons[typeIndex].getHeight();
	}
	
	/**
	 * posX and posY are passed to overlaps in front of the given bounds.
	 */
	boolean collides(int otherLevel, int x, int y, int w, int h) {
		//需要判断频率
		if (Math.abs(otherLevel - level) >= 8) {
			return false;
		}
		return Weapon.weapons[typeIndex].overlaps(posX, posY, x, y, w, h);
	}

	/**
	 * 返回的int数组的格式是：
	 *  0 : 新x坐标
	 *  1 : 新y坐标
	 * 	2 : 新频率，-1代表碰撞了方块
	 */
	int[] step() {
		// Starts as blocked at the current position; a heading outside 0..7 returns it unchanged
		// with -1.
		int [] result = {posX, posY, -1};
		//飞行速度
		byte s = Weapon.weapons[typeIndex].speed;
		//子弹种类
		byte t = Weapon.weapons[typeIndex].kind;
		
		//函数内多次用到，获取一次以提高效率
		int imgH = Weapon.weapons[typeIndex].getHeight();
		int imgW = Weapon.weapons[typeIndex].getWidth();
		//斜向先水平后垂直移动
		switch (heading) {
			case 0:
				result = slideX(result, t, -s, imgW, imgH);
				break;
			case 1:
				//撞墙就别走后面
				result = slideX(result, t, -s, imgW, imgH);
				if (result[2] == -1) {
					break;
				}
				// Diagonals pair an x sign with a y sign: 1 left and up, 3 right and up, 5 right
				// and down, 7 left and down.
				result = slideY(result, t, s, imgW, imgH);
				break;
			case 2:
				result = slideY(result, t, s, imgW, imgH);
				break;
			case 3:
				result = slideX(result, t, s, imgW, imgH);
				if (result[2] == -1) {
					break;
				}
				result = slideY(result, t, s, imgW, imgH);
				break;
			case 4:
				result = slideX(result, t, s, imgW, imgH);
				break;
			case 5:
				result = slideX(result, t, s, imgW, imgH);
				if (result[2] == -1) {
					break;
				}
				result = slideY(result, t, -s, imgW, imgH);
				break;
			case 6:
				result = slideY(result, t, -s, imgW, imgH);
				break;
			case 7:
				result = slideX(result, t, -s, imgW, imgH);
				if (result[2] == -1) {
					break;
				}
				result = slideY(result, t, -s, imgW, imgH);
				break;
		}
		return result;
	}
	
	/**
	 * 地图尺寸矩阵的边界以外不检测。
	 */
	private int[] slideX(int[] stepResult, int type, int maxDistance, int imgW, int imgH) {
		//如果是向右移动，坐标自动偏移到右边
		byte move = 0;
		// Moving right, the tested edge is the right side, so x shifts by imgW here and is shifted
		// back at the end.
		if (maxDistance > 0) {
			stepResult[0] += imgW;
			move = -1;
		}
		// Outside the open range (0, m_maxX) no tile test is made and the position comes back
		// unchanged.
		if (stepResult[0] > 0 && stepResult[0] < Game.m_maxX) {
			//一个虚拟的步长，用于碰撞检测
			byte flag = (byte)(maxDistance/Math.abs(maxDistance));
			byte step = ((byte)(flag*STEPS[0]));
			//检测碰撞的方向，如果向左移动，检测是否向右碰撞
			move = ((byte)(flag*-1));
			//边界坐标包括将要移动的象素宽度
			imgW *= move;
			do {
				// A positive distance is cut into STEPS[0] pieces with a shorter last one, while a
				// negative one drops below zero at once and moves in a single piece; e.g. with
				// STEPS[0]=4, +10 goes 4, 4, 2 and -10 goes -10.
				maxDistance -= STEPS[0];
				if (maxDistance < 0) {
					step = ((byte)(STEPS[0] + maxDistance));
					maxDistance = 0;
				}
				//每一次移动x
				int oldLeft = stepResult[0];
				int noCollision = oldLeft;
				//移动一次步长，碰撞时还原
				stepResult[0] += step;
				//碰撞边界新左坐标
				int rightSide = stepResult[0] + imgW;
				stepResult[2] = -1;
				// Past the map edge x is clamped and no sweep is made, so stepResult[2] stays -1
				// for this piece.
				if (stepResult[0] < 0) {
					stepResult[0] = 0;
				} else if (stepResult[0] > Game.m_maxX) {
					stepResult[0] = Game.m_maxX;
				} else {
					// On -1, x and oldLeft both move one pixel back toward the start; reaching the
					// start leaves the result -1.
					while (stepResult[0] != noCollision) {
						stepResult[2] = Game.sweepCollision(type,
								new int[]{stepResult[0], stepResult[1], oldLeft, rightSide},
								new int[]{0, imgH}, level);
						if (stepResult[2] != -1) {
							break;
						}
						//后退一步继续碰撞，直到贴着墙边
						stepResult[0] += move;
						oldLeft += move;
					}
				}
			} while (maxDistance != 0);
		}
		//x的基准点是左边的0点，所以自动偏移一次位置
		if (move < 0) {
			// Math.abs is needed because imgW was negated by move inside the loop.
			stepResult[0] -= Math.abs(imgW);
		}
		return stepResult;
	}

	private int[] slideY(int[] stepResult, int type, int maxDistance, int imgW, int imgH){
		byte move = 0;
		// Mirrors slideX on y: an upward move tests from the top edge, the range is (m_offsetY,
		// m_scrollY), and pieces use STEPS[1].
		if (maxDistance > 0) {
			stepResult[1] += imgH;
			move = -1;
		}
		if (stepResult[1] < Game.m_scrollY && stepResult[1] > Game.m_offsetY) {
			byte flag = ((byte)(maxDistance/Math.abs(maxDistance)));
			byte step = ((byte)(flag*STEPS[1]));
			//检测碰撞的方向，如果向下移动，检测是否向上碰撞
			move = ((byte)(flag*-1));
			imgH *= move;
			do {
				maxDistance -= STEPS[1];
				if (maxDistance < 0) {
					step = ((byte)(STEPS[1] + maxDistance));
					maxDistance = 0;
				}
				//每一次移动y
				int oldTop = stepResult[1];
				int noCollision = oldTop;
				stepResult[1] += step;
				//碰撞边界新坐标
				int bottomSide = stepResult[1] + imgH;
				stepResult[2] = -1;
				if (stepResult[1] < Game.m_offsetY) {
					stepResult[1] = Game.m_offsetY;
				} else if (stepResult[1] > Game.m_scrollY) {
					stepResult[1] = Game.m_scrollY;
				} else {
					while (stepResult[1] != noCollision) {
						stepResult[2] = Game.sweepCollision(type,
								new int[]{stepResult[0], stepResult[1], oldTop, bottomSide},
								new int[]{imgW, 0}, level);
						if (stepResult[2] != -1) {
							break;
						}
						stepResult[1] += move;
						oldTop += move;
					}
				}
			} while (maxDistance != 0);
		}
		//y的基准点是顶边的0点，所以自动修正
		if (move < 0) {
			stepResult[1] -= Math.abs(imgH);
		}
		return stepResult;
	}

	void copyProjectile(Projectile p) {
		super.copyFrom(p);
		heading = p.heading;
		phase = p.phase;
		targetKind = p.targetKind;
	}

	abstract void update();
	abstract void draw(Graphics g);
}
