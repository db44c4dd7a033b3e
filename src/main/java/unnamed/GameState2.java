package unnamed;

/**
 * Settings and hand-overs shared by every screen: the screen size, sound, the save-slot labels and
 * the map that the next GameScreen loads.
 */
public final class GameState2 {
    // Set by GameCanvasHost from the canvas before the first screen loads.
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    public static boolean soundOn = true;
    public static SoundPlayer soundPlayer = null;
    // Per slot: place name, date, time. RecordStore.readLabels fills them at start-up.
    public static String[][] saveSlots = new String[3][3];
    // 0 for a fresh start, else the record id (2..4) that GameScreen loads.
    public static int pendingLoad = 0;
    // Map to load (0 is the world map, 99 the tutorial), its entry point (-1 keeps the saved
    // positions), and the map left for the world map.
    public static int mapId = 0;
    public static int mapVariant = 0;
    public static int lastMapId = 0;
}
