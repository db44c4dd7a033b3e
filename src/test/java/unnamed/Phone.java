package unnamed;

import controller.GameMIDlet;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: MicroEmulator's 240x320 phone without a window, whose record store lives in a
 * temporary folder and which remembers the last address a MIDlet asked it to open. boot() starts
 * the game's host on it the way GameMIDlet does, but runs its frames from the test.
 */
final class Phone {
    static String requestedUrl = null;
    static GameMIDlet midlet;
    static GameCanvasHost host;
    private static Common common = null;
    private static File storeFolder;
    private static Image image;

    private static final class Context implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            requestedUrl = url;
            return false;
        }
    }

    private static synchronized void install() throws Exception {
        if (common != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        common = new Common(new Context());
        common.initParams(new ArrayList<String>(Arrays.asList("--resizableDevice", "240", "320", "--logCallLocation", "false")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        storeFolder = Files.createTempDirectory("phone-rms").toFile();
        storeFolder.deleteOnExit();
        FileRecordStoreManager store = new FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return storeFolder;
            }
        };
        store.init(common);
        common.setRecordStoreManager(store);
        image = Image.createImage(240, 320);
    }

    /** Empties the phone's record store. */
    static void wipeSaves() throws Exception {
        install();
        File[] files = storeFolder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** A new MIDlet, current on the phone, with no host yet. */
    static GameMIDlet newMidlet() throws Exception {
        install();
        MIDletBridge.setThreadMIDletContext(null);
        midlet = new GameMIDlet();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.setCurrentMIDlet(midlet);
        GameMIDlet.host = null;
        requestedUrl = null;
        return midlet;
    }

    /** Starts the host as GameMIDlet.startApp does, without its thread, and loads the main menu. */
    static GameCanvasHost boot() throws Exception {
        // The last test's game ends as if the MIDlet had quit, so its screen state goes.
        if (host != null && host.screen != null) {
            host.screen.releaseImages();
        }
        newMidlet();
        host = new GameCanvasHost(midlet);
        GameMIDlet.host = host;
        frames(17);
        return host;
    }

    /** Starts a new game from the main menu and runs frames until its first map has loaded. */
    static void newGame() throws Exception {
        boot();
        press(-5);
        untilLoaded();
    }

    /** Opens map id at entry, as an exit does, and runs frames until it has loaded. */
    static void openMap(int id, int entry) {
        GameState.mapId = id;
        GameState.mapVariant = entry;
        host.setScreen(4);
        untilLoaded();
    }

    static void untilLoaded() {
        frames(1);
        while (!host.loaded) {
            frames(1);
        }
    }

    /** Holds a key down for n frames. */
    static void hold(int keyCode, int n) {
        host.keyPressed(keyCode);
        frames(n);
        host.keyReleased(keyCode);
    }

    /** Runs n frames of the host's loop: one update and one paint each. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.updateFrame();
            host.paint(image.getGraphics());
        }
    }

    /** The colour last painted at (x, y), as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Reads a private field of the game, for state no player-visible sign shows in tests. */
    static Object field(Object owner, String name) throws Exception {
        return privateField(owner.getClass(), name).get(owner);
    }

    /** A private field of the game's class type, opened for a test to read or set. */
    static java.lang.reflect.Field privateField(Class type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Copies of item id in the bag. */
    static int bagCount(int id) {
        for (int i = 0; i < GameMenu.itemCount; i++) {
            if ((GameMenu.itemTable[i][1] & 0xFF) == id) {
                return GameMenu.itemTable[i][1] >> 8;
            }
        }
        return 0;
    }

    /**
     * Opens the battle's command menu, turns it right to command n (0 attack, 1 skill, 2 guard,
     * 3 items, 4 shop) and chooses it.
     */
    static void command(int n) {
        frames(1);
        if (BattleScreen.actionQueue.actionTypes[0] == 5) {
            press(-5);
        }
        for (int i = 0; i < 4 && BattleScreen.buttonIndex != n; i++) {
            press(-4);
            frames(8);
        }
        press(-5);
    }

    static void press(int keyCode) {
        host.keyPressed(keyCode);
        host.keyReleased(keyCode);
    }
}
