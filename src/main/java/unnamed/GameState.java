package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameState {
    public static int stageId = 0;
    public static int stageSubId = 0;
    public static byte stage = 0;
    public static String stageName = "";
    public static int[][] stageMap = new int[0][];
    public static byte[] spawnTable = null;
    public static int[] enemyIds = null;
    public static int triggerValue = 0;
    public static boolean shaking = false;
    public static int[] shakeValues = new int[4];
    public static int mode = 0;
    public static int nextState = 0;
    public static boolean ready = false;
    // The map's events, each a list of commands, and the one that starts when the map loads (0
    // for none); Camera.loadMap reads them with the map.
    public static byte[][] events = null;
    public static int startEvent = 0;

    public static void resetState() {
        shaking = false;
    }

    public static void releaseState() {
        stageMap = null;
        spawnTable = null;
        enemyIds = null;
        events = null;
    }

    public static void enterTrigger(int code) {
    }

    public static void update() {
    }

    public static void paint(Graphics graphics) {
    }

    public static void handleKey(int keyCode) {
    }

    public static void handleKeyRelease(int keyCode) {
    }

    public static void enterState(int state) {
    }

    public static void step() {
    }
}
