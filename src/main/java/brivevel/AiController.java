/*
 * Drives one scripted unit through a state machine stepped once per update(): state 0 waits to
 * spawn it, 1 steers it by per-level route and timing tables while watching its health, 2 plays a
 * death burst, and 3 ends the round. All tables are indexed by GameScreen.level, and the unit
 * picked at spawn is used by every later state. In mode 3 a finished round counts roundCount and
 * resets, so the cycle repeats; in mode 0 it stays in state 3 after flagging stage clear.
 */
package brivevel;

public class AiController
{
    GameState game;
    Monster unit;
    /**
     * 0 waiting to spawn, 1 active, 2 dying, 3 finished.
     */
    byte state;
    short stepCounter;
    short routeIndex;
    short timingIndex;
    short spawnTimer;
    short idleCounter;

    public AiController(GameState game)
    {
        this.game = game;
    }

    void reset()
    {
        state = 0;
        stepCounter = 0;
        idleCounter = 0;
        routeIndex = 0;
        timingIndex = 0;
        spawnTimer = 0;
    }

    void update()
    {
        if (state == 0)
        {
            if (GameScreen.mode == 3)
            {
                do
                {
                    // Math.abs(...) % 2 gives only 0 or 1, so the loop ends with level 1.
                    GameScreen.level = (byte)(Math.abs(GameConfig.random.nextInt()) % 2);
                }
                while (GameScreen.level == 0);
            }

            if (GameScreen.mode == 0)
            {
                // Each level owns four spawnParams entries, and the fourth is the frame to spawn
                // on: level 0 spawns on frame 1880.
                if (spawnParams[GameScreen.level * 4 + 3] == GameScreen.frame)
                {
                    game.canvas.resourceLoader.loadResources(3);
                    game.canvas.resourceLoader.loadResources(200);
                    unit = game.monsters[Monster.spawn(game, spawnParams[GameScreen.level * 4], spawnParams[GameScreen.level * 4 + 1], spawnParams[GameScreen.level * 4 + 2], (byte)-1, (byte)0)];
                    state = 1;
                }
            }
            else if (GameScreen.mode == 3 && GameScreen.frame > 50)
            {
                unit = game.monsters[Monster.spawn(game, spawnParams[GameScreen.level * 4], spawnParams[GameScreen.level * 4 + 1], spawnParams[GameScreen.level * 4 + 2], (byte)-1, (byte)0)];
                state = 1;
            }
        }
        else if (state == 1)
        {
            // A route step is four shorts from routeIndex: +1 map key, +2 age that triggers a
            // jump, +3 age jumped to, +4 step count that ends the step.
            if (unit.age == routes[GameScreen.level][routeIndex + 2])
            {
                unit.age = routes[GameScreen.level][routeIndex + 3];
                unit.pathPos = GameConfig.routeStarts[unit.mapKey];

                // Route records are five shorts apart; this skips to the first whose first value
                // reaches the new age.
                while (GameConfig.routeData[unit.pathPos] < routes[GameScreen.level][routeIndex + 3])
                {
                    unit.pathPos += 5;
                }
            }

            // stepCounter keeps counting across steps and resets only on wrap: for level 0 the
            // first step ends after 62 updates, then index 4 uses map key 2 until the count hits
            // 10000.
            if (stepCounter++ == routes[GameScreen.level][routeIndex + 4])
            {
                routeIndex += 4;

                // Each row holds two steps plus one trailing value, so length - 1 is the index
                // past the last step.
                if (routeIndex == routes[GameScreen.level].length - 1)
                {
                    routeIndex = 0;
                    stepCounter = 0;
                }

                unit.mapKey = routes[GameScreen.level][routeIndex + 1];
                unit.pathPos = GameConfig.routeStarts[unit.mapKey];
                unit.age = 1;
            }

            // Timing rows are (timer value, aiState, cycleLength) triples ending in 10000; level 0
            // switches state at 70, 370 and 670, then the index reaches 9, the row length minus
            // one, and the timer restarts.
            if (spawnTimer++ == timings[GameScreen.level][timingIndex])
            {
                unit.aiState = (byte)timings[GameScreen.level][timingIndex + 1];
                unit.animTick = -1;
                unit.cycleLength = timings[GameScreen.level][timingIndex + 2];
                timingIndex += 3;

                if (timingIndex >= timings[GameScreen.level].length - 1)
                {
                    timingIndex = 0;
                    spawnTimer = 0;
                }
            }

            // Below -50 the unit dies; between that and a quarter of its type's health it gives
            // off effects every tenth update.
            if (unit.health < -50)
            {
                state = 2;
                idleCounter = 0;
                game.score += GameConfig.unitTypes[unit.kindIndex].score;
                game.clearLevel();
                unit.aiState = -1;
            }
            else if (unit.health < GameConfig.unitTypes[unit.kindIndex].health / 4)
            {
                if (++idleCounter == 10)
                {
                    idleCounter = 0;
                    // The remainder is taken before the * 5, so each offset stays within (width -
                    // 1) * 5 either side.
                    Effect.spawn(game, (byte)0, true, (short)(unit.posX + GameConfig.random.nextInt() % GameConfig.unitTypes[unit.kindIndex].width * 5), (short)(unit.posY + GameConfig.random.nextInt() % GameConfig.unitTypes[unit.kindIndex].height * 5));
                }
            }
        }
        else if (state == 2)
        {
            if (skipFlags[GameScreen.level] == 1)
            {
                unit.posY -= 80;
            }

            // idleCounter was zeroed on entry, so 49 bursts spawn before the unit is unlinked on
            // the 50th update.
            if (++idleCounter < 50)
            {
                Effect.spawn(game, (byte)0, true, (short)(unit.posX + GameConfig.random.nextInt() % GameConfig.unitTypes[unit.kindIndex].width * 5), (short)(unit.posY + GameConfig.random.nextInt() % GameConfig.unitTypes[unit.kindIndex].height * 5));
            }
            else
            {
                unit.unlink();
                state = 3;

                if (GameScreen.mode == 0)
                {
                    Hud.stageClear = true;
                    Hud.stageClearTimer = 0;
                }
            }
        }
        else if (state == 3 && GameScreen.mode == 3)
        {
            // Only mode 3 reaches here; frame 0 restarts the 50-frame delay that state 0 waits out
            // before respawning.
            GameScreen.frame = 0;
            roundCount++;
            reset();
        }
    }

    /**
     * Four entries per level: three arguments for Monster.spawn, then the mode-0 spawn frame.
     */
    final static short spawnParams[] =
    {
        3, -608, 280, 1880, 15, (short)(GameConfig.screenWidth * 5), -260, 1900, 16, -370, 260, 1900
    };

    static final byte[] skipFlags =
    {
        0, 0, 0
    };

    static final short[][] timings =
    {
        {
            70, 24, 100, 370, 26, 100, 670, 36, 100, 10000
        },

        {
            70, 27, 100, 370, 25, 100, 670, 30, 100, 970, 26, 100, 10000
        },

        {
            70, 32, 50, 370, 34, 60, 770, 35, 100, 10000
        },
    };

    static final short[][] routes =
    {
        {
            0, 2, 10000, 41, 62, 2, 10000, 1, 10000
        },

        {
            0, 2, 10000, 41, 52, 2, 10000, 1, 10000
        },

        {
            0, 2, 10000, 41, 60, 2, 10000, 1, 10000
        },
    };

    static byte roundCount;
}
