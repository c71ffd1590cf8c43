/*
 * Runs a fixed pool of short animations cut from explodeImage, using a free list (freeEffect) and
 * an active doubly linked list (effectHead to effectTail). Each update advances frameTicks and
 * then either draws the current frame centred on the position or unlinks the effect once its
 * frames are used up.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;

public class Effect {

	byte prev; // 前一個節點的索引
	byte next; // 下一個節點的索引
	GameState game;
	/**
	 * Five entries per type: source x, source y, frame width, frame height and frame count; frames
	 * sit side by side in the strip.
	 */
	static final short frameTable[] = { 0, 0, 26, 26, 6, 156, 0, 19, 16, 3 };

	byte slot; // 節點索引

	byte type; // 效果型態
	boolean looping;
	byte frameTicks;

	short posX;
	short posY;


	public Effect(GameState gameState, byte index) {
		game = gameState;
		slot = index;
	}

	/** 連接Pool與linked list */
	void unlink() {
		if (prev == -1)
			game.effectHead = next;
		else
			game.effects[prev].next = next;

		if (next != -1)
			game.effects[next].prev = prev;
		else
			game.effectTail = prev;

		next = game.freeEffect;
		game.freeEffect = slot;
	}

	void draw() {
		Painter.drawRegion(game.graphics, GameState.explodeImage, frameTable[type * 5] + (frameTicks >> 1) * frameTable[type * 5 + 2], frameTable[type * 5 + 1], posX / 10 - (frameTable[type * 5 + 2] >> 1), posY / 10 - (frameTable[type * 5 + 3] >> 1), frameTable[type * 5 + 2], frameTable[type * 5 + 3]);
	}

	/** 生成效果 */
	static void spawn(GameState gameState, byte type, boolean looping, short posX, short posY) {
		if (gameState.freeEffect == -1)
			return;
		Effect e = gameState.effects[gameState.freeEffect];
		gameState.freeEffect = e.next;

		if (gameState.effectTail != -1) {
			gameState.effects[gameState.effectTail].next = e.slot;
		} else {
			gameState.effectHead = e.slot;
		}

		e.prev = gameState.effectTail;
		e.next = -1;
		gameState.effectTail = e.slot;
		e.type = type;
		e.looping = looping;
		e.frameTicks = 0;
		e.posX = posX;
		e.posY = posY;
	}

	/** 播放效果影像 Effect IO */
	void update() {
		// When set, the effect drifts down one tenth of a pixel per update.
		if (looping)
			posY++;
		++frameTicks;

		// Each frame lasts two updates (frameTicks>>1); type 0, with 6 frames, is removed on its
		// 12th update.
		if (frameTicks / 2 >= frameTable[type * 5 + 4])
			unlink();
		else
			draw();
	}

}
