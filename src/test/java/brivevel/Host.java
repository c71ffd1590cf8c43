package brivevel;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts DFMIDlet as MicroEmulator's headless host does, then ends its frame loop so that a test
 * steps the loop's own calls.
 */
class Host {

	static DFMIDlet start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "brivevel.DFMIDlet" });
		DFMIDlet midlet = DFMIDlet.instance;
		GameCanvas.running = false;
		midlet.canvas.thread.join();
		// Lets the display's queued events (an earlier test's canvas hiding) run first, then gives
		// the statics of that test's game the values that a new VM has.
		settle(midlet);
		GameScreen.gameStarted = GameScreen.paused = Hud.stageClear = false;
		GameScreen.menuItem = Hud.gameOver = Hud.hurtTimer = Hud.powerFlags = 0;
		GameCanvas.musicEnabled = true;
		return midlet;
	}

	/** Waits for the display's queued events, such as a setCurrent. */
	static void settle(DFMIDlet midlet) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		done.await();
	}

	/** The main menu's first entry, then the game's first frame. */
	static GameScreen newGame(GameCanvas canvas) {
		canvas.keyPressed(-5);
		canvas.menuScreen.paintScreen();
		canvas.gameScreen.update();
		return canvas.gameScreen;
	}

	static void frames(GameScreen screen, int n) {
		for (int i = 0; i < n; i++)
			screen.update();
	}

	/** The back buffer's colour at x, y. */
	static int pixel(GameCanvas canvas, int x, int y) {
		int[] rgb = new int[1];
		canvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
