/*
 * Moves homing projectiles held in a fixed array that placeTower fills up to towerCount. On each
 * update a projectile picks a random live, on-screen unit from the lists headed at laneEnds[0] and
 * laneEnds[2] and steers straight at it, or speeds upward when it finds none. It then checks those
 * lists for contact and deals damage. Positions and speeds are in tenths of a pixel.
 */
package brivevel;

/**
 * 防禦tower
 */
public class Tower {

	GameState game;
	short posX, posY;
	byte upgradeLevel;
	byte direction;
	byte animStep;
	short target;
	byte fireTimer;
	short velX, velY;
	byte range;


	public Tower(GameState gameState, byte towerRange) {
		game = gameState;
		range = towerRange;
	}

	/** Puts a missile into play at x, y with no target and no speed. A full pool drops it. */
	static void placeTower(GameState gameState, byte towerRange, int x, int y) {
		if (gameState.towerCount == gameState.towers.length)
			return;
		Tower t = gameState.towers[gameState.towerCount++];
		t.range = towerRange;
		t.posX = (short) x;
		t.posY = (short) y;
		t.target = -1;
		t.velX = t.velY = 0;
	}

	void findTarget() {
		if (game.laneEnds[0] == -1 && game.laneEnds[2] == -1) {
			target = -1;
			return;
		}
		// offset is 0 to 9. The walk below steps up to that many links from the head and moves
		// back when it reaches the tail, so it can bounce between the last two units.
		byte offset = ((byte) Math.abs(GameConfig.random.nextInt() % 10));
		int idx = 0;
		if (game.laneEnds[0] == -1)
			idx = game.laneEnds[2];
		else if (game.laneEnds[2] == -1)
			idx = game.laneEnds[0];
		else
			idx = game.laneEnds[GameConfig.random.nextInt() > 0 ? 2 : 0];

		while (offset-- > 0)
			if (game.monsters[idx].next != -1)
				idx = game.monsters[idx].next;
			else if (game.monsters[idx].prev != -1)
				idx = game.monsters[idx].prev;
			else
				break;

		// A unit that is not yet on screen or already dead leaves the projectile without a target
		// for this update.
		if (game.monsters[idx].onScreen && game.monsters[idx].health > 0)
			target = ((short) idx);
		else
			target = -1;
	}

	void clearTarget() {
	}

	boolean isOutside() {
		return (posY < -80 || posY > GameConfig.screenHeight * 10 || posX < -80 || posX > GameConfig.screenWidth * 10);
	}

	/** Tower IO */
	void update() {
		byte angle = 9;
		int x;
		int y;
		if (target == -1 || game.monsters[target].health <= 0)
			findTarget();
		if (target == -1) {
			// Without a target, velY drops by 6 each update while velX keeps its last value, so
			// the projectile speeds up toward the top.
			velY -= 6;
		} else {
			x = -posX + game.monsters[target].posX;
			y = -posY + game.monsters[target].posY;
			angle = Collision.angle(x, y);
			// With a target, the velocity is replaced each update rather than accumulated.
			velX = (short)(Collision.cos(angle) / 20);
			velY = (short)(-Collision.sin(angle) / 20);
		}
		// Maps the angle to one of 12 sprite directions, e.g. angle 9 gives 10/3 = 3 and angle 35
		// wraps to 0; tryFire likewise takes a twelfth of missileImage as the frame width.
		direction = ((byte) ((angle + 1) % 36 / 3));

		posX += velX;
		posY += velY;
		reset();

		// Hits are checked only while the projectile is inside the screen area.
		if (isOutside())
			clearTarget();
		else
			tryFire();
	}

	/** 攻擊判斷 */
	boolean tryFire() {
		// Checks the lists whose heads are at 0 and 2 (1 and 3 are their tails). It stops at the
		// first unit it overlaps that has not died, so each call deals 30 damage at most once.
		for (byte lane = 0; lane <= 2; lane += 2) {
			byte nextIndex;
			for (byte idx = game.laneEnds[lane]; idx != -1; idx = nextIndex) {
				nextIndex = game.monsters[idx].next;
				if (game.monsters[idx].deathState == 0 && Collision.overlaps(posX, posY, game.missileImage.getWidth() / 12 * 10, game.missileImage.getHeight() * 10, game.monsters[idx].posX, game.monsters[idx].posY, GameConfig.unitTypes[game.monsters[idx].kindIndex].height * 10, GameConfig.unitTypes[game.monsters[idx].kindIndex].width * 10)) {
					clearTarget();
					game.monsters[idx].hit = true;
					game.monsters[idx].health -= 30;
					Effect.spawn(game, GameConfig.unitTypes[game.monsters[idx].kindIndex].hitEffect, true, posX, posY);
					return true;
				}
			}

		}

		return false;
	}

	void reset() {
	}


}
