/*
 * Base for gun-carrying ships whose body and gun layout come from a Fighter in Weapon.weapons.
 * fire walks the gun slots and launches bullets into Game's shared pool when a slot's cooldown is
 * zero. Each shot advances round-robin indexes through weaponIds, which pick the spread pattern,
 * and through bulletTypes, which pick the bullet and its reload. init must run before fire or
 * draw, because it sizes the per-slot arrays.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * 炮台類別
 */
public abstract class Turret extends Projectile {

	// 傷害
	short health;
	
	// 方向表
	byte[] directions;
	
	// CD表
	private byte[] cooldowns;
	
	// 武器槍枝切換 判斷
	private byte weaponIndex;
	
	// 子彈類型切換 判斷
	private byte bulletIndex;
	
	// 武器槍枝
	byte[] weaponIds;
	
	// 子彈類型
	byte[] bulletTypes;

	// 生成
	void init(int typeIndex, int left, int top, int heading, int level, byte[] weapons, byte[] bullets) {
		configure(typeIndex, left, top, heading, level);
		Fighter fighter = ((Fighter) Weapon.weapons[typeIndex]);
		directions = null;
		cooldowns = null;
		cooldowns = new byte[fighter.columns];
		directions = new byte[fighter.columns];
		health = fighter.damage;
		weaponIds = weapons;
		bulletTypes = bullets;
		weaponIndex = bulletIndex = 0;
		System.gc();
	}
	
	// 取得Y軸偏移
	int getOffsetY(int slotIndex) {
		return (((Fighter) Weapon.weapons[typeIndex]).frameOffsetY(heading, slotIndex));
	}

	// 取得X軸偏移
	int getOffsetX(int slotIndex) {
		return (((Fighter) Weapon.weapons[typeIndex]).frameOffsetX(heading, slotIndex));
	}

	abstract void update();

	// 發射子彈
	void fire(int bulletTarget, boolean rise) {
		Fighter fighter = (Fighter) Weapon.weapons[typeIndex];
		int bulletsToFireCount = fighter.columns;
		int bulletSpeedY = 0;
		int bulletSpeedX = 0;
		int shotX;
		int shotY;
		int shotWidth;
		int shotHeight;
		for (int i = 0; i < bulletsToFireCount; i++) {
			// A zero cooldown fires. Negative cooldowns are skipped and never count down.
			if (cooldowns[i] == 0) {
				shotY = posY + fighter.frameOffsetY(heading, i);
				shotX = posX + fighter.frameOffsetX(heading, i);
				shotWidth = fighter.getGunWidth();
				shotHeight = fighter.getGunHeight();
				// Shifts the muzzle one gun size toward the shot direction: 0 is -x, 2 is +y, 4 is
				// +x and 6 is -y. Odd values combine the two neighbouring shifts.
				switch (directions[i]) {
				case 0:
					shotX -= shotWidth;
					break;
				case 1:
					shotX -= shotWidth;
					shotY += shotHeight;
					break;
				case 2:
					shotY += shotHeight;
					break;
				case 3:
					shotY += shotHeight;
					shotX += shotWidth;
					break;
				case 4:
					shotX += shotWidth;
					break;
				case 5:
					shotX += shotWidth;
					shotY -= shotHeight;
					break;
				case 6:
					shotY -= shotHeight;
					break;
				case 7:
					shotX -= shotWidth;
					shotY -= shotHeight;
					break;
				}
				if (shotX <= 0 || shotX >= Game.m_width + Game.m_scrollX || shotY <= Game.m_offsetY || shotY >= Game.m_scrollY) {
					// A muzzle outside the play area ends the whole loop for this call, so later
					// slots neither fire nor count down.
					break;
				}
				if (GameConstants.ITEM_TABLE[weaponIds[weaponIndex]].value != 0) {
					// For spread patterns, shotWidth and shotHeight become the spacing between
					// bullets. Directions 0 and 4 space them 6 in y, 2 and 6 space them 6 in x, 1
					// and 5 use (6, 6), and 3 and 7 use (6, -6).
					switch (directions[i] % 2) {
					case 0:
						if (directions[i] % 4 == 0) {
							shotWidth = 0;
							shotHeight = 6;
						} else {
							shotWidth = 6;
							shotHeight = 0;
						}
						break;
					default:
						if (directions[i] % 4 == 1) {
							shotWidth = 6;
							shotHeight = 6;
						} else {
							shotWidth = 6;
							shotHeight = -6;
						}
					}
				}
				switch (GameConstants.ITEM_TABLE[weaponIds[weaponIndex]].value) {
				case 0:
					if (Game.m_bulletCount < MAX_BULLETS) {
						Game.m_bullets[Game.m_bulletCount++].launch(bulletTarget, bulletTypes[bulletIndex], shotX, shotY, directions[i], level, rise);
					}
					break;
				case 1:
					// bv 0 places a bullet at +spacing and bv 1 at -spacing, giving two parallel
					// shots.
					for (int bv = 0; bv < 2; bv++) {
						if (Game.m_bulletCount < MAX_BULLETS) {
							Game.m_bullets[Game.m_bulletCount++].launch(bulletTarget, bulletTypes[bulletIndex],
								shotX + (bv * -shotWidth) + ((bv ^ 1) * shotWidth),
								shotY + (bv * -shotHeight) + ((bv ^ 1) * shotHeight),
								directions[i], level, rise);
						}
					}
					break;
				case 2:
					// Fires three shots at -1, 0 and +1 spacing. If the pool is full it returns
					// early, leaving this slot's cooldown and the indexes unchanged.
					for (int uv = 0; uv < 3; uv++) {
						if (Game.m_bulletCount < MAX_BULLETS) {
							Game.m_bullets[Game.m_bulletCount++].launch(bulletTarget, bulletTypes[bulletIndex], 
								shotX + (uv - 1) * shotWidth, 
								shotY + (uv - 1) * shotHeight, 
								directions[i], 
								level, 
								rise);
						} else {
							return;
						}
					}
					break;
				case 3:
					for (int wv = 0; wv < 3; wv++) {
						if (Game.m_bulletCount < MAX_BULLETS) {
							// Fans three shots at direction - 1, direction and direction + 1,
							// modulo 8. For direction 0 that gives 7, 0 and 1.
							Game.m_bullets[Game.m_bulletCount++].launch(bulletTarget, bulletTypes[bulletIndex], shotX, shotY, 
								(directions[i] + (wv + 7)) % 8, 
									level, rise);
						} else {
							return;
						}
					}
				}
				// The reload comes from the Weapon for the bullet type just used, taken before
				// both indexes advance.
				cooldowns[i] = Weapon.weapons[bulletTypes[bulletIndex]].reload;
				weaponIndex++;
				weaponIndex %= weaponIds.length;
				bulletIndex++;
				bulletIndex %= bulletTypes.length;
			} else if (cooldowns[i] <= 0) {
				continue;
			} else {
				cooldowns[i]--;
			}
		}
	}

	void draw(Graphics g) {
		int sx = posX - Game.m_scrollX;
		int sy = Game.m_scrollY - posY;
		// At level 0 only a white outline of the sprite bounds is drawn, instead of the body and
		// guns.
		if (level != 0) {
			Weapon.weapons[typeIndex].draw(g, sx, sy, heading);
			for (int i = 0; i < directions.length; i++) {
				((Fighter) Weapon.weapons[typeIndex]).drawFrame(g, heading, directions[i], sx, sy, i);
			}
		} else {
			g.setColor(0xffffff);
			g.drawRect(sx, sy - spriteHeight(), spriteWidth(), spriteHeight());
		}
	}

	void copyFrom(Turret instance) {
		super.copyProjectile(instance);
		// Each array is copied into a fresh one, so the copy's firing state does not share storage
		// with the source.
		cooldowns = new byte[instance.cooldowns.length];
		System.arraycopy(instance.cooldowns, 0, cooldowns, 0, cooldowns.length);
		weaponIds = new byte[instance.weaponIds.length];
		System.arraycopy(instance.weaponIds, 0, weaponIds, 0, weaponIds.length);
		bulletTypes = new byte[instance.bulletTypes.length];
		System.arraycopy(instance.bulletTypes, 0, bulletTypes, 0, bulletTypes.length);
		directions = new byte[instance.directions.length];
		System.arraycopy(instance.directions, 0, directions, 0, directions.length);
		health = instance.health;
		bulletIndex = instance.bulletIndex;
		weaponIndex = instance.weaponIndex;
	}

}
