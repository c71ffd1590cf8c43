/*
 * Keeps a 256-pixel-tall off-screen buffer of eight rows of six 32-pixel tiles and scrolls it by
 * drawing two wrapped copies. loadTiles reads the current level's tile map and paints the first
 * eight rows; scroll then paints one new row over the oldest slot each time the offset passes
 * another 32 pixels.
 */
package brivevel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background
{
    GameCanvas canvas;
    static Graphics bufferGraphics;
    static Image bufferImage;
    static Image[] tileImages;
    int row;
    /**
     * 70 rows of 6 tile codes; a code's tens digit picks the tile image and its units digit the
     * 32-pixel column within it.
     */
    byte[] tileMap;
    static short bufferHeight = 256;
    Graphics graphics;

    public Background(GameCanvas canvas)
    {
        this.canvas = canvas;
        tileImages = new Image[4];
        graphics = GameCanvas.graphics;
        tileMap = new byte[420];
        this.canvas.resourceLoader.loadResources(5);
    }

    void scroll(int offset)
    {
        // offset >> 5 is rows scrolled; after loadTiles row is 8, so offset 256 paints row 8 over
        // row 0's slot.
        if (offset >> 5 >= row)
        {
            drawRow();
        }

        // Two copies cover the wrap: at offset 300 they are drawn at y -212 and y 44.
        graphics.drawImage(bufferImage, 0, -bufferHeight + offset % bufferHeight, Graphics.TOP | Graphics.LEFT);

        if (offset % bufferHeight <= GameConfig.screenHeight)
        {
            graphics.drawImage(bufferImage, 0, offset % bufferHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawRow()
    {
        for (byte col = 0; col < 6; col++)
        {
            // (7 - row % 8) places row 0 at the bottom of the buffer, at y 224.
            Painter.drawRegion(bufferGraphics, tileImages[tileMap[row * 6 + col] / 10], tileMap[row * 6 + col] % 10 * 32, 0, col << 5, (7 - row % 8) << 5, 32, 32);
        }

        row++;
    }

    void loadTiles()
    {
        try
        {
            InputStream stream = getClass().getResourceAsStream((new StringBuffer()).append("/bg").append(1 + GameScreen.level).append(".dat").toString());
            int n = 0, r;
            // Reads until the stream is exhausted; if anything throws, the map keeps its earlier
            // contents.
            while ((r = stream.read(tileMap, n, tileMap.length - n)) > 0)
            {
                n += r;
            }
            stream.close();
        }
        catch (Exception e)
        {
        }

        for (row = 0; row < 8;)
        {
            drawRow();
        }
    }
}
