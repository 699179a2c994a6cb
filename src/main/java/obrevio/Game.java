/*
 * Runs a vertically scrolling shooter on a full-screen canvas: a background thread loops
 * updateState, repaint and a sleep, and m_gameState steers both updates and paint through splash
 * (0-2), press-any-key (3), menu (4), play (5), level result (6), final result (7) and exit (8),
 * with 9 ending the loop. Key events only set flags or the player's aim, and the next update
 * consumes them. During play, updateGame advances the player and the enemy, bullet, item and
 * explosion pools, packs finished entries out, builds a two-run draw list and scrolls the view.
 * drawGame paints the map, the lower run, overhead tiles gathered by drawMap, then the upper run;
 * the two are synchronized so a frame is never painted mid-update. Level resources supply the map,
 * enemy table and enemy routines, and the top five scores live in a record store.
 */
package obrevio;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Serves as its own frame-thread body and as the command listener for the settings List and help
 * Form it builds, so every screen change comes back through this one object.
 */
public class Game extends FullCanvas implements Runnable, GameConfig, CommandListener {
   /**
    * Enemy table for the current level, filled by loadLevel and indexed together with the start
    * arrays; spawnEnemies stops at the first entry not yet reached, so the file must list enemies
    * by rising start y.
    */
   static byte m_levelEnemyTypes[];
   static byte m_levelEnemyDrops[];
   static byte m_levelEnemyLevels[];
   /**
    * World start positions; an entry spawns once m_scrollY, the top edge of the view, is greater
    * than its start y.
    */
   static short m_levelEnemyStartX[];
   static short m_levelEnemyStartY[];
   /**
    * Weapon item and bullet slot routine streams shared by all enemies; spawnEnemies takes one
    * routine from each per enemy it spawns.
    */
   static byte weaponPatterns[];
   static byte bulletPatterns[];
   /**
    * 100 rows of 13 cells once newGame allocates it; the low byte of each short is a base tile
    * code and a nonzero high byte an overhead code. Rows with a higher index are painted higher on
    * screen.
    */
   static short level_map[][];
   static Sound soundBGM;

   /**
    * Entry 0 fills the help Form and entry 1 the about screen; both reuse the same Form.
    */
   static String m_helpText[] = {
      "一个关于战争与和平的故事,你的任务只是战斗,为和平与荣誉而战!"
            + "\n操作方法:" + "\n1键左上开火," + "\n2键上开火," + "\n3键右上开火"
            + "\n4键左开火," + "\n5键使子弹穿入桥或房下,"
            + "\n6键右开火," + "\n7键左下开火," + "\n8键下开火," + "\n9键右下开火,"
            + "\n方向键控制移动."
            + "\n规则与提示："
            + "\n游戏中的白框表示身体被障碍物如房屋或桥梁遮挡,此时应按住数字5键使子弹穿过障碍攻击."
            + "\n游戏中按左功能键返回主菜单."
            + "\n客服电话：\n0000-00000000"
            + "\n客服Email：\nhelp@publisher.example", "发行：\n示例发行商\nwww.publisher.example"
            + "\n制作：\n示例工作室\nwww.developer.example" + "\n版本：\n102_1.0" + "\n策划：某甲"
            + "\n创意：某乙" + "\n编程：某乙" + "\n移植：某丙" + "\n测试：某丁"
            + "\n美工：某戊" };
   /**
    * Entry 0 switches between the start and continue labels. Code tests it with == against the
    * literal, which holds because equal string literals are interned, so it must only ever be
    * assigned literals.
    */
   static String[] m_mainMenu = { "开始游戏", "系统设置", "游戏帮助", "关于游戏", "光荣榜", "退出游戏" };

   /**
    * Per-axis shift (x, then y) from pixels to map cells, giving 16-pixel cells; sweepCollision
    * shifts one less to step in 8-pixel half cells.
    */
   static byte m_tileShift[] = { 4, 4 };
   /**
    * Frame tables for combined tile codes: getDrawInfo takes the upper frame at combined index /
    * 35 and the lower frame at index % 35, 35 being m_lowerFrames.length.
    */
   static byte m_upperFrames[] = { 24, 25, 30, 31, 19 };
   static byte m_lowerFrames[] = { 0, 1, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17, 23,
         29, 35, 39, 40, 41, 42, 43, 44, 45, 46, 48, 49, 50, 51, 52, 54, 55, 56,
         57, 58, 59 };

   /**
    * One entry per tile frame 0-59. Bits 0-3 and 4-7 hold two step codes for sweepCollision, bits
    * 8-11 pick per quarter cell which code applies, and any bit in 8-15 on an overhead frame makes
    * drawMap paint the base under it. Frame 0's 3107 is 0xC23: quarter bits 3 and 2 are set, so
    * those quarters use code 3 and the other two use code 2.
    */
   static short m_tileFlags[] = { 3107, 2, 2, 2, 2, 1347, 1315, 1330, 2, 2,
         2, 3124, 5, 2, 3122, 2, 2, 1332, 2, 2, 1, 1, 1, 3395, 5, 5, 1, 1, 1,
         1076, 4, 5, 1, 1, 1, 2100, 5, 5, 2, 3155, 3125, 308, 3155, 3411, 309,
         1363, 1333, 2, 3125, 2101, 1077, 3411, 309, 2, 3139, 1363, 1333, 2101,
         1077, 2 };
   static Display m_display;
   /**
    * Played as the only sound while m_soundType is 1.
    */
   static AlertType m_alertType = AlertType.INFO;
   /**
    * Levels load from resources "l0", "l1" and "l2"; clearing the last one gives the final win
    * screen.
    */
   byte m_numLevels = 3;

   static Font m_font;
   static short m_width;
   static short m_height;
   /**
    * Largest world pixel on each axis, set by newGame: 100 rows and 13 columns of 16 pixels give
    * 1599 and 207.
    */
   static short m_maxY;
   static short m_maxX;
   /**
    * Half screen sizes kept as bytes, which hold the true value only while the half is at most
    * 127.
    */
   static byte m_halfWidth;
   static byte m_halfHeight;
   /**
    * World x of the screen's left edge, clamped during play to 0..m_maxX - m_width.
    */
   static int m_scrollX;
   /**
    * World y of the screen's top edge; loadLevel starts it at m_height so the bottom edge sits at
    * 0, and the view climbs until it reaches m_maxY.
    */
   static int m_scrollY;
   /**
    * World y of the bottom edge, m_scrollY - m_height, refreshed at the end of each update and
    * used to hold downward scrolling at 200-pixel steps.
    */
   static int m_offsetY;
   static byte m_levelNumEnemies;
   /**
    * 0 plays soundBGM, 1 plays m_alertType, 2 is silence chosen in the settings; each automatic
    * change checks for 2 first so the off choice sticks.
    */
   static byte m_soundType;
   /**
    * Index of the enemy now updating, which enemyCollides skips; -1 while bullets update so every
    * enemy counts.
    */
   static byte m_enemyIndex;
   /**
    * Live counts of the pools; each pool is kept packed, with live entries at 0..count-1 in spawn
    * order.
    */
   static byte m_enemyCount;
   static byte m_bulletCount;
   static byte m_itemCount;
   static byte m_effectCount;
   /**
    * Next enemy table entry to spawn, and read positions into the two pattern streams; loadLevel
    * resets all three.
    */
   byte m_levelEnemyIndex;
   byte m_weaponPatternPos;
   byte m_bulletPatternPos;
   byte m_gameState;
   byte m_level;
   static Player m_player;
   static Enemy m_enemies[];
   static Bullet m_bullets[];
   static PickupText m_items[];
   static Explosion m_effects[];
   List m_settingList;
   Form m_gameHelp;
   Command m_okCmd;
   Command m_cancelCmd;
   /**
    * One Sprite reused for all art: logo frames before play, 16x16 map frames after newGame.
    * releaseLevel nulls it, so the next loadImage builds a new one.
    */
   Sprite m_image;
   /**
    * Cells that can show at once per axis, plus two when the screen is not a whole number of
    * cells.
    */
   byte m_tileRows;
   byte m_tileCols;
   boolean m_vibration;
   int m_selectedItem;
   /**
    * Frame counter shared by the end-of-level wait and the exit countdown; each user sets it to 0
    * first.
    */
   byte m_waitFrames;
   /**
    * Kills this level, each worth 100 in the clear bonus.
    */
   byte m_numKills;
   /**
    * Raised by keyPressed in the logo and result states and by choosing menu item 0; each handler
    * clears it when it acts.
    */
   boolean m_keyPressed;
   /**
    * Overhead codes drawMap gathers for this frame, indexed by screen row and column; 127 means
    * empty.
    */
   byte m_tiles[][];
   /**
    * Draw list of two runs, each ended by 127. Each entry keeps a kind in bits 5-7 (0 player, 1
    * enemy, 2 bullet, 3 item, 4 explosion) and a pool index in bits 0-4.
    */
   byte m_spriteDrawCmds[];
   /**
    * These must stay below m_lowerFrames so its length is set when they run; with 35 codes they are
    * 3 and 23, the row and column where combined index 128 falls.
    */
   static byte m_highCodeRow = (byte) (128 / m_lowerFrames.length);
   static byte m_highCodeColumn = (byte) (128 % m_lowerFrames.length);
   /**
    * Sleep per frame: 1000 ms through the splash, 200 in the logo and menu states, 100 in play.
    */
   long m_frameDelay;

   /**
    * Screen sizes are read first since the font choice and later tile counts use them; the thread
    * starts last, once every field it touches is set.
    */
   public Game() {
      m_gameState = 0;
      m_frameDelay = 1000;
      m_selectedItem = 0;
      m_keyPressed = false;
      m_vibration = true;
      m_soundType = 0;

      m_width = (short) getWidth();
      m_height = (short) getHeight();
      m_halfWidth = (byte) (m_width >> 1);
      m_halfHeight = (byte) (m_height >> 1);

      m_display = nuggetWar.getDisplay();

      int fontSize = Font.SIZE_MEDIUM;

      // Font size follows screen height: under 180 small, over 240 large, otherwise medium.
      if (m_height < 180) {
         fontSize = Font.SIZE_SMALL;

      } else if (m_height > 240) {
         fontSize = Font.SIZE_LARGE;
      }

      m_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);

      m_settingList = new List("系统设置", Choice.IMPLICIT);
      m_settingList.append("音效设置", null);
      m_settingList.append("震动设置", null);
      m_gameHelp = new Form("游戏帮助");
      m_gameHelp.append(m_helpText[0]);
      m_okCmd = new Command("确定", Command.OK, 0);
      m_cancelCmd = new Command("返回", Command.BACK, 1);
      m_settingList.addCommand(m_okCmd);
      m_settingList.addCommand(m_cancelCmd);
      m_gameHelp.addCommand(m_cancelCmd);
      m_settingList.setCommandListener(this);
      m_gameHelp.setCommandListener(this);
      // m_soundType is 0 here, so this starts the music.
      playSoundForMode();

      // The logo sprite is 90x120 per frame; drawSplash shows its frames 1, 0 and 2.
      loadImage(90, 120, "logo");

      (new Thread(this)).start();
   }

   /**
    * Sets up a run from level 0. The map must exist before the tile counts and m_tiles, and
    * m_tiles before loadLevel clears it, so these steps keep their order.
    */
   void newGame() {
      System.gc();
      m_level = 0;
      level_map = new short[100][13];

      // Map extents in world pixels, e.g. (100 << 4) - 1 is 1599.
      m_maxY = (short) ((level_map.length << m_tileShift[1]) - 1);
      m_maxX = (short) ((level_map[0].length << m_tileShift[0]) - 1);
      // Cells per screen height, e.g. 220 >> 4 is 13, plus two when the height is not a multiple
      // of SIZE_DEFAULTS[1] so partly shown rows at both edges fit.
      m_tileRows = (byte) (m_height >> m_tileShift[1]);

      if (m_height % SIZE_DEFAULTS[1] != 0) {
         m_tileRows = (byte) (m_tileRows + 2);
      }

      m_tileCols = (byte) (m_width >> m_tileShift[0]);

      if (m_width % SIZE_DEFAULTS[0] != 0) {
         m_tileCols = (byte) (m_tileCols + 2);
      }

      // One extra in each dimension because drawTiles and loadLevel loop up to and including
      // m_tileRows and m_tileCols.
      m_tiles = new byte[m_tileRows + 1][m_tileCols + 1];


      // Replaces the logo frames in the shared sprite with 16x16 map frames.
      loadImage(16, 16, "map");
      Weapon.load();
      System.gc();
      loadLevel();
      // Two bare terminators, so a paint before the first update draws no sprites.
      m_spriteDrawCmds = new byte[2];
      m_spriteDrawCmds[0] = m_spriteDrawCmds[1] = 127;
      m_enemies = new Enemy[MAX_ENEMIES];
      m_bullets = new Bullet[MAX_BULLETS];
      m_player = new Player();

      for (int i = 0; i < MAX_ENEMIES; i++) {
         m_enemies[i] = new Enemy();
      }

      for (int i = 0; i < MAX_BULLETS; i++) {
         m_bullets[i] = new Bullet();
      }

      // Explosions share the enemy capacity; a kill that finds it full gets no explosion.
      m_effects = new Explosion[MAX_ENEMIES];

      for (int i = 0; i < MAX_ENEMIES; i++) {
         m_effects[i] = new Explosion();
      }

      m_items = new PickupText[MAX_ITEMS];

      for (int i = 0; i < MAX_ITEMS; i++) {
         m_items[i] = new PickupText();
      }

   }

   /**
    * Resets per-level state and reads resource "l" + m_level. Any error is only printed, leaving
    * the arrays as far as they were filled.
    */
   void loadLevel() {

      try {
         // Unless sound is off, stop the music and switch to the in-level alert sound.
         if (m_soundType != 2) {

            if (soundBGM.getState() == Sound.SOUND_PLAYING) {
               soundBGM.stop();
            }

            m_soundType = 1;
         }

         vibrate();
         m_waitFrames = 0;
         m_numKills = 0;
         m_enemyCount = 0;
         m_bulletCount = 0;
         m_itemCount = 0;
         m_effectCount = 0;
         m_levelEnemyIndex = 0;
         m_weaponPatternPos = 0;
         m_bulletPatternPos = 0;

         // Clears the overhead buffer so nothing from the previous level is drawn.
         for (int i = 0; i <= m_tileRows; i++) {

            for (int j = 0; j <= m_tileCols; j++) {
               m_tiles[i][j] = 127;
            }
         }

         // Start at the map's bottom: top edge at m_height, bottom edge at 0.
         m_scrollY = m_height;
         m_offsetY = 0;
         // Centers the view horizontally; updateGame recenters it on the player from the first
         // tick.
         m_scrollX = (m_maxX - m_width) >> 1;

         DataInputStream dis = ResourceLoader
               .openResourceStream("l" + m_level);

         // 1300 shorts, row 0 first, each row left to right.
         for (int i = 0; i < level_map.length; i++) {

            for (int j = 0; j < level_map[0].length; j++) {
               level_map[i][j] = dis.readShort();
            }
         }

         // Initialize the Fighter class variables based on the level
         Fighter.loadAssets(dis.readShort(), dis.readByte());
         
         // Create arrays to store information about the Enemies in the level
         m_levelNumEnemies = dis.readByte();
         // The read order below must match the level file: counts, then types, drops and
         // levels, then x/y pairs, then the two pattern streams.
         m_levelEnemyTypes = new byte[m_levelNumEnemies];
         m_levelEnemyDrops = new byte[m_levelNumEnemies];
         m_levelEnemyLevels = new byte[m_levelNumEnemies];
         m_levelEnemyStartX = new short[m_levelNumEnemies];
         m_levelEnemyStartY = new short[m_levelNumEnemies];

         // Read in the values that identifies how the Enemies behave
         weaponPatterns = new byte[dis.readByte()];
         bulletPatterns = new byte[dis.readByte()];

         dis.readFully(m_levelEnemyTypes, 0, m_levelNumEnemies);
         dis.readFully(m_levelEnemyDrops, 0, m_levelNumEnemies);
         dis.readFully(m_levelEnemyLevels, 0, m_levelNumEnemies);
         
         // Read in the information about the Enemies
         for (int i = 0; i < m_levelNumEnemies; i++) {
            m_levelEnemyStartX[i] = dis.readShort();
            m_levelEnemyStartY[i] = dis.readShort();
         }

         // Pattern lengths were read as signed bytes, so each stream holds at most 127 bytes.
         dis.readFully(weaponPatterns, 0, weaponPatterns.length);
         dis.readFully(bulletPatterns, 0, bulletPatterns.length);
         dis.close();
         System.gc();

      } catch (Exception e) {
         System.out.println("init level err: " + e);
      }
   }

   /**
    * Frame loop: update, request a repaint, sleep m_frameDelay. It ends once handleExit sets state
    * 9.
    */
   public void run() {

      
      while (m_gameState <= 8) {
         updateState();
         repaint();

         try {
            // An interrupted sleep just starts the next frame early.
            Thread.sleep(m_frameDelay);
         } catch (Exception e) {
         }
      }
   }

   /**
    * States 0-2 have no update step; drawSplash advances them while painting.
    */
   void updateState() {
      
      switch (m_gameState) {
         case 3:
            handleLogo();
            break;

         case 4:
            handleMenu();
            break;

         case 5:
            updateGame();    
            break;

         case 6:
            handleLevelClear();
            break;

         case 7:
            handleReturnToMenu();
            break;

         case 8:
            handleExit();
      }
   }

   /**
    * Any key leaves the press-any-key screen for the menu.
    */
   void handleLogo() {
      m_frameDelay = 200;

      if (m_keyPressed) {
         m_keyPressed = false;
         m_gameState = 4;
      }
   }

   /**
    * m_keyPressed reaches here only when the first menu item is chosen. The start label calls
    * newGame; the continue label resumes the level still in memory.
    */
   void handleMenu() {
      m_frameDelay = 200;

      if (m_keyPressed) {

         if (m_mainMenu[0] == "开始游戏") {
            newGame();
         }

         m_mainMenu[0] = "继续游戏";
         // Play runs at 100 ms per frame.
         m_frameDelay = 100;
         m_gameState = 5;
         m_keyPressed = false;
      }
   }

   /**
    * One play tick: spawn due enemies, update the player and each pool, build m_spriteDrawCmds,
    * then scroll. Synchronized with drawGame so the draw list and pools are never painted half
    * built.
    */
   synchronized void updateGame() {
      
      // Despite its name this is the player's y before moving; its change drives vertical
      // scrolling.
      int oldScrollY = m_player.posY;
      int lowSpriteCount = 0;
      int spriteCount = 0;

      // See if there are any Enemies in this area
      spawnEnemies();

      // Room for the player, every current enemy and every bullet slot.
      byte priorityDrawLayer[] = new byte[m_enemyCount + MAX_BULLETS + 1];

      // One more slot for the lower run's terminator; both runs end up in this array.
      m_spriteDrawCmds = new byte[priorityDrawLayer.length + 1];

      //////////////////////////////////////////
      // Update the Player
      m_player.update();

      // The player is gone: restore the music unless sound is off, save the score and show the
      // defeat text. saveScore runs before releaseLevel because it reads m_player.
      if (m_player.state == -1) {

         if (m_soundType != 2) {
            m_soundType = 0;
            playSoundForMode();
         }

         vibrate();
         m_keyPressed = false;
         saveScore();
         setResultText(2);
         m_gameState = 7;

         releaseLevel();
         return;
      }

      // Level 1 goes in the lower run, painted under the overhead tiles; any other level goes
      // above them.
      switch (m_player.level) {

         case 1:
            m_spriteDrawCmds[lowSpriteCount++] = 0;
            break;

         default:
            priorityDrawLayer[spriteCount++] = 0;
      }

      //////////////////////////////////////////
      // Update the Enemies
      
      for (byte i = 0; i < m_enemyCount;) {
         // Lets enemyCollides skip this enemy while it moves.
         m_enemyIndex = i;
         m_enemies[i].update();

         // A finished enemy scores only if its health ran out; otherwise it just leaves.
         if (m_enemies[i].state == -1) {
            
            // A killed enemy adds to the score and leaves an explosion
            if (m_enemies[i].health <= 0) {
               m_player.score += m_enemies[i].getKillScore();
               m_numKills++;
 
               // With no free explosion slot the kill still scores but leaves no explosion and so
               // no drop.
               if (m_effectCount < MAX_ENEMIES) {
                  m_effects[m_effectCount++].spawn(0,
                        m_enemies[i].posX, m_enemies[i].posY,
                        m_enemies[i].level, m_enemies[i].targetKind);
               }
            }

            // Remove the enemy and move the following ones down
            m_enemyCount--;

            // Each later enemy moves down one slot and i stays, so the enemy shifted into slot i
            // is updated in this same tick.
            for (int j = i; j < m_enemyCount; j++) {
               m_enemies[j].copyEnemy(m_enemies[j + 1]);
            }

            continue;
         }

         if (m_enemies[i].active) {

            switch (m_enemies[i].level) {

               case 1:
                  // 0x20 | i tags enemy i; an index must fit the low five bits, so 0..31.
                  m_spriteDrawCmds[lowSpriteCount++] = (byte) (0x20 | i);
                  break;

               default:
                  priorityDrawLayer[spriteCount++] = (byte) (0x20 | i);
            }
         }

         i++;
      }

      //////////////////////////////////////////
      // Update the Bullets
      m_enemyIndex = -1;

      for (int i = 0; i < m_bulletCount;) {
         m_bullets[i].update();

         if (m_bullets[i].state == -1) {
            // Go through and move up all of the Bullets
            m_bulletCount--;

            for (int j = i; j < m_bulletCount; j++) {
               m_bullets[j].copyProjectile(m_bullets[j + 1]);
            }

            continue;
         }

         switch (m_bullets[i].level) {

            case 1:
               m_spriteDrawCmds[lowSpriteCount++] = (byte) (0x40 | i);
               break;

            default:
               priorityDrawLayer[spriteCount++] = (byte) (0x40 | i);
         }

         i++;
      }

      //////////////////////////////////////////
      // Update the items
      for (int i = 0; i < m_itemCount;) {
         m_items[i].update();

         if (m_items[i].state == -1) {
            m_itemCount--;

            for (int j = i; j < m_itemCount; j++) {
               m_items[j].copyFrom(m_items[j + 1]);
            }

            continue;
         }

         if (m_items[i].active) {

            // Only an item in state 1 on level 0 is drawn under the overhead tiles.
            if (m_items[i].state == 1 && m_items[i].level == 0) {
               m_spriteDrawCmds[lowSpriteCount++] = (byte) (0x60 | i);

            } else {
               priorityDrawLayer[spriteCount++] = (byte) (0x60 | i);
            }
         }

         i++;
      }

      //////////////////////////////////////////
      // Update the Explosions
      for (int i = 0; i < m_effectCount;) {
         m_effects[i].update();

         if (m_effects[i].state == -1) {

            m_effectCount--;

            // An explosion that ends with a typeIndex other than -1 leaves an item at its spot, if
            // the item pool has room.
            if (m_effects[i].typeIndex != -1 && m_itemCount < MAX_ITEMS) {
               m_items[m_itemCount++].place(m_effects[i].posX,
                     m_effects[i].posY, m_effects[i].level, m_effects[i].typeIndex);
            }

            for (int j = i; j < m_effectCount; j++) {
               m_effects[j].copyFrom(m_effects[j + 1]);
            }

            continue;
         }

         if (m_effects[i].active) {

            switch (m_effects[i].level) {

               case 0:
                  m_spriteDrawCmds[lowSpriteCount++] = (byte) (0x80 | i);
                  break;

               default:
                  priorityDrawLayer[spriteCount++] = (byte) (0x80 | i);
            }
         }

         i++;
      }

      // Terminate the first layer
      m_spriteDrawCmds[lowSpriteCount++] = 127;

      // The upper run follows directly after the lower run's terminator.
      for (int i = 0; i < spriteCount; i++) {
         m_spriteDrawCmds[lowSpriteCount + i] = priorityDrawLayer[i];
      }

      // Terminate the second layer
      m_spriteDrawCmds[lowSpriteCount + spriteCount] = 127;

      // Follow the player, clamped; with a 176-pixel screen the range is 0..31 since m_maxX is
      // 207.
      m_scrollX = m_player.posX - m_halfWidth;

      if (m_scrollX < 0) {
         m_scrollX = 0;

      } else {
         int maxX;

         if (m_scrollX > (maxX = m_maxX - m_width)) {
            m_scrollX = maxX;
         }
      }

     
      // Vertical scroll only until the top edge reaches m_maxY.
      if (m_scrollY < m_maxY) {

         // Positive when the player's y fell this tick, negative when it rose.
         int offsetY = oldScrollY - m_player.posY;

         if (offsetY > 0 && m_offsetY > 0) {

            // Scroll down with the player only while it is at least half a screen below the top
            // and the bottom edge is not on a multiple of 200. Crossing one snaps back to it:
            // bottom 405 moving 8 gives 397, remainder 197 above 5, so it is set to 400.
            if (m_scrollY - m_player.posY >= m_halfHeight) {
               int oldY = m_offsetY % 200;

               if (oldY != 0) {
                  m_offsetY -= offsetY;
                  m_scrollY -= offsetY;

                  int newY = m_offsetY % 200;

                  if (newY != 0 && newY > oldY) {
                     m_offsetY += 200 - newY;
                     m_scrollY = m_offsetY + m_height;
                  }
               }
            }

         } else if (offsetY < 0) {

            // Scroll up when the player comes within half a screen of the top edge.
            if (m_scrollY - m_player.posY <= m_halfHeight) {
               int oldY = m_scrollY % 200;
               int newY = 0;

               // At a 200 multiple the view halts while any enemy is active; the early return also
               // skips the m_offsetY update below.
               if (oldY == 0 && m_enemyCount != 0) {

                  for (int i = 0; i < m_enemyCount; i++) {

                     if (m_enemies[i].active) {
                        return;
                     }
                  }
               }

               m_scrollY -= offsetY;

               // With enemies present, crossing a 200 multiple snaps back onto it: 395 plus 8 is
               // 403, remainder 3 under 195, so 400.
               if (m_enemyCount != 0) {
                  newY = m_scrollY % 200;

                  if (newY != 0 && newY < oldY) {
                     m_scrollY -= newY;
                  }
               }

               if (m_scrollY > m_maxY) {
                  m_scrollY = m_maxY;
               }
            }
         }

      } else {
         // Top of the map: once no enemies remain, restore the music unless sound is off and wait
         // 30 ticks, about three seconds at 100 ms, before the clear screen.
         m_scrollY = m_maxY;

         if (m_enemyCount == 0) {

            if (m_waitFrames == 0 && m_soundType != 2) {
               m_soundType = 0;
               playSoundForMode();
            }

            if (m_waitFrames >= 30) {
               m_keyPressed = false;
               setResultText(0);
               m_gameState = 6;

            } else {
               m_waitFrames++;
            }
         }
      }

      m_offsetY = m_scrollY - m_height;
   }

   /**
    * On a key press after a clear, load the next level and reset the player, or after the last
    * level save the score and show the final text.
    */
   private void handleLevelClear() {

      if (m_keyPressed) {
         m_keyPressed = false;

         if (++m_level < m_numLevels) {

            loadLevel();
            m_player.reset();
            m_gameState = 5;

         } else {
            m_keyPressed = false;
            saveScore();
            setResultText(1);
            m_gameState = 7;
            releaseLevel();
         }
      }
   }

   /**
    * Back to the menu with the start label, so the next start runs newGame again.
    */
   void handleReturnToMenu() {

      if (m_keyPressed) {
         m_keyPressed = false;
         m_mainMenu[0] = "开始游戏";
         m_gameState = 4;
      }
   }

   /**
    * Counts 30 frames at the menu's delay so the thank-you text stays up, then quits and ends the
    * loop; the state is set after quit, since being hidden on the way out resets it to the menu.
    */
   void handleExit() {
      m_waitFrames++;
      if (m_waitFrames > 30) {
         nuggetWar.quit();
         m_gameState = 9;
      }
   }

   /**
    * Drops level objects so they can be collected; a null m_player tells hideNotify no game is
    * running. m_image goes too, so the next loadImage makes a new Sprite.
    */
   void releaseLevel() {
      level_map = null;
      m_image = null;
      m_player = null;
      m_enemies = null;
      m_bullets = null;
      m_effects = null;
      m_items = null;
      m_tiles = null;
      m_spriteDrawCmds = null;
      Weapon.unload();
      System.gc();
   }

   /**
    * Fills m_resultDesc for drawResult, entry 0 being the title: 0 level clear with bonus, 1 final
    * win, 2 defeat, 3 exit.
    */
   void setResultText(int id) {

      switch (id) {

         case 0:
            m_resultDesc = new String[5];
            m_resultDesc[0] = "恭喜过关";
            // Life bonus: (health + 100 per life) times (1000 + 1000 per level already done) over
            // 500; health 50 and 2 lives on level 0 give 250 * 1000 / 500 = 500.
            int bonus = ((m_player.health + m_player.lives * 100) * (1000 * m_level + 1000))
                  / 500;
            m_resultDesc[2] = "生命奖励: " + bonus;

            // 12 kills then make the total 1700; entry 2 keeps the life part alone.
            bonus += m_numKills * 100;

            m_resultDesc[1] = "奖励: " + bonus;
            m_resultDesc[3] = "歼敌奖励: " + m_numKills + "*100";
            m_resultDesc[4] = "按任意键继续";
            // The whole bonus is added once, since this case runs once per clear.
            m_player.score += bonus;
            break;

         case 1:
            m_resultDesc = new String[4];
            m_resultDesc[0] = "恭喜凯旋归来";
            m_resultDesc[1] = "硝烟还在弥漫";
            m_resultDesc[2] = "荣誉和平战争从未停止";
            m_resultDesc[3] = "按任意键返回";
            break;

         case 2:
            m_resultDesc = new String[4];
            m_resultDesc[0] = "战争失败";
            m_resultDesc[1] = "为荣誉而战";
            m_resultDesc[2] = "历史将铭记生命与牺牲";
            m_resultDesc[3] = "按任意键返回";
            break;

         case 3:
            m_resultDesc = new String[4];
            m_resultDesc[0] = "感谢使用";
            m_resultDesc[1] = "示例发行商产品,";
            m_resultDesc[2] = "请访问www.publisher.example";
            m_resultDesc[3] = "获得更多的娱乐!";
      }
   }

   /**
    * Paints entries from idx up to the next 127 and returns the index after it, where the next run
    * starts.
    */
   int drawLayers(Graphics g, int idx) {

      while (m_spriteDrawCmds[idx] != 127) {

         // Bits 5-7 give the kind; the byte is negative for explosions, e.g. 0x80 is -128, -128 >>
         // 5 is -4 and & 7 gives 4.
         switch (m_spriteDrawCmds[idx] >> 5 & 7) {
            case 0:
               m_player.draw(g);
               break;

            case 1:
               m_enemies[m_spriteDrawCmds[idx] & 31].draw(g);
               break;

            case 2:
               m_bullets[m_spriteDrawCmds[idx] & 31].draw(g);
               break;

            case 3:
               m_items[m_spriteDrawCmds[idx] & 31].draw(g);
               break;

            case 4:
               m_effects[m_spriteDrawCmds[idx] & 31].draw(g);
               break;
         }

         idx++;
      }

      idx++;

      return idx;
   }

   /**
    * The call order fixes the layering: map, lower run, overhead tiles, upper run, then the HUD on
    * top.
    */
   synchronized void drawGame(Graphics g) {

      drawMap(g);

      int idx = drawLayers(g, 0);

      drawTiles(g);

      drawLayers(g, idx);

      m_player.renderHud(g);

   }

   void drawPressAnyKey(Graphics g) {

      // Colour by the parity of the clock at paint time gives the flicker; the screen is not
      // cleared first.
      if (System.currentTimeMillis() % 2 == 0) {
         g.setColor(0xffffff);

      } else {
         g.setColor(0x000000);
      }

      g.drawString("按任意键进入", m_width >> 1, m_height - 2, Graphics.BOTTOM
            | Graphics.HCENTER);
   }

   /**
    * Each paint shows one splash frame and advances the state, so at the initial 1000 ms delay
    * states 0, 1 and 2 last about a second each, showing logo frames 1, 0 and 2.
    */
   void drawSplash(Graphics g) {

      int imageIdx = 1;

      switch (m_gameState) {
         case 0:
            g.setColor(255, 255, 255);
            break;

         case 1:
            imageIdx = 0;
            g.setColor(255, 255, 255);
            break;

         case 2:
            imageIdx = 2;
            g.setColor(0x000000);
      }

      m_gameState++;

      g.fillRect(0, 0, m_width, m_height);

      // Subtraction binds before >>, so this is (m_width - m_image.width) / 2.
      m_image.drawFrame(g, m_width - m_image.width >> 1,
            (m_height - m_image.height >> 1) + 120, imageIdx);
   }

   public void paint(Graphics g) {
      g.setFont(m_font);

      switch (m_gameState) {
         case 0:
            drawSplash(g);
            break;

         case 1:
            drawSplash(g);
            break;

         case 2:
            drawSplash(g);
            break;

         case 3:
            drawPressAnyKey(g);
            break;

         case 4:
            drawMenu(g);
            break;

         case 5:
            drawGame(g);
            break;

         case 6:
            drawResult(g);
            break;

         case 7:
            drawResult(g);
            break;

         case 8:
            drawResult(g);
            break;
      }
   }

   /**
    * Spawns every listed enemy whose start y has come below the top edge. One that finds all
    * MAX_ENEMIES slots full is passed over for good; its routine is still read, so the next
    * enemy gets its own.
    */
   void spawnEnemies() {

      while (m_levelEnemyIndex < m_levelNumEnemies
            && m_scrollY > m_levelEnemyStartY[m_levelEnemyIndex]) {

         // Determine the current enemy's routine; it ends with the
         // first byte that has the high bit cleared
         byte len = 0;

         do {
            len++;
         } while ((weaponPatterns[m_weaponPatternPos + len - 1] & 0x80) == 128);

         byte[] weapons = new byte[len];
         
         // Create a new temporary routine
         for (byte i = (byte) (len - 1); i >= 0; i--) {
             // Fills from the end, so stream bytes 0x81, 0x82, 0x03 give {3, 2, 1} with the high
             // bits cleared.
             weapons[i] = (byte) (weaponPatterns[m_weaponPatternPos++] & 0x7f);
         }

         len = 0;

         // Bullet routine, read with the same end rule and order.
         do {
            len++;
         } while ((bulletPatterns[m_bulletPatternPos + len - 1] & 0x80) == 128);

         byte[] bullets = new byte[len];

         for (byte i = (byte) (len - 1); i >= 0; i--) {
            bullets[i] = (byte) (bulletPatterns[m_bulletPatternPos++] & 0x7f);
         }

         // Spawn the enemy and let it move
         if (m_enemyCount < MAX_ENEMIES) {
            m_enemies[m_enemyCount++].spawn(m_levelEnemyTypes[m_levelEnemyIndex],
                  m_levelEnemyStartX[m_levelEnemyIndex],
                  m_levelEnemyStartY[m_levelEnemyIndex],
                  m_levelEnemyLevels[m_levelEnemyIndex], weapons, bullets,
                  m_levelEnemyDrops[m_levelEnemyIndex]);
         }

         m_levelEnemyIndex++;
      }
   }

   /**
    * Paints the overhead codes drawMap left in m_tiles on the same grid, then resets each visited
    * cell to 127 so only this frame's codes show.
    */
   void drawTiles(Graphics g) {

      // Same offsets and per-row step as drawMap, so m_tiles rows line up with the rows it
      // painted.
      int xOff = -m_scrollX % SIZE_DEFAULTS[0];
      int yOff = m_scrollY % SIZE_DEFAULTS[1];

      if (yOff != 0) {
         yOff -= SIZE_DEFAULTS[1];
      }

      for (int y = 0; y <= m_tileRows; y++) {

         // Rows starting past the screen bottom end the pass.
         if (yOff >= m_height) {
            break;
         }

         yOff += SIZE_DEFAULTS[1];

         int xPos = 0;

         for (int x = xOff; xPos <= m_tileCols && x < m_width; x += SIZE_DEFAULTS[0]) {

            if (m_tiles[y][xPos] != 127) {

               byte tiles[] = getDrawInfo(m_tiles[y][xPos]);

               for (int i = 0; i < 2; i++) {

                  if (tiles[i] != -1) {
                     m_image.drawFrame(g, x, yOff, tiles[i]);
                  }
               }
            }

            // Every visited cell is reset, drawn or not.
            m_tiles[y][xPos] = 127;
            xPos++;

         }
      }

   }

   /**
    * Returns two frames for a tile code, element 0 drawn first and -1 meaning none; codes 0..59
    * are single frames, others combine one entry of each frame table.
    */
   static byte[] getDrawInfo(int tileIndex) {
      byte info[] = new byte[2];

      // Negative codes -1..-128 give combined index k = -code - 1, split as k / 35 into
      // m_upperFrames and k % 35 into m_lowerFrames, e.g. -37 gives k 36 and frames {25, 1}.
      if (tileIndex < 0) {
         tileIndex = Math.abs(tileIndex) - 1;
         info[0] = m_upperFrames[tileIndex / m_lowerFrames.length];
         info[1] = m_lowerFrames[tileIndex % m_lowerFrames.length];

      } else if (tileIndex >= 60) {
         // Codes 60 and up continue the combined index from 128 (row m_highCodeRow, column
         // m_highCodeColumn): 60 becomes 23, row 3, column 23, giving frames {31, 46}.
         tileIndex -= 60 - m_highCodeColumn;
         info[0] = m_upperFrames[tileIndex / m_lowerFrames.length
               + m_highCodeRow];
         info[1] = m_lowerFrames[tileIndex % m_lowerFrames.length];

      } else {
         // Plain codes are frame numbers themselves, with no upper frame.
         info[1] = (byte) tileIndex;
         info[0] = -1;
      }

      return info;
   }

   /**
    * Clears to black and paints the visible base tiles from the top row down. Cells with an
    * overhead code store it in m_tiles for drawTiles and paint their base only when the overhead
    * frame's flags ask for it.
    */
   void drawMap(Graphics g) {
      g.setColor(0x000000);
      g.fillRect(0, 0, m_width, m_height);

      // First visible cell and the pixel offset of the grid.
      int xIdx = m_scrollX >> m_tileShift[0];
      int yIdx = m_scrollY >> m_tileShift[1];
      int xOff = -m_scrollX % SIZE_DEFAULTS[0];
      int yOff = m_scrollY % SIZE_DEFAULTS[1];

      // On an exact cell boundary the row index steps down one; otherwise yOff goes negative so
      // the partial top row starts above the screen.
      if (yOff == 0) {

         if (yIdx != 0) {
            yIdx--;
         }

      } else {
         yOff -= SIZE_DEFAULTS[1];
      }

      if (yIdx >= level_map.length) {
         yIdx = level_map.length - 1;
      }

      // Lowest row to paint, m_tileRows rows below yIdx, clamped to the map.
      int wrapY = yIdx - m_tileRows;

      if (yOff == 0) {
         wrapY++;
      }

      if (wrapY >= level_map.length) {
         wrapY = level_map.length - 1;

      } else if (wrapY < 0) {
         wrapY = 0;
      }

      // Rightmost column, one fewer when the grid is aligned, clamped to 12.
      int wrapX = xIdx + m_tileCols;

      if (xOff == 0) {
         wrapX--;
      }

      if (wrapX >= level_map[0].length) {
         wrapX = level_map[0].length - 1;
      }

      for (int row = yIdx; row >= wrapY; row--) {

         // Rows past the screen bottom are skipped.
         if (yOff >= m_height) {
            continue;
         }

         yOff += SIZE_DEFAULTS[1];

         int y = yIdx - row;
         int xPos = xOff;

         for (int col = xIdx; col <= wrapX; col++) {

            if (xPos >= m_width) {
               continue;
            }

            int x = col - xIdx;

            if ((level_map[row][col] & 0xff00) == 0) {

               // The byte cast makes low bytes 0x80..0xFF negative, which getDrawInfo reads as
               // combined codes.
               byte tiles[] = getDrawInfo((byte) level_map[row][col]);

               for (int i = 0; i < 2; i++) {

                  if (tiles[i] != -1) {
                     m_image.drawFrame(g, xPos, yOff, tiles[i]);
                  }
               }

            } else {

               // The overhead code's screen row and column are this cell's distance from the first
               // visible cell.
               m_tiles[y][x] = (byte) (level_map[row][col] >> 8);

               byte tiles[] = getDrawInfo(m_tiles[y][x]);

               // The base is painted under an overhead tile only when the overhead's frame in
               // element 1 has a bit set in 8-15 of m_tileFlags.
               if ((m_tileFlags[tiles[1]] & 65280) != 0) {

                  tiles = getDrawInfo((byte) (level_map[row][col] & 255));

                  for (int i = 0; i < 2; i++) {

                     if (tiles[i] != -1) {
                        m_image.drawFrame(g, xPos, yOff, tiles[i]);
                     }
                  }
               }
            }

            xPos += SIZE_DEFAULTS[0];
         }
      }

   }

   void drawMenu(Graphics g) {
      g.setColor(0x292929);
      g.fillRect(0, 0, m_width, m_height);
      g.setFont(m_font);
      int h = m_font.getHeight() + 8;
      // The box is as wide as the first label plus 8.
      int w = g.getFont().stringWidth("开始游戏") + 8;
      int x = m_width - w >> 1;

      int h2 = h * m_mainMenu.length;
      int top = getHeight() - h2 >> 1;

      g.setColor(0x000000);
      g.fillRect(x + 3, top + 3, w + 1, h2);
      g.drawRect(x - 1, top - 1, w + 2, h2 + 1);
      g.setColor(0x727272);
      g.fillRect(x, top, w + 1, h2);

      for (int i = 0; i < m_mainMenu.length; i++) {
         int y = top + i * (h);

         // The selected row is marked by leaving out its bevel lines.
         if (m_selectedItem != i) {
            g.setColor(0xAAAAAA);
            g.drawLine(x, y, x + w, y);
            g.setColor(0x454545);
            g.drawLine(x, y + h - 1, x + w, y + h - 1);
         }

         // Each label is drawn twice, a dark copy 2 pixels lower as a shadow.
         g.setColor(0x252525);
         g.drawString(m_mainMenu[i], x + 4, y + 4, Graphics.LEFT
               | Graphics.TOP);
         g.setColor(0xAAAAAA);
         g.drawString(m_mainMenu[i], x + 4, y + 2, Graphics.LEFT
               | Graphics.TOP);
      }

      g.setColor(0x000000);
      g.drawString("确定", 2, m_height - 3, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0xAAAAAA);
      g.drawString("确定", 2, m_height - 4, Graphics.LEFT | Graphics.BOTTOM);
   }

   void drawResult(Graphics g) {
      int h = m_font.getHeight() + 4;
      // Rows after the title are centered: with 5 entries and h of 20, y starts at (height - 80) /
      // 2.
      int y = m_height - (m_resultDesc.length - 1) * h >> 1;
      g.setFont(m_font);
      g.setColor(0x727272);
      g.fillRect(0, 0, m_width, m_height);
      g.setColor(0x343434);
      g.fillRect(4, h + 5, m_width - 8, m_height);
      g.fillArc(3, 3, 3, 3, 0, 360);
      g.fillArc(m_width - 6, 3, 3, 3, 0, 360);
      g.fillArc(3, h, 3, 3, 0, 360);
      g.fillArc(m_width - 6, h, 3, 3, 0, 360);
      g.setColor(0xAAAAAA);
      g.drawRect(0, 0, m_width - 1, m_height - 1);
      g.setColor(0x292929);
      g.drawLine(3, h + 5, m_width - 4, h + 5);
      g.drawString(m_resultDesc[0], m_halfWidth, 4, Graphics.HCENTER
            | Graphics.TOP);

      for (int i = 1; i < m_resultDesc.length; i++) {
         g.setColor(0x292929);
         g.drawString(m_resultDesc[i], m_halfWidth, y + 1, Graphics.HCENTER
               | Graphics.TOP);
         g.setColor(0x727272);
         g.drawString(m_resultDesc[i], m_halfWidth, y, Graphics.HCENTER
               | Graphics.TOP);
         y += h;
      }
   }

   /**
    * Maps keys to the player's targetKind: arrows up, right, down, left give 2, 4, 6, 0, digits
    * 1-9 other codes, and the left soft key pauses to the menu. keyReleased sets it back to -1.
    */
   void handleGameKey(int keyCode) {

      switch (keyCode) {
         // Pausing keeps the continue label, so choosing it resumes this level.
         case -6:
            m_gameState = 4;
            repaint();
            break;

         case -2:
            m_player.targetKind = 6;
            break;

         case -1:
            m_player.targetKind = 2;
            break;

         case -4:
            m_player.targetKind = 4;
            break;

         case -3:
            m_player.targetKind = 0;
            break;

         case 49:
            m_player.targetKind = 1;
            break;

         case 51:
            m_player.targetKind = 3;
            break;

         case 55:
            m_player.targetKind = 7;
            break;

         case 52:
            m_player.targetKind = 8;
            break;

         case 54:
            m_player.targetKind = 12;
            break;

         case 56:
            m_player.targetKind = 14;
            break;

         case 57:
            m_player.targetKind = 5;
            break;

         case 50:
            m_player.targetKind = 10;
            break;

         // Key 5 stores its own key code, 53.
         case 53:
            m_player.targetKind = 53;
            break;
      }

   }

   /**
    * Acts only while the canvas is shown. Left soft key, -5 or key 5 on an item: 0 starts via
    * handleMenu, 1 opens settings, 2-4 reuse m_gameHelp for help, about and scores, 5 begins the
    * exit countdown.
    */
   void handleMenuKey(int keyCode) {

      if (m_display.getCurrent() == this) {
         switch (keyCode) {
            case -6:
            case -5:
            case 53:
               switch (m_selectedItem) {
                  case 0:
                     m_keyPressed = true;
                     break;

                  case 1:
                     m_display.setCurrent(m_settingList);
                     // Selection resets to the first item.
                     m_selectedItem = 0;
                     break;

                  case 2:
                     // The Form holds one item, swapped only when the title differs; titles are
                     // compared by identity against literals.
                     if (m_gameHelp.getTitle() != "游戏帮助") {
                        m_gameHelp.delete(0);
                        m_gameHelp.setTitle("游戏帮助");
                        m_gameHelp.append(m_helpText[0]);
                     }

                     m_display.setCurrent(m_gameHelp);
                     break;

                  case 3:
                     if (m_gameHelp.getTitle() != "关于游戏") {
                        m_gameHelp.delete(0);
                        m_gameHelp.setTitle("关于游戏");
                        m_gameHelp.append(m_helpText[1]);
                     }

                     m_display.setCurrent(m_gameHelp);
                     break;

                  case 4:
                     if (m_gameHelp.getTitle() != "光荣榜") {
                        m_gameHelp.setTitle("光荣榜");
                     }

                     // Scores are reread every time this item is chosen.
                     m_gameHelp.delete(0);
                     m_gameHelp.append(readScores());
                     m_display.setCurrent(m_gameHelp);
                     break;

                  case 5:
                     setResultText(3);
                     // m_waitFrames is reset because handleExit counts it up to 30.
                     m_waitFrames = 0;
                     m_gameState = 8;
               }
               break;

            case -2:
               if (m_selectedItem < m_mainMenu.length - 1) {
                  m_selectedItem++;
               }
               break;

            case -1:
               if (m_selectedItem > 0) {
                  m_selectedItem--;
               }
         }

         repaint();
      }
   }

   /**
    * Vibrates for 1000 ms when enabled; a device without vibration throws, which is ignored.
    */
   void vibrate() {

      if (m_vibration) {
         try {
            DeviceControl.startVibra(80, 1000);
         } catch (Exception e) {
         }
      }

   }

   /**
    * Mode 2 plays nothing.
    */
   static void playSoundForMode() {
      switch (m_soundType) {
         case 0:
            soundBGM.play(0);
            break;

         case 1:
            m_alertType.playSound(m_display);
      }
   }

   /**
    * Both settings levels share one List: a top-level choice retitles it and returns, staying on
    * the list; a second-level choice applies and restores the top. Any other command, and the help
    * Form's back, returns to the canvas.
    */
   public void commandAction(Command code, Displayable d) {

      if (d == m_settingList && code == m_okCmd) {

         if (m_settingList.getTitle() == "系统设置") {

            switch (m_settingList.getSelectedIndex()) {
               case 0:
                  m_settingList.setTitle("音效设置");
                  m_settingList.set(0, "开音效", null);
                  m_settingList.set(1, "关音效", null);
                  return;

               case 1:
                  m_settingList.setTitle("震动设置");
                  m_settingList.set(0, "开震动", null);
                  m_settingList.set(1, "关震动", null);
                  return;
            }

         } else {

            if (m_settingList.getTitle() == "音效设置") {

               switch (m_settingList.getSelectedIndex()) {
                  case 0:

                     // Sound on picks the music at the start menu and the alert sound once a game
                     // is under way.
                     if (m_mainMenu[0] == "开始游戏") {
                        m_soundType = 0;

                     } else {
                        m_soundType = 1;
                     }

                     playSoundForMode();
                     break;

                  case 1:
                     m_soundType = 2;

                     // Off also stops music already playing.
                     if (soundBGM.getState() != Sound.SOUND_STOPPED) {

                        soundBGM.stop();
                     }
               }

            } else if (m_settingList.getTitle() == "震动设置") {

               switch (m_settingList.getSelectedIndex()) {
                  case 0:
                     m_vibration = true;
                     break;

                  case 1:
                     m_vibration = false;
               }
            }

            m_settingList.setTitle("系统设置");
            m_settingList.set(0, "音效设置", null);
            m_settingList.set(1, "震动设置", null);
         }
      }

      // Every path that did not return above shows the canvas again.
      m_display.setCurrent(this);
   }

   /**
    * When anything other than the settings List or help Form replaces the canvas, fall back to the
    * menu; a running game gets the continue label so it can resume.
    */
   public void hideNotify() {

      if (m_display.getCurrent() != m_settingList
            && m_display.getCurrent() != m_gameHelp) {

         // During or after play, a null m_player (after releaseLevel) means there is nothing to
         // continue.
         if (m_gameState >= 5) {
            m_mainMenu[0] = m_player != null ? "继续游戏" : "开始游戏";
         }

         m_gameState = 4;
      }
   }

   /**
    * Builds the shared Sprite or reloads it with new frames; failures are printed and leave
    * m_image as it was.
    */
   void loadImage(int width, int height, String filename) {

      try {

         if (m_image == null) { 
            // Create a new Sprite
            m_image = new Sprite(width, height, filename);

         } else { 
            // Load the file into the Sprite
            m_image.load(width, height, filename);
         }

      } catch (Exception e) {
         System.err.println("create image " + filename + " err: " + e);
      }
   }

   /**
    * Lists stored scores best first, one per line; a missing store or any read error gives the
    * no-record text.
    */
   String readScores() {
      int recordID = 0;
      DataInputStream scoresIS = null;

      try {
         RecordStore recordStore;

         if ((recordStore = RecordStore.openRecordStore("score", false)) == null) {
            return "没有记录";
         }

         int numRecords = recordStore.getNumRecords();
         StringBuffer str = new StringBuffer();

         // Record ids run 1..n with no gaps, since saveScore only adds and overwrites.
         for (int i = 1; i <= numRecords; i++) {
            scoresIS = new DataInputStream(new ByteArrayInputStream(recordStore
                  .getRecord(i)));
            str.append(scoresIS.readInt());
            str.append('\n');
         }

         scoresIS.close();
         recordStore.closeRecordStore();

         return str.toString();

      } catch (Exception e) {
         return "没有记录";
      }
   }

   /**
    * Keeps up to five scores in descending order, one 4-byte big-endian record each, inserting the
    * current score where it ranks; errors are only printed.
    */
   void saveScore() {
      try {
         byte binary[] = new byte[4];
         DataInputStream recordIS = null;

         for (int i = 3; i >= 0; i--) {
            // Big-endian bytes; << binds before &, so for i = 3 this masks the top byte.
            // 0x01020304 gives {1, 2, 3, 4}.
            binary[3 - i] = (byte) ((m_player.score & 255 << (i << 3)) >> (i << 3));
         }

         RecordStore recordStore = RecordStore.openRecordStore("score", true);
         int numRecords = recordStore.getNumRecords();

         for (int i = 1; i <= numRecords; i++) {
            recordIS = new DataInputStream(new ByteArrayInputStream(recordStore
                  .getRecord(i)));

            // The first stored score below the new one is its slot; ties go after older equal
            // scores.
            if (recordIS.readInt() < m_player.score) {
               if (numRecords < 5) {
                  // With room, duplicate the last record to grow the list, then shift down. E.g.
                  // {900, 500, 200} and 600: record 4 gets 200, record 3 gets 500, record 2 gets
                  // 600.
                  recordStore.addRecord(recordStore.getRecord(numRecords), 0, 4);
               }

               for (int j = numRecords; j > i; j--) {
                  recordStore.setRecord(j, recordStore.getRecord(j - 1), 0, 4);
               }

               recordStore.setRecord(i, binary, 0, 4);
               recordIS.close();
               recordStore.closeRecordStore();

               return;
            }
         }

         if (recordIS != null) {
            recordIS.close();
         }

         // No lower score found: append only while fewer than five are stored.
         if (numRecords < 5) {
            recordStore.addRecord(binary, 0, 4);
         }

         recordStore.closeRecordStore();

      } catch (Exception e) {
         System.out.println("save scroe err: " + e);
      }
   }

   /**
    * True on the first live enemy other than m_enemyIndex that reports a collision with the box on
    * this level.
    */
   static boolean enemyCollides(int level, int x, int y, int w,
         int h) {
      boolean collision = false;

      for (int i = 0; i < m_enemyCount; i++) {

         if (i != m_enemyIndex) {

            if (m_enemies[i].collides(level, x, y, w,
                  h)) {
               collision = true;
               break;
            }

         }
      }

      return collision;
   }

   static boolean playerCollides(int level, int x, int y, int w,
         int h) {

      return m_player.collides(level, x, y, w, h);
   }

   /**
    * Sweeps a move through the map along the first axis with a nonzero delta, in 8-pixel half
    * cells, reading step codes from m_tileFlags. Returns -1 when a step blocks for this dim or
    * nothing moves, else the larger of sideC and |sideD|, or 1 when that is 0 and collision still
    * holds.
    */
   static int sweepCollision(int dim, int startPos[], int deltaPos[], byte direction) {
      int outcome = -1;
      
      for (int i = 0; i < 2; i++) {

         if (deltaPos[i] != 0) {
            boolean collision = true;
            // Current shift into the tile value; reset to the base after each step
            byte sideA = (byte) (direction >> 1 << 1);
            byte sideC = 0;
            byte sideD = sideA;
            byte sideB = sideA;
            int stairsPos[] = new int[2];

            for (int j = 0; j < 2; j++) {
               // Start positions in half cells, e.g. x 37 >> 3 is 4.
               stairsPos[j] = startPos[j] >> m_tileShift[j] - 1;
            }

            int maxY = startPos[i] + deltaPos[i] >> m_tileShift[i] - 1;
            // One slot per half cell from start to target inclusive.
            int steps[] = new int[Math.abs(maxY - stairsPos[i]) + 1];
            int stepDir = deltaPos[i] > 0 ? 1 : -1;
            byte tiles[] = new byte[2];
            short currentTile = 0;
            int dressingType = -1;
            // Quarter bits follow 3 - xHalf - 2 * yHalf; this is the bit for an even half on the
            // moving axis, with the other axis's parity already in.
            byte topDressInfoIdx = (byte) (3 - stairsPos[i ^ 1] % 2
                  * (2 - i));
            int end = maxY + stepDir;
            int j = stairsPos[i];

            while (j != end) {

               // A map cell spans two half cells, so it is refetched on even steps and at the
               // start.
               if (j % 2 == 0 || j == stairsPos[i]) {

                  // Moving along x the row is fixed and j gives the column; along y, the reverse.
                  currentTile = level_map[(i ^ 1) * stairsPos[1] + i * j
                        >> 1][(i ^ 1) * j + i * stairsPos[0] >> 1];

                  // A cell with no overhead byte is always read from its low byte.
                  if ((currentTile & 65280) == 0) {
                     sideA = 0;
                  }
                  // sideA shifts the short: 0 reads the base byte, 8 the overhead byte.
                  tiles = getDrawInfo((byte) (currentTile >>> sideA & 255));
                  dressingType = m_tileFlags[tiles[1]] >>> 8 & 15;
               }

               int shift = 0;

               // When the cell has a quarter mask and this quarter's bit is clear, use the second
               // step code.
               if (dressingType != 0
                     && (dressingType & 1 << topDressInfoIdx - j % 2
                           * (i + 1)) == 0) {
                  shift = 4;
               }

               steps[j - stairsPos[i]] = m_tileFlags[tiles[1]] >>> shift & 15;

               // Code 3 defers to the upper frame's flags, or 0 when there is none.
               if (steps[j - stairsPos[i]] == 3) {

                  if (tiles[0] == -1) {
                     steps[j - stairsPos[i]] = 0;

                  } else {
                     steps[j - stairsPos[i]] = m_tileFlags[tiles[0]] >>> shift & 15;
                  }
               }

               // A blocked step may be retried on the other byte of the tile
               switch (steps[j - stairsPos[i]]) {

                  // Code 1 blocks every dim, 2 every dim but 2, 4 only dim 0, 5 only dim 1; other
                  // codes pass. For direction 1 on a two-byte cell a block is first retried once
                  // on the overhead byte without advancing j.
                  case 1:

                     if (dim != 2 && (currentTile & 65280) != 0 && sideA == sideB) {
                        if (direction == 1) {
                           sideA ^= 8;
                           continue;
                        }
                     }

                     outcome = -1;
                     return outcome;

                  case 2:

                     if (dim != 2) {

                        if ((currentTile & 65280) != 0 && sideA == sideB) {
                           if (direction == 1) {
                              sideA ^= 8;
                              continue;
                           }
                        }

                        outcome = -1;
                        return outcome;
                     }
                     break;

                  case 4:

                     if (dim == 0) {

                        if ((currentTile & 65280) != 0 && sideA == sideB) {
                           if (direction == 1) {
                              sideA ^= 8;
                              continue;
                           }
                        }

                        outcome = -1;
                        return outcome;
                     }
                     break;

                  case 5:

                     if (dim == 1) {

                        if ((currentTile & 65280) != 0 && sideA == sideB) {
                           if (direction == 1) {
                              sideA ^= 8;
                              continue;
                           }
                        }

                        outcome = -1;
                        return outcome;
                     }
               }

               // Map cell taken from startPos[3] across the sweep and j along it, clamped to the
               // map.
               int row = ((i ^ 1) * startPos[3] >> m_tileShift[1]) + (i * j >> 1);

               if (row >= level_map.length) {
                  row = level_map.length - 1;
               }

               int col = (i * startPos[3] >> m_tileShift[0]) + ((i ^ 1) * j >> 1);

               if (col >= level_map[0].length) {
                  col = level_map[0].length - 1;
               }

               // An overhead byte there records sideB in sideC when sideB is positive, otherwise
               // clears collision.
               if ((level_map[row][col] >> 8 & 255) != 0) {
                  if (sideB > 0) {
                     sideC = sideB;

                  } else {
                     collision = false;
                  }
               }

               j += stepDir;

               // Reading the base byte of a two-byte cell also clears collision.
               if (collision && (currentTile & 65280) != 0 && sideA == 0) {
                  collision = false;
               }

               // sideD follows the largest byte shift seen; meeting the same shift again flips it
               // negative once, and when sideD still equals the base and sideA is lower, it takes
               // sideA.
               if (Math.abs(sideD) < sideA) {
                  sideD = sideA;

               } else if (Math.abs(sideD) == sideA) {

                  if (sideD > 0) {
                     sideD *= -1;
                  }

               } else if (Math.abs(sideD) > sideA && sideD == sideB) {
                  sideD = sideA;
               }

               // Back to the base shift for the next step.
               sideA = sideB;
            }

            outcome = Math.max(sideC, Math.abs(sideD));

            if (outcome == 0 && collision) {
               outcome = 1;
            }

            return outcome;
         }
      }

      return outcome;
   }

   /**
    * Any key release during play clears the aim, so actions last only while a key is held.
    */
   public void keyReleased(int keyCode) {
      if (m_gameState == 5) {
         m_player.targetKind = -1;
      }
   }

   /**
    * Splash and exit states ignore keys; the logo and result screens only raise m_keyPressed for
    * the next tick.
    */
   public void keyPressed(int keyCode) {

      switch (m_gameState) {
         case 3:
            m_keyPressed = true;
            break;

         case 4:
            handleMenuKey(keyCode);
            break;

         case 5:
            handleGameKey(keyCode);
            break;

         case 6:
            m_keyPressed = true;
            break;

         case 7:
            m_keyPressed = true;
      }

   }

   /**
    * Lines for drawResult, entry 0 as title; setResultText must run before entering states 6, 7 or
    * 8.
    */
   String[] m_resultDesc;
   static {
      // Built once at class load from tone-format bytes, before any Game exists, so the
      // constructor can start it.
      soundBGM = new Sound(
            new byte[] { 2, 74, 58, 64, 4, 0, -109, 36, -126, 48, 33, 2, 48,
                  33, 2, 48, 33, 2, -48, 33, 3, 16, 33, 3, 112, 33, 3, 77, 33,
                  4, -111, 9, 2, 32, -116, 8, 64, -116, 8, 64, -116, 8, 64,
                  -76, 8, 64, -60, 8, 64, -36, 8, 64, -48, 72, 16, -126, 8,
                  -64, -124, 8, -64, -124, 8, -64, -124, 11, 64, -124, 12, 64,
                  -124, 13, -64, -124, 13, 52, -124, 11, 48, -125, 12, 64,
                  -124, 13, -64, -124, 13, 52, -124, 11, 48, -125, 12, 64,
                  -124, 13, -64, -124, 13, 52, -124, 11, 48, -125, 13, 64,
                  -124, 18, 70, 4, 32, 76, 0, 0 }, Sound.FORMAT_TONE);
   }
}
