package obrevio;

/**
 * 常數類別<br>
 * 定義遊戲本身需求之常數
 *
 */
interface GameConstants {
	
	// 目標種類
	byte NONE_VALUE = -1;
	
	// 物品
	short MAX_PRICE = 200;
	/**
	 * The bullet pool's size; Turret.fire drops shots beyond it.
	 */
	byte MAX_BULLETS = 50;
	/**
	 * Computed from Game.m_height when this interface is initialised. For example, a height of
	 * 208 gives 13.
	 */
	byte HUD_Y = (byte) (Game.m_height >> 4);
	byte HUD_Y_ALIGN = HUD_Y;
	byte INVALID_INDEX = -1;
	
	/**
	 * Item kinds are switched on in Player.collectItems and index ITEM_NAMES. Names must stay in
	 * kind order: 0 weapon, 1 medal, 2 bullets, 3 health, 4 coins, 5 energy.
	 */
	byte KIND_WEAPON = 0;
	byte KIND_MEDAL = 1;
	byte KIND_BULLETS = 2;
	byte KIND_HEALTH = 3;
	byte KIND_COINS = 4;
	byte KIND_ENERGY = 5;

	// 物品名稱
	String[] ITEM_NAMES = {
		"武器", "勋章", "子弹", "血", "金币", "能量"	
	};
	
	byte[] SIZE_DEFAULTS = {
		16, 16
	};
	
	byte[] SIZE_SMALL = {
		8, 8
	};

	// 碰撞檢測步長 {x, y}
	byte[] STEPS = {
		4, 4
	};
	
	byte ROW_HEIGHT = 60;
	
	// 物品表
	Equipment[] ITEM_TABLE = {
		
		new Equipment(KIND_WEAPON, 0, 0),
		new Equipment(KIND_WEAPON, 0, 1),
		new Equipment(KIND_WEAPON, 0, 2),
		new Equipment(KIND_WEAPON, 0, 3),
		new Equipment(KIND_MEDAL, 4, 200),
		new Equipment(KIND_MEDAL, 4, 500),
		new Equipment(KIND_MEDAL, 2, 300),
		new Equipment(KIND_MEDAL, 2, 600),
		new Equipment(KIND_MEDAL, 3, 600),
		new Equipment(KIND_MEDAL, 3, 600),
		new Equipment(KIND_BULLETS, 12, 70),
		new Equipment(KIND_BULLETS, 13, 100),
		new Equipment(KIND_BULLETS, 14, 150),
		new Equipment(KIND_BULLETS, 15, 200),
		new Equipment(KIND_BULLETS, 16, 250),
		new Equipment(KIND_BULLETS, 17, 250),
		new Equipment(KIND_HEALTH, 1, 20),
		new Equipment(KIND_HEALTH, 1, 50),
		new Equipment(KIND_HEALTH, 1, 100),
		new Equipment(KIND_COINS, 7, 100),
		new Equipment(KIND_COINS, 7, 200),
		new Equipment(KIND_ENERGY, 6, 50),
		new Equipment(KIND_ENERGY, 6, 100)
	};
	
}
