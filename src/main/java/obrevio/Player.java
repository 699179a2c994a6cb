/*
 * Drives the player's ship. Each update fires its guns and applies energy regeneration. It reads
 * targetKind as either a move heading or a gun direction, and handles death with a ten-update
 * respawn blink until lives run out. Moving through collectItems also applies the effect of each
 * lying item the ship overlaps. renderHud draws the lives, the health bar and the score.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色類別
 *
 */
public class Player extends Turret implements GameConstants {

	// 死亡 爆炸更新
	byte respawnTimer;
	
	// 生命值
	short maxHealth;
	
	// 命
	byte lives;
	
	// 分數
	int score;
	short regenTimer;
	
	// 戰艦資訊
	Player() {
		init(6, 90, 0, 0, 0, new byte[]{
			0
		}, 
		new byte[]{
			12
		});
		maxHealth = getDamage();
		targetKind = NONE_VALUE;
		level = 1;
		lives = 5;
		score = 0;
	}

	// 角色重生
	void reset() {
		health = maxHealth;
		respawnTimer = 0;
		posX = 90;
		posY = 0;
	}

	// 更新
	void update() {
		// targetKind 53 makes fire pass false for rise. Regeneration adds 1 health per update, up
		// to 100.
		fire(1, targetKind != 53);
		if (regenTimer > 0) {
			if (health < 100) {
				health++;
			}
			regenTimer--;
		}
		if (targetKind != NONE_VALUE) {
			// Even values below 8 move the ship. Any other value except 53 turns every gun to
			// targetKind % 8, so 13 gives direction 5.
			if (targetKind < 8 && targetKind % 2 == 0) {
				collectItems();
			} else if (targetKind != 53) {
				for (int i = 0; i < directions.length; i++) {
					directions[i] = (byte) (targetKind % 8);
				}
			}
		}
		if (health <= 0) {
			if (lives > 0) {
				respawnTimer = 10;
				lives--;
			} else {
				state = -1;
			}
		}
		// While the timer runs, health is refilled every update, and draw skips odd timer values
		// so the ship blinks.
		if (respawnTimer > 0) {
			health = maxHealth;
			respawnTimer--;
		}
	}

	// 移動 並撿取物品
	private void collectItems() {
		heading = targetKind;
		int[] finalMove = step();
		// step returns {x, y, level}. A level of -1, or an enemy at the new spot, cancels both the
		// move and any pickups.
		if (finalMove[2] != -1 && !Game.enemyCollides(finalMove[2], finalMove[0], finalMove[1], spriteWidth(), spriteHeight())) {
			posX = finalMove[0];
			posY = finalMove[1];
			level = (byte) finalMove[2];
			for (int i = 0; i < Game.m_itemCount; i++) {
				if (Game.m_items[i].state == 1 &&
						Game.m_items[i].collidesWith(level, posX, posY, spriteWidth(), spriteHeight())) {
					switch (ITEM_TABLE[Game.m_items[i].typeIndex].kind) {
					case KIND_WEAPON:
						for (int j = 0; j < weaponIds.length; j++) {
							// Weapon pickups store the item's ITEM_TABLE index, which fire reads
							// as its spread pattern.
							weaponIds[j] = Game.m_items[i].typeIndex;
						}
						break;
					case KIND_COINS:
						score += ITEM_TABLE[Game.m_items[i].typeIndex].value;
						break;
					case KIND_MEDAL:
						score += ITEM_TABLE[Game.m_items[i].typeIndex].value;
						break;
					case KIND_BULLETS:
						for (int j = 0; j < bulletTypes.length; j++) {
							bulletTypes[j] = ITEM_TABLE[Game.m_items[i].typeIndex].frame;
						}
						break;
					case KIND_HEALTH:
						health += ITEM_TABLE[Game.m_items[i].typeIndex].value;
						if (health > maxHealth) {
							health = maxHealth;
						}
						break;
					case KIND_ENERGY:
						regenTimer += ITEM_TABLE[Game.m_items[i].typeIndex].value;
						break;
					}
					Game.m_items[i].activate();
				}
			}
		}
	}

	// 繪圖血條
	void renderHud(Graphics g) {
		for (int i = 0; i < 5; i++) {
			g.setColor(0xffffff);
			g.drawRect(1 + i + (i << 2), 1, 5, 5);
			if (i < lives) {
				g.setColor(0xff0000);
				g.fillRect(2 + i + (i << 2), 2, 4, 4);
			}
		}
		g.setColor(0xffffff);
		g.drawRect(1, 8, 32, 2);
		// Scales health to 32 pixels: 45 of 90 gives 16.
		final int hpa = (health << 5) / maxHealth;
		g.setColor(0xff0000);
		g.drawLine(2, 9, hpa, 9);
		g.setFont(Game.m_font);
		final int scoreY = 16;
		final int scoreX = 1;
		g.drawString("" + score, scoreX, scoreY, 0);
	}

	void draw(Graphics g) {
		if (respawnTimer % 2 == 0) {
			super.draw(g);
		}
	}

}
