/*
 * Holds one item's kind, frame, slot and value, and draws it from the shared 20x20 equip sprite.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Equipment implements GameConstants {

	static final Sprite equipSprite = new Sprite(20, 20, "equip");
	
	byte kind;
	byte frame;
	byte slot;
	short value;

	Equipment(int kind, int frame, int value) {
		this.kind = ((byte)kind);
		this.frame = ((byte)frame);
		this.value = ((short)value);
	}

	void draw(Graphics g, int x, int y) {
		// Kind 2 always uses frame 5, ignoring the stored frame.
		if (kind != 2) {
			equipSprite.drawFrame(g, x, y, frame);
		} else {
			equipSprite.drawFrame(g, x, y, 5);
		}
	}
}
