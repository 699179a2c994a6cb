/*
 * Base state for every moving object: position, level, type index, lifecycle state and the
 * on-screen flag. place resets an object for reuse with state 1 and active set, and copyFrom
 * copies another's fields.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public abstract class MovingObject implements GameConstants {
	
	int posX;
	/** 从画面底部算起 */
	int posY;
	byte level;
	/** 取决于不同武器的不同资源 */
	byte typeIndex;
	
	//公共状态
	/** -1:删除; 1:移动; 2:攻击 */
	byte state;
	/** 是否在屏幕内 */
	boolean active;

	void place(int left, int top, int level, int typeIndex) {
		this.posX = left;
		this.posY = top;
		this.level = ((byte)(level));
		this.typeIndex = ((byte)(typeIndex));
		state = 1;
		active = true;
	}
	
	void copyFrom(MovingObject p){
		posX = p.posX;
		posY = p.posY;
		level = p.level;
		typeIndex = p.typeIndex;
		state = p.state;
		active = p.active;
	}
	
	abstract void update();
	abstract void draw(Graphics g);
}
