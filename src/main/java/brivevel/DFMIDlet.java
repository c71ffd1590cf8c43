/*
 * Runs the game as a MIDlet. The constructor builds the game canvas and the purchase menu, and
 * stores itself in instance so the static quit can reach it. startApp starts the canvas thread on
 * its first call and afterwards only calls showNotify. startLevel pauses play and shows the menu,
 * and resumeGame applies any reward before switching back to the canvas.
 */
package brivevel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DFMIDlet extends MIDlet {

	GameCanvas canvas;
	SmsPurchaseCanvas menu;

	boolean started;

	static DFMIDlet instance;

	byte mode;
	int menuIndex;
	Displayable previous;

	public void onCanvasHide() {
	}

	public void onMenuHide() {
	}


	/**
	 * Exit reasons 1 and 3 grant the reward chosen by the menuIndex that startLevel stored: 0 adds
	 * one life and 1 adds two pickups. Any other reason or index grants nothing.
	 */
	public void resumeGame() {
		if (menu.exitReason == 3
				|| menu.exitReason == 1) {
			if (menuIndex == 0) {
				canvas.gameScreen.state.lives++;
			} else if (menuIndex == 1) {
				canvas.gameScreen.state.pickups += 2;
			}
		} else if (menu.exitReason == 2) {
		}

		menu.stopAnimation();

		canvas.paused = false;
		Display.getDisplay(this).setCurrent(canvas);
	}

	public DFMIDlet() {
		started = false;
		canvas = new GameCanvas(this);
		menuIndex = 0;
		menu = new SmsPurchaseCanvas(this, "YX MANUAL", ",30,10001,18", "558899");
		
		instance = this;
	}

	public void destroyApp(boolean arg0) {
	}

	public void pauseApp() {
		if (started && canvas != null && canvas.gameScreen != null
				&& canvas.state == 1) {
			canvas.hideNotify();
		}
	}

	public static void quit() {
		GameCanvas.running = false;
		GameCanvas.stopMusic();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void startLevel(int level) {
		Display d = Display.getDisplay(this);
		previous = d.getCurrent();

		menuIndex = level;

		canvas.gameScreen.paused = true;
		canvas.paused = true;

		menu.setState((byte) 0);
		menu.startAnimation();
		d.setCurrent(menu);
	}

	public void startApp() {
		if (!started) {
			GameCanvas.running = true;
			canvas.startThread();
			Display.getDisplay(this).setCurrent(canvas);
			started = true;
		} else {
			canvas.showNotify();
		}
	}

}
