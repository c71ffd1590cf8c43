/*
 * Shared static game settings: one random generator, the screen size, route start and route data
 * tables, unit type slots and shot velocities.
 */
package brivevel;

import java.util.Random;

public class GameConfig {
    static Random random = new Random();
    static int screenWidth;
    static short[] routeStarts = {0, 5, 10, 15, 40, 53, 66, 71, 76, 85, 94, 99, 104, 109, 114};
    static short[] routeData = new short[1000];
    static UnitType[] unitTypes = new UnitType[25];
    static int screenHeight;
    final static short[] shotVelocities = { 0, -58, -100, 100 };
}
