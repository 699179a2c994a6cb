package obrevio;

/**
 * 遊戲設定<br>
 * Pool sizes; the draw list keeps a slot in its low five bits, so each stays at or below 32.
 */
interface GameConfig extends GameConstants {

	byte MAX_ENEMIES = 20;
	byte MAX_ITEMS = 20;
}
