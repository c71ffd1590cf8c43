/*
 * These tests open SmsPurchaseCanvas from a running game: key 42 ('*') offers a life and key 35
 * ('#') two fire supports. Connection.accept decides whether a send succeeds. The tests follow the
 * purchase states, the command labels, the message text, and the lives and pickups that result.
 */
package brivevel;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {

	DFMIDlet midlet;
	GameCanvas canvas;
	SmsPurchaseCanvas sms;

	@Before
	public void start() throws Exception {
		midlet = Host.start();
		canvas = midlet.canvas;
		sms = midlet.menu;
		Host.newGame(canvas);
	}

	@After
	public void unpaid() {
		Connection.accept(false);
		sms.stopAnimation();
	}

	/**
	 * Presses OK. When that starts a send, the method waits for the send thread so that the state
	 * has settled.
	 */
	void ok() throws Exception {
		sms.commandAction(sms.okCommand, sms);
		if (sms.state == SmsPurchaseCanvas.STATE_SENDING)
			sms.sendThread.join();
	}

	String message() throws Exception {
		// message is private, so it is read by reflection.
		Field f = SmsPurchaseCanvas.class.getDeclaredField("message");
		f.setAccessible(true);
		return (String) f.get(sms);
	}

	@Test
	public void anUnpaidPurchaseFailsAndLeavesTheGamePausedWithNothingAdded() throws Exception {
		// Key 42 puts the purchase screen on the display, pauses the game and opens in the confirm
		// state.
		canvas.keyPressed(42);
		Host.settle(midlet);
		assertSame(sms, Display.getDisplay(midlet).getCurrent());
		assertTrue(GameScreen.paused);
		assertEquals(SmsPurchaseCanvas.STATE_CONFIRM, sms.state);
		assertEquals("确认", sms.okCommand.getLabel());
		assertTrue(message().contains("1次生命"));

		// Holding the stand-in's lock keeps the send from answering while the sending screen shows.
		synchronized (Connection.class) {
			sms.commandAction(sms.okCommand, sms);
			assertEquals(SmsPurchaseCanvas.STATE_SENDING, sms.state);
			assertNull(sms.okCommand);
			assertNull(sms.cancelCommand);
		}
		// The refused send ends in STATE_FAILED with a retry command.
		sms.sendThread.join();
		assertEquals(SmsPurchaseCanvas.STATE_FAILED, sms.state);
		assertTrue(message().endsWith("扣除失败 发送短信出错4"));
		assertEquals("重试", sms.okCommand.getLabel());

		// Retry fails again. Cancel goes back to confirm, and a second cancel returns to the
		// canvas with lives unchanged and the game still paused.
		ok();
		assertEquals(SmsPurchaseCanvas.STATE_FAILED, sms.state);
		sms.commandAction(sms.cancelCommand, sms);
		assertEquals(SmsPurchaseCanvas.STATE_CONFIRM, sms.state);
		assertEquals("退出", sms.cancelCommand.getLabel());
		sms.commandAction(sms.cancelCommand, sms);

		Host.settle(midlet);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertEquals(3, GameState.lives);
		assertTrue(GameScreen.paused);
		canvas.keyPressed(-5);
		assertFalse(GameScreen.paused);
	}

	@Test
	public void aPaidPurchaseAddsALifeOrTwoSupports() throws Exception {
		// A paid send reaches STATE_SUCCESS, and the next OK adds one life (3 to 4) and leaves
		// pickups unchanged.
		Connection.accept(true);
		canvas.keyPressed(42);
		ok();
		assertEquals(SmsPurchaseCanvas.STATE_SUCCESS, sms.state);
		assertTrue(message().contains("增加1次生命"));
		ok();
		assertEquals(4, GameState.lives);
		assertEquals(3, GameState.pickups);

		// Key 35 adds two supports, 3 to 5, and leaves lives at 4.
		canvas.keyPressed(35);
		assertTrue(message().contains("2次火力支援"));
		ok();
		ok();
		assertEquals(4, GameState.lives);
		assertEquals(5, GameState.pickups);
		Host.settle(midlet);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
	}

	@Test
	public void theSecondPurchaseAnimatesToo() throws Exception {
		canvas.keyPressed(42);
		sms.commandAction(sms.cancelCommand, sms);
		canvas.keyPressed(-5);
		canvas.keyPressed(35);
		// The second purchase's animation thread is still running after 300 ms.
		sms.animThread.join(300);
		assertTrue(sms.animThread.isAlive());
	}

	@Test
	public void noPurchaseOnceTheLastLifeIsGone() throws Exception {
		// With no lives left, neither key takes the display from the game canvas.
		GameState.lives = 0;
		canvas.keyPressed(42);
		canvas.keyPressed(35);
		Host.settle(midlet);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
	}
}
