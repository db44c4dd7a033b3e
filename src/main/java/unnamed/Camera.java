package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
    public static short[][] tileMap = new short[0][0];
    public static int scrollStep = 4;
    public static int maxX = 0;
    public static int maxY = 0;
    public static int tileLeft = 0;
    public static int tileTop = 0;
    public static int tilesWide = 0;
    public static int tilesHigh = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static Image mapImage = null;
    public static String mapSuffix = "";
    public static Image backdrop = null;
    public static Graphics screen = null;

    public static void loadMap() {
    }

    public static int checkTile(int x, int y) {
        return 0;
    }

    public static void scroll(int direction) {
    }

    public static void paint(Graphics graphics) {
    }

    public static void drawSprite(Graphics graphics, int x, int y) {
    }

    public static void resetView() {
    }

    public static void releaseMap() {
    }

    public static int getScrollX() {
        return 0;
    }

    public static int getScrollY() {
        return 0;
    }
}
