/*
 * Plays a one-shot explosion animation at a world position, using one of two sprite sheets chosen
 * by type. Each update advances one frame and recomputes whether it is on screen. After the last
 * frame it sets state to -1.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * 爆炸效果類別
 *
 */
public class Explosion extends MovingObject {

	// 動畫幀數表
	private static final byte[] frameCounts = {
		3, 
		6
	};
	
	// 圖形
	private static final Sprite[] sprites = {
		new Sprite(30, 24, "exp"), 
		new Sprite(18, 18, "sx")
	};
	
	private byte spriteIndex;
	private byte frame;

	// 產生爆炸
	void spawn(int type, int x, int y, int level, int item) {
		// type indexes both frameCounts and sprites, so only 0 or 1 is valid.
		super.place(x, y, level, item);
		this.frame = 0;
		this.spriteIndex = (byte) type;
	}

	// 更新 播放完畢後切換至結束
	void update() {
		active = true;
		if (posY >= Game.m_scrollY || posX + sprites[spriteIndex].width <= Game.m_scrollX ||
			posX > Game.m_scrollX + Game.m_width || posY + sprites[spriteIndex].height <= Game.m_offsetY) {
			active = false;
		}
		// For type 0 (count 3), frame climbs from 0 to 3 over three updates, and the fourth update
		// ends it.
		if (frame < frameCounts[spriteIndex]) {
			frame++;
		} else {
			state = -1;
		}
	}

	// 複製
	void copyFrom(Explosion instance) {
		super.copyFrom(instance);
		frame = instance.frame;
		spriteIndex = instance.spriteIndex;
	}

	// 繪圖
	void draw(Graphics g) {
		sprites[spriteIndex].drawFrame(g, posX - Game.m_scrollX, Game.m_scrollY - posY, frame);
	}

}
