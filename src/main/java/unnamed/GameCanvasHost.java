package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the MIDlet shows. Its thread loads the current screen one step a frame,
 * then updates and repaints it every frame. Keys go to KeyInput and, once loaded, to the screen.
 */
public final class GameCanvasHost extends Canvas implements Runnable {
    // Milliseconds per frame.
    private static final int FRAME_TIME = 80;
    private final GameMIDlet midlet;
    GameScreen2 screen = null;
    // The screen asked for by setScreen, opened at the start of the next frame; 0 for none.
    private int nextScreen = 0;
    boolean loaded = false;
    boolean running = true;

    public GameCanvasHost(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        GameState.screenWidth = getWidth();
        GameState.screenHeight = getHeight();
        GameState.centerX = GameState.screenWidth / 2;
        GameState.centerY = GameState.screenHeight / 2;
        RecordStore.readLabels();
        GameState.soundPlayer = new SoundPlayer();
        setScreen(3);
    }

    /**
     * 3 opens the main menu (MenuScreen2) and 4 the game (GameScreen). The old screen is released
     * at the start of the next frame, so the caller may go on using its own state.
     */
    public final void setScreen(int id) {
        nextScreen = id;
    }

    /**
     * Runs one frame: the screen switch asked for, then one load step, or once loaded one update.
     */
    final synchronized void updateFrame() {
        if (nextScreen != 0) {
            if (screen != null) {
                screen.releaseImages();
            }
            screen = nextScreen == 3 ? new MenuScreen2(this) : new GameScreen(this);
            nextScreen = 0;
            loaded = false;
        }
        if (!loaded) {
            loaded = screen.processLoadStep();
        } else {
            screen.updateScene();
        }
    }

    protected final synchronized void paint(Graphics graphics) {
        if (loaded) {
            screen.drawScene(graphics);
            return;
        }
        // The screen stays black while it loads.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    protected final synchronized void keyPressed(int keyCode) {
        KeyInput.pressKey(keyCode);
        if (loaded) {
            screen.handleKeyPress(keyCode);
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        KeyInput.releaseKey(keyCode);
        if (loaded) {
            screen.handleKeyRelease(keyCode);
        }
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            updateFrame();
            repaint();
            serviceRepaints();
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the phone to open the more-games address that the exit page shows.
     */
    public final void openMoreGames() {
        try {
            midlet.platformRequest("http://wap.games.example");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quits the MIDlet.
     */
    public final void quitGame() {
        running = false;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
