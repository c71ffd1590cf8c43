/*
 * Runs a fixed pool of units, friendly and hostile, whose type data comes from
 * GameConfig.unitTypes. Free units form a list through next, starting at freeMonsterHead. Live
 * units sit in one of four doubly linked lists, chosen by spriteCode/10, whose head and tail
 * indices are pairs in laneEnds. Each update first moves the unit along its route table, runs its
 * fire cycle through Shooter and resolves death, leaving the bounds or touching the player; it
 * then draws the unit. Positions are in tenths of a pixel.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;

/**
 * 敵人/子彈 Pool Class
 */
public class Monster {

	byte index; // index
	byte prev; // 前一個節點的索引
	byte next; // 下一個節點的索引
	byte slot; // 在 laneEnds 中的起始位置
	
	short kindIndex; // 類型索引值
	byte spriteCode; // 已定義資源之編號
	short posX, posY; // 座標
	short health; // 血量
	byte deathEffect; // 死亡時的特效型態
	short mapKey; // 地圖路線圖索引
	/**
	 * Points at the time threshold of the current 4-entry record in routeData; the entries at -3,
	 * -2 and -1 are the frame column, the x step and the y step.
	 */
	short pathPos; // 地圖路線圖索引
	short cycleLength; // 週期長度
	byte aiState; // 交給 Shooter 的狀態
	byte direction; // 生成時指定的方向
	
	short animTick; // 週期計數
	byte animFrame; // 受創時為 1 的影格列
	byte aimDirection; // 目標方向
	boolean hit; // 是否受創
	short age; // 存活時間
	boolean onScreen; // 是否已進入畫面內
	
	/** 所屬遊戲狀態 */
	GameState game;


	// 掉落物的初始方向
	final byte[] dropDirections = { 3, 5, 10, 14 };
	/**
	 * Set while within 200 tenths (20 px) of the player on both axes; only codes below 10 update
	 * it.
	 */
	boolean nearPlayer; // 是否接近player

	/** 死亡動畫狀態型態 */
	byte deathState;


	public Monster(GameState gameState, byte index) {
		game = gameState;
		this.index = index;
	}

	/** 判斷是敵人攻擊到人 */
	boolean canAttackPlayer() {

		// Contact counts only when hurtTimer is exactly 0, and dying units and codes 10 and up
		// never touch the player. Each box is a quarter of the sprite size in tenths. The player
		// frame is a third of the image width, and the unit's height field gives its horizontal
		// extent while width gives its vertical one, as in draw.
		return (Hud.hurtTimer == 0
				&& deathState == 0
				&& spriteCode < 10
				&& Collision.overlaps(Hud.playerX, Hud.playerY, Hud.playerImage.getWidth() / 3 * 10 * 10 / 40, Hud.playerImage.getHeight() * 10 * 10 / 40,
						posX, posY, GameConfig.unitTypes[kindIndex].height * 50 / 20, GameConfig.unitTypes[kindIndex].width * 50 / 20));
	}

	/**
	 * spriteCode / 10 picks one head/tail pair, e.g. spriteCode 15 gives slot 2. A code of 40 or more
	 * would index past this table.
	 */
	static final byte[] slotOffsets = {0, 2, 4, 6};

	/** 敵人生成預定工程 */
	public static byte spawn(GameState gameState, short index, short posX, short posY, byte state, byte direction) {

		// Returns -1 when the pool is full; otherwise returns the unit's index.
		if (gameState.freeMonsterHead == -1)
			return -1;

		Monster m = gameState.monsters[gameState.freeMonsterHead];

		byte slot = slotOffsets[GameConfig.unitTypes[index].spriteCode / 10];

		gameState.freeMonsterHead = m.next;
		// Appends at the tail of the chosen list; when the list is empty (tail -1), the unit also
		// becomes its head.
		if (gameState.laneEnds[slot + 1] != -1)
			gameState.monsters[gameState.laneEnds[slot + 1]].next = m.index;
		else
			gameState.laneEnds[slot] = m.index;

		m.prev = gameState.laneEnds[slot + 1];
		m.next = -1;
		gameState.laneEnds[slot + 1] = m.index;

		m.spriteCode = GameConfig.unitTypes[index].spriteCode;

		// Only codes below 20 count as spawns, the same codes that animate and fire in move.
		if (m.spriteCode < 20)
			GameScreen.spawns++;
		m.health = GameConfig.unitTypes[index].health;
		m.posX = posX;
		m.posY = posY;
		m.deathEffect = GameConfig.unitTypes[index].deathEffect;
		m.direction = direction;
		m.aiState = state;
		m.cycleLength = GameConfig.unitTypes[index].cycleLength;
		m.animTick = GameConfig.unitTypes[index].startTick;
		m.mapKey = GameConfig.unitTypes[index].route;
		// age starts at 1 and grows by one per move; a route record is left once age passes its
		// threshold.
		m.age = 1;
		m.slot = slot;
		m.pathPos = GameConfig.routeStarts[m.mapKey];
		m.kindIndex = index;
		m.onScreen = false;
		m.nearPlayer = false;
		m.deathState = 0;

		return m.index;
	}

	/** 連接Pool與linked list */
	void unlink() {
		if (prev == -1)
			game.laneEnds[slot] = next;
		else
			game.monsters[prev].next = next;
		if (next != -1)
			game.monsters[next].prev = prev;
		else
			game.laneEnds[slot + 1] = prev;

		next = game.freeMonsterHead;
		game.freeMonsterHead = index;
	}

	/** 畫出圖片 */
	void draw() {
		// The hit row (1) shows for exactly one draw after each hit, since hit is cleared here.
		animFrame = 0;
		if (hit) {
			hit = false;
			animFrame = 1;
		}
		// Codes 7 to 9 never enter the death branch in move, so they keep drawing at any health.
		// Other dead units draw only when deathFrame gives a column.
		if (health > 0 || (spriteCode >= 7 && spriteCode <= 9)) {
			if (GameConfig.unitTypes[kindIndex].category == 0)
				Painter.drawRegion(game.graphics, GameState.unitImages[spriteCode / 10][spriteCode % 10], GameConfig.routeData[(pathPos - 3)] * GameConfig.unitTypes[kindIndex].height, animFrame * GameConfig.unitTypes[kindIndex].width, (posX - GameConfig.unitTypes[kindIndex].height * 5) / 10, (posY - GameConfig.unitTypes[kindIndex].width * 5) / 10, GameConfig.unitTypes[kindIndex].height, GameConfig.unitTypes[kindIndex].width);
			else {
				byte angle = Collision.angle(Hud.playerX - posX, Hud.playerY - posY);
				int a;
				// Category 1 units face the player: the column is 2 below angle 26, 0 above 28,
				// and 1 from 26 to 28.
				if (angle < 26)
					a = 2;
				else if (angle > 28)
					a = 0;
				else
					a = 1;

				Painter.drawRegion(game.graphics, GameState.unitImages[spriteCode / 10][spriteCode % 10], a * GameConfig.unitTypes[kindIndex].height, animFrame * GameConfig.unitTypes[kindIndex].width, (posX - GameConfig.unitTypes[kindIndex].height * 5) / 10, (posY - GameConfig.unitTypes[kindIndex].width * 5) / 10, GameConfig.unitTypes[kindIndex].height, GameConfig.unitTypes[kindIndex].width);
			}
		} else if (GameConfig.unitTypes[kindIndex].deathFrame > 0)
			Painter.drawRegion(game.graphics, GameState.unitImages[spriteCode / 10][spriteCode % 10], GameConfig.unitTypes[kindIndex].deathFrame * GameConfig.unitTypes[kindIndex].height, animFrame * GameConfig.unitTypes[kindIndex].width, (posX - GameConfig.unitTypes[kindIndex].height * 5) / 10, (posY - GameConfig.unitTypes[kindIndex].width * 5) / 10, GameConfig.unitTypes[kindIndex].height, GameConfig.unitTypes[kindIndex].width);
	}

	boolean isOutOfBounds() {
		// Vertical bounds use the width field and horizontal bounds the height field, each one
		// full sprite beyond the edges; the right edge is fixed at 1760 rather than taken from the
		// screen width.
		return posY > GameConfig.screenHeight * 10 + GameConfig.unitTypes[kindIndex].width * 10 || posY < -GameConfig.unitTypes[kindIndex].width * 10 || posX < -GameConfig.unitTypes[kindIndex].height * 10 || posX > 1760 + GameConfig.unitTypes[kindIndex].height * 10;
	}

	/** 動畫及狀態被本函數控制 */
	public void update() {
		move();
		draw();
	}

	/** 移動 */
	public void move() {
		// Units whose health has dropped to -150 or below stop moving.
		if (health > -150) {
			// While slowed, codes below 7 read the route with age halved and take half steps.
			// Example: a record with threshold 10 is left at age 11 normally, but at age 21 when
			// slowed.
			if (((Hud.powerFlags & 1) != 0) && spriteCode < 7) {
				if (GameConfig.routeData[pathPos] < (age + 1) / 2)
					pathPos += 4;
				posX += (GameConfig.routeData[(pathPos - 2)] / 2);
				posY += (GameConfig.routeData[(pathPos - 1)] / 2);
			} else {
				if (GameConfig.routeData[pathPos] < age)
					pathPos += 4;
				posX += GameConfig.routeData[(pathPos - 2)];
				posY += GameConfig.routeData[(pathPos - 1)];
			}
		}
		age += 1;

		if (spriteCode < 20 && deathState == 0) {
			animTick += 1;
			int cycle = (Hud.powerFlags & 1) == 0 ? cycleLength : cycleLength * 2;
			// animTick wraps to 0 at the cycle length, which doubles while slowed; 0 marks the
			// start of a cycle.
			animTick = animTick >= cycle ? 0 : animTick;

			// Shooter.fire is called on every update while holdFire is 0. aiState values 29 to 32
			// re-aim at the player at each cycle start; other values keep the last aimDirection.
			if (Hud.holdFire == 0) {
				if (animTick == 0 && aiState > 28 && aiState < 33)
					aimDirection = Collision.angle(Hud.playerX - posX, Hud.playerY - posY);
				Shooter.fire(game, this, aiState, false, aimDirection);
			}

			if (spriteCode < 10)
				if (Math.abs(posX - Hud.playerX) < 200 && Math.abs(posY - Hud.playerY) < 200)
					nearPlayer = true;
				else if (nearPlayer)
					nearPlayer = false;
		}

		// A unit counts as on screen from its first update inside the bounds, so a unit spawned
		// outside is not removed before it enters.
		if (!onScreen && !isOutOfBounds())
			onScreen = true;

		// deathState makes this run only once. With deathFrame 0 the unit leaves the list now;
		// otherwise it stays so it can draw its death column.
		if (health <= 0 && (spriteCode > 9 || spriteCode < 7) && deathState == 0) {
			// 受創且非我方物種 進入死亡動畫階段
			deathState = 1;

			game.canvas.playSound(4);
			// A unit with a death column stays linked and keeps moving while health stays above
			// -150; the branch below removes it once it leaves the bounds.
			if (GameConfig.unitTypes[kindIndex].deathFrame == 0)
				unlink();
			GameState.score += GameConfig.unitTypes[kindIndex].score;

			if (GameConfig.unitTypes[kindIndex].dropKind >= 0) {
				// A dropKind of 4 always heads in direction 27; other drops take one of
				// dropDirections at random.
				Bullet.spawn(game, GameConfig.unitTypes[kindIndex].dropKind, posX, posY, GameConfig.unitTypes[kindIndex].dropKind == 4 ? 27 : dropDirections[Math.abs(GameConfig.random.nextInt()) % 4]);
			}

			Effect.spawn(game, deathEffect, true, posX, posY);
			GameScreen.kills += 1;
		} else if (onScreen && isOutOfBounds() && (spriteCode > 9 || spriteCode < 7)) {
			// 離開畫面後移除
			unlink();
		} else {
			if (canAttackPlayer()) {
				// Codes 7 to 9 only lose health or hurt the player on level 1.
				if (!(spriteCode < 7 || spriteCode > 9) && GameScreen.level != 1)
					return;

				// The unit loses 50 health per contact; with the shield bit set, the player loses
				// nothing.
				health -= 50;
				if ((Hud.powerFlags & 2) == 2)
					return;

				--GameState.lives;
				// Losing a life clears the power flags; losing the last one sets gameOver instead.
				if (GameState.lives > 0)
					Hud.powerFlags = 0;
				else
					Hud.gameOver = 1;
				// A non-zero hurtTimer makes canAttackPlayer refuse further contact until it
				// returns to 0.
				Hud.hurtTimer = 1;
				Effect.spawn(game, (byte) 0, true, Hud.playerX, Hud.playerY);
				game.respawn();
			}
		}
	}
}
