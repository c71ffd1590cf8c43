/*
 * These tests start the MIDlet on its main menu, move over its entries with left and right, and
 * open the help, about, high score, music and quit entries. They check the results through fields
 * and through pixels of the canvas's back buffer.
 */
package brivevel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	DFMIDlet midlet;
	GameCanvas canvas;
	MainMenuScreen menu;

	@Before
	public void start() throws Exception {
		midlet = Host.start();
		canvas = midlet.canvas;
		menu = canvas.menuScreen;
		menu.paintScreen();
	}

	/**
	 * Steps right until the wanted entry is selected, selects it, and paints twice before the
	 * caller's checks.
	 */
	void open(int entry) {
		while (menu.menuIndex != entry)
			canvas.keyPressed(-4);
		canvas.keyPressed(-5);
		menu.paintScreen();
		menu.paintScreen();
	}

	@Test
	public void startShowsTheMainMenu() {
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertEquals(0, canvas.state);
		assertNotNull(MainMenuScreen.scrollImage);
		assertNotNull(MainMenuScreen.spriteSheet);
		assertNotNull(MainMenuScreen.cursorImage);
		assertNotNull(GameState.numImage);
	}

	@Test
	public void leftAndRightMoveOverTheSixEntries() {
		// Left from entry 0 wraps to 5, and two rights go 5, 0, 1.
		canvas.keyPressed(-3);
		assertEquals(5, menu.menuIndex);
		canvas.keyPressed(-4);
		canvas.keyPressed(-4);
		assertEquals(1, menu.menuIndex);
		assertFalse(menu.inSubScreen);
	}

	@Test
	public void helpOpensScrollsAndCloses() {
		open(1);
		assertTrue(menu.inSubScreen);
		// Down lowers textScrollY and up raises it. After five downs it reads 22, and one up
		// brings it to 36.
		for (int i = 0; i < 5; i++)
			canvas.keyPressed(-2);
		assertEquals(22, menu.textScrollY);
		canvas.keyPressed(-1);
		assertEquals(36, menu.textScrollY);
		menu.paintScreen();
		assertTrue(textIn(20, 36, 60, 14));
		canvas.keyPressed(-5);
		assertFalse(menu.inSubScreen);
	}

	@Test
	public void aboutOpens() {
		open(2);
		assertTrue(menu.inSubScreen);
		assertTrue(textIn(20, 35, 80, 14));
	}

	/** Whether the area holds a light pixel of the white text. */
	boolean textIn(int x, int y, int w, int h) {
		// A pixel counts as light when red, green and blue each have their top bit set, that is,
		// each channel is 128 or more.
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if ((Host.pixel(canvas, i, j) & 0x808080) == 0x808080)
					return true;
		return false;
	}

	@Test
	public void highScoresShowTheTopFiveOfTheStore() throws Exception {
		// Five big-endian shorts fill the first ten bytes of a twenty-byte record, and the rest
		// stay zero.
		byte[] scores = new byte[20];
		short[] top = { 5000, 300, 20, 7, 0 };
		for (int i = 0; i < 5; i++) {
			scores[i * 2] = (byte) (top[i] >> 8);
			scores[i * 2 + 1] = (byte) top[i];
		}
		RecordStore store = RecordStore.openRecordStore("df405", false);
		store.setRecord(1, scores, 0, scores.length);
		// A new HighScores reads the record just written before the high score screen is opened.
		new HighScores();
		open(3);
		// Digits are 6 px wide and right-aligned at x 95: a row shows as many as its score has.
		for (int i = 0; i < 5; i++) {
			// For 5000, digits d = 0 to 3 are lit at x 97, 91, 85 and 79, and d = 4 at x 73 stays
			// dark. For 0, only d = 0 is lit.
			int digits = String.valueOf(top[i]).length();
			for (int d = 0; d < 5; d++)
				assertEquals("row " + i + " digit " + d, d < digits, Host.pixel(canvas, 97 - 6 * d, 43 + i * 15) == 0xFFFFFF);
		}
	}

	@Test
	public void musicEntrySwitchesMusicOffAndOn() {
		open(4);
		// On the music screen, left switches music off and drops the player, and right switches it
		// on.
		canvas.keyPressed(-3);
		assertFalse(GameCanvas.musicEnabled);
		assertNull(GameCanvas.music);
		canvas.keyPressed(-4);
		assertTrue(GameCanvas.musicEnabled);
	}

	@Test
	public void quitEndsTheMidlet() {
		// Quitting clears DFMIDlet.instance, stops the frame loop and leaves the emulator on
		// another MIDlet.
		open(5);
		assertNull(DFMIDlet.instance);
		assertFalse(GameCanvas.running);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
