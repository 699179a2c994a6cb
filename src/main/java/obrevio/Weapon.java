/*
 * Holds the shared table of weapon and fighter types, plus the direction table mapping each of 8
 * headings to a sprite frame. load allocates fighterSlots + extraSlots entries, builds five
 * direction rows and fills the extra slots from fixed arrays. Fighter slots stay null until
 * Fighter.loadAssets fills them.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Weapon implements GameConstants {
	
	/** 玩家机甲数量 */
	static byte fighterSlots = 12;
	/** 扩展武器数量 */
	static byte extraSlots = 6;
	/** 武器数据 */
	static Weapon[] weapons;
	
	/** 所有武器共享8个方向 */
	static byte[][] directionTable;
	
	Sprite sprite;
	byte kind;
	/** 飞行速度 */
	byte speed;
	byte group;
	byte reload;
	short damage;
	
	Weapon (byte kind, byte w, byte h, String picFileName, byte group, byte speed, byte reload, short damage) {
		this.kind = kind;
		sprite = new Sprite(w, h, picFileName);
		this.speed = speed;
		this.damage = damage;
		this.reload = reload;
		this.group = group;
	}
	
	boolean overlaps(int x1, int y1, int x2, int y2, int w, int h) {
		return sprite.overlaps(x1, y1, x2, y2, w, h);
	}
	
	byte tableEntry(int frame, int direction) {
		return directionTable[frame][direction];
	}
	
	byte frameEntry(int direction) {
		return directionTable[group][direction];
	}
	
	int getWidth() {
		return sprite.width;
	}
	
	int getHeight() {
		return sprite.height;
	}
	
	void draw(Graphics g, int left, int top, int direction) {
		sprite.drawFrame(g, left, top, directionTable[group][direction]);
	}
	
	static void unload() {
		weapons = null;
		directionTable = null;
	}
	
	static void load() {
		weapons = new Weapon[fighterSlots + extraSlots];
		//初始化方向表
		directionTable = new byte[5][8];
		for (byte i = 0; i < 8; i ++) {
			directionTable[0][i] = 0;
			directionTable[1][i] = i;
			directionTable[2][i] = (byte)(i%4);
			//移除一半
			directionTable[3][i] = (byte)(i>>1); //0 1 2 3
			directionTable[4][i] = (byte)((i>>1)%2);
		}
		byte [] size = {5, 8, 10, 14, 20, 19};
		byte [] group = {0, 0, 0, 1, 1, 2};
		byte [] speed = {10, 10, 10, 10, 10, 14};
		byte [] reload = {3, 3, 3, 5, 5, 0};
		short [] damage = {100, 170, 240, 400, 500, 700};
		// Extra slot i uses data index i - fighterSlots; e.g. slot 12 takes size 5, damage 100 and
		// image "f12".
		for (int i = fighterSlots; i < weapons.length; i++) {
			int j = i - fighterSlots;
			weapons[i] = new Weapon ((byte) 2, size[j], size[j], "f"+i,
					group[j], speed[j], reload[j], damage[j]);
		}
	}

}
