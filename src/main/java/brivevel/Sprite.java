/*
 * Moves, draws and collides shots held in a fixed pool of Sprite nodes. launch takes a node from
 * the free chain and appends it as the newest; each draw paints a shot and then moves it, and a
 * shot that leaves vertically or hits a monster is unlinked back onto the free chain. A hit lowers
 * monster health, spawns an effect and updates the shared hit streak.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;

/**
 * A pooled projectile node. Active nodes form a doubly linked list: next points to the next newer
 * node and prev to the next older one. spriteHead is the oldest and spriteTail the
 * newest. Free nodes chain through next from freeSprite.
 */
public class Sprite
{
    GameState game;
    byte index;
    byte next;
    byte prev;
    byte kind;
    short posX;
    short posY;
    byte hitCooldown;
    /**
     * Width and height pairs in pixels, one pair per kind.
     */
    final byte sizes[] =
    {
        3, 16, 31, 31
    };
    final short damage[] =
    {
        10, 20
    };
    /**
     * streak grows on each hit within 5 frames of the last and drops to 0 otherwise.
     */
    static int lastHitFrame;
    static short streak;

    public Sprite(GameState game)
    {
        this.game = game;
    }

    void unlink()
    {
        if (prev == -1)
        {
            game.spriteHead = next;
        }
        else
        {
            game.spriteNodes[prev].next = next;
        }

        if (next != -1)
        {
            game.spriteNodes[next].prev = prev;
        }
        else
        {
            game.spriteTail = prev;
        }

        // prev is left as it is; launch overwrites it when the node is reused.
        next = game.freeSprite;
        game.freeSprite = index;
    }

    void move()
    {
        // Positions are in tenths of a pixel, since draw divides by 10. Velocity is the
        // shotVelocities pair for this kind.
        posX += GameConfig.shotVelocities[kind << 1];
        posY += GameConfig.shotVelocities[(kind << 1) + 1];

        // Only vertical exits free a shot: above -160, 16 pixels past the top, when rising, or
        // past the screen bottom when falling.
        if (!((GameConfig.shotVelocities[(kind << 1) + 1] < 0 && posY < -160) || ((GameConfig.shotVelocities[(kind << 1) + 1] > 0 && posY > GameConfig.screenHeight * 10))))
        {
            // A false result keeps the shot flying; true means it hit something and is freed.
            if (!tryAttack())
            {
                return;
            }
        }

        unlink();
    }

    public boolean tryAttack()
    {
        {
            // lane takes 0 then 2, so lane 1 is never scanned.
            for (byte lane = 0; lane <= 2; lane += 2)
            {
                for (byte node = game.laneEnds[lane]; node != -1; node = game.monsters[node].next)
                {
                    // The shot's extents are half sizes in tenths: a 31-pixel shot gives 155.
                    if (game.monsters[node].deathState == 0 && game.monsters[node].onScreen && Collision.overlaps(posX, posY, sizes[kind * 2] * 5, sizes[kind * 2 + 1] * 5, game.monsters[node].posX, game.monsters[node].posY, GameConfig.unitTypes[game.monsters[node].kindIndex].width * 5 / 2, GameConfig.unitTypes[game.monsters[node].kindIndex].height * 5 / 8))
                    {
                        // A spriteCode 10 monster younger than 32 blocks the shot: the scan stops
                        // and the shot keeps flying.
                        if (game.monsters[node].spriteCode == 10 && game.monsters[node].age < 32)
                        {
                            return false;
                        }

                        game.monsters[node].hit = true;
                        // Damage falls by twice playerSpeed: kind 1 at speed 3 deals 20 - 6 = 14.
                        game.monsters[node].health -= damage[kind] - game.playerSpeed * 2;
                        Effect.spawn(game, GameConfig.unitTypes[game.monsters[node].kindIndex].hitEffect, true, posX, posY);

                        if (GameScreen.frame - lastHitFrame < 5)
                        {
                            if (kind < 10)
                            {
                                streak++;
                            }
                        }
                        else
                        {
                            streak = 0;
                        }

                        if (kind < 10)
                        {
                            lastHitFrame = GameScreen.frame;
                        }

                        // Only the first overlapping monster is hit.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    static void launch(GameState game, byte kind, short x, short y)
    {
        // With no free node left, the shot is dropped.
        if (game.freeSprite == -1)
        {
            return;
        }

        Sprite node = game.spriteNodes[game.freeSprite];
        game.freeSprite = node.next;

        if (game.spriteTail != -1)
        {
            game.spriteNodes[game.spriteTail].next = node.index;
        }
        else
        {
            game.spriteHead = node.index;
        }

        node.prev = game.spriteTail;
        node.next = -1;
        game.spriteTail = node.index;
        node.kind = kind;

        if (kind == 0)
        {
            // Kind 0 coordinates are given relative to the HUD origin.
            node.posX = (short)(Hud.originX + x);
            node.posY = (short)(Hud.originY + y);
        }
        else
        {
            node.posX = x;
            node.posY = y;
        }
    }

    public void draw()
    {
        // Drawn centred on posX / 10, posY / 10; move may then unlink this node and point next
        // into the free chain, so a caller walking the list should read next before calling draw.
        Painter.drawRegion(game.graphics, game.playerBulletImages[kind], 0, 0, (posX / 10 - sizes[kind * 2] / 2), (posY / 10 - sizes[kind * 2 + 1] / 2), sizes[kind * 2], sizes[kind * 2 + 1]);
        move();
    }
}
