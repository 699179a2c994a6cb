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
	
	byte UNIT_ONE = 1;
	byte UNIT_TWO = 2;
	byte NEG_TWO = -2;
	byte ZERO_VALUE = 0;
	/**
	 * Also used as item state 1 (lying on the field) and as the divisor for the even-kind test in
	 * Player.
	 */
	byte STEP_ONE = 1;
	byte STEP_TWO = 2;
	byte UNIT_THREE = 3;
	byte UNIT_FOUR = 4;
	byte UNIT_FIVE = 5;
	byte UNIT_SIX = 6;
	byte UNIT_SEVEN = 7;
	byte UNIT_EIGHT = 8;
	byte UNIT_TEN = 10;
	byte UNIT_TWELVE = 12;
	byte UNIT_FOURTEEN = 14;

	/**
	 * Item kinds are switched on in Player.collectItems and index ITEM_NAMES. Names must stay in
	 * kind order: 0 weapon, 1 medal, 2 bullets, 3 health, 4 coins, 5 energy.
	 */
	byte KIND_ZERO = 0;
	byte KIND_ONE = 1;
	byte KIND_TWO = 2;
	byte KIND_THREE = 3;
	byte KIND_FOUR = 4;
	byte KIND_FIVE = 5;

	// 物品名稱
	String[] ITEM_NAMES = {
		"武器", "勋章", "子弹", "血", "金币", "能量"	
	};
	
	byte TYPE_ZERO = 0;
	byte TYPE_ONE = 1;
	byte TYPE_TWO = 2;
	byte TYPE_THREE = 3;
	byte TYPE_FOUR = 4;
	byte TYPE_FIVE = 5;
	byte TYPE_SIX = 6;
	byte TYPE_SEVEN = 7;
	byte TYPE_EIGHT = 8;
	byte TYPE_NINE = 9;
	
	byte MODE_ZERO = 0;
	byte MODE_ONE = 1;
	byte MODE_TWO = 2;
	
	byte CLASS_ZERO = 0;
	byte CLASS_ONE = 1;
	byte CLASS_TWO = 2;
	byte CLASS_THREE = 3;
	byte CLASS_FOUR = 4;
	byte CLASS_FIVE = 5;
	
	byte SLOT_ZERO = 0;
	byte SLOT_ONE = 1;
	byte SLOT_TWO = 2;
	byte SLOT_THREE = 3;
	byte SLOT_FOUR = 4;
	
	byte LEVEL_ZERO = 0;
	byte LEVEL_ONE = 1;
	byte LEVEL_TWO = 2;
	byte LEVEL_THREE = 3;
	byte LEVEL_FOUR = 4;
	
	byte FLAG_ZERO = 0;
	byte FLAG_ONE = 1;
	byte FLAG_TWO = 2;
	
	byte PHASE_ZERO = 0;
	byte PHASE_ONE = 1;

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
		
		new Equipment(TYPE_ZERO, KIND_ZERO, TYPE_ZERO),
		new Equipment(TYPE_ZERO, KIND_ZERO, TYPE_ONE),
		new Equipment(TYPE_ZERO, KIND_ZERO, TYPE_TWO),
		new Equipment(TYPE_ZERO, KIND_ZERO, TYPE_THREE),
		new Equipment(TYPE_ONE, UNIT_FOUR, 200),
		new Equipment(TYPE_ONE, UNIT_FOUR, 500),
		new Equipment(TYPE_ONE, UNIT_TWO, 300),
		new Equipment(TYPE_ONE, UNIT_TWO, 600),
		new Equipment(TYPE_ONE, UNIT_THREE, 600),
		new Equipment(TYPE_ONE, UNIT_THREE, 600),
		new Equipment(UNIT_TWO, UNIT_TWELVE, 70),
		new Equipment(UNIT_TWO, 13, 100),
		new Equipment(2, 14, 150),
		new Equipment(UNIT_TWO, 15, 200),
		new Equipment(UNIT_TWO, 16, 250),
		new Equipment(UNIT_TWO, 17, 250),
		new Equipment(UNIT_THREE, PHASE_ONE, 20),
		new Equipment(UNIT_THREE, PHASE_ONE, 50),
		new Equipment(UNIT_THREE, PHASE_ONE, 100),
		new Equipment(UNIT_FOUR, UNIT_SEVEN, 100),
		new Equipment(UNIT_FOUR, UNIT_SEVEN, 200),
		new Equipment(UNIT_FIVE, UNIT_SIX, 50),
		new Equipment(UNIT_FIVE, UNIT_SIX, 100)
	};
	
}
