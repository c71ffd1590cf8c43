/*
 * Provides static drawing helpers for the fixed-size screen: cutting one rectangle out of a sprite
 * sheet, drawing rows of frames, right-aligned numbers, and fixed-width or pixel-wrapped text. All
 * the image helpers build on drawRegion, which clips to the destination rectangle and then resets
 * the clip to the whole screen.
 */
package brivevel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {
    /**
     * 繪圖類 螢幕綁定 Graphics
     */

    public Painter() {
    }

    static boolean ready = false;

    /** 指定圖片索引繪製序列圖片 */
    static void drawFrames(Graphics g, Image map, int frameW, int frameH, int gap, byte[] frameList, int x, int y) {
        for (int i = 0; i < frameList.length; i++) {
            // gap is the space between frames, and frameList gives the source columns.
            drawRegion(g, map, frameW * frameList[i], 0, x + (frameW + gap) * i, y, frameW, frameH);
        }
    }

    /** 繪製圖層 */
    static void drawRegion(Graphics g, Image map, int x_src, int y_src, int x_dest, int y_dest, int width, int height) {
        // 設定剪裁圖片顯示
        g.setClip(x_dest, y_dest, width, height);
        // Shifting the whole image by the source corner puts the wanted rectangle exactly inside
        // the clip.
        g.drawImage(map, x_dest - x_src, y_dest - y_src, Graphics.TOP | Graphics.LEFT);
        // Restoring the full-screen clip lets callers draw without setting a clip of their own.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /** 繪製數字 */
    static void drawDigits(Graphics g, Image map, int digitWidth, int digitHeight, int spacing, int number, int xPos, int yPos, boolean shouldDraw) {
        // Digits are drawn right to left from xPos; e.g. 305 draws 5 at xPos, 0 one step left and
        // 3 two steps left, each step being spacing+digitWidth. Only a top-level 0 with shouldDraw
        // false draws nothing, since the recursive calls never receive 0.
        if (number < 10) {
            if (number == 0 && !shouldDraw)
                return;
            drawRegion(g, map, number * digitWidth, 0, xPos, yPos, digitWidth, digitHeight);
        } else {
            drawRegion(g, map, (number % 10) * digitWidth, 0, xPos, yPos, digitWidth, digitHeight);
            drawDigits(g, map, digitWidth, digitHeight, spacing, number / 10, xPos - spacing - digitWidth, yPos, false);
        }
    }

    /** 繪製提示訊息 */
    static void drawText(Graphics g, String text, int xPos, int yPos, int lineLength) {
        // Ceiling division, e.g. 25 chars with lineLength 10 gives 3 lines, 14 px apart.
        int lines = text.length() / lineLength + (text.length() % lineLength == 0 ? 0 : 1);
        for (int i = 0; i < lines; i++) {
            g.drawString(text.substring(i * lineLength, (i + 1) * lineLength > text.length() ? text.length() : (i + 1) * lineLength), xPos, yPos + i * 14, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 繪製提示訊息內容區塊 */
    static int drawParagraph(Graphics g, Font f, String text, int xPos, int yPos, int maxWidth, int maxHeight, int lineWidth) {
        int line = 0;
        int width = 0;
        // charWidth is the running pixel width of the line, including the current glyph. Each
        // glyph is drawn at xPos plus that total, and a new line starts once the total reaches
        // maxWidth.
        int charWidth = f.stringWidth(text.substring(0, 1));

        for (int index = 0; index < text.length(); ) {
            // Returns the index of the first undrawn character once the next line would start past
            // maxHeight, so a caller can continue from there.
            if (line * lineWidth > maxHeight)
                return index;

            while (charWidth + width < maxWidth) {
                // 在指定位置X-Y繪製字串
                g.drawString(text.substring(index, index + 1), xPos + charWidth, yPos + line * lineWidth, Graphics.TOP | Graphics.LEFT);
                index++;
                // Reaching the last character returns the full length.
                if (index + 1 > text.length()) {
                    return text.length();
                }
                charWidth += f.stringWidth(text.substring(index, index + 1));
            }
            line++;
            charWidth = f.stringWidth(text.substring(index, index + 1));
        }
        return text.length();
    }
}
