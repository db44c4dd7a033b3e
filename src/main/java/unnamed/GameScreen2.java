package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvasHost shows: the main menu (MenuScreen2) or the game (GameScreen). The
 * host calls processLoadStep once a frame until it returns true, then updateScene and drawScene
 * each frame.
 */
public abstract class GameScreen2 {
    public GameCanvasHost host = null;
    // Load step counter, 0 on a new screen.
    public int step = 0;

    public abstract boolean processLoadStep();

    public abstract void drawScene(Graphics graphics);

    public abstract void updateScene();

    public abstract void handleKeyPress(int keyCode);

    public abstract void handleKeyRelease(int keyCode);

    public abstract void releaseImages();
}
