/*
 * Draws the main menu and its sub-screens, and turns key presses into menu actions. handleKey only
 * changes state: it steps menuIndex through six entries, scrolls text, toggles music, closes a
 * sub-screen or sets selectPressed. paintScreen, on each call, draws the scrolling background and
 * then either the menu or the open sub-screen. It then acts on a pending selection. Entry 0
 * switches the owning GameCanvas to state 1 and loads game resources, entry 5 quits, and entries 1
 * to 4 open their sub-screen.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen {
    final String contactInfo;
    static Image cursorImage;
    int frameCounter;
    /**
     * Grows by one on each paintScreen call; taken modulo the screen height, it sets the
     * background's scroll position.
     */
    int backgroundOffset;
    static final byte itemStep = 14;
    boolean firstFrame = true;
    Graphics graphics;
    final String helpText;
    static Image auxImageA;
    static Image auxImageB;
    static Image spriteSheet;
    static Image auxImageC;
    static Image auxImageD;
    boolean selectPressed;
    final byte lastMenuIndex;
    static Image backgroundImage;
    static Image scrollImage;
    static Image titleImage;
    GameCanvas owner;
    byte cursorRow;
    boolean menuInitPending;
    /**
     * True while entries 1 to 4 have their sub-screen open; while it is set, handleKey sends keys
     * to that sub-screen.
     */
    boolean inSubScreen;
    /**
     * Current entry, kept in 0..5 by the modulo-6 stepping in handleKey.
     */
    byte menuIndex = 0;
    /**
     * Y of the first help-text line; starts at 50 and moves in steps of 14, one text row.
     */
    int textScrollY;

    public MainMenuScreen(GameCanvas owner) {
        contactInfo = "某市示例计算机科技有限责任公司。www.dev.example电话：00000000000电子邮件：info@email.example某某无线代理发行更多精彩请访问：http://wap.site.example客服电话：000-11111111客服E-mail：helpdesk@staff.example";
        helpText = "方向键的上下左右和数字键2，4，6，8操作飞机移动。五向操纵杆中间的确认键和数字键5为游戏的确定键和火力支援，左软键为游戏中的暂停。";
        textScrollY = 50;
        lastMenuIndex = 8;
        backgroundOffset = 0;
        this.owner = owner;
        graphics = GameCanvas.graphics;
        // Starts menu music only when music is on and GameCanvas.music is null, so a track that is
        // already set is not restarted.
        if(GameCanvas.musicEnabled && GameCanvas.music == null) {
          GameCanvas.playMusic("2.mid");
        }
    }

    void handleKey(final int key) {
        if (inSubScreen) {
            // The keys that select an entry on the menu close an open sub-screen instead, without
            // setting selectPressed.
            if (key == -5 || key == '5' || key == -6) {
                inSubScreen = false;
            } else if (menuIndex == 1) {
                if (key == -2) {
                    // Rows are estimated at 8 characters each, rounded up, times 14 pixels; 60
                    // characters give 8 rows, 112 pixels. The text scrolls further only while its
                    // bottom, maxScroll plus textScrollY, is still below y 160.
                    int maxScroll = (helpText.length() / 8 + ((helpText.length() % 8 == 0) ? 0 : 1)) * 14;
                    if (maxScroll + textScrollY > 160) {
                        textScrollY -= 14;
                    }
                }
                else if (key == -1) {
                    // Scrolling back stops once textScrollY is 24 or more, so at the starting 50
                    // this key does nothing; from 22, one press gives 36.
                    if (textScrollY < 24) {
                        textScrollY += 14;
                    }
                }
            } else if (menuIndex == 2) {
                if (key == -2) {
                    // Same row estimate and bottom bound, applied to the contact text.
                    int maxScroll = (contactInfo.length() / 8 + ((contactInfo.length() % 8 == 0) ? 0 : 1)) * 14;
                    if (maxScroll + textScrollY > 160) {
                        textScrollY -= 14;
                    }
                }
                else if (key == -1) {
                    if (textScrollY < 24) {
                        textScrollY += 14;
                    }
                }
            } else if(menuIndex == 4) {
              // In the settings sub-screen, either of these keys flips the music flag and starts
              // or stops playback to match it.
              if(key == -3 || key == -4) {
                GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                if(GameCanvas.musicEnabled)
                  GameCanvas.playMusic("2.mid");
                else  GameCanvas.stopMusic();
              }
            }
        } else if (key == -3) {
            // Adding 5 modulo 6 steps back with wrap-around: from 0 it goes to 5.
            menuIndex = (byte)((menuIndex + 5) % 6);
        } else if (key == -4) {
            // Steps forward; 5 wraps to 0.
            menuIndex = (byte)((menuIndex + 1) % 6);
        } else
        if (key == '5' || key == -5 || key == -6) {
            // Only recorded here; paintScreen carries out the selection on its next call.
            selectPressed = true;
        }
    }



    public void paintScreen() {
        // Resource group 0 is loaded on the first paint, not in the constructor.
        if (firstFrame) {
            owner.resourceLoader.loadResources(0);
            firstFrame = false;
        }
        // Set when a game is started from this menu, so the next time the menu paints it reloads
        // groups 3, 6 and 0 first.
        if (menuInitPending) {
            owner.resourceLoader.loadResources(3);
            owner.resourceLoader.loadResources(6);
            owner.resourceLoader.loadResources(0);
            menuInitPending = false;
        }
        // Reset the clip to the full screen, because sub-screen drawing narrows it.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The scroll image is drawn twice, the second copy 160 pixels above the first; on a
        // 160-pixel screen, offset 30 puts the copies at y 30 and -130, which together cover the
        // screen.
        Painter.drawRegion(graphics, scrollImage,
            0, 0,
            0, ((++backgroundOffset) % GameConfig.screenHeight),
            128, 160);
        Painter.drawRegion(graphics, scrollImage,
            0, 0,
            0, ((backgroundOffset) % GameConfig.screenHeight) - 160,
            128, 160);    
        
        if (!inSubScreen) {
            Painter.drawRegion(graphics, backgroundImage,
                    0, 0,
                    0, 0,                    
                    128, 160);
            
            // Each menu label is an 18-pixel strip of the sprite sheet chosen by menuIndex; entry
            // 3 starts at y 54.
            Painter.drawRegion(graphics, spriteSheet,
                    0, 18 * (menuIndex),
                    42, 118,
                    42, 18);
        } else {
            // A sub-screen replaces the menu background with the title image and redraws the
            // current entry's label strip.
            graphics.drawImage(titleImage, 6, 18, 0x14);
            Painter.drawRegion(graphics, spriteSheet,
                    0, 18 * (menuIndex),
                    16, 6,
                    42, 18);

            if (menuIndex == lastMenuIndex) {
                graphics.setClip(30, 83, 121, 20);
                graphics.drawImage(spriteSheet, 30, 83, 0x14);
                graphics.setClip(30, 133, 121, 20);
                graphics.drawImage(spriteSheet, 30, 113, 0x14);
                if ((frameCounter++) % 3 != 0) {
                    graphics.setClip(86, 87 + cursorRow * 50,
                            8, 8);
                    graphics.drawImage(cursorImage, 86, 87 + cursorRow * 50, 0x14);
                    graphics.setClip(142, 87 + cursorRow * 50,
                             8, 8);
                    graphics.drawImage(cursorImage, 134, 87 + cursorRow * 50, 0x14);
                }
            } else if (menuIndex == 1) {
                // Clip to y 34 and below so scrolled help text stays out of the area above.
                graphics.setClip(0, 34, 128, 126);
                graphics.setColor(0xffffff);
                Painter.drawText(graphics, helpText,
                        20, textScrollY, 0x8);
            } else if (menuIndex == 3) {

                // Five high-score rows, 15 pixels apart from y 40, each showing its rank and
                // score.
                for (byte i = 0;i < 5; ++i) {

                    Painter.drawDigits(graphics, GameState.numImage,
                            6 , 7, 0, i + 1, 20,
                            40 + i * 15, true);
                    // Each score is held as two entries, high part then low part; 1 and 44 give
                    // 256 + 44 = 300. The masks keep only 8 bits of each part.
                    Painter.drawDigits(graphics, GameState.numImage,
                            6 , 7, 0,
                            ((HighScores.scores[i * 2] << 8)&0xff00) | (HighScores.scores[i * 2 + 1]&0xff), 95,
                           40 + i * 15, true);

                }
            } else if (menuIndex == 4) {
            	graphics.setClip(0, 34, 128, 126);
              graphics.setColor(0xffffff);
              graphics.drawString("音乐<"+(GameCanvas.musicEnabled ? "开":"关")+">", (GameConfig.screenWidth - 86)/2 + 15,  (GameConfig.screenHeight - 44)/2 + 24, 0x14);

            }else if (menuIndex == 2) {
            	graphics.setClip(0, 34, 128, 126);
              graphics.setColor(0xffffff);
              graphics.drawString("示例科技", 20,  35, 0x14);
              graphics.drawString("客服电话：", 20,  60, 0x14);
              graphics.drawString("000-00000000", 20,  80, 0x14);
              graphics.drawString("客服E-mail：", 20,  100, 0x14);
              graphics.drawString("info@", 20,  120, 0x14);
              graphics.drawString("email.example", 20,  140, 0x14);
            }
        }
        // The selection runs here, after the frame is drawn; clearing the flag makes one press act
        // once.
        if (selectPressed) {
            if (menuIndex == 0) {
                // Hands control to the game with owner state 1, game music and resource groups 1
                // and 2; menuInitPending makes the menu restore its own resources when it is shown
                // again.
                owner.state = 1;
                GameCanvas.playMusic("1.mid");
                owner.resourceLoader.loadResources(1);
                owner.resourceLoader.loadResources(2);
                menuInitPending = true;
            } else if (menuIndex == 5) {
                DFMIDlet.quit();
            } else {
                // Entries 1 to 4 open their sub-screen, and handleKey now sends keys there.
                inSubScreen = true;
            }
            selectPressed = false;
        }
    }

}
