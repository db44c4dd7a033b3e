package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map's stage data and its events. An event runs in GameScreen's scene 1: its commands are
 * read in order, a dialog line waits for the confirm key, and a preset battle waits until the
 * battle is over. It also shows the battle tutorial's hints. It holds, too, the settings and
 * hand-overs shared by every screen: the screen size, sound, the save-slot labels and the map that
 * the next GameScreen loads.
 */
public final class GameState {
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

    public static int savedViewX = 0;
    public static int savedViewY = 0;
    public static byte stage = 0;
    public static String stageName = "";
    public static int[][] stageMap = new int[0][];
    public static byte[] spawnTable = null;
    public static int[] rewardItemIds = null;
    public static int triggerValue = 0;
    public static boolean shaking = false;
    // dx, dy, how many frames, frames shaken so far
    public static int[] shakeValues = new int[4];
    // What paint shows: 0 nothing, 1 the dialog box, 2 the tutorial hint.
    public static int mode = 0;
    // The tutorial hint to show (1 to 14), and whether the player has read it.
    public static int hintIndex = 0;
    public static boolean ready = false;
    // The map's events, each a list of commands; Camera.loadMap reads them with the map.
    public static byte[][] events = null;
    private static DataInputStream script = null;
    // The event a preset battle paused, while its mid-battle event runs.
    private static DataInputStream pausedScript = null;
    // 0 no battle, 1 waiting for the preset battle to open, 2 the battle is on.
    private static int battleState = 0;
    private static int battleEvent = 0;
    private static int pressedKey = 0;
    private static Vector lines = new Vector();
    private static final String[] hints = {
            "",
            "敌人的攻击结束了，轮到你了。按确定键选择攻击。",
            "选中敌人后依次按右、上、左、上，最后按确定键出招。",
            "按错了，第一个键是右。",
            "按错了，第二个键是上。",
            "按错了，第三个键是左。",
            "按错了，第四个键是上。",
            "按错了，最后要按确定键。",
            "再来一招：依次按下、右、上、右，最后按确定键。",
            "按错了，第一个键是下。",
            "按错了，第二个键是右。",
            "按错了，第三个键是上。",
            "按错了，第四个键是右。",
            "按错了，最后要按确定键。",
            "敌人全被打倒了，教学结束！按确定键继续。"};

    public static void resetState() {
        CutsceneDirector.running = true;
        shaking = false;
        script = null;
        pausedScript = null;
        battleState = 0;
        mode = 0;
        pressedKey = 0;
    }

    public static void releaseState() {
        resetState();
        stageMap = null;
        spawnTable = null;
        rewardItemIds = null;
        events = null;
    }

    /**
     * Starts event code - 50; an exit (code 11 to 20) starts the event its flag triple chose in
     * triggerValue. The caller puts the game in scene 1.
     */
    public static void enterTrigger(int code) {
        script = new DataInputStream(new ByteArrayInputStream(events[(code >= 50 ? code : triggerValue) - 50]));
        pressedKey = 0;
    }

    /**
     * One frame of the event: the sprites stay sorted and animated, and commands run until one has
     * to wait. The commands, each a byte followed by its values:
     *   0 end; 1 say UTF; 2 set flag byte to byte; 3 give item short; 4 add to hero byte the stat
     *   byte (a Hero.addStat code) short; 5 add task byte; 6 remove task byte; 7 shake byte dx,
     *   byte dy, byte frames; 8 hero byte joins the party; 9 go to map byte, entry byte; 10 go to
     *   the world map; 11 preset battle: byte n, n (look, type) pairs, byte k, k item shorts as
     *   rewards, short turn, byte phase when event byte runs (0 none; turn 999 is never reached);
     *   12 open the forge.
     */
    public static void update() {
        if (GameScreen.drawState == 0) {
            GameScreen.sortSprites();
        }
        try {
            while (script != null) {
                if (mode == 1) {
                    if (pressedKey != -5 && pressedKey != -6) {
                        return;
                    }
                    mode = 0;
                }
                if (shaking) {
                    return;
                }
                if (battleState != 0 && pausedScript == null && !battleOver()) {
                    return;
                }
                pressedKey = 0;
                runCommand(script.readByte());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a preset battle is on: opens it once the fade has built it, runs its mid-battle event
     * when the battle hands over to scene 1, and tells when it has ended and the event goes on.
     */
    private static boolean battleOver() {
        if (battleState == 1) {
            if (GameScreen.drawState == 4) {
                battleState = 2;
                GameScreen.scene = 4;
            }
            return false;
        }
        if (GameScreen.drawState == 0) {
            battleState = 0;
            battleEvent = 0;
            BattleScreen.savedTurn = null;
            // A lost battle ends the event, as command 0 does.
            if (BattleScreen.defeated != 0) {
                script = null;
                GameScreen.scene = 0;
            }
            return script != null;
        }
        if (battleEvent != 0) {
            pausedScript = script;
            enterTrigger(battleEvent);
            battleEvent = 0;
            return true;
        }
        GameScreen.scene = 4;
        return false;
    }

    private static void runCommand(int command) throws Exception {
        switch (command) {
            case 0:
                script = pausedScript;
                pausedScript = null;
                if (script != null) {
                    // The mid-battle event is over: the battle goes on, and no turn brings it back.
                    BattleScreen.savedTurn = new int[]{0, 0};
                    GameScreen.scene = 4;
                    return;
                }
                GameScreen.scene = 0;
                break;
            case 1:
                lines.removeAllElements();
                Dice.wrapText(lines, script.readUTF(), screenWidth - 40);
                mode = 1;
                break;
            case 2:
                GameScreen.missionFlags[script.readByte()] = script.readByte();
                GameScreen.updateNpcStates();
                break;
            case 3:
                GameMenu.addItem(script.readShort(), 0, 0, 0, 0, 0, 0, 0);
                break;
            case 4:
                GameScreen.players[script.readByte()].addStat(script.readByte(), script.readShort());
                break;
            case 5:
                GameMenu.addTask(script.readByte());
                break;
            case 6:
                GameMenu.removeTask(script.readByte());
                break;
            case 7:
                shakeValues = new int[]{script.readByte(), script.readByte(), script.readByte(), 0};
                shaking = true;
                break;
            case 8:
                join(script.readByte());
                break;
            case 9:
                mapId = script.readByte();
                mapVariant = script.readByte();
                script = null;
                GameMIDlet.host.setScreen(4);
                break;
            case 10:
                lastMapId = mapId;
                mapId = 0;
                script = null;
                GameScreen.fading = true;
                GameScreen.fadeStage = 10;
                break;
            case 11:
                BattleScreen.defeated = 0;
                BattleScreen.normalFlow = false;
                BattleScreen.allowInstant = false;
                BattleScreen.enemySpawnList = new byte[script.readByte() * 2];
                script.readFully(BattleScreen.enemySpawnList);
                BattleScreen.enemies = new Enemy[BattleScreen.enemySpawnList.length / 2];
                BattleScreen.rewardTable = new short[script.readByte()][8];
                for (int i = 0; i < BattleScreen.rewardTable.length; i++) {
                    BattleScreen.rewardTable[i][1] = script.readShort();
                }
                BattleScreen.savedTurn = new int[]{script.readShort(), script.readByte()};
                battleEvent = script.readByte();
                battleState = 1;
                GameScreen.fading = true;
                GameScreen.fadeStage = 0;
                break;
            case 12:
                script = null;
                MenuScreen.open();
                GameScreen.scene = 7;
                break;
        }
    }

    /**
     * Hero index joins the end of the party chain (nextMember leads to the next member,
     * prevMember back to the one before) and follows the leader from where he stands.
     */
    private static void join(int index) {
        int last = 0;
        while (GameScreen.players[last].nextMember != -1) {
            last = GameScreen.players[last].nextMember;
        }
        GameScreen.players[last].nextMember = index;
        // The newcomer replays the last member's steps from here on.
        GameScreen.players[last].moveRecorded = false;
        GameScreen.players[last].comboStep = 0;
        Hero hero = GameScreen.players[index];
        hero.prevMember = last;
        hero.nextMember = -1;
        hero.moveRecorded = false;
        hero.comboStep = 0;
        hero.setPosition(GameScreen.players[0].posX, GameScreen.players[0].posY);
        hero.visible = true;
        hero.active = true;
        hero.updateVisibility();
        GameScreen.partySize++;
    }

    public static void paint(Graphics graphics) {
        if (mode == 0) {
            return;
        }
        if (mode == 2) {
            lines.removeAllElements();
            Dice.wrapText(lines, hints[hintIndex], screenWidth - 40);
        }
        int height = lines.size() * Dice.font.getHeight() + 16;
        int top = mode == 2 ? 10 : screenHeight - height - 10;
        Dice.drawMessageBox(graphics, 3612693, 7222802, 16774789, 10047029, 10, top, screenWidth - 20, height);
        graphics.setColor(16777215);
        graphics.setFont(Dice.font);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), 20, top + 8 + i * Dice.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void handleKey(int keyCode) {
        pressedKey = keyCode;
    }

    public static void handleKeyRelease(int keyCode) {
        // Nothing in an event waits for a key to be let go.
    }

    /**
     * Opens the tutorial hint for hintIndex; the battle waits until ready, and the hero's
     * cutscene waits until the next right key. The battle always opens it at state 0, its start.
     */
    public static void showHint(int state) {
        ready = false;
        pressedKey = 0;
        mode = 2;
        CutsceneDirector.running = false;
    }

    /**
     * One battle frame of the tutorial hint: the confirm key closes it and makes it ready.
     */
    public static void step() {
        if (mode == 2 && pressedKey == -5) {
            ready = true;
            mode = 0;
        }
    }
}
