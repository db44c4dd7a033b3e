package controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvasHost;
import unnamed.GameState;

/**
 * The MIDlet the phone starts. It shows the one GameCanvasHost and runs its frame loop.
 */
public class GameMIDlet extends MIDlet {
    public static GameCanvasHost host = null;

    protected void startApp() {
        // A resumed MIDlet keeps its host.
        if (host == null) {
            host = new GameCanvasHost(this);
            Display.getDisplay(this).setCurrent(host);
            new Thread(host).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameState.soundPlayer.stop();
    }
}
