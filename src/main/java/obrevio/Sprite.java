package obrevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 圖片讀取類別
 *
 */
public class Sprite {

	// 寬高
	short width;
	short height;
	// 圖檔
	Image image;

	// 構造
	Sprite(int width, int height, String name) {
		load(width, height, name);
	}

	// 載入圖片
	void load(int width, int height, String name) {
		try {
			this.width = (short) width;
			this.height = (short) height;
			image = null;
			System.gc();
			image = Image.createImage("/obrevio/image/" + name + ".png");
		} catch (Exception e) {
			System.err.println("sprite " + name + " err " + e);
		}
	}

	// 繪圖
	void drawFrame(Graphics g, int x, int y, int frame) {
		int tY = y - height;
		g.setClip(x, tY, width, height);
		// Frames are stacked vertically in one image. The clip shows one cell and the image is
		// shifted up by frame * height.
		g.drawImage(image, x, tY - frame * height, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Game.m_width, Game.m_height);
	}

	// 碰撞測試
	boolean overlaps(int x1, int y1, int x2, int y2, int w, int h) {
		// An empty rectangle on either side never overlaps.
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
			return false;
		}
		int x1b = x1 + width;
		int y1b = y1 + height;
		int x2b = x2 + w;
		int y2b = y2 + h;
		// The xb < x style tests keep wrapped int sums from failing the comparison.
		return (x2b < x2 || x2b > x1) && (y2b < y2 || y2b > y1) && (x1b < x1 || x1b > x2) && (y1b < y1 || y1b > y2);
	}
	
}
