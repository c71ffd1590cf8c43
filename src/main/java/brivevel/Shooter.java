package brivevel;

/**
 * Enemy bullets: a small pool of their own, in play from index 0 to count - 1.
 */
public class Shooter {

	static final Shooter[] shots = new Shooter[24];
	static byte count;

	short posX, posY;
	byte dx, dy;

	static {
		for (int i = 0; i < shots.length; i++)
			shots[i] = new Shooter();
	}

	/**
	 * Fires once a cycle, when animTick is 0: aiState 29 to 32 in the direction passed in (at the
	 * player), any other aiState of 0 or more in that direction. A full pool drops the shot.
	 */
	static void fire(GameState game, Monster monster, byte aiState, boolean flag, byte direction) {
		if (monster.animTick != 0 || aiState < 0 || count == shots.length)
			return;
		if (aiState < 29 || aiState > 32)
			direction = aiState;
		Shooter s = shots[count++];
		s.posX = monster.posX;
		s.posY = monster.posY;
		s.dx = (byte) (Collision.cos(direction) * 20 / 1000);
		s.dy = (byte) (-Collision.sin(direction) * 20 / 1000);
	}

	/** Moves and draws each bullet. One that leaves the screen or hits the player goes. */
	static void update(GameState game) {
		int w = GameState.bulletsImage.getWidth();
		int h = GameState.bulletsImage.getHeight();
		for (int i = 0; i < count;) {
			Shooter s = shots[i];
			s.posX += s.dx;
			s.posY += s.dy;
			boolean hit = Hud.hurtTimer == 0 && Collision.overlaps(Hud.playerX, Hud.playerY, Hud.playerImage.getWidth() / 3 * 10 * 10 / 40, Hud.playerImage.getHeight() * 10 * 10 / 40, s.posX, s.posY, w * 5, h * 5);
			if (hit || s.posX < 0 || s.posY < 0 || s.posX > GameConfig.screenWidth * 10 || s.posY > GameConfig.screenHeight * 10) {
				shots[i] = shots[--count];
				shots[count] = s;
			} else {
				Painter.drawRegion(game.graphics, GameState.bulletsImage, 0, 0, s.posX / 10 - w / 2, s.posY / 10 - h / 2, w, h);
				i++;
			}
			// Costs a life as a collision in Monster.move does. Power bit 2 keeps it.
			if (hit && (Hud.powerFlags & 2) == 0) {
				if (--GameState.lives > 0)
					Hud.powerFlags = 0;
				else
					Hud.gameOver = 1;
				Hud.hurtTimer = 1;
				Effect.spawn(game, (byte) 0, true, Hud.playerX, Hud.playerY);
				game.respawn();
			}
		}
	}
}
