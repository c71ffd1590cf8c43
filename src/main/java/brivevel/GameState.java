package brivevel;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One game's pools and the images they draw from. Each pool is made once; its lists link by byte
 * index and end in -1, and free objects chain into a free list.
 */
public class GameState {

	static final byte POOL = 40;

	GameCanvas canvas;
	Graphics graphics;
	AiController ai;

	Monster[] monsters = new Monster[POOL];
	/** Heads of the four monster lists at 0, 2, 4 and 6, their tails one after. */
	byte[] laneEnds = new byte[8];
	byte freeMonsterHead;

	Bullet[] bullets = new Bullet[POOL];
	byte bulletHead, bulletTail, freeBullet;

	Effect[] effects = new Effect[POOL];
	byte effectHead, effectTail, freeEffect;

	Sprite[] spriteNodes = new Sprite[POOL];
	byte spriteHead, spriteTail, freeSprite;

	/** Homing missiles, in play from index 0 to towerCount - 1. */
	Tower[] towers = new Tower[8];
	byte towerCount;

	byte playerSpeed;
	Image missileImage;

	static Image[][] unitImages = new Image[4][10];
	static Image[] pickupImages = new Image[2];
	static Image[] playerBulletImages = new Image[2];
	static Image explodeImage;
	static Image bulletsImage;
	static Image lifeImage;
	static Image numImage;

	static int lives;
	/** Fire supports left. */
	static int pickups;
	static int score;
	static int powerLevel;

	public GameState(GameCanvas canvas) {
		this.canvas = canvas;
		graphics = GameCanvas.graphics;
		ai = new AiController(this);
		for (byte i = 0; i < POOL; i++) {
			monsters[i] = new Monster(this, i);
			bullets[i] = new Bullet(this, i);
			effects[i] = new Effect(this, i);
			spriteNodes[i] = new Sprite(this);
			spriteNodes[i].index = i;
		}
		for (int i = 0; i < towers.length; i++)
			towers[i] = new Tower(this, (byte) 0);
		emptyPools();

		// /units.dat holds the 25 unit types, then the length of the route table and its shorts.
		try {
			missileImage = Image.createImage("/missile.png");
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/units.dat"));
			for (int i = 0; i < GameConfig.unitTypes.length; i++) {
				UnitType t = GameConfig.unitTypes[i] = new UnitType();
				t.category = in.readByte();
				t.spriteCode = in.readByte();
				t.width = in.readShort();
				t.height = in.readShort();
				t.cycleLength = in.readShort();
				t.startTick = in.readShort();
				t.hitEffect = in.readByte();
				t.dropKind = in.readByte();
				t.deathFrame = in.readByte();
				t.deathEffect = in.readByte();
				t.health = in.readShort();
				t.route = in.readShort();
				t.score = in.readShort();
			}
			for (int i = 0, n = in.readShort(); i < n; i++)
				GameConfig.routeData[i] = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void emptyPools() {
		for (int i = 0; i < laneEnds.length; i++)
			laneEnds[i] = -1;
		bulletHead = bulletTail = effectHead = effectTail = spriteHead = spriteTail = -1;
		freeMonsterHead = freeBullet = freeEffect = freeSprite = 0;
		for (byte i = 0; i < POOL; i++)
			monsters[i].next = bullets[i].next = effects[i].next = spriteNodes[i].next = (byte) (i + 1 < POOL ? i + 1 : -1);
		towerCount = 0;
		Shooter.count = 0;
	}

	/** Once a frame, after the level's spawns. Each walk reads the next index first, since a call may unlink. */
	void updateState() {
		byte next;
		for (int lane = 6; lane >= 0; lane -= 2) {
			for (byte i = laneEnds[lane]; i != -1; i = next) {
				next = monsters[i].next;
				monsters[i].update();
			}
		}
		for (byte i = bulletHead; i != -1; i = next) {
			next = bullets[i].next;
			bullets[i].update();
		}
		for (byte i = spriteHead; i != -1; i = next) {
			next = spriteNodes[i].next;
			spriteNodes[i].draw();
		}
		int w = missileImage.getWidth() / 12;
		for (int i = 0; i < towerCount;) {
			Tower t = towers[i];
			t.update();
			if (t.isOutside()) {
				towers[i] = towers[--towerCount];
				towers[towerCount] = t;
			} else {
				Painter.drawRegion(graphics, missileImage, t.direction * w, 0, t.posX / 10 - w / 2, t.posY / 10 - missileImage.getHeight() / 2, w, missileImage.getHeight());
				i++;
			}
		}
		Shooter.update(this);
		for (byte i = effectHead; i != -1; i = next) {
			next = effects[i].next;
			effects[i].update();
		}
		ai.update();
	}

	/** The boss has fallen: enemy fire stops. Hud's stage clear starts the next level. */
	void clearLevel() {
		Hud.holdFire = 1;
		Shooter.count = 0;
	}

	void respawn() {
		Hud.playerX = (short) (GameConfig.screenWidth * 5);
		Hud.playerY = (short) (GameConfig.screenHeight * 10 - 200);
	}

	/** Plays the game's music and starts a new game on level 0. */
	void startGame() {
		canvas.playSound(3);
		lives = 3;
		pickups = 3;
		score = 0;
		powerLevel = 0;
		GameScreen.level = 0;
		initLevel();
	}

	/** Loads GameScreen.level and starts it with empty pools. */
	void initLevel() {
		canvas.resourceLoader.loadResources(100 + GameScreen.level);
		canvas.gameScreen.initLevel();
		emptyPools();
		ai.reset();
		Hud.holdFire = 0;
		respawn();
	}
}
