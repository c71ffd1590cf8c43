/*
 * These tests play all three levels through their bosses and then check the parts beneath the
 * levels one at a time. Those parts are the angle table and box overlap, the monster pool's lists
 * and reuse, centred drawing, enemy fire in Shooter, losing or keeping lives, a dead plane's
 * wreck, and the boss controller's wrapping. Most tests call Monster.spawn or Shooter directly on
 * the game that Host.newGame started.
 */
package brivevel;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

	GameCanvas canvas;
	GameScreen screen;
	GameState game;

	@Before
	public void start() throws Exception {
		canvas = Host.start().canvas;
		screen = Host.newGame(canvas);
		game = screen.state;
	}

	/**
	 * Counts one lane's list by following next from its head until -1.
	 */
	int units(int lane) {
		int n = 0;
		for (byte i = game.laneEnds[lane]; i != -1; i = game.monsters[i].next)
			n++;
		return n;
	}

	/**
	 * Power bit 2 keeps the player's lives, so each level runs from its first event through its
	 * boss, with a fire support every 100 frames; the game then ends with its score first in the
	 * high scores.
	 */
	@Test
	public void theThreeLevelsPlayThroughTheirBossesIntoTheHighScores() throws Exception {
		// The frames up to which each level runs before its boss is expected, with ai.state still
		// 0 throughout.
		int[] bossFrames = { 1880, 1900, 1900 };
		for (int level = 0; level < 3; level++) {
			assertEquals(level, GameScreen.level);
			assertNotNull(Background.tileImages[0]);
			// nextEvent is the level's first spawn frame, so lanes 0, 2 and 6 stay empty until
			// then.
			int first = GameScreen.nextEvent;
			while (GameScreen.frame < first) {
				assertEquals(0, units(0) + units(2) + units(6));
				screen.update();
			}
			screen.update();
			assertTrue(units(0) + units(2) + units(6) > 0);
			int score = GameState.score;
			boolean exploded = false;
			boolean dropped = false;
			while (GameScreen.frame <= bossFrames[level]) {
				assertEquals(0, game.ai.state);
				// Set every frame, so that no hit ever costs a life. The single pickup lets the
				// key press every 100 frames launch missiles.
				Hud.powerFlags = 2;
				GameState.pickups = 1;
				if (GameScreen.frame % 100 == 0)
					canvas.keyPressed(-5);
				screen.update();
				// These flags record whether the effect pool or the bullet pool was ever in use
				// during the level.
				exploded |= game.effectHead != -1;
				dropped |= game.bulletHead != -1;
			}
			assertTrue(GameState.score > score && exploded && dropped);
			assertEquals(1, game.ai.state);
			assertNotNull(GameState.unitImages[0][9]);
			// The boss is the head of lane 0.
			assertSame(game.ai.unit, game.monsters[game.laneEnds[0]]);
			// Capped at frame 4000, so a boss that never falls fails the test instead of looping
			// forever.
			while (!Hud.stageClear) {
				Hud.powerFlags = 2;
				screen.update();
				assertTrue(GameScreen.frame < 4000);
			}
			assertEquals(3, game.ai.state);
			// The remaining stage-clear frames start the next level, or after the third level they
			// set gameOver.
			Host.frames(screen, 49);
		}
		assertEquals(1, Hud.gameOver);
		// gameOver counts up from 1 and reaches 50 on the 49th update, which calls backToMenu and
		// sets canvas state 0.
		Host.frames(screen, 49);
		assertEquals(0, canvas.state);
		byte[] stored = RecordStore.openRecordStore("df405", false).getRecord(1);
		assertEquals(GameState.score, (stored[0] << 8 & 0xFF00) | (stored[1] & 0xFF));
	}

	@Test
	public void collisionAnglesAndOverlaps() {
		// sin(d) is cos(d - 9), so sin(9) is cos(0). cos(39) wraps to cos(3). sin(-9) is cos(-18),
		// which normalises to 18 and reads -cosTable[0], -1000.
		assertEquals(1000, Collision.cos(0));
		assertEquals(1000, Collision.sin(9));
		assertEquals(-1000, Collision.cos(18));
		assertEquals(Collision.cos(3), Collision.cos(39));
		assertEquals(-1000, Collision.sin(-9));
		// With dx 0 and dy 50, the measure is -sin(d) * 50, which is largest where sin is -1000,
		// at d 27. For (866, -500), cos 866 and sin 500 at d 3 give the most.
		assertEquals(27, Collision.angle(0, 50));
		assertEquals(9, Collision.angle(0, -50));
		assertEquals(18, Collision.angle(-50, 0));
		assertEquals(3, Collision.angle(866, -500));
		assertEquals(33, Collision.angle(866, 500));
		// |19| < 20 on both axes overlaps. A gap of exactly 20 does not, because the comparison is
		// strict.
		assertTrue(Collision.overlaps(0, 0, 10, 10, 19, -19, 10, 10));
		assertFalse(Collision.overlaps(0, 0, 10, 10, 20, 0, 10, 10));
		assertFalse(Collision.overlaps(0, 0, 10, 10, 0, -20, 10, 10));
	}

	@Test
	public void aPoolLinksInSpawnOrderAndReusesTheLastFreed() {
		// Types 0 and 4 go to different lanes. Lane 0 runs a, c, d with head at index 0 and tail
		// at 1, and b alone fills lane 2.
		byte a = Monster.spawn(game, (short) 0, (short) 100, (short) 100, (byte) -1, (byte) 0);
		byte b = Monster.spawn(game, (short) 4, (short) 200, (short) 100, (byte) -1, (byte) 0);
		byte c = Monster.spawn(game, (short) 0, (short) 300, (short) 100, (byte) -1, (byte) 0);
		byte d = Monster.spawn(game, (short) 0, (short) 400, (short) 100, (byte) -1, (byte) 0);
		assertEquals(a, game.laneEnds[0]);
		assertEquals(d, game.laneEnds[1]);
		assertEquals(b, game.laneEnds[2]);
		assertEquals(b, game.laneEnds[3]);
		assertEquals(c, game.monsters[a].next);
		// Unlinking c joins its neighbours a and d both ways and puts c on the free list.
		game.monsters[c].unlink();
		assertEquals(d, game.monsters[a].next);
		assertEquals(a, game.monsters[d].prev);
		// The last freed index is the first reused, and it is appended as lane 0's new tail.
		assertEquals(c, Monster.spawn(game, (short) 0, (short) 0, (short) 0, (byte) -1, (byte) 0));
		assertEquals(c, game.laneEnds[1]);
		// Once the free list is empty, spawn returns -1.
		while (game.freeMonsterHead != -1)
			Monster.spawn(game, (short) 0, (short) 0, (short) 0, (byte) -1, (byte) 0);
		assertEquals(-1, Monster.spawn(game, (short) 0, (short) 0, (short) 0, (byte) -1, (byte) 0));
		// emptyPools resets every head to -1 and re-chains the free list from 0.
		game.emptyPools();
		assertEquals(-1, game.laneEnds[0]);
		assertEquals(0, game.freeMonsterHead);
	}

	@Test
	public void aUnitIsDrawnCentredOnItsPosition() {
		// The stone is 24 px square.
		Monster stone = game.monsters[Monster.spawn(game, (short) 5, (short) 400, (short) 800, (byte) -1, (byte) 0)];
		stone.pathPos = 9;
		stone.draw();
		int colour = Host.pixel(canvas, 40, 80);
		assertEquals(colour, Host.pixel(canvas, 28, 68));
		assertEquals(colour, Host.pixel(canvas, 51, 91));
		assertNotEquals(colour, Host.pixel(canvas, 52, 80));
		assertNotEquals(colour, Host.pixel(canvas, 40, 67));
	}

	@Test
	public void enemiesFireOnceACycleInTheirDirectionOrAtThePlayer() {
		// Sea turrets fire every 80 frames, their counter starting at 40. The level spawns nothing.
		GameScreen.nextEvent = 32000;
		Monster.spawn(game, (short) 4, (short) 200, (short) 300, (byte) 27, (byte) 0);
		Monster aimed = game.monsters[Monster.spawn(game, (short) 4, (short) 1000, (short) 300, (byte) 30, (byte) 0)];
		Monster.spawn(game, (short) 4, (short) 400, (short) 300, (byte) -1, (byte) 0);
		// The turrets' first shots come on the 40th frame, two at once.
		Host.frames(screen, 39);
		assertEquals(0, Shooter.count);
		screen.update();
		assertEquals(2, Shooter.count);
		assertEquals(0, Shooter.shots[0].dx);
		assertEquals(20, Shooter.shots[0].dy);
		assertTrue(Shooter.shots[1].dx < 0 && Shooter.shots[1].dy > 0);
		assertEquals(Collision.angle(Hud.playerX - aimed.posX, Hud.playerY - aimed.posY), aimed.aimDirection);
		// The next 79 frames only move or remove shots, and the 80th adds two more.
		for (int i = 0; i < 79; i++) {
			int before = Shooter.count;
			screen.update();
			assertTrue(Shooter.count <= before);
		}
		int before = Shooter.count;
		screen.update();
		assertEquals(before + 2, Shooter.count);

		// holdFire stops every turret from firing.
		Hud.holdFire = 1;
		Shooter.count = 0;
		Host.frames(screen, 80);
		assertEquals(0, Shooter.count);
	}

	@Test
	public void anEnemyBulletCostsALifeUnlessThePlayerIsProtected() {
		// The shot closes 20 tenths an update from 150 above the player. Three updates leave it
		// short of the player's box, and the fourth hits.
		Monster gun = game.monsters[Monster.spawn(game, (short) 17, Hud.playerX, (short) (Hud.playerY - 150), (byte) 27, (byte) 0)];
		gun.animTick = 0;
		Shooter.fire(game, gun, (byte) 27, false, (byte) 0);
		// The +1 shows that respawn puts x back at screenWidth * 5.
		Hud.playerX += 1;
		int lives = GameState.lives;
		for (int i = 0; i < 3; i++)
			Shooter.update(game);
		assertEquals(lives, GameState.lives);
		Shooter.update(game);
		assertEquals(lives - 1, GameState.lives);
		assertEquals(0, Shooter.count);
		assertEquals(1, Hud.hurtTimer);
		assertEquals(640, Hud.playerX);
		assertNotEquals(-1, game.effectHead);

		// While the hurt timer runs, and with power bit 2, bullets pass or go without a cost.
		gun.posX = Hud.playerX;
		gun.posY = Hud.playerY;
		Shooter.fire(game, gun, (byte) 27, false, (byte) 0);
		Shooter.update(game);
		assertEquals(1, Shooter.count);
		Hud.hurtTimer = 0;
		Hud.powerFlags = 2;
		Shooter.update(game);
		assertEquals(0, Shooter.count);
		assertEquals(lives - 1, GameState.lives);

		// A hit on the last life sets gameOver rather than clearing the power flags.
		Hud.powerFlags = 0;
		GameState.lives = 1;
		Shooter.fire(game, gun, (byte) 27, false, (byte) 0);
		Shooter.update(game);
		assertEquals(1, Hud.gameOver);
	}

	/** A death column keeps a dead plane in play, but its wreck takes no missile and costs no life. */
	@Test
	public void aWreckTakesNoMissileAndCostsNoLife() {
		GameScreen.nextEvent = 32000;
		// Type 0 now has a nonzero deathFrame, so a plane at zero health enters deathState 1 and
		// stays at the head of lane 0.
		GameConfig.unitTypes[0].deathFrame = 3;
		Monster plane = game.monsters[Monster.spawn(game, (short) 0, Hud.playerX, (short) (Hud.playerY - 200), (byte) -1, (byte) 0)];
		plane.health = 0;
		screen.update();
		assertEquals(1, plane.deathState);
		assertEquals(plane.index, game.laneEnds[0]);
		// Ten frames of missiles leave the wreck's health at 0.
		canvas.keyPressed(-5);
		Host.frames(screen, 10);
		assertEquals(0, plane.health);

		int lives = GameState.lives;
		plane.posX = Hud.playerX;
		plane.posY = Hud.playerY;
		screen.update();
		assertEquals(lives, GameState.lives);
	}

	@Test
	public void theBossRouteAndAttacksWrapAfterTheirLastStep() {
		// Frame 1880 starts the boss stage, state 1.
		GameScreen.frame = 1880;
		game.ai.update();
		assertEquals(1, game.ai.state);
		// A step counter past any step forces the route's last step to finish and wrap to 0.
		game.ai.routeIndex = 4;
		game.ai.stepCounter = 10000;
		game.ai.update();
		assertEquals(0, game.ai.routeIndex);
		assertEquals(2, game.ai.unit.mapKey);

		// Each row of attacks ends in one lone value, after the last triple.
		game.ai.timingIndex = 6;
		// At timingIndex 6 with spawnTimer 670, the update sets aiState 36 and resets both
		// counters to 0.
		game.ai.spawnTimer = 670;
		game.ai.update();
		assertEquals(36, game.ai.unit.aiState);
		assertEquals(0, game.ai.timingIndex);
		assertEquals(0, game.ai.spawnTimer);
	}
}
