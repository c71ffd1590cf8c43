/*
 * Loads and releases the game's images, which are held in static fields of MainMenuScreen,
 * GameState and Background, according to a stage code. Code 0 loads the menu and 1 frees it. Code
 * 2 loads the shared game sprites and 3 clears all unit images. Codes 4 and 5 free and create the
 * background buffer, and 6 frees the game images. Codes 100 to 102 load one level's units and
 * tiles, and 200 loads a boss. Any other code only runs the garbage collector.
 */
package brivevel;

import javax.microedition.lcdui.Image;

public class ResourceLoader {

	GameCanvas canvas;

	public ResourceLoader(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Any failed createImage is caught below, so the rest of that stage is skipped while images
	 * already assigned stay in place.
	 */
	public void loadResources(int stage) {
		try {
			if (stage == 0) {
				// Menu

				// Free other resources
				GameState.numImage = null;
				MainMenuScreen.cursorImage = null;

				// Create menu images
				MainMenuScreen.backgroundImage = Image
						.createImage("/menu/mainarrow.png");
				MainMenuScreen.scrollImage = Image.createImage("/menu/mainbg.png");
				MainMenuScreen.cursorImage = Image.createImage("/arrow.png");
				GameState.numImage = Image.createImage("/num.png");
				MainMenuScreen.titleImage = Image.createImage("/menu/help.png");
				MainMenuScreen.spriteSheet = Image
						.createImage("/menu/menu.png");
			} else if (stage == 1) {
				// Clears every menu image, including the auxiliary ones that stage 0 does not
				// load, then runs the collector.
				MainMenuScreen.scrollImage = null;
				MainMenuScreen.auxImageD = null;
				MainMenuScreen.spriteSheet = null;
				MainMenuScreen.auxImageC = null;
				MainMenuScreen.auxImageB = null;
				MainMenuScreen.titleImage = null;
				MainMenuScreen.auxImageA = null;
				MainMenuScreen.backgroundImage = null;
				
				System.gc();
			} else if (stage == 2) {
				// Game resources

				// Weapons and effects
				GameState.bulletsImage = Image
						.createImage("/bullets.png");
				GameState.explodeImage = Image
						.createImage("/explode.png");

				// Player weapons
				GameState.pickupImages[0] = Image
						.createImage("/bomb.png");
				GameState.pickupImages[1] = Image
						.createImage("/p.png");

				GameState.playerBulletImages[0] = Image
						.createImage("/myb.png");
				GameState.playerBulletImages[1] = Image
						.createImage("/lei.png");
				GameState.lifeImage = Image.createImage("/life.png");
			} else if (stage == 3) {
				// The level stages call this first, so no unit image from an earlier level stays
				// loaded.
				for (int i = 0; i < GameState.unitImages.length; i++) {
					for (int j = 0; j < GameState.unitImages[i].length; j++) {
						GameState.unitImages[i][j] = null;
					}
				}
				
				System.gc();
			} else if (stage == 4) {
				// Free other resources
				Background.bufferImage = null;
				Background.bufferGraphics = null;
				System.gc();
			} else if (stage == 5) {
				// The buffer is screen width by bufferHeight, and bufferGraphics draws into it. Stage
				// 4 drops both.
				Background.bufferImage = Image.createImage(GameConfig.screenWidth,
						Background.bufferHeight);
				Background.bufferGraphics = Background.bufferImage
						.getGraphics();
			} else if (stage == 6) {
				// Free other resources				
				for (int i = 0; i < GameState.pickupImages.length; i++) {
					GameState.pickupImages[i] = null;
				}
				
				for (int i = 0; i < Background.tileImages.length; i++) {
					Background.tileImages[i] = null;
				}
				
				// The chained assignment clears both player bullet images and the life image.
				GameState.playerBulletImages[0] = 
					GameState.playerBulletImages[1] = 
					GameState.lifeImage = null;
				
				GameState.explodeImage = null;
				GameState.bulletsImage = null;
				
				System.gc();
			} else if (stage == 100) {
				// Free other resources
				for (int i = 0; i < Background.tileImages.length; i++) {
					Background.tileImages[i] = null;
				}

				// Create unit images
				loadResources(3);
				GameState.unitImages[0][0] = Image
						.createImage("/plane3.png");
				GameState.unitImages[0][1] = Image
						.createImage("/plane5.png");

				GameState.unitImages[1][0] = Image
						.createImage("/emplacement_sea.png");

				GameState.unitImages[3][0] = Image.createImage("/stone.png");
			
				// Background
				Background.tileImages[0] = Image.createImage("/bg1.png");
				
				// Level graphic
				canvas.gameScreen.background.loadTiles();
			} else if (stage == 101) {
				// Free other resources
				for (int i = 0; i < Background.tileImages.length; i++) {
					Background.tileImages[i] = null;
				}

				// Create unit images
				loadResources(3);

				GameState.unitImages[0][2] = Image
						.createImage("/plane4.png");
				GameState.unitImages[0][1] = Image
						.createImage("/plane5.png");

				GameState.unitImages[1][0] = Image
				.createImage("/emplacement_sea.png");
				GameState.unitImages[1][1] = Image
						.createImage("/emplacement_land.png");

				Background.tileImages[0] = Image.createImage("/bg1.png");
				Background.tileImages[1] = Image.createImage("/bg2.png");
				
				Background.tileImages[3] = Image.createImage("/brick.png");

				// Level graphic
				canvas.gameScreen.background.loadTiles();
			} else if (stage == 102) {
				// Free other resources
				for (int i = 0; i < Background.tileImages.length; i++) {
					Background.tileImages[i] = null;
				}

				// Create unit images
				loadResources(3);

				GameState.unitImages[0][3] = Image
						.createImage("/plane1.png");
				GameState.unitImages[0][2] = Image
						.createImage("/plane4.png");
				GameState.unitImages[0][1] = Image
						.createImage("/plane5.png");

				GameState.unitImages[1][1] = Image
						.createImage("/emplacement_land.png");
				GameState.unitImages[1][0] = Image
						.createImage("/emplacement_sea.png");

				Background.tileImages[0] = Image.createImage("/bg1.png");
				Background.tileImages[2] = Image.createImage("/bg3.png");
				
				Background.tileImages[3] = Image.createImage("/brick.png");

				// Level graphic
				canvas.gameScreen.background.loadTiles();
			} else if (stage == 200) {
				// The file name follows GameScreen.level, so level 0 gives /boss1.png. Slot [0][9]
				// requires unitImages[0] to have at least ten entries.
				GameState.unitImages[0][9] = Image
						.createImage("/boss" + (1 + GameScreen.level) + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This collection runs for every stage, including unknown codes and stages cut short by an
		// exception.
		System.gc();
	}

}
