/*
 * Extends Weapon with per-type mech data: a walk-offset table, a gun overlay sprite and a kill
 * score. loadAssets takes two bitmasks and frees every fighter and gun slot whose bit is clear. It
 * then reads each set slot that is still empty from record store "f" and builds its gun sprite, so
 * loaded entries stay cached between calls. drawFrame places the gun overlay by the walk offset
 * for the body direction and the per-gun offset for the gun direction.
 */
package obrevio;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 角色机甲需要跟武器区别对待
 */
public class Fighter extends Weapon {
	
	/** 枪口装饰 */
	private static Sprite [] gunSprites = new Sprite [7];
	/**
	 * gunSizes[i] is the square frame size of gun sprite i; each gunOffsets row holds an x, y pair
	 * per gun direction, 16 values for 8 directions.
	 */
	private static final byte [] gunSizes = {19, 15, 15, 20, 24, 16, 15};
	private static final byte [][] gunOffsets = {
														{12, 9,10, 12, 9,13, 8, 13, 6, 10, 8, 7, 9, 8, 11, 9},
														{ 8, 8, 8,  8, 7, 8, 7,  8, 7,  8, 7, 7, 7, 7,  8, 7},
														{ 8, 7, 8,  7, 7, 7, 7,  7, 7,  8, 7, 7, 7, 8,  8, 7},
														{ 11, 10, 12, 10, 11, 11, 10,  10, 9,  10, 10,  10, 11, 10, 12, 10},
														{ 15, 12, 14, 15, 12, 16, 11,  15, 9,  12, 11,  11, 11, 11, 14, 11},
														{ 11, 8, 9, 11, 8, 13, 5,  12, 5,  8, 5,  5, 8, 5, 11, 4},
														{ 11, 7, 9, 9, 7, 11, 5,  9, 3,  7, 5,  6, 7, 4, 9, 6}
														};

	/** 帧动画 */
	private static byte animFrame = 1;

	/** 行走动画偏移 {x0, y0, x1, y1, …} */
	private byte [] frameData;
	
	/** 枪口装饰 */
	private byte gunIndex;
	short killScore;
	/** 行走动画 */
	byte columns;
	
	private Fighter (byte kind, byte group, byte gunIndex, byte width, byte height,
			byte columns, byte speed, short damage, short killScore, String imageName, byte [] frameData) {
		super(kind, width, height, imageName, group, speed, (byte) 0, damage);
		this.columns = columns;
		this.gunIndex = gunIndex;
		this.frameData = frameData;
		this.killScore = killScore;
	}
	
	int getGunWidth() {
		return gunSprites[gunIndex].width;
	}

	int getGunHeight() {
		return gunSprites[gunIndex].height;
	}

	int frameOffsetX(int direction, int frameStep) {
		byte offset = frameEntry(direction);
		// frameData is laid out in rows of columns (x, y) pairs, one row per frameEntry result;
		// e.g. columns=4, row 2, step 1 reads index 2*8+2 = 18.
		return frameData[(offset * (columns << 1)) + (frameStep << 1)];
	}
	
	int frameOffsetY(int direction, int frameStep) {
		byte offset = frameEntry(direction);
		return frameData[(offset * (columns << 1)) + (frameStep << 1) + 1];
	}
	
	void drawFrame(Graphics g, int direction, int gunDirection, int xLeft, int yTop, int frameStep) {
		//枪口装饰按方向偏移
		gunSprites[gunIndex].drawFrame(g, xLeft + frameOffsetX(direction, frameStep) -
				gunOffsets[gunIndex][gunDirection << 1],
			yTop - getHeight() + gunSizes[gunIndex] + frameOffsetY(direction, frameStep)
				- gunOffsets[gunIndex][(gunDirection << 1) +1],
			tableEntry(animFrame, gunDirection));
	}
	
	static void loadAssets(short loadedWeapons, byte loadedGuns) {
		for (int i = 0; i < Weapon.fighterSlots; i++) {
			// Slots whose bit is clear are released first and System.gc() is asked to reclaim them
			// before new data is read.
			if (((loadedWeapons >> i)&1) == 0) {
				Weapon.weapons[i] = null;
			}
		}
		for (int i = 0; i < gunSprites.length; i++) {
			if (((loadedGuns >> i)&1) == 0) {
				gunSprites[i] = null;
			}
		}
		System.gc();
		//批量loadRecord
		byte [] header = new byte[8];
		for (int i = 0; i < Weapon.fighterSlots; i++) {
			try {
				//需要加载且尚未加载
				if (((loadedWeapons>>i)&1) == 1 && Weapon.weapons[i] == null) {
					DataInputStream stream = ResourceLoader.loadRecord("f", i);
					//拆分Long为8个字节
					long longValue = stream.readLong();
					for (int j = 0; j < 8; j++) {
						header[j] = (byte)((longValue >>> (j << 3)) & 0xFF);
					}
					//读取一个int
					longValue = stream.readInt();
					// The high 16 bits of the int are damage; the low 16 bits the score a kill gives.
					short damage = (short) (longValue >>> 16);
					short killScore = (short) (longValue & 0xFFFF);
					// Example: header[1]=4 columns and header[4]=3 rows give (4*3)<<1 = 24 bytes
					// of x, y pairs.
					byte [] frameData = new byte[(header[1]*header[4])<<1];
					for (int j = 0; j < frameData.length; j++) {
						frameData[j] = stream.readByte();
					}
					//构建角色部分完成
					Weapon.weapons[i] = new Fighter(header[7], header[6], header[5], 
							header[3], header[2], header[1], header[0], damage, killScore, "f"+i, frameData);
				}
			} catch (Exception e) {
				System.err.println("fighter init err: " + e);
			}
		}
		for (int i = 0; i < gunSprites.length; i++) {
			try {
				if (((loadedGuns >> i) & 1) == 1 && gunSprites[i] == null) {
					gunSprites[i] = new Sprite(gunSizes[i], gunSizes[i], "g"+i);
				}
			} catch (Exception e) {
				System.out.println("init gun sprite err : " + e);
			}
		}
	}
}
