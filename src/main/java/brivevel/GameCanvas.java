/*
 * Drives the program on a full-screen canvas. A background thread repeatedly updates either the
 * main menu (state 0) or the game screen (state 1) into an off-screen image, then repaints and
 * sleeps 40 ms. paint copies that image to the screen and, during play, overlays a rotating key
 * hint. Key presses and releases are routed by state. Background MIDI runs through one static
 * Player, which is stopped when the canvas is hidden and restarted by the run loop after it is
 * shown again.
 */
package brivevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    public GameCanvas(DFMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        paused = false;
        try {
            // Failures here are printed and swallowed, which leaves the later fields null.
            init();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void hideNotify() {
        stopMusic();
        // Hiding during play sets the game screen's own paused flag; this canvas's paused field is
        // left unchanged.
        if (state == 1)
            gameScreen.paused = true;
    }

    private void init() throws Exception {
        // Screen size is set first because the back buffer below is sized from it.
        GameConfig.screenWidth = 128;
        GameConfig.screenHeight = 160;
        backBuffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        // graphics is static and draws into backBuffer, so anything drawn through it stays off
        // screen until paint copies it.
        graphics = backBuffer.getGraphics();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        resourceLoader = new ResourceLoader(this);
        menuScreen = new MainMenuScreen(this);
        gameScreen = new GameScreen(this);
    }

    public void keyPressed(int key) {
        if (state == 0) {
            menuScreen.handleKey(key);
        } else if (state == 1) {
            gameScreen.hud.handleKey(key);
            if (GameState.lives > 0) {
                // # and *, matching the hints in paint. They only work while lives remain.
                if (key == KEY_POUND) {
                    midlet.startLevel(1);
                }
                if (key == KEY_STAR) {
                    midlet.startLevel(0);
                }
            }
        }
    }

    public void keyReleased(int key) {
        if (state == 1) {
            gameScreen.hud.handleKeyRelease(key);
        }
    }

    /** 建立及初始化可播放的player */
    private static Player createPlayer(String url) {
        try {
            // The url begins with a slash, so the resource is looked up from the jar root; any
            // failure returns null.
            Player player = Manager.createPlayer("".getClass().getResourceAsStream(url), "audio/midi");
            player.realize();
            return player;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public void paint(Graphics g) {
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (state == 1 && !paused) {
            g.setColor(0xff0000);
            // tick runs from 0 to 79, so the first hint shows for ticks 0 to 39 and the second for
            // 40 to 79, at least 1.6 s each at 40 ms per frame.
            if (tick < 40) {
                g.drawString("按*加生命", GameConfig.screenWidth / 2, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (tick < 80) {
                g.drawString("按#加支援", GameConfig.screenWidth / 2, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /** 播放音樂 */
    public static void playMusic(String midi) {
        try {
            if (musicEnabled) {
                stopMusic();
                // If createPlayer returns null, prefetch throws and the catch below swallows it,
                // which leaves music null and plays nothing.
                music = createPlayer((new StringBuffer()).append("/").append(midi).toString());
                music.prefetch();
                // A loop count of -1 repeats the piece indefinitely.
                music.setLoopCount(-1);
                music.start();
            }
        } catch (Throwable throwable) {
        }
    }

    /** 主執行緒 */
    public void run() {
        while (running) {
            // Music starts once per showNotify. musicPending is cleared even when playback failed,
            // so no retry follows.
            if (musicPending && music == null && musicEnabled) {
                if (state == 0)
                    playMusic("2.mid");
                else if (state == 1)
                    playMusic("1.mid");
                musicPending = false;
            }
            if (state == 0)
                menuScreen.paintScreen();
            else if (state == 1 && !paused){
                gameScreen.update();
                tick++;
                if (tick == 80)
                    tick = 0;//每80個frame就重新開始新一輪的提示訊息輪迴
            }
            // 停止執行時離開
            if (!running)
                return;
            repaint();
            // serviceRepaints waits for the pending paint, so the next update never overlaps a
            // paint of the same buffer.
            serviceRepaints();
            try {
                Thread.sleep(40L);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

    public void showNotify() {
        stopMusic();
        // 重新進入畫面
        musicPending = true;
    }

    /** 依編號播放音樂 */
    void playSound(int sound) {
        if (!musicEnabled)
            return;
        try {
            // Only code 3 plays anything. Codes 0 to 2 and any other code, such as the 4 sent when
            // a unit dies, do nothing.
            switch (sound) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    playMusic("1.mid");
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public static void stopMusic() {
        if (music == null)
            return;
        try {
            // Only a started player is stopped and deallocated before close.
            if (music.getState() == Player.STARTED) {
                music.stop();
                music.deallocate();
            }
            // close runs whether or not the player was started; music is set to null only if close
            // returns normally.
            music.close();
            music = null;
        } catch (Throwable throwable) {
        }
    }

    Image backBuffer;
    static Graphics graphics;
    /**
     * Clearing this ends the run loop; it is static, so every canvas shares it.
     */
    static boolean running = true;
    Thread thread;
    byte state;            // 狀態 (0.主選單, 1.遊戲)
    /**
     * Frame counter for the hint rotation, reset at 80 so it stays within byte range.
     */
    byte tick;             // 當前tick
    ResourceLoader resourceLoader;
    MainMenuScreen menuScreen;
    DFMIDlet midlet;
    public static Player music;  // 音樂類別player
    GameScreen gameScreen;
    public static boolean musicPending = false;
    static boolean musicEnabled = true;
    /**
     * Canvas-level pause checked by run and paint; it is separate from gameScreen.paused.
     */
    boolean paused;
}
