package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the game's random numbers, image loading, text wrapping, and the panel and
 * number drawing that every screen uses. Colours are plain 0xRRGGBB values.
 */
public final class Dice {

    public static Random random = new Random();

    /** The default font, which is the one Graphics draws with unless a screen sets another. */
    public static Font font = Font.getDefaultFont();

    /** Width of one Chinese character in font. Menus place 2- and 4-character labels with it. */
    public static int centerOffset = font.charWidth('\u4E2D');

    /** Returns 0 to n - 1, or 0 when n is 0 or less. */
    public static int roll(int n) {
        if (n <= 0) {
            return 0;
        }
        return (random.nextInt() >>> 1) % n;
    }

    /** Returns min to max, both included. */
    public static int roll(int min, int max) {
        return min + roll(max - min + 1);
    }

    /** Returns the square root rounded down, or 0 for v of 0 or less. Example: 25000000 gives 5000. */
    public static int sqrt(long v) {
        if (v <= 0) {
            return 0;
        }
        long x = v;
        long y = (x + 1) >> 1;
        while (y < x) {
            x = y;
            y = (x + v / x) >> 1;
        }
        return (int) x;
    }

    /**
     * Returns value / max of full pixels, in the same 10-bit fixed point as the enemy bars, kept
     * within 0 to full. A max of 0 or less gives 0. Example: 50 of 200 over 32 px gives 8.
     */
    public static int barWidth(int full, int value, int max) {
        if (max <= 0) {
            return 0;
        }
        int w = (value << 10) / max * full >> 10;
        if (w < 0) {
            return 0;
        }
        return w > full ? full : w;
    }

    /** Returns the number of decimal digits of the value, ignoring its sign. 0 has 1 digit. */
    public static int digitCount(int v) {
        int n = 1;
        while (v >= 10 || v <= -10) {
            v /= 10;
            ++n;
        }
        return n;
    }

    /** Returns null instead of throwing when the image is missing or cannot be read. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Appends text from index start onwards to lines, broken into pieces no wider than width
     * pixels in font. It breaks between any two characters, since the texts are Chinese without
     * spaces. lines is not cleared.
     */
    public static void wrapText(Vector lines, String text, int width, int start) {
        int lineStart = start;
        int lineWidth = 0;
        int length = text.length();
        for (int i = start; i < length; i++) {
            int w = font.charWidth(text.charAt(i));
            if (lineWidth + w > width && i > lineStart) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (lineStart < length) {
            lines.addElement(text.substring(lineStart));
        }
    }

    public static void wrapText(Vector lines, String text, int width) {
        wrapText(lines, text, width, 0);
    }

    /**
     * Fills a rectangle. It first sets the clip to the whole screen, because callers draw it
     * while the clip is still on an earlier digit or cell.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /**
     * Message box: filled with c1, then three nested 1 px frames in c2, c3 and c4 from the outside
     * in. Sets the whole-screen clip first. The caller draws the text.
     */
    public static void drawMessageBox(Graphics g, int c1, int c2, int c3, int c4, int x, int y, int w, int h) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(c1);
        g.fillRect(x, y, w, h);
        g.setColor(c2);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(c3);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(c4);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * Selection cursor: three nested frames in c1, c2 and c3 from the outside in, not filled, so
     * the row drawn before it stays visible. Sets the whole-screen clip first, since callers
     * still have the clip on the text area below.
     */
    public static void drawCursorBox(Graphics g, int c1, int c2, int c3, int x, int y, int w, int h) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(c1);
        g.drawRect(x, y, w, h);
        g.setColor(c2);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(c3);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * Vertical scroll bar of height trackH with its top at x, y, for a list of total rows showing
     * rows first to first + lastRow. lastRow is the number of visible rows minus 1 (a 5-row list
     * passes 4). Sets the whole-screen clip and leaves it so.
     */
    public static void drawScrollbar(Graphics g, int x, int y, int total, int trackH, int first, int lastRow) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16759666);
        g.fillRect(x, y, 4, trackH);
        int visible = lastRow + 1;
        int thumbH = trackH;
        int thumbY = y;
        if (total > visible) {
            thumbH = trackH * visible / total;
            if (thumbH < 3) {
                thumbH = 3;
            }
            thumbY = y + (trackH - thumbH) * first / (total - visible);
        }
        g.setColor(16747520);
        g.fillRect(x, thumbY, 4, thumbH);
    }

    /**
     * Draws a w x h region at dx, dy with a Sprite transform (1 flips it vertically, 2 mirrors it).
     * It keeps the caller's clip, which limits gauge fills.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform) {
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws cell frame of a sheet of w x h cells at x, y. Cells run left to right, then down, as
     * many per row as fit in the image. Sets the clip to the cell and leaves it there. A width or
     * height of 0 or less draws nothing (an empty hp bar).
     */
    public static void drawLabel(Graphics g, Image img, int frame, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int cols = img.getWidth() / w;
        if (cols < 1) {
            cols = 1;
        }
        g.setClip(x, y, w, h);
        g.drawImage(img, x - frame % cols * w, y - frame / cols * h, Graphics.TOP | Graphics.LEFT);
    }

    /** drawDigitsSpaced with the pitch equal to the glyph width. */
    public static void drawDigits(Graphics g, Image img, int x, int y, int w, int h, int n, int value) {
        drawDigitsSpaced(g, img, x, y, w, h, n, value, w);
    }

    /** drawDigitsRight with the pitch equal to the glyph width. */
    public static void drawDigitsAlt(Graphics g, Image img, int x, int y, int w, int h, int n, int value) {
        drawDigitsRight(g, img, x, y, w, h, n, value, w);
    }

    /**
     * Draws the last n digits of the value, sign ignored and zero-padded, from a one-row strip of
     * w x h glyphs (glyph d at x = d * w, "/" at 10 * w). The first digit is at x and each next
     * one pitch pixels further right; pitch may be less than w. Each digit sets the clip to its
     * cell, and the clip stays on the last one.
     */
    public static void drawDigitsSpaced(Graphics g, Image img, int x, int y, int w, int h, int n, int value, int pitch) {
        if (value < 0) {
            value = -value;
        }
        int power = 1;
        for (int i = 1; i < n; i++) {
            power *= 10;
        }
        for (int i = 0; i < n; i++) {
            int d = value / power % 10;
            int cellX = x + i * pitch;
            g.setClip(cellX, y, w, h);
            g.drawImage(img, cellX - d * w, y, Graphics.TOP | Graphics.LEFT);
            power /= 10;
        }
    }

    /** Like drawDigitsSpaced, but the number ends at x: the last digit is drawn at x - pitch. */
    public static void drawDigitsRight(Graphics g, Image img, int x, int y, int w, int h, int n, int value, int pitch) {
        drawDigitsSpaced(g, img, x - n * pitch, y, w, h, n, value, pitch);
    }

    /**
     * Draws all digits of the value, sign ignored, left-aligned at x with the pitch equal to w.
     * Callers centre it themselves. flag is not used; callers pass true for the mp line of a
     * party-wide item.
     */
    public static void drawSignedNumber(Graphics g, Image img, int value, int x, int y, int w, int h, boolean flag) {
        drawDigitsSpaced(g, img, x, y, w, h, digitCount(value), value, w);
    }
}
