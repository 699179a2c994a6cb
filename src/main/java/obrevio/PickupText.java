/*
 * Acts as a dropped item lying in the world (state 1). Once picked up it becomes a floating
 * "+name" label (state 2) that drifts and fades, then removes itself by setting state -1.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * 掉落物品飄動文字<br>
 *
 */
public class PickupText extends MovingObject implements GameConstants {

	// 碰撞測試
	boolean collidesWith(int level, int x, int y, int w, int h) {
		// Only movers whose level is within 7 of this item's can collide with it.
		if (Math.abs(this.level - level) < 8) {
			return Equipment.equipSprite.overlaps(posX, posY, x, y, w, h);
		}
		return false;
	}

	// 更新
	void update() {
		switch (state) {
		case 2:
			level--;
			if (level <= 0) {
				state = -1;
				return;
			}
			// Adding 7 or subtracting 7 flips posX's parity each update, so the label jiggles
			// between two x positions while posY grows by 4.
			if (posX % 2 == 0) {
				posX += 7;
			} else {
				posX -= 7;
			}
			posY += 4;
			// 繼續檢查是否離開畫面下方
		case 1:
			// Rounds m_offsetY down to a multiple of 200 (450 gives 400) to set the removal line.
			if (posY - Equipment.equipSprite.height < Game.m_offsetY - (Game.m_offsetY % 200)) {
				state = -1;
				return;
			}
			break;
		}
		active = true;
		if (posY >= Game.m_scrollY || posX + Equipment.equipSprite.width <= Game.m_scrollX || posX > Game.m_scrollX + Game.m_width
				|| posY - Equipment.equipSprite.height <= Game.m_offsetY) {
			active = false;
		}
	}

	// 角色吃到物品 運行特效
	void activate() {
		Game.playSoundForMode();
		state = 2;
		// level is reused as a five-update countdown that also drives the fade in draw: level 5
		// gives red 250 with green and blue 160.
		level = 5;
	}

	// 繪圖
	void draw(Graphics g) {
		int sx = posX - Game.m_scrollX;
		int sy = Game.m_scrollY - posY;
		switch (state) {
		case 1:
			ITEM_TABLE[typeIndex].draw(g, sx, sy);
			break;
		case 2:
			g.setColor(90 + (level << 5),
					level << 5,
					level << 5);
			g.drawString("+" + ITEM_NAMES[ITEM_TABLE[typeIndex].kind], sx, sy, Graphics.BOTTOM | Graphics.LEFT);
			break;
		}
	}

}
