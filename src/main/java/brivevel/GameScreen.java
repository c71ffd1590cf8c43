/*
 * Runs one level frame by frame from a level file. initLevel loads the file into levelData and
 * reads the frame of the first spawn event. update is then called once per frame. It either draws
 * the pause box and returns, or it scrolls the background, spawns every monster whose event falls
 * on the current frame, updates state and hud, draws the counters and advances frame. Level, mode,
 * frame and the pause flags are static, so every instance shares them and other classes read them.
 */
package brivevel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class GameScreen {

	Background background;
	GameState state;
	short dataPos;
	byte[] levelData;
	static boolean gameStarted;

	GameCanvas canvas;

	int scrollOffset;
	short scrollSpeed;
	/**
	 * Scroll speed per level, in tenths: background.scroll receives scrollOffset / 10, so a speed
	 * of 10 moves it one step per frame.
	 */
	short[] speeds = new short[]{10, 10, 10};
	static byte stageNumber = 1;

	Hud hud;

	static byte level = 0;
	static byte mode;

	static int frame;
	static int nextEvent;
	static short kills;
	static byte menuItem;
	static short spawns;

	static boolean paused;

	static HighScores highScores;

	public GameScreen(GameCanvas canvas) {
		this.canvas = canvas;
		background = new Background(canvas);
		state = new GameState(canvas);
		hud = new Hud(canvas);
		highScores = new HighScores();

		// Each level file must fit in this 2000-byte buffer, which loadLevel fills.
		levelData = new byte[2000];
	}

	void paint(Graphics g) {
		Painter.drawRegion(g, state.lifeImage, 0, 0, 3, GameConfig.screenHeight
				- state.lifeImage.getHeight(), 9, 9);
		Painter.drawDigits(g, state.numImage, 6, 7, 2,
				state.lives, 16,
				GameConfig.screenHeight - state.numImage.getHeight() - 1, true);
		// The top counter shows the score in modes 0 and 1, the frame number in mode 2 and
		// AiController.roundCount in mode 3.
		if (mode == 0 || mode == 1) {
			Painter.drawDigits(g, state.numImage, 6, 7, 2,
					state.score, 44,
					2, true);
		} else if (mode == 2) {
			Painter.drawDigits(g, state.numImage, 6, 7, 2,
					frame, 44,
					2, true);
		} else if (mode == 3) {
			Painter.drawDigits(g, state.numImage, 6, 7, 2,
					AiController.roundCount, 44,
					2, true);
		}

		Painter.drawRegion(g, state.lifeImage, 9, 0,
				GameConfig.screenWidth - state.lifeImage.getWidth() / 2,
				GameConfig.screenHeight - state.lifeImage.getHeight(), 9, 9);
		Painter.drawDigits(g, state.numImage, 6, 7, 2,
				state.pickups,
				GameConfig.screenWidth - state.lifeImage.getWidth(),
				GameConfig.screenHeight - state.numImage.getHeight() - 1, true);
	}

	void initLevel() {
		loadLevel();

		scrollOffset = 0;
		frame = 0;
		dataPos = 0;

		// Frame numbers are 16-bit little-endian: the bytes 0x2C, 0x01 give 300, and 0x00, 0x7D
		// give 32000.
		nextEvent = (levelData[dataPos++] & 0xFF) | (levelData[dataPos++] << 8);

		// level must be 0 to 2, the index range of speeds.
		scrollSpeed = speeds[level];
		kills = 0;
		spawns = 0;
	}

	void loadLevel() {
		InputStream in = null;
		try {
			if (level == 0) {
				in = getClass().getResourceAsStream("/lev1.dat");
			} else if (level == 1) {
				in = getClass().getResourceAsStream("/lev2.dat");
			} else if (level == 2) {
				in = getClass().getResourceAsStream("/lev3.dat");
			}
			
			// read may return fewer bytes than asked, so the loop keeps reading until it returns 0
			// or -1 or the buffer is full. On an exception, the rest of levelData keeps its
			// previous contents.
			int n = 0, r;
			while ((r = in.read(levelData, n, levelData.length - n)) > 0)
				n += r;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update() {
		if (!gameStarted) {
			state.startGame();
			gameStarted = true;
		}

		// The return skips scrolling, spawning and frame++, so the level clock stops while the box
		// is shown. Each menuItem step moves both cursors down 16 pixels to the next text row.
		if (paused) {
			// Menu
			canvas.graphics.setColor(0xFFFFFF);
			canvas.graphics.drawRect((GameConfig.screenWidth - 86) / 2, (GameConfig.screenHeight - 44) / 2, 86, 64);
			canvas.graphics.setColor(0x0);
			canvas.graphics.drawRect((GameConfig.screenWidth - 86) / 2  + 1, (GameConfig.screenHeight - 44) / 2 + 1, 84, 62);
			canvas.graphics.setColor(0xE0E0E0);
			canvas.graphics.fillRect((GameConfig.screenWidth - 86) / 2  + 2, (GameConfig.screenHeight - 44) / 2 + 2, 82, 60);

			canvas.graphics.setColor(0x0);
			canvas.graphics.drawString("继续游戏", (GameConfig.screenWidth - 86) / 2  + 19, (GameConfig.screenHeight - 44) / 2 + 8,
					Graphics.TOP | Graphics.LEFT);
			canvas.graphics.drawString("音乐<" + (GameCanvas.musicEnabled ? "开"
					: "关") + ">", (GameConfig.screenWidth - 86) / 2  + 15, (GameConfig.screenHeight - 44) / 2 + 24,
					Graphics.TOP | Graphics.LEFT);
			canvas.graphics.drawString("返回主菜单", (GameConfig.screenWidth - 86) / 2  + 15, (GameConfig.screenHeight - 44) / 2 + 40,
					Graphics.TOP | Graphics.LEFT);
			Painter.drawRegion(canvas.graphics,
					MainMenuScreen.cursorImage, 8, 0, (GameConfig.screenWidth - 86) / 2  + 5, (GameConfig.screenHeight - 44) / 2 + 9
							+ menuItem * 16, 8, 8);
			Painter.drawRegion(canvas.graphics,
					MainMenuScreen.cursorImage, 0, 0, (GameConfig.screenWidth - 86) / 2  + 73, (GameConfig.screenHeight - 44) / 2 + 9
							+ menuItem * 16, 8, 8);
			return;
		}
		
		// Background
		if (AiController.spawnParams[level * 4 + 3] > frame) {
			scrollOffset += scrollSpeed;
		}
		background.scroll((scrollOffset / 10));

		// Process next frame
		if (mode != 3) {
			if (frame == nextEvent) {
				// Each event is three 16-bit values and two single bytes, followed by the frame of
				// the next event. The do-while spawns all events that share one frame.
				do {
					Monster.spawn(state,
							(short) ((levelData[dataPos++] & 0xFF) | levelData[dataPos++] << 8),
							(short) ((levelData[dataPos++] & 0xFF) | levelData[dataPos++] << 8),
							(short) ((levelData[dataPos++] & 0xFF) | levelData[dataPos++] << 8),
							levelData[dataPos++],
							levelData[dataPos++]);
					
					nextEvent = (levelData[dataPos++] & 0xFF) | (levelData[dataPos++] << 8);
				} while (frame == nextEvent);
				
				// 32000 marks the end of the level data; restart it
				if (mode == 1) {
					if (nextEvent == 32000) {
						dataPos = 0;
						frame = 0;
						
						nextEvent = (levelData[dataPos++] & 0xFF) | (levelData[dataPos++] << 8);
						
						stageNumber++;
					}
				}
			}
		}

		// Update state
		state.updateState();
		hud.update();

		paint(canvas.graphics);
		frame++;
	}
}
