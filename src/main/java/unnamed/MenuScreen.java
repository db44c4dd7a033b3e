package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public static void paint(Graphics graphics) {
    }

    public static void handleKey(int keyCode) {
    }

    public static void releaseImages() {
    }
}
