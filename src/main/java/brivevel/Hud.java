package brivevel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's plane, its shots and fire support, the pause menu's keys, and the timers of the
 * game's flow: stage clear, game over and the way back to the main menu.
 */
public class Hud {

	GameCanvas canvas;
	/** Directions held: 1 up, 2 down, 4 left, 8 right. */
	byte held;

	/** The player's centre, in tenths of a pixel. */
	static short playerX, playerY;
	/** Three frames side by side: banking left, level and banking right. */
	static Image playerImage;
	/** Where the player's shots start: the plane's nose. */
	static int originX, originY;

	/** 0 while the player can be hit; after a hit it counts up to 50, then back to 0. */
	static byte hurtTimer;
	static byte powerFlags;
	static byte shieldTimer;
	static byte slowTimer;
	/** Nonzero holds enemy fire. */
	static byte holdFire;
	/** Counts the game-over sequence while nonzero. */
	static byte gameOver;
	/** Set while the stage-clear sequence runs, stageClearTimer counting its frames. */
	static boolean stageClear;
	static short stageClearTimer;

	public Hud(GameCanvas canvas) {
		this.canvas = canvas;
		try {
			playerImage = Image.createImage("/player.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte direction(int key) {
		if (key == -1 || key == '2')
			return 1;
		if (key == -2 || key == '8')
			return 2;
		if (key == -3 || key == '4')
			return 4;
		if (key == -4 || key == '6')
			return 8;
		return 0;
	}

	void handleKey(int key) {
		if (GameScreen.paused) {
			// The pause menu: up and down move over its three entries, 5 picks one.
			if (direction(key) == 1) {
				GameScreen.menuItem = (byte) ((GameScreen.menuItem + 2) % 3);
			} else if (direction(key) == 2) {
				GameScreen.menuItem = (byte) ((GameScreen.menuItem + 1) % 3);
			} else if (key == '5' || key == -5) {
				if (GameScreen.menuItem == 0) {
					GameScreen.paused = false;
				} else if (GameScreen.menuItem == 1) {
					GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
					if (GameCanvas.musicEnabled)
						GameCanvas.playMusic("1.mid");
					else
						GameCanvas.stopMusic();
				} else {
					backToMenu();
				}
			}
		} else if (key == -6) {
			GameScreen.paused = true;
			held = 0;
		} else if (key == '5' || key == -5) {
			// Fire support: one spent launches three homing missiles from the plane.
			if (GameState.pickups > 0) {
				GameState.pickups--;
				for (int i = -1; i <= 1; i++)
					Tower.placeTower(canvas.gameScreen.state, (byte) 0, playerX + i * 60, playerY);
			}
		} else {
			held |= direction(key);
		}
	}

	void handleKeyRelease(int key) {
		held &= ~direction(key);
	}

	void update() {
		GameState game = canvas.gameScreen.state;
		Graphics g = GameCanvas.graphics;
		g.setColor(0xFFFFFF);
		if (gameOver != 0) {
			g.drawString("游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (++gameOver == 50) {
				gameOver = 0;
				GameScreen.highScores.insertScore((short) GameState.score);
				GameScreen.highScores.save();
				backToMenu();
			}
			return;
		}
		if (stageClear) {
			g.drawString("过关", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (++stageClearTimer == 50) {
				stageClear = false;
				// After the third level the game ends as a game over does.
				if (GameScreen.level == 2) {
					gameOver = 1;
				} else {
					GameScreen.level++;
					game.initLevel();
				}
			}
		}

		// Moves 3 px a frame while held, within the screen.
		int w = playerImage.getWidth() / 3;
		int h = playerImage.getHeight();
		playerX = (short) Math.max(w * 5, Math.min(GameConfig.screenWidth * 10 - w * 5, playerX + ((held & 8) != 0 ? 30 : 0) - ((held & 4) != 0 ? 30 : 0)));
		playerY = (short) Math.max(h * 5, Math.min(GameConfig.screenHeight * 10 - h * 5, playerY + ((held & 2) != 0 ? 30 : 0) - ((held & 1) != 0 ? 30 : 0)));
		originX = playerX;
		originY = playerY - h * 5;
		if (hurtTimer == 0 || hurtTimer % 4 < 2)
			Painter.drawRegion(g, playerImage, ((held & 4) != 0 ? 0 : (held & 8) != 0 ? 2 : 1) * w, 0, playerX / 10 - w / 2, playerY / 10 - h / 2, w, h);

		// One more stream of shots for each power level, every fourth frame.
		if (GameScreen.frame % 4 == 0)
			for (int i = 0; i <= GameState.powerLevel; i++)
				Sprite.launch(game, (byte) 0, (short) ((i * 2 - GameState.powerLevel) * 40), (short) 0);

		if (hurtTimer != 0 && ++hurtTimer > 50)
			hurtTimer = 0;
		if (shieldTimer != 0 && --shieldTimer == 0)
			powerFlags &= ~2;
		if (slowTimer != 0 && --slowTimer == 0)
			powerFlags &= ~1;
	}

	/** After a game over, after the last level, or from the pause menu. */
	void backToMenu() {
		canvas.state = 0;
		GameCanvas.playMusic("2.mid");
		GameScreen.paused = false;
		GameScreen.gameStarted = false;
	}
}
