/*
 * Runs a fixed pool of pickups, drawn from pickupImages, that the player collects by touching
 * them. Idle objects sit on a free list threaded through next, starting at gameState.freeBullet.
 * spawn moves one onto the tail of the active doubly linked list (bulletHead to bulletTail), and
 * unlink returns it to the free list. Positions and speeds are in tenths of a pixel. Each update
 * draws the object, bounces it off the screen edges, moves it, removes it when it leaves the
 * screen or touches the player, and then steps its animation.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;

/**
 * 子彈 Pool class
 */
public class Bullet {

	byte next;
	byte prev;
	byte slot;
	/** 子彈寬高 */
	static final byte[] frameSizes = { 12, 14, 14, 11 };
	GameState game;
	byte kind; //子彈類型
	/** 子彈座標 */
	short posX, posY;
	/** 子彈方向 */
	byte dx, dy;

	/**
	 * Power flag for each pair of kind-3 frames: animFrame>>1 picks the bit that checkHit ORs into
	 * Hud.powerFlags.
	 */
	final byte[] flagBits = { 1, 2, 4 };
	/**
	 * Edge reflections left; at 0 the object passes the edge and isOffScreen removes it.
	 */
	byte bounces;
	/** 儲存bullet目前第幾張圖 */
	byte animFrame;
	/** 儲存bullet目前閃第幾張圖 */
	byte frameCounter;


	public Bullet(GameState gameState, byte index) {
		slot = index;
		game = gameState;
	}

	/** 子彈生成預定工程 */
	static void spawn(GameState gameState, byte kind, int x, int y, byte direction) {
		// A full pool drops the request silently.
		if (gameState.freeBullet == -1)
			return;

		Bullet b = gameState.bullets[gameState.freeBullet];
		gameState.freeBullet = b.next;
		if (gameState.bulletTail != -1) {
			gameState.bullets[gameState.bulletTail].next = b.slot;
		} else {
			gameState.bulletHead = b.slot;
		}
		b.prev = gameState.bulletTail;
		b.next = -1;
		gameState.bulletTail = b.slot;
		b.kind = kind;
		b.posX = (short) x;
		b.posY = (short) y;
		// Velocity is the direction's cos and sin scaled by 20/1000, with y negated because screen
		// y grows downward.
		b.dx = (byte) (Collision.cos(direction) * 20 / 1000);
		b.dy = (byte) (-Collision.sin(direction) * 20 / 1000);
		b.bounces = 10;
		b.animFrame = 0;
	}

	/** 連接Pool與linked list */
	void unlink() {
		if (prev == -1)
			game.bulletHead = next;
		else
			game.bullets[prev].next = next;
		if (next != -1)
			game.bullets[next].prev = prev;
		else
			game.bulletTail = prev;

		next = game.freeBullet;
		game.freeBullet = slot;
	}

	/** 判斷子彈是否超出螢幕 */
	boolean isOffScreen() {
		return (posX < -100 || posX > GameConfig.screenWidth * 10 + 100 || posY < -100 || posY > GameConfig.screenHeight * 10 + 100);
	}

	/** 取得碰撞編號 */
	byte hitZone() {
		// Margins are half-sizes in tenths; e.g. kind 0 (12 wide) on a 128 px screen returns 1
		// when posX >= 1220 or <= 60. x is tested first, so a corner reports 1.
		if (posX >= GameConfig.screenWidth * 10 - frameSizes[kind * 2] * 5 || posX <= frameSizes[kind * 2] * 5)
			return 1;
		if (posY >= GameConfig.screenHeight * 10 - frameSizes[kind * 2 + 1] * 5 || posY <= frameSizes[kind * 2 + 1] * 5)
			return 2;
		return 0;
	}
	
	/** 檢查是否碰到玩家 */
	boolean checkHit() {
		// Hits only count while hurtTimer is 0 or above 15.
		if (Collision.overlaps(Hud.playerX, Hud.playerY, Hud.playerImage.getWidth() / 3 * 10 / 2, Hud.playerImage.getHeight() / 2 * 10, posX, posY, frameSizes[kind * 2] * 5, frameSizes[kind * 2 + 1] * 5) && (Hud.hurtTimer == 0 || Hud.hurtTimer > 15)) {
			// Frame pair 0 sets the slow bit and slowTimer 100, pair 1 sets the shield bit and
			// shieldTimer 88, and pair 2 only sets bit 4.
			if (kind == 3) {
				Hud.powerFlags |= flagBits[animFrame >> 1];
				if (animFrame >> 1 == 1) {
					Hud.shieldTimer = 88;
				} else if (animFrame >> 1 == 0)
					Hud.slowTimer = 100;
			} else if (kind == 0) {
				++GameState.pickups;
			} else if (kind == 1 && GameState.powerLevel < 2) {
				++GameState.powerLevel;
				return true;
			}

			if (kind == 2)
				GameState.powerLevel = 3;
			else if (kind == 4)
				GameState.score += 1000;

			return true;
		}
		return false;
	}

	void update() {

		// Wraps the frame to the number of frames in the strip, which is the image width divided
		// by the frame width.
		animFrame = (byte) (animFrame % (GameState.pickupImages[kind].getWidth() / frameSizes[kind * 2]));
		Painter.drawRegion(game.graphics, GameState.pickupImages[kind], animFrame * frameSizes[kind * 2], 0, (posX - frameSizes[kind * 2] * 5) / 10, (posY - frameSizes[kind * 2 + 1] * 5) / 10, frameSizes[kind * 2], frameSizes[kind * 2 + 1]);

		if (kind < 4) {
			byte zone = hitZone();
			if (zone != 0 && bounces > 0) {
				bounces--;
				if (zone == 1)
					dx = (byte) -dx;
				else
					dy = (byte) -dy;
			}
		}
		posX += dx;
		posY += dy;

		// Drawing happened above, so a removed object is still shown for this frame.
		if (isOffScreen() || checkHit()) {
			unlink();
		}

		if (kind == 3) {
			frameCounter++;
			// The test is true when animFrame is odd, so an even frame holds for 10 updates and an
			// odd one for a single update; kind 3 changes pair every 11 updates.
			if (frameCounter == 10 || (animFrame + 1) % 2 == 0) {
				animFrame++;
				frameCounter = 0;
			}
		} else {
			animFrame++;
		}

	}

}
