/*
 * Each test starts a fresh game through Host and steps GameScreen.update by hand, pressing keys on
 * the canvas in between and reading the statics of Hud, GameState and GameScreen. The tests cover
 * the plane's movement and automatic fire, fire support missiles, the pause menu, stage clear,
 * game over into the high score store, and the host pausing and resuming the MIDlet.
 */
package brivevel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

	DFMIDlet midlet;
	GameCanvas canvas;
	GameScreen screen;
	GameState game;

	@Before
	public void start() throws Exception {
		midlet = Host.start();
		canvas = midlet.canvas;
		screen = Host.newGame(canvas);
		game = screen.state;
	}

	@Test
	public void thePlaneMovesWithinTheScreenAndFiresByItself() {
		short x = Hud.playerX;
		short y = Hud.playerY;
		canvas.keyPressed(-4);
		Host.frames(screen, 10);
		canvas.keyReleased(-4);
		canvas.keyPressed('2');
		Host.frames(screen, 5);
		canvas.keyReleased('2');
		// Right held for 10 frames at 30 tenths a frame gives +300. '2' maps to direction 1, which
		// is up, so 5 frames give -150.
		assertEquals(x + 300, Hud.playerX);
		assertEquals(y - 150, Hud.playerY);

		canvas.keyPressed(-3);
		// Sixty frames at 30 tenths is more than the distance to the left edge, so x ends at the
		// clamp of half a frame's width, w * 5.
		Host.frames(screen, 60);
		assertEquals(Hud.playerImage.getWidth() / 3 * 5, Hud.playerX);

		// Every fourth frame one stream of shots more than the power level, from the nose.
		GameState.powerLevel = 2;
		// Steps until the frame count is a multiple of 4, so that the next update launches a
		// volley.
		while (GameScreen.frame % 4 != 0)
			screen.update();
		screen.update();
		// With power level 2, Hud launches streams i = 0, 1, 2 at offsets (2i - 2) * 40, which are
		// -80, 0 and 80. The tail is the last one launched, +80, and walking prev gives 0 and then
		// -80.
		Sprite shot = game.spriteNodes[game.spriteTail];
		for (int i = 1; i >= -1; i--) {
			assertEquals(Hud.playerX + i * 80, shot.posX);
			assertEquals(Hud.originY, shot.posY);
			assertTrue(Hud.originY < Hud.playerY);
			shot = game.spriteNodes[shot.prev];
		}
		// The node before the volley is an older shot that has already climbed above the nose.
		assertTrue(shot.posY < Hud.originY);
	}

	@Test
	public void fireSupportLaunchesMissilesThatHit() {
		byte turret = Monster.spawn(game, (short) 4, (short) 200, (short) 600, (byte) -1, (byte) 0);
		int score = GameState.score;
		// One support is spent (3 to 2) and yields three towers, one at each of three offsets.
		canvas.keyPressed(-5);
		assertEquals(2, GameState.pickups);
		assertEquals(3, game.towerCount);
		for (int i = 0; i < 30 && game.monsters[turret].deathState == 0; i++)
			screen.update();
		assertEquals(1, game.monsters[turret].deathState);
		assertEquals(score + 30, GameState.score);

		// With no pickups left, the fire key launches nothing.
		GameState.pickups = 0;
		game.towerCount = 0;
		canvas.keyPressed('5');
		assertEquals(0, game.towerCount);
	}

	@Test
	public void thePauseMenuResumesSwitchesMusicAndGoesBackToTheMenu() {
		canvas.keyPressed(-6);
		int frame = GameScreen.frame;
		screen.update();
		// A paused update does not advance the frame count.
		assertEquals(frame, GameScreen.frame);

		// Down moves menuItem from 0 to 1, the music entry, which each select toggles.
		canvas.keyPressed(-2);
		canvas.keyPressed(-5);
		assertFalse(GameCanvas.musicEnabled);
		canvas.keyPressed('5');
		assertTrue(GameCanvas.musicEnabled);

		// '2' is up, so menuItem goes (1 + 2) % 3 = 0, resume, and the frame count advances again.
		canvas.keyPressed('2');
		canvas.keyPressed(-5);
		screen.update();
		assertEquals(frame + 1, GameScreen.frame);

		canvas.keyPressed(-6);
		// After the resume menuItem is 0, so up goes to (0 + 2) % 3 = 2, back to the menu.
		canvas.keyPressed(-1);
		canvas.keyPressed(-5);
		assertEquals(0, canvas.state);
		assertFalse(GameScreen.paused);
		// Painting the menu leaves the level's unit images unloaded and the menu's scroll image
		// loaded.
		canvas.menuScreen.paintScreen();
		assertNull(GameState.unitImages[0][0]);
		assertNotNull(MainMenuScreen.scrollImage);

		// The next game starts afresh.
		GameState.score = 99;
		Host.newGame(canvas);
		assertEquals(0, GameState.score);
		assertEquals(1, GameScreen.frame);
		assertNotNull(GameState.unitImages[0][0]);
	}

	@Test
	public void aStageClearStartsTheNextLevelAndTheLastEndsTheGame() {
		Host.frames(screen, 100);
		int score = GameState.score;
		Hud.stageClear = true;
		Hud.stageClearTimer = 0;
		// stageClearTimer reaches 50 within these frames. The next level then starts with the
		// score kept, the frame count reset and the lanes empty.
		Host.frames(screen, 50);
		assertFalse(Hud.stageClear);
		assertEquals(1, GameScreen.level);
		assertEquals(1, GameScreen.frame);
		assertEquals(score, GameState.score);
		assertNotNull(GameState.unitImages[0][2]);
		assertNotNull(Background.tileImages[1]);
		assertEquals(-1, game.laneEnds[0]);

		// Level 2 is the last, so its stage clear sets gameOver instead of loading a level.
		GameScreen.level = 2;
		Hud.stageClear = true;
		Hud.stageClearTimer = 0;
		Host.frames(screen, 50);
		assertEquals(1, Hud.gameOver);
	}

	@Test
	public void gameOverPutsTheScoreIntoTheHighScoresAndReturnsToTheMenu() throws Exception {
		GameState.lives = 1;
		GameState.score = 1234;
		// A unit spawned on the plane collides with it on the next update and takes the last life.
		Monster.spawn(game, (short) 0, Hud.playerX, Hud.playerY, (byte) -1, (byte) 0);
		screen.update();
		assertEquals(0, GameState.lives);
		for (int i = 0; i < 60 && canvas.state == 1; i++)
			screen.update();
		assertEquals(0, canvas.state);
		// The store's first record holds the top score as a big-endian short.
		byte[] stored = RecordStore.openRecordStore("df405", false).getRecord(1);
		assertEquals(GameState.score, (stored[0] << 8 & 0xFF00) | (stored[1] & 0xFF));
		assertTrue(GameState.score >= 1234);
	}

	@Test
	public void theHostPausesARunningGameAndShowsItAgain() throws Exception {
		// pauseApp pauses a running game. startApp marks music as pending and puts the canvas back
		// on the display, and -5 on the pause menu's first entry resumes.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertTrue(GameScreen.paused);
		int frame = GameScreen.frame;
		screen.update();
		assertEquals(frame, GameScreen.frame);

		GameCanvas.musicPending = false;
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertTrue(GameCanvas.musicPending);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		canvas.keyPressed(-5);
		screen.update();
		assertEquals(frame + 1, GameScreen.frame);
	}
}
