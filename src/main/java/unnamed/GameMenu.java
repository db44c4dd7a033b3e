/*
 * Drives a six-tab in-game menu whose state lives entirely in static fields: party attributes with
 * point spending, equipment swapping, an item bag, a task list, a per-member list taken from
 * Hero.skillTable, and a system page that saves, loads, toggles sound and pages help text. The
 * host calls init, then update once per tick, handleKey once per key and paint once per frame. A
 * -7 press at the tab bar releases the icons and hands control back to GameScreen. Keys change
 * tabIndex, subState and the cursors, and paint draws whatever those fields select. The bag table,
 * gold and task ids are changed by addItem, removeItem and useItem, and saveRecord writes them out
 * with the rest of the game state.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every method works on the static fields below, so only one menu exists at a time. paint indexes
 * icons without null checks, so init must have run since the last releaseImages. update scrolls
 * text by the size of textLines, and paint refills textLines each frame, so the scroll always
 * follows the text of the last painted frame.
 */
public final class GameMenu {

    /**
     * Only value 0 has behavior in update, and handleKey and paint never read this field, so the
     * whole menu runs in that single state.
     */
    public static int state;
    /**
     * Depth inside the current tab. 0 means the tab bar has focus, and each higher value opens one
     * more level, such as a member picker, then a list, then a popup. handleKey routes first by
     * tabIndex and then by subState, and paint draws by the same pair, so a new level needs a
     * matching case in both.
     */
    public static int subState;
    /**
     * Reused per tab: a party member index in tabs 0, 1 and 4, the bag category 0 to 3 in tab 2,
     * and the row 0 to 4 of the system list in tab 5. Changing tabs does not reset it; only the
     * exit handlers of tabs 2 and 5 set it back to 0.
     */
    public static int cursor;
    /**
     * -1 means nothing is chosen. It holds the point row 0 to 3 in tab 0, the equipment slot 0 to
     * 4 in tab 1 and the save slot 0 to 2 in tab 5. The bag sets it to 0 when its list opens.
     */
    public static int selectedIndex;
    /**
     * The highlighted row inside the visible window, while pageStart is the entry shown at the
     * top, so the chosen entry is always itemRow + pageStart. The window is 3 rows in the
     * equipment popup and 5 in the bag, task and skill lists.
     */
    public static int itemRow;
    /**
     * Moving past the last visible row slides pageStart instead of itemRow. With a 5-row window
     * over 8 entries, pressing -2 at itemRow 4 and pageStart 0 gives pageStart 1, so entry 5 is
     * chosen while the highlight stays on the bottom row.
     */
    public static int pageStart;
    /**
     * Row of the bag action popup. 0 is the first action, equip or use as itemAction says, and 1
     * is discard.
     */
    public static int subCursor;
    /**
     * Party member that a bag item is applied to. The bag header shows this member's HP and MP, so
     * it changes as the target picker moves.
     */
    public static int altCursor;
    public static int tabIndex;
    /**
     * Set when a bag row is chosen: 1 for type 100 items and 0 for types up to 8. paint uses it
     * only to label the first popup action.
     */
    public static int itemAction;
    /**
     * Number of bag rows whose type word has bit 0x800 set. addItem counts up when it opens such a
     * row, and removeItem counts down when such a row is emptied. Stacking onto an existing row
     * leaves it unchanged. saveRecord stores it right after itemCount.
     */
    public static int passiveCount;
    /**
     * Number of live rows at the front of itemTable. Rows from itemCount up to the array length
     * are spare and kept all zero, which addItem depends on.
     */
    public static short itemCount;
    public static int scrollOffset;
    /**
     * Row layout: [0] holds the quality in the low byte and the flags in the high byte, [1] holds
     * the item id in the low byte and the stack count in the high byte, and [2] to [7] hold six
     * extra stat values. A row for id 20 with count 3 has [1] equal to 3*256+20 = 788.
     */
    public static short[][] itemTable; // 存储物品信息的二维数组
    /**
     * Must equal taskIds.length, because paint and saveRecord loop to it over taskIds; addTask and
     * removeTask change both together.
     */
    public static byte taskCount; // 任务数量
    /**
     * Task ids in the order they were added, one byte each. paint multiplies each id by six to
     * find its strings in missionList.
     */
    public static byte[] taskIds;
    /**
     * Holds bag row numbers, not item ids, in table order. It is null rather than empty when
     * nothing matches, and handlers test for null before opening a list. The equipment popup and
     * the bag list both build and read it.
     */
    public static int[] matchingIndices; //合适装备的序号
    /**
     * Counts update calls and is used only to time the message timeout; it wraps to 0 past ten
     * million.
     */
    public static int frameTick;
    /**
     * Scratch flag for the two filter loops. It is cleared at the top of each row's pass, so a row
     * counts only if its own tests set it.
     */
    public static boolean matched;
    /**
     * The empty string means no message. While it is non-empty, paint draws it in a box, the next
     * key press only clears it, and update clears it on its own within 15 ticks.
     */
    public static String message;
    /**
     * Colors indexed by an item's quality byte. With five entries, any item that gets drawn needs
     * a quality from 0 to 4.
     */
    public static int[] qualityColors;
    /**
     * Filled by loadImages and indexed by fixed numbers throughout paint; entries 0, 25 and 26
     * stay null.
     */
    public static Image[] icons;
    /**
     * Scratch buffer for the save date and time strings. saveRecord empties it after each string,
     * so it starts empty on the next use.
     */
    public static StringBuffer textBuffer;
    /**
     * Wrapped lines of the text in the lower box. paint rebuilds it each frame for the selected
     * entry, and update reads its size to decide whether to scroll. The help page instead fills it
     * once when the page opens.
     */
    public static Vector textLines;
    public static int gold;
    /**
     * Index into animOffsets. It advances once per update in the views that animate, and handlers
     * set it to 0 on entering a view so the motion starts from rest.
     */
    private static int animFrame;
    /**
     * Pixel offsets for the bouncing cursor arrows. One cycle is six ticks, moving out to 5 pixels
     * and back.
     */
    private static int[] animOffsets;
    /**
     * Stat gains of the uncommitted points, in the order strength, agility, spirit, intelligence,
     * maxHp, maxMp, which is the order handleKey applies them in on commit. paint already adds
     * them to the shown values as a preview.
     */
    private static int[] pendingDelta;
    /**
     * One row per point category in tab 0, giving the six-stat gain of a single point in the same
     * order as pendingDelta. A point in category 1 adds 2 agility, 40 spirit, 30 intelligence and
     * 5 maxHp.
     */
    public static int[][] skillBonus;
    /**
     * Points placed in each of the four categories but not yet committed. Each one was taken from
     * the member's spiritPoints and goes back there on cancel.
     */
    private static int[] pendingAssign;
    /**
     * Six stats of what an equipment slot holds now: the base stats of the equipped id plus the
     * slot's six extra values.
     */
    private static int[] curStats;
    /**
     * The same sum for the candidate bag row: base stats of its id plus its six extras from the
     * table row.
     */
    private static int[] newStats;
    /**
     * newStats minus curStats. It is added to the member's stats when a swap is made, and the
     * equipment popup shows its signs as up or down arrows.
     */
    private static int[] statDelta;
    /**
     * Y of the highlight box that eases toward the chosen row in the bag categories and the system
     * list.
     */
    private static int listY;
    /**
     * Five labels in the cursor order of the system tab. paint writes the sound state beside the
     * row at index 2, at y 140, which is 80 + 2*30.
     */
    private static String[] menuLabels;
    /**
     * Help is shown 8 lines per page. pageNo counts from 1 and is clamped to 1..pageCount by the
     * paging keys.
     */
    public static int pageNo;
    public static int pageCount;

    static {
        GameMenu.state = 0;
        GameMenu.subState = 0;
        GameMenu.cursor = 0;
        // -1 so that no point row, slot or save slot starts highlighted.
        GameMenu.selectedIndex = -1;
        GameMenu.itemRow = 0;
        GameMenu.pageStart = 0;
        GameMenu.subCursor = 0;
        GameMenu.altCursor = 0;
        GameMenu.tabIndex = 0;
        GameMenu.itemAction = 0;
        GameMenu.passiveCount = 0;
        GameMenu.itemCount = 0;
        GameMenu.scrollOffset = 0;
        GameMenu.itemTable = null;
        GameMenu.taskCount = 0;
        GameMenu.taskIds = new byte[0];
        GameMenu.matchingIndices = null;
        GameMenu.frameTick = 0;
        GameMenu.matched = false;
        GameMenu.message = "";
        GameMenu.qualityColors = new int[] { 6629920, 1488384, 28893, 10696174, 12845056 };
        GameMenu.icons = null;
        GameMenu.textBuffer = new StringBuffer();
        GameMenu.textLines = new Vector();
        GameMenu.gold = 0;
        GameMenu.animFrame = 0;
        // Out and back over six steps; the arrows are drawn shifted by the current entry, and left
        // and right arrows move in opposite directions.
        GameMenu.animOffsets = new int[] { 0, 1, 3, 5, 3, 1 };
        GameMenu.pendingDelta = new int[6];
        final int[][] skillBonus = new int[4][];
        skillBonus[0] = new int[] { 5, 0, 0, 0, 20, 0 };
        skillBonus[1] = new int[] { 0, 2, 40, 30, 5, 0 };
        skillBonus[2] = new int[] { 0, 0, 0, 0, 0, 20 };
        skillBonus[3] = new int[] { 0, 0, 25, 25, 0, 0 };
        GameMenu.skillBonus = skillBonus;
        GameMenu.pendingAssign = new int[4];
        GameMenu.curStats = new int[6];
        GameMenu.newStats = new int[6];
        GameMenu.statDelta = new int[6];
        // 55 is the y of category row 0 in the bag, the same base as cursor * 15 + 55 in update.
        GameMenu.listY = 55;
        GameMenu.menuLabels = new String[] { "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u58f0\u97f3", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
        GameMenu.pageNo = 1;
        GameMenu.pageCount = 0;
    }

    /**
     * Empties the bag, the task list and both text holders. Gold, sound and the menu cursors are
     * left alone.
     */
    public static void reset() {
        GameMenu.passiveCount = 0;
        GameMenu.itemCount = 0;
        // A zero-row table, not null, so addItem's length check and growth work from the first
        // call and filterByCategory can read it without a null check.
        GameMenu.itemTable = new short[0][8];
        GameMenu.taskCount = 0;
        GameMenu.taskIds = new byte[0];
        GameMenu.textLines.removeAllElements();
        GameMenu.textBuffer.delete(0, GameMenu.textBuffer.length());
    }

    /**
     * Must run before paint, because it loads the icons that paint indexes. A pending task notice
     * in GameScreen.showTitle opens the task tab first; otherwise the menu opens on tab 0 with the
     * tab bar focused.
     */
    public static void init() {
        GameMenu.tabIndex = (GameScreen.showTitle ? 3 : 0);
        GameMenu.subState = 0;
        loadImages();
        GameMenu.state = 0;
    }

    /**
     * Loads icons 1 to 32 from numbered PNG files under /gamemenu, leaving entries 0, 25 and 26
     * null, and returns false in every case.
     */
    private static boolean loadImages() {
        GameMenu.icons = new Image[33];
        for (int length = GameMenu.icons.length, i = 0; i < length; ++i) {
            if (i != 0 && i != 25 && i != 26) {
                GameMenu.icons[i] = Dice.loadImage("/gamemenu/gamemenu" + i + ".png");
            }
        }
        return false;
    }

    /**
     * Advances per-frame animation only: the cursor bounce, the easing highlight and the
     * auto-scroll of long descriptions, then the message timeout. It never changes game data, so
     * skipping a tick only slows the visuals.
     */
    public static void update() {
        switch (GameMenu.state) {
            case 0: {
                switch (GameMenu.tabIndex) {
                    case 0: {
                        switch (GameMenu.subState) {
                            case 1:
                            case 2: {
                                // The pre-increment runs before the modulo, so the frame steps 0
                                // to 5 and then back to 0.
                                GameMenu.animFrame = ++GameMenu.animFrame % GameMenu.animOffsets.length;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (GameMenu.subState) {
                            case 2:
                            case 3: {
                                // Lines are 20 pixels high and the box shows 60, so text scrolls
                                // only when it has more than 3 lines. The offset falls by one per
                                // tick until the whole block has passed, which is -80 for 4 lines,
                                // then jumps to 60 so the text comes back in from the bottom of
                                // the box.
                                if (GameMenu.textLines.size() * 20 > 60) {
                                    --GameMenu.scrollOffset;
                                    if (-GameMenu.scrollOffset == GameMenu.textLines.size() * 20) {
                                        GameMenu.scrollOffset = 60;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        // Tab 1 animates the arrows in every subState, while tab 0 animates only
                        // in subStates 1 and 2.
                        GameMenu.animFrame = ++GameMenu.animFrame % GameMenu.animOffsets.length;
                        break;
                    }
                    case 2: {
                        switch (GameMenu.subState) {
                            case 1: {
                                // Eases listY halfway to the row's y each tick, then snaps once it
                                // is within one pixel. From 55 to cursor 2 at 85, the steps are
                                // 70, 77, 81, 83, 84 and then 85.
                                if (Math.abs(GameMenu.cursor * 15 + 55 - GameMenu.listY) > 1) {
                                    GameMenu.listY += GameMenu.cursor * 15 + 55 - GameMenu.listY >> 1;
                                    break;
                                }
                                GameMenu.listY = GameMenu.cursor * 15 + 55;
                                break;
                            }
                            case 2:
                            case 3:
                            case 4: {
                                if (GameMenu.textLines.size() * 20 > 60) {
                                    --GameMenu.scrollOffset;
                                    if (-GameMenu.scrollOffset == GameMenu.textLines.size() * 20) {
                                        GameMenu.scrollOffset = 60;
                                    }
                                }
                                GameMenu.animFrame = ++GameMenu.animFrame % GameMenu.animOffsets.length;
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // The task list scrolls its text only while a task is being viewed, and
                        // the tab has no arrow animation.
                        if (GameMenu.subState == 1 && GameMenu.textLines.size() * 20 > 60) {
                            --GameMenu.scrollOffset;
                            if (-GameMenu.scrollOffset == GameMenu.textLines.size() * 20) {
                                GameMenu.scrollOffset = 60;
                            }
                        }
                        break;
                    }
                    case 4: {
                        switch (GameMenu.subState) {
                            case 2: {
                                if (GameMenu.textLines.size() * 20 > 60) {
                                    --GameMenu.scrollOffset;
                                    if (-GameMenu.scrollOffset == GameMenu.textLines.size() * 20) {
                                        GameMenu.scrollOffset = 60;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        GameMenu.animFrame = ++GameMenu.animFrame % GameMenu.animOffsets.length;
                        break;
                    }
                    case 5: {
                        switch (GameMenu.subState) {
                            case 1: {
                                // The same easing for the system list, whose rows are 30 apart.
                                // The target puts the box top at the text baseline 81 + cursor *
                                // 30, less the font height and 2, so the box sits around the
                                // label.
                                if (Math.abs(81 - Dice.font.getHeight() - 2 + GameMenu.cursor * 30 - GameMenu.listY) > 1) {
                                    GameMenu.listY += 81 - Dice.font.getHeight() - 2 + GameMenu.cursor * 30 - GameMenu.listY >> 1;
                                }
                                else {
                                    GameMenu.listY = 81 - Dice.font.getHeight() - 2 + GameMenu.cursor * 30;
                                }
                                GameMenu.animFrame = ++GameMenu.animFrame % GameMenu.animOffsets.length;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Clears a message when frameTick reaches a value that is 14 mod 15, so a message stays
        // between 1 and 15 ticks depending on the tick at which it was set.
        if (!GameMenu.message.equals("") && GameMenu.frameTick % 15 == 14) {
            GameMenu.message = "";
        }
        // Wraps the counter so it cannot overflow; the timeout only needs its value mod 15.
        if (++GameMenu.frameTick > 10000000) {
            GameMenu.frameTick = 0;
        }
    }

    /**
     * Routes one key code by tabIndex and subState. In each view -7 backs out one level, and from
     * the tab bar it closes the menu; -5 and -6, and in some views -2, confirm. Some branches call
     * handleKey again with another code to reuse a branch, such as -1 on the first row acting as
     * -7.
     */
    public static void handleKey(final int keyCode) {
        // A showing message swallows the key, so a confirm press first dismisses the message and
        // does nothing else.
        if (!GameMenu.message.equals("")) {
            GameMenu.message = "";
            return;
        }
        if (GameMenu.subState == 0) {
            switch (keyCode) {
                case -3: {
                    // On the 176 and 208 widths paint draws the tabs as a vertical column, so the
                    // side keys -3 and -4 are turned into -1 and -2, and those two step the tab
                    // there.
                    if (GameState.screenWidth == 176 || GameState.screenWidth == 208) {
                        handleKey(-1);
                        break;
                    }
                    // Landing on tab 3 clears showTitle, so visiting the task tab counts as having
                    // seen the new-task notice.
                    GameMenu.tabIndex = (--GameMenu.tabIndex < 0 ? 5 : GameMenu.tabIndex);
                    if (GameMenu.tabIndex == 3) {
                        GameScreen.showTitle = false;
                        break;
                    }
                    break;
                }
                case -4: {
                    if (GameState.screenWidth == 176 || GameState.screenWidth == 208) {
                        handleKey(-2);
                        break;
                    }
                    GameMenu.tabIndex = (++GameMenu.tabIndex > 5 ? 0 : GameMenu.tabIndex);
                    if (GameMenu.tabIndex == 3) {
                        GameScreen.showTitle = false;
                        break;
                    }
                    break;
                }
                case -1: {
                    GameMenu.tabIndex = (--GameMenu.tabIndex < 0 ? 5 : GameMenu.tabIndex);
                    if (GameMenu.tabIndex == 3) {
                        GameScreen.showTitle = false;
                        break;
                    }
                    break;
                }
                // Closes the menu and releases the icons, so init must run again before the next
                // paint.
                case -7: {
                    GameScreen.overlayVisible = false;
                    releaseImages();
                    GameScreen.scene = 0;
                    break;
                }
                case -5:
                case -2:
                case -6: {
                    // On the narrow widths -2 steps the tab forward; on other widths it opens the
                    // tab, the same as -5 and -6.
                    if (keyCode == -2 && (GameState.screenWidth == 176 || GameState.screenWidth == 208)) {
                        GameMenu.tabIndex = (++GameMenu.tabIndex > 5 ? 0 : GameMenu.tabIndex);
                        if (GameMenu.tabIndex == 3) {
                            GameScreen.showTitle = false;
                        }
                        break;
                    }
                    // Opening a tab: tab 2 starts at category 0 with its list already built, tab 3
                    // refuses and stays on the bar when there are no tasks, and tab 5 places the
                    // highlight on row 0.
                    GameMenu.subState = 1;
                    GameMenu.animFrame = 0;
                    switch (GameMenu.tabIndex) {
                        case 2: {
                            GameMenu.listY = 55;
                            filterByCategory(0);
                            break;
                        }
                        case 3: {
                            if (GameMenu.taskCount == 0) {
                                GameMenu.message = "暂时没有任务";
                                GameMenu.subState = 0;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            GameMenu.listY = 81 - Dice.font.getHeight() - 2;
                            break;
                        }
                    }
                    break;
                }
                default: {
                    return;
                }
            }
            return;
        }
        switch (GameMenu.tabIndex) {
            case 0: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -7:
                            case -1: {
                                GameMenu.subState = 0;
                                break;
                            }
                            case -5:
                            case -2:
                            case -6: {
                                // Enters point spending with category row 0 selected.
                                GameMenu.subState = 2;
                                GameMenu.selectedIndex = 0;
                                GameMenu.animFrame = 0;
                                break;
                            }
                            case -4: {
                                // cursor picks a party member and wraps at GameScreen.partySize.
                                GameMenu.cursor = ++GameMenu.cursor == GameScreen.partySize ? 0 : GameMenu.cursor;
                                break;
                            }
                            case -3: {
                                // Wraps backward from member 0 to the last party member.
                                GameMenu.cursor = --GameMenu.cursor < 0 ? (GameScreen.partySize - 1) : GameMenu.cursor;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (keyCode) {
                            case -2: {
                                // Four point categories, wrapping downward only; moving up from
                                // row 0 acts as cancel.
                                GameMenu.selectedIndex = ++GameMenu.selectedIndex % 4;
                                GameMenu.animFrame = 0;
                                break;
                            }
                            case -1: {
                                if (GameMenu.selectedIndex == 0) {
                                    handleKey(-7);
                                    break;
                                }
                                --GameMenu.selectedIndex;
                                GameMenu.animFrame = 0;
                                break;
                            }
                            case -6:
                            case -7: {
                                // With nothing pending, -6 does nothing and the view stays open.
                                // Otherwise the deltas go into the six stats, the point counts go
                                // into the four category counters, and all pending arrays are
                                // zeroed, so the preview in paint returns to the real values.
                                if (keyCode == -6) {
                                    boolean hasPending = false;
                                    for (int i = 0; i < 4; ++i) {
                                        if (GameMenu.pendingAssign[i] != 0) {
                                            hasPending = true;
                                            break;
                                        }
                                    }
                                    if (hasPending) {
                                        // Two points in category 1 make pendingDelta {0, 4, 80,
                                        // 60, 10, 0}, so on commit agility rises by 4, spirit by
                                        // 80, intelligence by 60 and maxHp by 10, while hp is left
                                        // as it was.
                                        GameScreen.players[GameMenu.cursor].strength += GameMenu.pendingDelta[0];
                                        GameScreen.players[GameMenu.cursor].agility += GameMenu.pendingDelta[1];
                                        GameScreen.players[GameMenu.cursor].spirit += GameMenu.pendingDelta[2];
                                        GameScreen.players[GameMenu.cursor].intelligence += GameMenu.pendingDelta[3];
                                        GameScreen.players[GameMenu.cursor].maxHp += GameMenu.pendingDelta[4];
                                        GameScreen.players[GameMenu.cursor].maxMp += GameMenu.pendingDelta[5];
                                        GameScreen.players[GameMenu.cursor].strPoints += GameMenu.pendingAssign[0];
                                        GameScreen.players[GameMenu.cursor].agiPoints += GameMenu.pendingAssign[1];
                                        GameScreen.players[GameMenu.cursor].intPoints += GameMenu.pendingAssign[2];
                                        GameScreen.players[GameMenu.cursor].vitPoints += GameMenu.pendingAssign[3];
                                        GameMenu.subState = 1;
                                        GameMenu.animFrame = 0;
                                        GameMenu.selectedIndex = -1;
                                        for (int i = 0; i < 6; ++i) {
                                            GameMenu.pendingDelta[i] = 0;
                                        }
                                        for (int i = 0; i < 4; ++i) {
                                            GameMenu.pendingAssign[i] = 0;
                                        }
                                    }
                                }
                                else {
                                    // cancel: give the assigned points back
                                    for (int i = 0; i < 4; ++i) {
                                        GameScreen.players[GameMenu.cursor].spiritPoints += GameMenu.pendingAssign[i];
                                    }
                                    // Cancel also leaves point spending and clears the category
                                    // selection, like a commit does.
                                    GameMenu.subState = 1;
                                    GameMenu.animFrame = 0;
                                    GameMenu.selectedIndex = -1;
                                    for (int i = 0; i < 6; ++i) {
                                        GameMenu.pendingDelta[i] = 0;
                                    }
                                    for (int i = 0; i < 4; ++i) {
                                        GameMenu.pendingAssign[i] = 0;
                                    }
                                    break;
                                }
                                break;
                            }
                            case -4: {
                                // -4 needs a free point: the point moves from spiritPoints into
                                // the selected category, and that category's bonus row is added to
                                // the preview.
                                if (GameScreen.players[GameMenu.cursor].spiritPoints != 0) {
                                    ++GameMenu.pendingAssign[GameMenu.selectedIndex];
                                    --GameScreen.players[GameMenu.cursor].spiritPoints;
                                    for (int i = 0; i < 6; ++i) {
                                        GameMenu.pendingDelta[i] += GameMenu.skillBonus[GameMenu.selectedIndex][i];
                                    }
                                    break;
                                }
                                break;
                            }
                            case -3: {
                                // -3 only takes back points placed in this session, so points that
                                // were already committed cannot be removed here.
                                if (GameMenu.pendingAssign[GameMenu.selectedIndex] != 0) {
                                    --GameMenu.pendingAssign[GameMenu.selectedIndex];
                                    ++GameScreen.players[GameMenu.cursor].spiritPoints;
                                    for (int i = 0; i < 6; ++i) {
                                        GameMenu.pendingDelta[i] -= GameMenu.skillBonus[GameMenu.selectedIndex][i];
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -7:
                            case -1: {
                                GameMenu.subState = 0;
                                break;
                            }
                            case -5:
                            case -2:
                            case -6: {
                                GameMenu.subState = 2;
                                GameMenu.selectedIndex = 0;
                                GameMenu.animFrame = 0;
                                break;
                            }
                            case -4: {
                                GameMenu.cursor = ++GameMenu.cursor == GameScreen.partySize ? 0 : GameMenu.cursor;
                                break;
                            }
                            case -3: {
                                GameMenu.cursor = --GameMenu.cursor < 0 ? (GameScreen.partySize - 1) : GameMenu.cursor;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 1;
                                GameMenu.animFrame = 0;
                                GameMenu.selectedIndex = -1;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -2: {
                                // Five equipment slots, wrapping. scrollOffset is reset so the new
                                // slot's description starts at the top.
                                GameMenu.selectedIndex = ++GameMenu.selectedIndex % 5;
                                GameMenu.animFrame = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -1: {
                                if (GameMenu.selectedIndex == 0) {
                                    handleKey(-7);
                                    break;
                                }
                                --GameMenu.selectedIndex;
                                GameMenu.animFrame = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -5:
                            case -6: {
                                // Builds the candidate list for the chosen slot from rows with a
                                // count above 0. Slot 0 takes type 3 or the type equal to the
                                // member's playerIndex, slots 1 to 3 take types 4 to 6, and slot 4
                                // takes types 7 and 8. The types come from the low byte of the
                                // item's first expression entry.
                                GameMenu.matchingIndices = null;
                                if (GameMenu.itemTable != null) {
                                    for (int i = 0; i < GameMenu.itemCount; ++i) {
                                        GameMenu.matched = false;
                                        if (GameMenu.itemTable[i][1] >> 8 > 0) {
                                            switch (GameMenu.selectedIndex) {
                                                case 0: {
                                                    if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 3 || (GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == GameScreen.players[GameMenu.cursor].playerIndex) {
                                                        GameMenu.matched = true;
                                                        break;
                                                    }
                                                    break;
                                                }
                                                case 1: {
                                                    if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 4) {
                                                        GameMenu.matched = true;
                                                        break;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 5) {
                                                        GameMenu.matched = true;
                                                        break;
                                                    }
                                                    break;
                                                }
                                                case 3: {
                                                    if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 6) {
                                                        GameMenu.matched = true;
                                                        break;
                                                    }
                                                    break;
                                                }
                                                case 4: {
                                                    if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) != 7 && (GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) != 8) {
                                                        break;
                                                    }
                                                    GameMenu.matched = true;
                                                    break;
                                                }
                                            }
                                            if (GameMenu.matched) {
                                                // The list grows by one element per match with a
                                                // full copy, which keeps the rows in table order.
                                                if (GameMenu.matchingIndices == null) {
                                                    GameMenu.matchingIndices = new int[1];
                                                    GameMenu.matchingIndices[0] = i;
                                                }
                                                else {
                                                    final int[] grown = new int[GameMenu.matchingIndices.length + 1];
                                                    System.arraycopy(GameMenu.matchingIndices, 0, grown, 0, GameMenu.matchingIndices.length);
                                                    grown[grown.length - 1] = i;
                                                    GameMenu.matchingIndices = null;
                                                    GameMenu.matchingIndices = grown;
                                                }
                                            }
                                        }
                                    }
                                    // Without candidates the view stays on the slot list. With
                                    // candidates the popup opens on the entry at itemRow +
                                    // pageStart, and curStats, newStats and statDelta are filled
                                    // so the arrows show at once.
                                    if (GameMenu.matchingIndices != null) {
                                        GameMenu.subState = 3;
                                        GameMenu.scrollOffset = 0;
                                        GameMenu.curStats = GameScreen.getExpressionStats(GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0]);
                                        for (int i = 0; i < 6; ++i) {
                                            GameMenu.curStats[i] += GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][2 + i];
                                        }
                                        GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                        for (int i = 0; i < 6; ++i) {
                                            GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                        }
                                        for (int i = 0; i < 6; ++i) {
                                            GameMenu.statDelta[i] = GameMenu.newStats[i] - GameMenu.curStats[i];
                                        }
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 2;
                                GameMenu.itemRow = 0;
                                GameMenu.pageStart = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -6:
                            case -5: {
                                // Equipping: the level check reads entry 5 of the item's
                                // expression row, and when it fails only the message is set and
                                // the popup stays open.
                                final int itemId = GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF;
                                if (GameScreen.expressions[itemId][5] > GameScreen.players[GameMenu.cursor].level) {
                                    GameMenu.message = "装备等级不足";
                                    break;
                                }
                                // Stats change by statDelta, which already takes away the old
                                // piece's values, and then hp and mp are cut back to the new
                                // maxima.
                                GameScreen.players[GameMenu.cursor].strength += GameMenu.statDelta[0];
                                GameScreen.players[GameMenu.cursor].agility += GameMenu.statDelta[1];
                                GameScreen.players[GameMenu.cursor].spirit += GameMenu.statDelta[2];
                                GameScreen.players[GameMenu.cursor].intelligence += GameMenu.statDelta[3];
                                GameScreen.players[GameMenu.cursor].maxHp += GameMenu.statDelta[4];
                                GameScreen.players[GameMenu.cursor].maxMp += GameMenu.statDelta[5];
                                if (GameScreen.players[GameMenu.cursor].maxHp < GameScreen.players[GameMenu.cursor].hp) {
                                    GameScreen.players[GameMenu.cursor].hp = GameScreen.players[GameMenu.cursor].maxHp;
                                }
                                if (GameScreen.players[GameMenu.cursor].maxMp < GameScreen.players[GameMenu.cursor].mp) {
                                    GameScreen.players[GameMenu.cursor].mp = GameScreen.players[GameMenu.cursor].maxMp;
                                }
                                // The old piece goes back to the bag before the chosen row is
                                // removed. addItem either appends after itemCount or raises a
                                // count, and neither moves any row, so the row number in
                                // matchingIndices still points at the chosen item when removeItem
                                // runs.
                                if (GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0] != -1) {
                                    addItem(GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][1], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][2], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][3], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][4], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][5], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][6], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][7]);
                                }
                                // The slot copies the id from the low byte of [1], the quality
                                // from the low byte of [0], and the six stats, each masked to its
                                // low byte.
                                GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0] = (short)(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][1] = (short)(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][0] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][i + 2] = (short)(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][i + 2] & 0xFF);
                                }
                                // Takes one unit; a single-unit row is deleted and the rows after
                                // it move up, which is why the popup resets to its first entry and
                                // the slot list.
                                removeItem(GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]);
                                GameMenu.itemRow = 0;
                                GameMenu.pageStart = 0;
                                GameMenu.subState = 2;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -2: {
                                // The popup shows three rows, so the window slides once itemRow is
                                // 2. Each move refreshes newStats and statDelta against the
                                // unchanged curStats of the slot.
                                if (GameMenu.itemRow + GameMenu.pageStart >= GameMenu.matchingIndices.length - 1) {
                                    break;
                                }
                                if (GameMenu.itemRow == 2) {
                                    ++GameMenu.pageStart;
                                }
                                else {
                                    ++GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                }
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.statDelta[i] = GameMenu.newStats[i] - GameMenu.curStats[i];
                                }
                                break;
                            }
                            case -1: {
                                if (GameMenu.itemRow + GameMenu.pageStart <= 0) {
                                    break;
                                }
                                if (GameMenu.itemRow == 0) {
                                    --GameMenu.pageStart;
                                }
                                else {
                                    --GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                }
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.statDelta[i] = GameMenu.newStats[i] - GameMenu.curStats[i];
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 0;
                                // Leaving the bag resets the category to 0, so the next visit
                                // starts from the full list.
                                GameMenu.cursor = 0;
                                break;
                            }
                            case -2: {
                                // Four categories, wrapping both ways. The list is rebuilt on each
                                // step so paint can show the new category at once.
                                GameMenu.cursor = ++GameMenu.cursor % 4;
                                filterByCategory(GameMenu.cursor);
                                break;
                            }
                            case -1: {
                                --GameMenu.cursor;
                                if (GameMenu.cursor < 0) {
                                    GameMenu.cursor = 3;
                                }
                                filterByCategory(GameMenu.cursor);
                                break;
                            }
                            case -5:
                            case -6: {
                                // An empty category leaves matchingIndices null, and the list
                                // cannot be entered then.
                                if (GameMenu.matchingIndices != null) {
                                    GameMenu.subState = 2;
                                    GameMenu.selectedIndex = 0;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.selectedIndex = -1;
                                GameMenu.subState = 1;
                                GameMenu.itemRow = 0;
                                GameMenu.pageStart = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -2: {
                                // Five visible rows. newStats is refreshed here but statDelta is
                                // not; useItem computes statDelta when the item is equipped.
                                if (GameMenu.itemRow + GameMenu.pageStart >= GameMenu.matchingIndices.length - 1) {
                                    break;
                                }
                                if (GameMenu.itemRow == 4) {
                                    ++GameMenu.pageStart;
                                }
                                else {
                                    ++GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                }
                                break;
                            }
                            case -1: {
                                if (GameMenu.itemRow + GameMenu.pageStart <= 0) {
                                    break;
                                }
                                if (GameMenu.itemRow == 0) {
                                    --GameMenu.pageStart;
                                }
                                else {
                                    --GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                }
                                break;
                            }
                            case -5:
                            case -6: {
                                // Type 100 items get the use action and types up to 8 the equip
                                // action. Any other type, including type 12 that category 3 lists,
                                // stays in the list with a message. newStats is filled for the
                                // chosen row, which may be the first one or a rebuilt list's.
                                GameMenu.newStats = GameScreen.getExpressionStats(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF);
                                for (int i = 0; i < 6; ++i) {
                                    GameMenu.newStats[i] += GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2 + i];
                                }
                                if (GameMenu.newStats != null) {
                                    GameMenu.subState = 3;
                                    if ((GameScreen.expressions[GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF][0] & 0xFF) == 100) {
                                        GameMenu.itemAction = 1;
                                        break;
                                    }
                                    if ((GameScreen.expressions[GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF][0] & 0xFF) <= 8) {
                                        GameMenu.itemAction = 0;
                                        break;
                                    }
                                    GameMenu.subState = 2;
                                    GameMenu.message = "任务物品不可操作";
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 2;
                                GameMenu.subCursor = 0;
                                break;
                            }
                            case -2:
                            case -1: {
                                // The popup has two rows, so ++ mod 2 toggles for either key.
                                GameMenu.subCursor = ++GameMenu.subCursor % 2;
                                break;
                            }
                            case -6:
                            case -5: {
                                if (GameMenu.subCursor == 0) {
                                    // The first action opens the target picker; the item is only
                                    // applied there.
                                    GameMenu.subState = 4;
                                    break;
                                }
                                // discard: sell the item for part of its price
                                GameMenu.gold += GameScreen.expressions[GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF][2] / 10 * 4;
                                // The price term divides before multiplying, so a price of 125
                                // gives 125/10*4 = 48 gold. Only one unit of a stack is removed,
                                // and then the list is rebuilt because the row may be gone.
                                removeItem(GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]);
                                filterByCategory(GameMenu.cursor);
                                GameMenu.subState = 2;
                                GameMenu.subCursor = 0;
                                // Keeps the window inside the shorter list. With 3 single entries
                                // and the last one removed, itemRow 2 equals the new length 2 and
                                // steps back to 1. With 7 entries at pageStart 2, removing one
                                // leaves 6, and pageStart drops to 1.
                                if (GameMenu.matchingIndices != null) {
                                    if (GameMenu.pageStart + 5 < GameMenu.matchingIndices.length) {
                                        break;
                                    }
                                    if (GameMenu.pageStart == 0) {
                                        if (GameMenu.itemRow == GameMenu.matchingIndices.length) {
                                            --GameMenu.itemRow;
                                            break;
                                        }
                                        break;
                                    }
                                    else {
                                        --GameMenu.pageStart;
                                        break;
                                    }
                                }
                                else {
                                    // The category is now empty, so the view returns to the
                                    // category icons with nothing selected.
                                    GameMenu.subState = 1;
                                    GameMenu.selectedIndex = -1;
                                    GameMenu.itemRow = 0;
                                    GameMenu.pageStart = 0;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 3;
                                GameMenu.altCursor = 0;
                                break;
                            }
                            case -4: {
                                // Target picker: the member whom the item will be applied to,
                                // wrapping at partySize.
                                GameMenu.altCursor = ++GameMenu.altCursor == GameScreen.partySize ? 0 : GameMenu.altCursor;
                                break;
                            }
                            case -3: {
                                GameMenu.altCursor = --GameMenu.altCursor < 0 ? (GameScreen.partySize - 1) : GameMenu.altCursor;
                                break;
                            }
                            case -6:
                            case -5: {
                                // useItem decides the outcome. On false its message is shown and
                                // the picker stays open; on true the list is rebuilt and the
                                // window is fixed up the same way as after a discard.
                                if (useItem(GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF, GameMenu.altCursor)) {
                                    GameMenu.scrollOffset = 0;
                                    filterByCategory(GameMenu.cursor);
                                    if (GameMenu.matchingIndices != null) {
                                        if (GameMenu.pageStart + 5 >= GameMenu.matchingIndices.length) {
                                            if (GameMenu.pageStart == 0) {
                                                if (GameMenu.itemRow == GameMenu.matchingIndices.length) {
                                                    --GameMenu.itemRow;
                                                }
                                            }
                                            else {
                                                --GameMenu.pageStart;
                                            }
                                        }
                                        GameMenu.subState = 2;
                                        GameMenu.altCursor = 0;
                                        GameMenu.subCursor = 0;
                                        break;
                                    }
                                    GameMenu.subState = 1;
                                    GameMenu.selectedIndex = -1;
                                    GameMenu.itemRow = 0;
                                    GameMenu.pageStart = 0;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -2: {
                                // Bounded by taskCount, so the highlight cannot pass the last
                                // task.
                                if (GameMenu.itemRow + GameMenu.pageStart >= GameMenu.taskCount - 1) {
                                    break;
                                }
                                if (GameMenu.itemRow == 4) {
                                    ++GameMenu.pageStart;
                                }
                                else {
                                    ++GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -1: {
                                if (GameMenu.itemRow + GameMenu.pageStart <= 0) {
                                    break;
                                }
                                if (GameMenu.itemRow == 0) {
                                    --GameMenu.pageStart;
                                }
                                else {
                                    --GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -7: {
                                // Leaving the task list resets the window so the next visit starts
                                // at the first task.
                                GameMenu.subState = 0;
                                GameMenu.itemRow = 0;
                                GameMenu.pageStart = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -7:
                            case -1: {
                                GameMenu.subState = 0;
                                break;
                            }
                            case -5:
                            case -2:
                            case -6: {
                                GameMenu.subState = 2;
                                GameMenu.animFrame = 0;
                                break;
                            }
                            case -4: {
                                GameMenu.cursor = ++GameMenu.cursor == GameScreen.partySize ? 0 : GameMenu.cursor;
                                break;
                            }
                            case -3: {
                                GameMenu.cursor = --GameMenu.cursor < 0 ? (GameScreen.partySize - 1) : GameMenu.cursor;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (keyCode) {
                            case -7: {
                                GameMenu.subState = 1;
                                GameMenu.itemRow = 0;
                                GameMenu.pageStart = 0;
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -1: {
                                if (GameMenu.itemRow + GameMenu.pageStart <= 0) {
                                    break;
                                }
                                if (GameMenu.itemRow == 0) {
                                    --GameMenu.pageStart;
                                }
                                else {
                                    --GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                            case -2: {
                                // Bounded by the number of entries in the member's slotIndexes.
                                if (GameMenu.itemRow + GameMenu.pageStart >= GameScreen.players[GameMenu.cursor].slotIndexes.length - 1) {
                                    break;
                                }
                                if (GameMenu.itemRow == 4) {
                                    ++GameMenu.pageStart;
                                }
                                else {
                                    ++GameMenu.itemRow;
                                }
                                GameMenu.scrollOffset = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (GameMenu.subState) {
                    case 1: {
                        switch (keyCode) {
                            case -1: {
                                // -1 on the top row leaves the list, with no upward wrap, while -2
                                // wraps from row 4 back to row 0.
                                if (GameMenu.cursor == 0) {
                                    GameMenu.subState = 0;
                                    break;
                                }
                                --GameMenu.cursor;
                                break;
                            }
                            case -6:
                            case -5: {
                                switch (GameMenu.cursor) {
                                    case 0:
                                    case 1: {
                                        GameMenu.subState = 2;
                                        // Save and load both open the three-slot view with slot 0
                                        // selected.
                                        GameMenu.selectedIndex = 0;
                                        break;
                                    }
                                    case 2: {
                                        // Flips soundOn and starts or stops GameState.soundPlayer
                                        // to match, so the flag and the player stay in step.
                                        GameState.soundOn = !GameState.soundOn;
                                        if (GameState.soundOn) {
                                            GameState.soundPlayer.play(-1);
                                            GameState.soundPlayer.start();
                                            break;
                                        }
                                        GameState.soundPlayer.stop();
                                        break;
                                    }
                                    case 3: {
                                        // Wraps every help text to 160 pixels into textLines, then
                                        // counts 8-line pages. 19 lines give 19 >> 3 = 2 full
                                        // pages plus one, so 3 pages; 16 lines give exactly 2.
                                        GameMenu.textLines.removeAllElements();
                                        for (int i = 0; i < MenuScreen2.helpTexts.length; ++i) {
                                            Dice.wrapText(GameMenu.textLines, MenuScreen2.helpTexts[i], 160, 0);
                                        }
                                        GameMenu.pageNo = 1;
                                        GameMenu.pageCount = ((GameMenu.textLines.size() % 8 == 0) ? (GameMenu.textLines.size() >> 3) : ((GameMenu.textLines.size() >> 3) + 1));
                                        GameMenu.subState = 2;
                                        GameMenu.selectedIndex = 0;
                                        break;
                                    }
                                    case 4: {
                                        GameMenu.cursor = 0;
                                        // Leaves the menu for host screen 3 and puts the cursor
                                        // back on row 0.
                                        GameMIDlet.host.setScreen(3);
                                        break;
                                    }
                                }
                                break;
                            }
                            case -7: {
                                GameMenu.subState = 0;
                                GameMenu.cursor = 0;
                                break;
                            }
                            case -2: {
                                GameMenu.cursor = ++GameMenu.cursor % 5;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (keyCode == -7) {
                            // -7 returns to the system list from any of the save, load or help
                            // views.
                            GameMenu.selectedIndex = -1;
                            GameMenu.subState = 1;
                        }
                        else {
                            switch (GameMenu.cursor) {
                                case 0: {
                                    switch (keyCode) {
                                        case -2: {
                                            // Three save slots, wrapping downward only; moving up
                                            // from slot 0 backs out.
                                            GameMenu.selectedIndex = ++GameMenu.selectedIndex % 3;
                                            break;
                                        }
                                        case -1: {
                                            if (GameMenu.selectedIndex == 0) {
                                                handleKey(-7);
                                                break;
                                            }
                                            --GameMenu.selectedIndex;
                                            break;
                                        }
                                        case -5:
                                        case -6: {
                                            // The name "无记录" marks an empty slot. An empty slot saves
                                            // at once; an occupied one asks before replacing.
                                            if (!GameState.saveSlots[GameMenu.selectedIndex][0].equals("无记录")) {
                                                GameMenu.subState = 3;
                                                break;
                                            }
                                            saveRecord(GameMenu.selectedIndex);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    switch (keyCode) {
                                        case -2: {
                                            GameMenu.selectedIndex = ++GameMenu.selectedIndex % 3;
                                            break;
                                        }
                                        case -1: {
                                            if (GameMenu.selectedIndex == 0) {
                                                handleKey(-7);
                                                break;
                                            }
                                            --GameMenu.selectedIndex;
                                            break;
                                        }
                                        case -5:
                                        case -6: {
                                            // Loading asks for confirmation only for a used slot;
                                            // on an empty slot the key does nothing.
                                            if (!GameState.saveSlots[GameMenu.selectedIndex][0].equals("无记录")) {
                                                GameMenu.subState = 3;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    switch (keyCode) {
                                        case -4: {
                                            // Pages are clamped, not wrapped: with 3 pages, -4 on
                                            // page 3 stays on 3 and -3 on page 1 stays on 1.
                                            GameMenu.pageNo = ++GameMenu.pageNo > GameMenu.pageCount ? GameMenu.pageCount : GameMenu.pageNo;
                                            break;
                                        }
                                        case -3: {
                                            GameMenu.pageNo = --GameMenu.pageNo < 1 ? 1 : GameMenu.pageNo;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (GameMenu.cursor) {
                            case 0: {
                                switch (keyCode) {
                                    case -7: {
                                        GameMenu.subState = 2;
                                        break;
                                    }
                                    case -5:
                                    case -6: {
                                        // Confirmed save: writes the slot and returns to the
                                        // system list with no slot selected.
                                        saveRecord(GameMenu.selectedIndex);
                                        GameMenu.subState = 1;
                                        GameMenu.selectedIndex = -1;
                                        GameMenu.itemRow = 0;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                switch (keyCode) {
                                    case -7: {
                                        GameMenu.subState = 2;
                                        break;
                                    }
                                    case -5:
                                    case -6: {
                                        // Confirmed load: hands the slot to loadRecord and resets
                                        // the tab to its bar with the cursor on row 0.
                                        loadRecord(GameMenu.selectedIndex);
                                        GameMenu.subState = 0;
                                        GameMenu.selectedIndex = -1;
                                        GameMenu.cursor = 0;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws the menu into a 182 by 235 panel centred on the screen, then the view for the current
     * tab and subState, then any message on top. It reads the fields that handleKey sets and
     * refills textLines for the selected entry, which update then scrolls.
     */
    public static void paint(final Graphics graphics) {
        graphics.setClip(0, 0, 182, 235);
        final int[] stats = new int[12];
        final int[][] gauges = new int[3][2];
        // On the narrow widths with the bar focused, only a vertical tab column is drawn near the
        // bottom left, in screen coordinates, and the method returns before any translate.
        if (GameMenu.subState == 0 && (GameState.screenWidth == 176 || GameState.screenWidth == 208)) {
            Dice.drawBox(graphics, 0, GameState.screenHeight - 110, 36, 110, 16747520);
            graphics.setColor(16766312);
            graphics.fillRect(1, GameState.screenHeight - 109, 34, 108);
            graphics.setColor(16577962);
            graphics.fillRect(3, GameState.screenHeight - 107, 30, 104);
            for (int i = 0; i < 6; ++i) {
                graphics.setClip(6, GameState.screenHeight - 103 + i * 17, 25, 13);
                if (GameMenu.tabIndex == i) {
                    graphics.setColor(16760846);
                    Dice.drawBox(graphics, 5, GameState.screenHeight - 104 + i * 17, 27, 15, 16760846);
                    graphics.setClip(6, GameState.screenHeight - 103 + i * 17, 25, 13);
                    // icons[9] is a strip with one 25-pixel cell per tab and two 13-pixel rows;
                    // the active tab is drawn 13 pixels higher so its clip shows the second row.
                    graphics.drawImage(GameMenu.icons[9], 6 - i * 25, GameState.screenHeight - 103 + i * 17 - 13, 0);
                }
                else {
                    graphics.drawImage(GameMenu.icons[9], 6 - i * 25, GameState.screenHeight - 103 + i * 17, 0);
                }
            }
            return;
        }
        graphics.setClip(0, 0, 182, 235);
        if (GameState.screenWidth != 176 && GameState.screenWidth != 208) {
            // Moves the origin so the panel is centred; on a 240 by 320 screen the shift is 29 and
            // 42. The narrow widths shift a further 10 pixels up.
            graphics.translate((GameState.screenWidth - 182) / 2, (GameState.screenHeight - 235) / 2);
        }
        else {
            graphics.translate((GameState.screenWidth - 182) / 2, (GameState.screenHeight - 235) / 2 - 10);
        }
        Dice.drawBox(graphics, 0, 21, 182, 214, 16747520);
        graphics.setColor(16766312);
        graphics.fillRect(1, 22, 180, 212);
        graphics.setColor(16577962);
        graphics.fillRect(3, 24, 176, 208);
        if (GameState.screenWidth != 176 && GameState.screenWidth != 208) {
            Dice.drawBox(graphics, 5, 0, 172, 23, 16747520);
            graphics.setColor(16766312);
            graphics.fillRect(6, 1, 170, 21);
            graphics.setColor(16577962);
            graphics.fillRect(8, 3, 166, 17);
            for (int i = 0; i < 6; ++i) {
                graphics.setClip(11 + i * 27, 6, 25, 13);
                if (GameMenu.tabIndex == i) {
                    graphics.setColor(16760846);
                    Dice.drawBox(graphics, 10 + i * 27, 5, 27, 15, 16760846);
                    graphics.setClip(11 + i * 27, 6, 25, 13);
                    graphics.drawImage(GameMenu.icons[9], 11 + i * 27 - i * 25, -7, 0);
                }
                else {
                    graphics.drawImage(GameMenu.icons[9], 11 + i * 27 - i * 25, 6, 0);
                }
            }
        }
        graphics.setClip(0, 0, 182, 235);
        switch (GameMenu.tabIndex) {
            case 0: {
                // stats[0] to stats[2] become the fill widths for the HP, MP and experience bars
                // out of 67 pixels, stats[3] to stats[11] copy the attributes and point counts,
                // and gauges holds the current and maximum numbers. Both maxima include
                // pendingDelta so the preview counts.
                stats[0] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].hp, GameScreen.players[GameMenu.cursor].maxHp + GameMenu.pendingDelta[4]);
                stats[1] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].mp, GameScreen.players[GameMenu.cursor].maxMp + GameMenu.pendingDelta[5]);
                stats[2] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].exp, GameScreen.players[GameMenu.cursor].expToNext);
                stats[3] = GameScreen.players[GameMenu.cursor].strength;
                stats[4] = GameScreen.players[GameMenu.cursor].agility;
                stats[5] = GameScreen.players[GameMenu.cursor].spirit;
                stats[6] = GameScreen.players[GameMenu.cursor].intelligence;
                stats[7] = GameScreen.players[GameMenu.cursor].strPoints;
                stats[8] = GameScreen.players[GameMenu.cursor].agiPoints;
                stats[9] = GameScreen.players[GameMenu.cursor].intPoints;
                stats[10] = GameScreen.players[GameMenu.cursor].vitPoints;
                stats[11] = GameScreen.players[GameMenu.cursor].spiritPoints;
                gauges[0][0] = GameScreen.players[GameMenu.cursor].hp;
                gauges[0][1] = GameScreen.players[GameMenu.cursor].maxHp + GameMenu.pendingDelta[4];
                gauges[1][0] = GameScreen.players[GameMenu.cursor].mp;
                gauges[1][1] = GameScreen.players[GameMenu.cursor].maxMp + GameMenu.pendingDelta[5];
                gauges[2][0] = GameScreen.players[GameMenu.cursor].exp;
                gauges[2][1] = GameScreen.players[GameMenu.cursor].expToNext;
                Dice.drawBox(graphics, 8, 30, 55, 65, 13784162);
                if (GameMenu.subState == 1) {
                    // In member selection the arrows either side of the portrait bounce and cycle
                    // through four frames of icons[1]; otherwise they are drawn still from frame
                    // 0.
                    graphics.setClip(15 - GameMenu.animOffsets[GameMenu.animFrame], 60, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], (GameMenu.animFrame % 4 + 1) * 6, 0, 6, 9, 15 - GameMenu.animOffsets[GameMenu.animFrame], 60, 2);
                    graphics.setClip(51 + GameMenu.animOffsets[GameMenu.animFrame], 60, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 51 + GameMenu.animOffsets[GameMenu.animFrame] - (GameMenu.animFrame % 4 + 1) * 6, 60, 0);
                }
                else {
                    graphics.setClip(15, 60, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], 0, 0, 6, 9, 15, 60, 2);
                    graphics.setClip(51, 60, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 51, 60, 0);
                }
                GameScreen.players[GameScreen.players[GameMenu.cursor].playerIndex].setAnim(5);
                GameScreen.players[GameScreen.players[GameMenu.cursor].playerIndex].draw(graphics, 38, 95);
                Dice.drawBox(graphics, 6, 28, 40, 18, 16760846);
                Dice.drawBox(graphics, 70, 30, 55, 15, 13784162);
                Dice.drawBox(graphics, 70, 30, 30, 15, 16760846);
                Dice.drawLabel(graphics, GameMenu.icons[10], 0, 72, 31, 25, 13);
                graphics.setClip(0, 0, 182, 235);
                graphics.drawImage(GameMenu.icons[12 + GameScreen.players[GameMenu.cursor].playerIndex], 8, 30, 0);
                for (int i = 0; i < 3; ++i) {
                    Dice.drawBox(graphics, 70, 47 + i * 17, 102, 15, 13784162);
                    Dice.drawBox(graphics, 70, 47 + i * 17, 30, 15, 16760846);
                    Dice.drawLabel(graphics, GameMenu.icons[10], i + 1, 72, 47 + i * 17 + 1, 25, 13);
                    graphics.setClip(102, 47 + i * 17 + 2, 100, 6);
                    graphics.drawImage(GameMenu.icons[8], 102, 47 + i * 17 + 2, 0);
                    graphics.setClip(102, 47 + i * 17 + 7, 100, 6);
                    Dice.drawRegion(graphics, GameMenu.icons[8], 0, 0, 67, 6, 102, 47 + i * 17 + 7, 1);
                    // The bar is drawn twice: first the full track, then the same strip clipped to
                    // the fill width in stats[i], showing the colored row (i + 1) * 6 pixels down
                    // the strip.
                    graphics.setClip(102, 47 + i * 17 + 2, stats[i], 6);
                    graphics.drawImage(GameMenu.icons[8], 102, 47 + i * 17 + 2 - (i + 1) * 6, 0);
                    graphics.setClip(102, 47 + i * 17 + 7, stats[i], 6);
                    Dice.drawRegion(graphics, GameMenu.icons[8], 0, (i + 1) * 6, 67, 6, 102, 47 + i * 17 + 7, 1);
                    // Prints the current value, then a separator glyph, then the maximum. The
                    // separator is the cell 50 pixels into the digit strip, after ten 5-pixel
                    // digits. HP 85 takes two digits, so the separator sits at x 125 and the
                    // maximum starts at 130.
                    Dice.drawDigits(graphics, GameMenu.icons[6], 115, 47 + i * 17 - 3, 5, 8, Dice.digitCount(gauges[i][0]), gauges[i][0]);
                    graphics.setClip(115 + Dice.digitCount(gauges[i][0]) * 5, 47 + i * 17 - 3, 5, 8);
                    graphics.drawImage(GameMenu.icons[6], 65 + Dice.digitCount(gauges[i][0]) * 5, 47 + i * 17 - 3, 0);
                    Dice.drawDigits(graphics, GameMenu.icons[6], 120 + Dice.digitCount(gauges[i][0]) * 5, 47 + i * 17 - 3, 5, 8, Dice.digitCount(gauges[i][1]), gauges[i][1]);
                }
                for (int i = 0; i < 4; ++i) {
                    Dice.drawBox(graphics, 8, 105 + i * 19, 70, 15, 13784162);
                    Dice.drawBox(graphics, 8, 105 + i * 19, 30, 15, 16760846);
                    Dice.drawLabel(graphics, GameMenu.icons[10], i + 4, 10, 105 + i * 19 + 1, 25, 13);
                    // Spirit and intelligence, rows 2 and 3, are shown divided by 100 with
                    // pendingDelta added, so a spirit of 1280 with 80 pending shows as 13.
                    Dice.drawDigitsSpaced(graphics, GameMenu.icons[2], 40, 105 + i * 19 + 3, 5, 8, (i > 1) ? Dice.digitCount((stats[i + 3] + GameMenu.pendingDelta[i]) / 100) : Dice.digitCount(stats[i + 3] + GameMenu.pendingDelta[i]), (i > 1) ? ((stats[i + 3] + GameMenu.pendingDelta[i]) / 100) : (stats[i + 3] + GameMenu.pendingDelta[i]), 6);
                }
                for (int i = 0; i < 4; ++i) {
                    Dice.drawBox(graphics, 95, 105 + i * 19, 55, 15, 13784162);
                    Dice.drawBox(graphics, 95, 105 + i * 19, 30, 15, 16760846);
                    Dice.drawLabel(graphics, GameMenu.icons[10], i + 9, 97, 105 + i * 19 + 1, 25, 13);
                    // The selected category gets bouncing arrows from cell 0 of icons[11]; the
                    // others show cell 1 still.
                    if (i == GameMenu.selectedIndex) {
                        graphics.setClip(155 - GameMenu.animOffsets[GameMenu.animFrame], 105 + i * 19 + 3, 5, 8);
                        graphics.drawImage(GameMenu.icons[11], 155 - GameMenu.animOffsets[GameMenu.animFrame], 105 + i * 19 + 3, 0);
                        graphics.setClip(165 + GameMenu.animOffsets[GameMenu.animFrame], 105 + i * 19 + 3, 5, 8);
                        Dice.drawRegion(graphics, GameMenu.icons[11], 0, 0, 5, 8, 165 + GameMenu.animOffsets[GameMenu.animFrame], 105 + i * 19 + 3, 2);
                    }
                    else {
                        graphics.setClip(155, 105 + i * 19 + 3, 5, 8);
                        graphics.drawImage(GameMenu.icons[11], 150, 105 + i * 19 + 3, 0);
                        graphics.setClip(165, 105 + i * 19 + 3, 5, 8);
                        Dice.drawRegion(graphics, GameMenu.icons[11], 5, 0, 5, 8, 165, 105 + i * 19 + 3, 2);
                    }
                    // Point counts include pendingAssign, and a category with pending points uses
                    // the digit set icons[3] instead of icons[2] so it stands out.
                    Dice.drawDigitsSpaced(graphics, (GameMenu.pendingAssign[i] == 0) ? GameMenu.icons[2] : GameMenu.icons[3], 127, 105 + i * 19 + 3, 5, 8, Dice.digitCount(stats[i + 7] + GameMenu.pendingAssign[i]), stats[i + 7] + GameMenu.pendingAssign[i], 6);
                }
                Dice.drawBox(graphics, 8, 185, 90, 15, 13784162);
                Dice.drawBox(graphics, 8, 185, 30, 15, 16760846);
                Dice.drawLabel(graphics, GameMenu.icons[10], 8, 10, 186, 25, 13);
                Dice.drawDigitsSpaced(graphics, GameMenu.icons[2], 40, 188, 5, 8, Dice.digitCount(GameMenu.gold), GameMenu.gold, 6);
                Dice.drawBox(graphics, 115, 185, 55, 15, 13784162);
                Dice.drawBox(graphics, 115, 185, 30, 15, 16760846);
                Dice.drawLabel(graphics, GameMenu.icons[10], 13, 117, 186, 25, 13);
                // The free point pool, spiritPoints, is what -4 spends; it is shown at the bottom
                // right.
                Dice.drawDigitsSpaced(graphics, GameMenu.icons[2], 147, 188, 5, 8, Dice.digitCount(stats[11]), stats[11], 6);
                graphics.setClip(0, 0, 182, 235);
                graphics.setColor(16759666);
                graphics.drawLine(20, 100, 162, 100);
                graphics.drawLine(20, 208, 162, 208);
                Dice.drawDigits(graphics, GameMenu.icons[2], 105, 33, 5, 8, Dice.digitCount(GameScreen.players[GameMenu.cursor].level), GameScreen.players[GameMenu.cursor].level);
                graphics.setClip(0, 0, 182, 235);
                Dice.drawBox(graphics, 145, 213, 30, 18, 10901344);
                Dice.drawBox(graphics, 145, 213, 28, 16, 16760846);
                Dice.drawLabel(graphics, GameMenu.icons[7], 3, 147, 215, 25, 13);
                boolean hasPending = false;
                for (int i = 0; i < 4; ++i) {
                    if (GameMenu.pendingAssign[i] != 0) {
                        hasPending = true;
                        break;
                    }
                }
                Dice.drawBox(graphics, 8, 213, 30, 18, 10901344);
                Dice.drawBox(graphics, 8, 213, 28, 16, 16760846);
                // The bottom-left label shows cell 2 of icons[7] while points are pending and cell
                // 0 otherwise, matching whether -6 would commit anything.
                if (hasPending) {
                    Dice.drawLabel(graphics, GameMenu.icons[7], 2, 10, 215, 25, 13);
                    break;
                }
                Dice.drawLabel(graphics, GameMenu.icons[7], 0, 10, 215, 25, 13);
                break;
            }
            case 1: {
                stats[0] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].hp, GameScreen.players[GameMenu.cursor].maxHp + GameMenu.pendingDelta[4]);
                stats[1] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].mp, GameScreen.players[GameMenu.cursor].maxMp + GameMenu.pendingDelta[5]);
                stats[2] = Dice.barWidth(67, GameScreen.players[GameMenu.cursor].exp, GameScreen.players[GameMenu.cursor].expToNext);
                stats[3] = GameScreen.players[GameMenu.cursor].strength;
                stats[4] = GameScreen.players[GameMenu.cursor].agility;
                stats[5] = GameScreen.players[GameMenu.cursor].spirit;
                stats[6] = GameScreen.players[GameMenu.cursor].intelligence;
                stats[7] = GameScreen.players[GameMenu.cursor].strPoints;
                stats[8] = GameScreen.players[GameMenu.cursor].agiPoints;
                stats[9] = GameScreen.players[GameMenu.cursor].intPoints;
                stats[10] = GameScreen.players[GameMenu.cursor].vitPoints;
                stats[11] = GameScreen.players[GameMenu.cursor].spiritPoints;
                gauges[0][0] = GameScreen.players[GameMenu.cursor].hp;
                gauges[0][1] = GameScreen.players[GameMenu.cursor].maxHp + GameMenu.pendingDelta[4];
                gauges[1][0] = GameScreen.players[GameMenu.cursor].mp;
                gauges[1][1] = GameScreen.players[GameMenu.cursor].maxMp + GameMenu.pendingDelta[5];
                gauges[2][0] = GameScreen.players[GameMenu.cursor].exp;
                gauges[2][1] = GameScreen.players[GameMenu.cursor].expToNext;
                Dice.drawBox(graphics, 25, 27, 132, 16, 13784162);
                Dice.drawBox(graphics, 25, 27, 40, 16, 16760846);
                graphics.setColor(16759666);
                graphics.drawLine(10, 45, 167, 45);
                // Header arrows around the member bounce only while the member is being chosen.
                if (GameMenu.subState == 1) {
                    graphics.setClip(15 - GameMenu.animOffsets[GameMenu.animFrame], 30, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], (GameMenu.animFrame % 4 + 1) * 6, 0, 6, 9, 15 - GameMenu.animOffsets[GameMenu.animFrame], 30, 2);
                    graphics.setClip(161 + GameMenu.animOffsets[GameMenu.animFrame], 30, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 161 + GameMenu.animOffsets[GameMenu.animFrame] - (GameMenu.animFrame % 4 + 1) * 6, 30, 0);
                }
                else {
                    graphics.setClip(15, 30, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], 0, 0, 6, 9, 15, 30, 2);
                    graphics.setClip(161, 30, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 161, 30, 0);
                }
                for (int i = 0; i < 6; ++i) {
                    Dice.drawLabel(graphics, GameMenu.icons[16], i, 65 + i * 15, 30, 11, 11);
                }
                graphics.setClip(0, 0, 182, 235);
                graphics.drawImage(GameMenu.icons[12 + GameScreen.players[GameMenu.cursor].playerIndex], 27, 28, 0);
                for (int i = 0; i < 5; ++i) {
                    Dice.drawLabel(graphics, GameMenu.icons[15], i, 20, 54 + i * 23, 42, 16);
                    graphics.setClip(0, 0, 182, 235);
                    graphics.setColor(16759666);
                    graphics.drawLine(40, 70 + i * 23, 175, 70 + i * 23);
                    graphics.setColor(6629920);
                    // Empty slots hold -1 and draw no name; filled slots show their name in the
                    // color of their quality.
                    if (GameScreen.players[GameMenu.cursor].equipSlots[i][0] != -1) {
                        graphics.setColor(GameMenu.qualityColors[GameScreen.players[GameMenu.cursor].equipSlots[i][1]]);
                        graphics.drawString(GameScreen.expressionNames[GameScreen.players[GameMenu.cursor].equipSlots[i][0]][0], 70, 69 + i * 23, 36);
                    }
                }
                Dice.drawBox(graphics, 8, 165, 166, 65, 16760846);
                switch (GameMenu.subState) {
                    case 2: {
                        graphics.drawImage(GameMenu.icons[17], 5 - GameMenu.animOffsets[GameMenu.animFrame], GameMenu.selectedIndex * 23 + 60, 0);
                        if (GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0] != -1) {
                            // The description of the equipped piece is rewrapped every frame, so
                            // textLines always matches the selected slot when update scrolls it.
                            GameMenu.textLines.removeAllElements();
                            Dice.wrapText(GameMenu.textLines, GameScreen.buildStatText(GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][0], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][2], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][3], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][4], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][5], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][6], GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][7]), 160);
                            graphics.setColor(-1);
                            graphics.setClip(10, 167, 160, 60);
                            for (int i = 0; i < GameMenu.textLines.size(); ++i) {
                                graphics.setColor(GameMenu.qualityColors[GameScreen.players[GameMenu.cursor].equipSlots[GameMenu.selectedIndex][1]]);
                                graphics.drawString((String)GameMenu.textLines.elementAt(i), 10, 167 + i * 20 + GameMenu.scrollOffset, 0);
                            }
                            break;
                        }
                        break;
                    }
                    case 3: {
                        graphics.drawImage(GameMenu.icons[17], 5, GameMenu.selectedIndex * 23 + 60, 0);
                        Dice.drawBox(graphics, 70, 70, 130, 80, 16747520);
                        graphics.setColor(16766312);
                        graphics.fillRect(71, 71, 128, 78);
                        graphics.setColor(16644555);
                        graphics.fillRect(73, 73, 124, 74);
                        graphics.setColor(16759666);
                        for (int i = 0; i < 2; ++i) {
                            graphics.drawLine(80, 98 + i * 23, 180, 98 + i * 23);
                        }
                        // The popup lists up to three candidates from pageStart, each in its
                        // quality color, with the arrow on itemRow.
                        for (int i = GameMenu.pageStart; i < GameMenu.matchingIndices.length && i < GameMenu.pageStart + 3; ++i) {
                            graphics.setColor(GameMenu.qualityColors[GameMenu.itemTable[GameMenu.matchingIndices[i]][0] & 0xFF]);
                            graphics.drawString(GameScreen.expressionNames[GameMenu.itemTable[GameMenu.matchingIndices[i]][1] & 0xFF][0], 85, 97 + (i - GameMenu.pageStart) * 23, 36);
                        }
                        Dice.drawScrollbar(graphics, 190, 83, GameMenu.matchingIndices.length, 55, GameMenu.pageStart, 2);
                        graphics.setClip(0, 0, 182, 235);
                        graphics.drawImage(GameMenu.icons[17], 70 - GameMenu.animOffsets[GameMenu.animFrame], 83 + GameMenu.itemRow * 23, 0);
                        GameMenu.textLines.removeAllElements();
                        Dice.wrapText(GameMenu.textLines, GameScreen.buildStatText(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF, GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][3], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][4], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][5], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][6], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][7]), 160);
                        graphics.setClip(0, 0, 182, 235);
                        graphics.setColor(-1);
                        graphics.setClip(10, 167, 160, 60);
                        for (int i = 0; i < GameMenu.textLines.size(); ++i) {
                            graphics.setColor(GameMenu.qualityColors[GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][0] & 0xFF]);
                            graphics.drawString((String)GameMenu.textLines.elementAt(i), 10, 167 + i * 20 + GameMenu.scrollOffset, 0);
                        }
                        // Each of the six stats shows an up arrow, cell 0 of icons[18], when the
                        // swap would raise it, a down arrow, cell 1, when it would lower it, and
                        // nothing when it is unchanged.
                        for (int i = 0; i < 6; ++i) {
                            if (GameMenu.statDelta[i] > 0) {
                                Dice.drawLabel(graphics, GameMenu.icons[18], 0, 73 + i * 15, 27, 7, 7);
                            }
                            else if (GameMenu.statDelta[i] < 0) {
                                Dice.drawLabel(graphics, GameMenu.icons[18], 1, 73 + i * 15, 27, 7, 7);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                Dice.drawBox(graphics, 41, 28, 100, 18, 13784162);
                Dice.drawBox(graphics, 41, 28, 40, 18, 16760846);
                // The header always shows the member at altCursor, so it follows the target
                // picker.
                graphics.drawImage(GameMenu.icons[12 + GameScreen.players[GameMenu.altCursor].playerIndex], 43, 30, 0);
                graphics.setClip(83, 29, 53, 6);
                graphics.drawImage(GameMenu.icons[21], 83, 29, 0);
                graphics.setClip(83, 29, Dice.barWidth(53, GameScreen.players[GameMenu.altCursor].hp, GameScreen.players[GameMenu.altCursor].maxHp), 6);
                graphics.drawImage(GameMenu.icons[21], 83, 23, 0);
                graphics.setClip(83, 37, 53, 6);
                graphics.drawImage(GameMenu.icons[21], 83, 37, 0);
                graphics.setClip(83, 37, Dice.barWidth(53, GameScreen.players[GameMenu.altCursor].mp, GameScreen.players[GameMenu.altCursor].maxMp), 6);
                graphics.drawImage(GameMenu.icons[21], 83, 25, 0);
                Dice.drawDigitsAlt(graphics, GameMenu.icons[6], 110, 26, 5, 7, Dice.digitCount(GameScreen.players[GameMenu.altCursor].hp), GameScreen.players[GameMenu.altCursor].hp);
                Dice.drawDigits(graphics, GameMenu.icons[6], 115, 26, 5, 7, Dice.digitCount(GameScreen.players[GameMenu.altCursor].maxHp), GameScreen.players[GameMenu.altCursor].maxHp);
                graphics.setClip(110, 26, 5, 7);
                graphics.drawImage(GameMenu.icons[6], 60, 26, 0);
                Dice.drawDigitsAlt(graphics, GameMenu.icons[6], 110, 34, 5, 7, Dice.digitCount(GameScreen.players[GameMenu.altCursor].mp), GameScreen.players[GameMenu.altCursor].mp);
                Dice.drawDigits(graphics, GameMenu.icons[6], 115, 34, 5, 7, Dice.digitCount(GameScreen.players[GameMenu.altCursor].maxMp), GameScreen.players[GameMenu.altCursor].maxMp);
                graphics.setClip(110, 34, 5, 7);
                graphics.drawImage(GameMenu.icons[6], 60, 34, 0);
                int iconY = 55;
                graphics.setColor(16759666);
                graphics.setClip(0, 0, 182, 235);
                graphics.drawLine(18, 47, 166, 47);
                // Once a category is entered the highlight box follows listY, and the list shows
                // up to five rows from pageStart with name, type icon and stack count.
                if (GameMenu.subState >= 1) {
                    Dice.drawBox(graphics, 10, GameMenu.listY - 2, 17, 29, 16760846);
                    if (GameMenu.matchingIndices != null) {
                        Dice.drawScrollbar(graphics, 170, 60, GameMenu.matchingIndices.length, 90, GameMenu.pageStart, 4);
                        for (int i = GameMenu.pageStart; i < GameMenu.matchingIndices.length && i < GameMenu.pageStart + 5; ++i) {
                            graphics.setColor(GameMenu.qualityColors[GameMenu.itemTable[GameMenu.matchingIndices[i]][0] & 0xFF]);
                            graphics.drawString(GameScreen.expressionNames[GameMenu.itemTable[GameMenu.matchingIndices[i]][1] & 0xFF][0], 52, 70 + (i - GameMenu.pageStart) * 23, 36);
                            graphics.setClip(35, 57 + (i - GameMenu.pageStart) * 23, 14, 14);
                            // getSlotIndex picks the 14-pixel column of icons[22] by shifting the
                            // strip left by column * 14 under a fixed clip.
                            graphics.drawImage(GameMenu.icons[22], 35 - getSlotIndex(GameMenu.itemTable[GameMenu.matchingIndices[i]][1] & 0xFF) * 14, 57 + (i - GameMenu.pageStart) * 23, 0);
                            // The count is the high byte of [1], so a row holding 788 shows 3.
                            Dice.drawDigits(graphics, GameMenu.icons[6], 157, 70 + (i - GameMenu.pageStart) * 23 - 7, 5, 7, Dice.digitCount(GameMenu.itemTable[GameMenu.matchingIndices[i]][1] >> 8), GameMenu.itemTable[GameMenu.matchingIndices[i]][1] >> 8);
                            graphics.setClip(0, 0, 182, 235);
                        }
                    }
                }
                if (GameMenu.subState == 0) {
                    for (int i = 0; i < 4; ++i) {
                        Dice.drawLabel(graphics, GameMenu.icons[19], i, 12, iconY, 13, 13);
                        iconY += 15;
                    }
                }
                else {
                    // The selected category uses a 25-pixel-tall icon and pushes the rows below it
                    // 13 pixels down: with cursor 1 the icons sit at 55, 70, 98 and 113.
                    for (int i = 0; i < 4; ++i) {
                        if (i == GameMenu.cursor) {
                            Dice.drawLabel(graphics, GameMenu.icons[20], i, 12, iconY, 13, 25);
                            iconY += 13;
                        }
                        else {
                            Dice.drawLabel(graphics, GameMenu.icons[19], i, 12, iconY, 13, 13);
                        }
                        iconY += 15;
                    }
                }
                graphics.setClip(0, 0, 182, 235);
                Dice.drawBox(graphics, 8, 165, 166, 65, 16760846);
                // From subState 2 up, the selected row's description is rewrapped every frame for
                // update to scroll.
                if (GameMenu.subState >= 2) {
                    GameMenu.textLines.removeAllElements();
                    Dice.wrapText(GameMenu.textLines, GameScreen.buildStatText(GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][1] & 0xFF, GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][2], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][3], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][4], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][5], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][6], GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][7]), 160);
                    graphics.setClip(10, 167, 160, 60);
                    for (int i = 0; i < GameMenu.textLines.size(); ++i) {
                        graphics.setColor(GameMenu.qualityColors[GameMenu.itemTable[GameMenu.matchingIndices[GameMenu.itemRow + GameMenu.pageStart]][0] & 0xFF]);
                        graphics.drawString((String)GameMenu.textLines.elementAt(i), 10, 167 + i * 20 + GameMenu.scrollOffset, 0);
                    }
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenWidth);
                    if (GameMenu.subState == 2) {
                        graphics.drawImage(GameMenu.icons[17], 25 - GameMenu.animOffsets[GameMenu.animFrame], GameMenu.itemRow * 23 + 60, 0);
                    }
                    else {
                        graphics.drawImage(GameMenu.icons[17], 25, GameMenu.itemRow * 23 + 60, 0);
                    }
                }
                graphics.setColor(16759666);
                for (int i = 0; i < 5; ++i) {
                    graphics.drawLine(49, 71 + i * 23, 164, 71 + i * 23);
                }
                // The action popup's first label depends on itemAction; the second is always
                // discard.
                if (GameMenu.subState >= 3) {
                    Dice.drawBox(graphics, 90, 70, 65, 60, 16747520);
                    graphics.setColor(16766312);
                    graphics.fillRect(91, 71, 63, 58);
                    graphics.setColor(16644555);
                    graphics.fillRect(93, 73, 59, 54);
                    graphics.setColor(16759666);
                    graphics.drawLine(100, 98, 145, 98);
                    if (GameMenu.subState == 3) {
                        graphics.drawImage(GameMenu.icons[17], 85 - GameMenu.animOffsets[GameMenu.animFrame], GameMenu.subCursor * 23 + 90, 0);
                    }
                    else {
                        graphics.drawImage(GameMenu.icons[17], 85, GameMenu.subCursor * 23 + 90, 0);
                    }
                    graphics.setClip(0, 0, 182, 235);
                    graphics.setColor(6629920);
                    if (GameMenu.itemAction == 0) {
                        graphics.drawString("装备", 100, 100, 36);
                    }
                    else if (GameMenu.itemAction == 1) {
                        graphics.drawString("使用", 100, 100, 36);
                    }
                    graphics.drawString("丢弃", 100, 123, 36);
                }
                // In the target picker the header arrows bounce to show the member can be changed.
                if (GameMenu.subState == 4) {
                    graphics.setClip(30 - GameMenu.animOffsets[GameMenu.animFrame], 33, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], (GameMenu.animFrame % 4 + 1) * 6, 0, 6, 9, 30 - GameMenu.animOffsets[GameMenu.animFrame], 33, 2);
                    graphics.setClip(144 + GameMenu.animOffsets[GameMenu.animFrame], 33, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 144 + GameMenu.animOffsets[GameMenu.animFrame] - (GameMenu.animFrame % 4 + 1) * 6, 33, 0);
                    break;
                }
                graphics.setClip(30, 33, 6, 9);
                Dice.drawRegion(graphics, GameMenu.icons[1], 0, 0, 6, 9, 30, 33, 2);
                graphics.setClip(144, 33, 6, 9);
                graphics.drawImage(GameMenu.icons[1], 144, 33, 0);
                break;
            }
            case 3: {
                graphics.setColor(6629920);
                graphics.drawString("任务系统", 90, 46, 33);
                graphics.setClip(0, 0, 182, 235);
                graphics.setColor(16759666);
                graphics.drawLine(18, 47, 166, 47);
                graphics.setColor(6629920);
                // Tasks use six strings each in missionList: entry 0 of an id's group is the title
                // drawn here, and entry 4 is the description shown below.
                for (int i = GameMenu.pageStart; i < GameMenu.taskCount && i < GameMenu.pageStart + 5; ++i) {
                    graphics.drawString(GameScreen.missionList[GameMenu.taskIds[GameMenu.pageStart + (i - GameMenu.pageStart)] * 6], 40, 70 + (i - GameMenu.pageStart) * 23, 36);
                }
                graphics.setColor(16759666);
                for (int i = 0; i < 5; ++i) {
                    graphics.drawLine(30, 71 + i * 23, 142, 71 + i * 23);
                }
                Dice.drawBox(graphics, 8, 165, 166, 65, 16760846);
                Dice.drawScrollbar(graphics, 165, 60, GameMenu.taskCount, 90, GameMenu.pageStart, 4);
                if (GameMenu.subState == 1) {
                    graphics.drawImage(GameMenu.icons[17], 22 - GameMenu.animOffsets[GameMenu.animFrame], GameMenu.itemRow * 23 + 60, 0);
                    GameMenu.textLines.removeAllElements();
                    // Description of the highlighted task, rewrapped each frame for update's
                    // scroll.
                    Dice.wrapText(GameMenu.textLines, GameScreen.missionList[GameMenu.taskIds[GameMenu.pageStart + GameMenu.itemRow] * 6 + 4], 160);
                    graphics.setClip(10, 167, 160, 60);
                    graphics.setColor(6629920);
                    for (int i = 0; i < GameMenu.textLines.size(); ++i) {
                        graphics.drawString((String)GameMenu.textLines.elementAt(i), 10, 167 + i * 20 + GameMenu.scrollOffset, 0);
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (GameMenu.subState == 1) {
                    graphics.setClip(60 - GameMenu.animOffsets[GameMenu.animFrame], 30, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], (GameMenu.animFrame % 4 + 1) * 6, 0, 6, 9, 60 - GameMenu.animOffsets[GameMenu.animFrame], 30, 2);
                    graphics.setClip(120 + GameMenu.animOffsets[GameMenu.animFrame], 30, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 120 + GameMenu.animOffsets[GameMenu.animFrame] - (GameMenu.animFrame % 4 + 1) * 6, 30, 0);
                }
                else {
                    graphics.setClip(60, 30, 6, 9);
                    Dice.drawRegion(graphics, GameMenu.icons[1], 0, 0, 6, 9, 60, 30, 2);
                    graphics.setClip(120, 30, 6, 9);
                    graphics.drawImage(GameMenu.icons[1], 120, 30, 0);
                }
                Dice.drawBox(graphics, 73, 27, 40, 16, 16760846);
                graphics.setClip(0, 0, 182, 235);
                graphics.setColor(16759666);
                graphics.drawLine(18, 47, 166, 47);
                graphics.setColor(6629920);
                // Lists entry 0 of each Hero.skillTable row that the member's slotIndexes points
                // to; entry 1 of the same row is the text shown when the list is entered.
                for (int i = GameMenu.pageStart; i < GameScreen.players[GameMenu.cursor].slotIndexes.length && i < GameMenu.pageStart + 5; ++i) {
                    graphics.drawString(Hero.skillTable[GameScreen.players[GameMenu.cursor].slotIndexes[i]][0], 40, 70 + (i - GameMenu.pageStart) * 23, 36);
                }
                graphics.setColor(16759666);
                for (int i = 0; i < 5; ++i) {
                    graphics.drawLine(30, 71 + i * 23, 142, 71 + i * 23);
                }
                graphics.drawImage(GameMenu.icons[12 + GameScreen.players[GameMenu.cursor].playerIndex], 75, 28, 0);
                Dice.drawBox(graphics, 8, 165, 166, 65, 16760846);
                Dice.drawScrollbar(graphics, 165, 60, GameScreen.players[GameMenu.cursor].slotIndexes.length, 90, GameMenu.pageStart, 4);
                if (GameMenu.subState == 2) {
                    graphics.drawImage(GameMenu.icons[17], 22 - GameMenu.animOffsets[GameMenu.animFrame], GameMenu.itemRow * 23 + 60, 0);
                    GameMenu.textLines.removeAllElements();
                    Dice.wrapText(GameMenu.textLines, Hero.skillTable[GameScreen.players[GameMenu.cursor].slotIndexes[GameMenu.itemRow + GameMenu.pageStart]][1], 160);
                    graphics.setClip(10, 167, 160, 60);
                    graphics.setColor(6629920);
                    for (int i = 0; i < GameMenu.textLines.size(); ++i) {
                        graphics.drawString((String)GameMenu.textLines.elementAt(i), 10, 167 + i * 20 + GameMenu.scrollOffset, 0);
                    }
                    break;
                }
                break;
            }
            case 5: {
                graphics.setClip(0, 0, 182, 235);
                switch (GameMenu.subState) {
                    case 0: {
                        for (int i = 0; i < 5; ++i) {
                            graphics.setColor(6629920);
                            graphics.drawString(GameMenu.menuLabels[i], 90 - Dice.centerOffset * 2, 80 + i * 30, 36);
                            graphics.setColor(16759666);
                            graphics.drawLine(40, 82 + i * 30, 150, 82 + i * 30);
                        }
                        graphics.setColor(6629920);
                        if (GameState.soundOn) {
                            graphics.drawString("开", 90 + Dice.centerOffset, 140, 36);
                            break;
                        }
                        graphics.drawString("关", 90 + Dice.centerOffset, 140, 36);
                        break;
                    }
                    case 1: {
                        Dice.drawBox(graphics, 90 - Dice.centerOffset * 2 - 2, GameMenu.listY, Dice.centerOffset * 4 + 4, Dice.font.getHeight() + 2, 16760846);
                        graphics.drawImage(GameMenu.icons[17], 40 - GameMenu.animOffsets[GameMenu.animFrame], 68 + GameMenu.cursor * 30, 0);
                        for (int i = 0; i < 5; ++i) {
                            graphics.setColor(6629920);
                            graphics.drawString(GameMenu.menuLabels[i], 90 - Dice.centerOffset * 2, 80 + i * 30, 36);
                            graphics.setColor(16759666);
                            graphics.drawLine(40, 82 + i * 30, 150, 82 + i * 30);
                        }
                        graphics.setColor(6629920);
                        if (GameState.soundOn) {
                            graphics.drawString("开", 90 + Dice.centerOffset, 140, 36);
                            break;
                        }
                        graphics.drawString("关", 90 + Dice.centerOffset, 140, 36);
                        break;
                    }
                    case 2: {
                        switch (GameMenu.cursor) {
                            case 0:
                            case 1: {
                                drawSaveSlots(graphics);
                                break;
                            }
                            case 3: {
                                graphics.setColor(6629920);
                                graphics.drawString("游戏帮助", 88, 25, 17);
                                for (int i = 0; i < 8 && (GameMenu.pageNo - 1 << 3) + i < GameMenu.textLines.size(); ++i) {
                                    graphics.drawString((String)GameMenu.textLines.elementAt((GameMenu.pageNo - 1 << 3) + i), 15, 50 + i * 20, 20);
                                }
                                graphics.drawString(GameMenu.pageNo + "/" + GameMenu.pageCount, 88, 210, 17);
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // The confirm screen covers the whole display, so the panel's translation
                        // is undone first and restored afterwards.
                        final int translateX = graphics.getTranslateX();
                        final int translateY = graphics.getTranslateY();
                        graphics.translate(-translateX, -translateY);
                        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        graphics.setColor(-1);
                        if (GameMenu.cursor == 0) {
                            // A null name in the slot shows the store prompt; any other name shows
                            // the replace prompt.
                            if (GameState.saveSlots[GameMenu.selectedIndex][0] == null) {
                                graphics.drawString("是否存储记录", GameState.centerX, GameState.centerY, 17);
                            }
                            else {
                                graphics.drawString("是否替换记录", GameState.centerX, GameState.centerY, 17);
                            }
                        }
                        else if (GameMenu.cursor == 1) {
                            graphics.drawString("是否读取记录", GameState.centerX, GameState.centerY, 17);
                        }
                        graphics.drawString("是", 0, GameState.screenHeight - 2, 36);
                        graphics.drawString("否", GameState.screenWidth, GameState.screenHeight - 2, 40);
                        graphics.translate(translateX, translateY);
                        break;
                    }
                }
                break;
            }
        }
        graphics.setClip(0, 0, 182, 235);
        // The message box is drawn last, so it sits above every view.
        if (!GameMenu.message.equals("")) {
            Dice.drawMessageBox(graphics, 3612693, 7222802, 16774789, 10047029, 6, 97, 170, 30);
            graphics.setColor(16777215);
            graphics.drawString(GameMenu.message, 91, 103, 17);
        }
        // Returns the origin to 0,0 so the next drawing with this Graphics is not offset by the
        // panel shift.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * Appends one id, stored as a byte, by copying the old array into one a byte longer. It then
     * starts the notice: titleAnim is set to animation 0, and showTitle makes init open the task
     * tab next time.
     */
    public static void addTask(final int taskId) {
        ++GameMenu.taskCount;
        final byte[] grown = new byte[GameMenu.taskCount];
        for (int i = 0; i < GameMenu.taskIds.length; ++i) {
            grown[i] = GameMenu.taskIds[i];
        }
        grown[GameMenu.taskIds.length] = (byte)taskId;
        GameMenu.taskIds = grown;
        GameScreen.titleAnim.setAnim(0);
        GameScreen.showTitle = true;
    }

    /**
     * Expects taskId to appear exactly once, because the new array is sized for one fewer entry.
     * showTitle is cleared whenever at least one other task remains.
     */
    public static void removeTask(final int taskId) {
        --GameMenu.taskCount;
        final byte[] shrunk = new byte[GameMenu.taskCount];
        int count = 0;
        for (int i = 0; i < GameMenu.taskIds.length; ++i) {
            if (GameMenu.taskIds[i] != taskId) {
                shrunk[count] = GameMenu.taskIds[i];
                ++count;
                GameScreen.showTitle = false;
            }
        }
        GameMenu.taskIds = shrunk;
    }

    /**
     * Rebuilds matchingIndices for one bag category from rows with a count above 0. Category 0
     * takes every row, 1 takes types up to 8 and the type equal to a member's playerIndex, 2 takes
     * type 100 and 3 takes type 12.
     */
    private static void filterByCategory(final int category) {
        GameMenu.matchingIndices = null;
        for (int i = 0; i < GameMenu.itemCount; ++i) {
            GameMenu.matched = false;
            if (GameMenu.itemTable[i][1] >> 8 > 0) {
                switch (category) {
                    case 0: {
                        GameMenu.matched = true;
                        break;
                    }
                    case 1: {
                        // The test against 8 already covers type 3 and any playerIndex up to 8.
                        if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 3 || (GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == GameScreen.players[GameMenu.cursor].playerIndex || (GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) <= 8) {
                            GameMenu.matched = true;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 100) {
                            GameMenu.matched = true;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if ((GameScreen.expressions[GameMenu.itemTable[i][1] & 0xFF][0] & 0xFF) == 12) {
                            GameMenu.matched = true;
                            break;
                        }
                        break;
                    }
                }
            }
            if (GameMenu.matched) {
                if (GameMenu.matchingIndices == null) {
                    GameMenu.matchingIndices = new int[1];
                    GameMenu.matchingIndices[0] = i;
                }
                else {
                    final int[] grown = new int[GameMenu.matchingIndices.length + 1];
                    System.arraycopy(GameMenu.matchingIndices, 0, grown, 0, GameMenu.matchingIndices.length);
                    grown[grown.length - 1] = i;
                    GameMenu.matchingIndices = null;
                    GameMenu.matchingIndices = grown;
                }
            }
        }
    }

    /**
     * Takes one unit from bag row index, doing nothing when the bag is empty. The last unit
     * deletes the row and moves the rows after it up one, so row numbers held in matchingIndices
     * become stale and callers rebuild or reset the list afterwards.
     */
    public static void removeItem(final int index) {
        if (GameMenu.itemCount <= 0) {
            return;
        }
        final short idAndCount;
        if ((idAndCount = GameMenu.itemTable[index][1]) >> 8 == 1) {
            for (int i = index; i < GameMenu.itemCount - 1; ++i) {
                for (int j = 0; j < 8; ++j) {
                    GameMenu.itemTable[i][j] = GameMenu.itemTable[i + 1][j];
                }
            }
            --GameMenu.itemCount;
            // The vacated last row is zeroed because addItem fills a new row with += and relies on
            // spare rows being all zero.
            for (int k = 0; k < 8; ++k) {
                GameMenu.itemTable[GameMenu.itemCount][k] = 0;
            }
            // Deleting a row whose type word has bit 0x800 set lowers passiveCount, mirroring the
            // increase in addItem.
            if ((GameScreen.expressions[idAndCount & 0xFF][0] >> 8 & 0x8) != 0x0) {
                --GameMenu.passiveCount;
            }
        }
        else {
            // the high byte holds the stack count
            GameMenu.itemTable[index][1] -= 256;
        }
    }

    /**
     * Maps an item type to the column of its small icon in icons[22]. Types 0 to 8 follow the slot
     * order of the equipment tab, type 100 uses column 5, and any other type gives -1.
     */
    private static int getSlotIndex(final int id) {
        switch (GameScreen.expressions[id][0] & 0xFF) {
            case 100: {
                return 5;
            }
            case 0:
            case 1:
            case 2:
            case 3: {
                return 0;
            }
            case 4: {
                return 1;
            }
            case 5: {
                return 2;
            }
            case 6: {
                return 3;
            }
            case 7:
            case 8: {
                return 4;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Adds one unit of item id with its quality and six stats, and returns a flag byte. It stacks
     * onto an existing row when the item allows that, and otherwise opens a new row at itemCount.
     * Callers that hold row numbers keep them valid, because no row moves.
     */
    public static int addItem(final int id, final int quality, final int stat0, final int stat1, final int stat2, final int stat3, final int stat4, final int stat5) {
        int flags = 0;
        // Grows by seven rows when full: after reset the first add makes 7 rows, and adding the
        // 8th item makes 14. The new rows are zero-filled by Java.
        if (GameMenu.itemCount >= GameMenu.itemTable.length) {
            final short[][] itemTable = new short[GameMenu.itemCount + 7][8];
            System.arraycopy(GameMenu.itemTable, 0, itemTable, 0, GameMenu.itemCount);
            GameMenu.itemTable = null;
            GameMenu.itemTable = itemTable;
        }
        // stackable items raise the count of an existing entry
        if ((GameScreen.expressions[id][0] >> 8 & 0x8) != 0x0 || (GameScreen.expressions[id][0] & 0xFF) == 0xB) {
            for (int i = 0; i < GameMenu.itemCount; ++i) {
                // Stacks onto the first row with the same id and a count below 99. A row already
                // at 99 is skipped, so the 100th unit opens a new row with count 1.
                if ((GameMenu.itemTable[i][1] & 0xFF) == id && GameMenu.itemTable[i][1] >> 8 < 99) {
                    GameMenu.itemTable[i][1] += 256;
                    // Stacking returns the flags already stored in that row's high byte rather
                    // than computing new ones.
                    return GameMenu.itemTable[i][0] >> 8 & 0xFF;
                }
            }
        }
        if ((GameScreen.expressions[id][0] >> 8 & 0x8) != 0x0) {
            // Items with bit 0x800 get flags 9 when bits 8 and 9 of their type word are zero and
            // 10 otherwise; other items get 0.
            flags = ((((GameScreen.expressions[id][0] >> 8 & 0x3) == 0x0) ? 9 : 10) & 0xFF);
        }
        // The += only works because the spare row is zero. With quality 2 and flags 9, [0] becomes
        // 9*256+2 = 2306 and [1] becomes 256 plus the id, a count of 1.
        GameMenu.itemTable[GameMenu.itemCount][0] += (short)((flags << 8 & 0xFFFF) | quality);
        GameMenu.itemTable[GameMenu.itemCount][1] += (short)(0x100 | id);
        GameMenu.itemTable[GameMenu.itemCount][2] += (short)stat0;
        GameMenu.itemTable[GameMenu.itemCount][3] += (short)stat1;
        GameMenu.itemTable[GameMenu.itemCount][4] += (short)stat2;
        GameMenu.itemTable[GameMenu.itemCount][5] += (short)stat3;
        GameMenu.itemTable[GameMenu.itemCount][6] += (short)stat4;
        GameMenu.itemTable[GameMenu.itemCount][7] += (short)stat5;
        ++GameMenu.itemCount;
        if ((GameScreen.expressions[id][0] >> 8 & 0x8) != 0x0) {
            ++GameMenu.passiveCount;
        }
        return flags;
    }

    /**
     * Slot 0 to 2 is passed on as 2 to 4 in pendingLoad before the switch.
     */
    private static void loadRecord(final int slot) {
        GameState.pendingLoad = slot + 2;
        GameMIDlet.host.setScreen(4);
    }

    /**
     * Labels the slot with the stage name, date and time, serializes the game state with
     * DataOutputStream, and passes the bytes to RecordStore.writeRecord under the slot number.
     */
    private static void saveRecord(final int slot) {
        byte[] data = null;
        // The slot labels change before serializing, so the shown labels update even if writing
        // fails.
        GameState.saveSlots[slot][0] = GameState.stageName;
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        // Parts are not zero padded, so a time of 9:05:03 is stored as "9:5:3".
        GameMenu.textBuffer.append(calendar.get(Calendar.YEAR));
        GameMenu.textBuffer.append("/");
        GameMenu.textBuffer.append(calendar.get(Calendar.MONTH) + 1);
        GameMenu.textBuffer.append("/");
        GameMenu.textBuffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        GameState.saveSlots[slot][1] = GameMenu.textBuffer.toString();
        GameMenu.textBuffer.delete(0, GameMenu.textBuffer.length());
        GameMenu.textBuffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        GameMenu.textBuffer.append(":");
        GameMenu.textBuffer.append(calendar.get(Calendar.MINUTE));
        GameMenu.textBuffer.append(":");
        GameMenu.textBuffer.append(calendar.get(Calendar.SECOND));
        GameState.saveSlots[slot][2] = GameMenu.textBuffer.toString();
        GameMenu.textBuffer.delete(0, GameMenu.textBuffer.length());
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The field order here is the save format and must match the loader. The order is:
            // map id; two scroll ints; two bytes; each player's own block; item count and
            // passiveCount as shorts; eight shorts per live row; gold; missionFlags with a short
            // length prefix; then taskCount and one byte per task.
            dataOutputStream.writeInt(GameState.mapId);
            dataOutputStream.writeInt(Camera.getScrollX());
            dataOutputStream.writeInt(Camera.getScrollY());
            dataOutputStream.writeByte(GameScreen.loadedValue);
            dataOutputStream.writeByte(GameState.stage);
            for (int i = 0; i < GameScreen.players.length; ++i) {
                GameScreen.players[i].save(dataOutputStream);
            }
            // Only live rows are written, eight shorts each, so a reader needs itemCount first to
            // know how many rows follow.
            dataOutputStream.writeShort(GameMenu.itemCount);
            dataOutputStream.writeShort(GameMenu.passiveCount);
            for (int i = 0; i < GameMenu.itemCount; ++i) {
                for (int j = 0; j < 8; ++j) {
                    dataOutputStream.writeShort(GameMenu.itemTable[i][j]);
                }
            }
            dataOutputStream.writeInt(GameMenu.gold);
            dataOutputStream.writeShort(GameScreen.missionFlags.length);
            for (int i = 0; i < GameScreen.missionFlags.length; ++i) {
                dataOutputStream.writeByte(GameScreen.missionFlags[i]);
            }
            dataOutputStream.writeByte(GameMenu.taskCount);
            for (int i = 0; i < GameMenu.taskCount; ++i) {
                dataOutputStream.writeByte(GameMenu.taskIds[i]);
            }
            // The bytes are taken before close; DataOutputStream writes straight into the
            // ByteArrayOutputStream, so nothing is lost by this order.
            data = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If serializing threw, data is still null here, and that null is what writeRecord
        // receives.
        RecordStore.writeRecord(slot, data);
    }

    /**
     * Draws the three slots 63 pixels apart. A slot with a name shows the name, date and time; one
     * with a null name shows the empty-slot text. The selected slot gets a highlight box.
     */
    private static void drawSaveSlots(final Graphics graphics) {
        graphics.setClip(0, 0, 182, 235);
        for (int i = 0; i < 3; ++i) {
            if (GameMenu.selectedIndex == i) {
                Dice.drawBox(graphics, 26, 38 + GameMenu.selectedIndex * 63 - 1, 136, 59, 16760846);
            }
            graphics.setColor(6629920);
            if (GameState.saveSlots[i][0] != null) {
                graphics.drawString(GameState.saveSlots[i][0], 94, 38 + i * 63, 17);
                graphics.drawString(GameState.saveSlots[i][1], 94, 57 + i * 63, 17);
                graphics.drawString(GameState.saveSlots[i][2], 94, 76 + i * 63, 17);
            }
            else {
                graphics.drawString("无记录", 94, 59 + i * 63, 17);
            }
            graphics.setColor(16759666);
            graphics.drawLine(16, 100 + i * 63 - 3, 172, 100 + i * 63 - 3);
        }
    }

    /**
     * Applies bag row itemIndex, holding item id, to player playerIndex. It returns true when the
     * caller should rebuild the list, and false with a message set when nothing happened.
     * Equipping relies on newStats already holding this item's stats, which the bag list fills in
     * when the row is chosen. Types other than 0 to 8 and 100 fall through and return true with no
     * change; the bag menu routes only those types here.
     */
    private static boolean useItem(final int itemIndex, final int id, final int playerIndex) {
        switch (GameScreen.expressions[id][0] & 0xFF) {
            case 0:
            case 1:
            case 2: {
                // Types 0 to 2 are only accepted when the type number equals the chosen party
                // position, and they always go into slot 0.
                if ((GameScreen.expressions[id][0] & 0xFF) == playerIndex) {
                    if (GameScreen.expressions[id][5] > GameScreen.players[playerIndex].level) {
                        GameMenu.message = "装备等级不足";
                        return false;
                    }
                    // statDelta is computed here against the target slot, using the newStats that
                    // the bag filled when the row was chosen, and applyItem then uses it.
                    GameMenu.curStats = GameScreen.getExpressionStats(GameScreen.players[playerIndex].equipSlots[0][0]);
                    for (int i = 0; i < 6; ++i) {
                        GameMenu.curStats[i] += GameScreen.players[playerIndex].equipSlots[0][2 + i];
                    }
                    for (int i = 0; i < 6; ++i) {
                        GameMenu.statDelta[i] = GameMenu.newStats[i] - GameMenu.curStats[i];
                    }
                    applyItem(playerIndex, 0, itemIndex);
                    break;
                }
                GameMenu.message = "专属物品不能装备";
                return false;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                int slot;
                // Types 3 to 8 map to slots 0 to 4 by subtracting 3, with type 8 capped to slot 4
                // alongside type 7.
                if ((slot = (GameScreen.expressions[id][0] & 0xFF) - 3) > 4) {
                    slot = 4;
                }
                if (GameScreen.expressions[id][5] > GameScreen.players[playerIndex].level) {
                    GameMenu.message = "装备等级不足";
                    return false;
                }
                GameMenu.curStats = GameScreen.getExpressionStats(GameScreen.players[playerIndex].equipSlots[slot][0]);
                for (int i = 0; i < 6; ++i) {
                    GameMenu.curStats[i] += GameScreen.players[playerIndex].equipSlots[slot][2 + i];
                }
                for (int i = 0; i < 6; ++i) {
                    GameMenu.statDelta[i] = GameMenu.newStats[i] - GameMenu.curStats[i];
                }
                applyItem(playerIndex, slot, itemIndex);
                break;
            }
            case 100: {
                // Type 100 items are only usable when bits 12 and 13 of the type word are zero.
                // Bit 14 makes the effect cover the whole party, and bits 8 and 9 choose hp (0),
                // mp (1) or both (2).
                if ((GameScreen.expressions[id][0] >> 12 & 0x3) == 0x0) {
                    if ((GameScreen.expressions[id][0] >> 12 & 0x4) != 0x0) {
                        // heals the whole party
                        switch (GameScreen.expressions[id][0] >> 8 & 0x3) {
                            case 0: {
                                for (int i = 0; i < GameScreen.players.length; ++i) {
                                    // Restores a percent of the maximum in 1/1024 fixed point.
                                    // With maxHp 200 and entry 2 of 30: (200 << 10) / 100 = 2048,
                                    // times 30 is 61440, and >> 10 gives 60. Entry 3 is added
                                    // before the shift, so 1024 of it adds one point.
                                    GameScreen.players[i].hp += (GameScreen.players[i].maxHp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                    if (GameScreen.players[i].hp > GameScreen.players[i].maxHp) {
                                        GameScreen.players[i].hp = GameScreen.players[i].maxHp;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                for (int i = 0; i < GameScreen.players.length; ++i) {
                                    GameScreen.players[i].mp += (GameScreen.players[i].maxMp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                    if (GameScreen.players[i].mp > GameScreen.players[i].maxMp) {
                                        GameScreen.players[i].mp = GameScreen.players[i].maxMp;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < GameScreen.players.length; ++i) {
                                    GameScreen.players[i].hp += (GameScreen.players[i].maxHp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                    if (GameScreen.players[i].hp > GameScreen.players[i].maxHp) {
                                        GameScreen.players[i].hp = GameScreen.players[i].maxHp;
                                    }
                                    GameScreen.players[i].mp += (GameScreen.players[i].maxMp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                    if (GameScreen.players[i].mp > GameScreen.players[i].maxMp) {
                                        GameScreen.players[i].mp = GameScreen.players[i].maxMp;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    else {
                        // Single-target use applies the same formula to the chosen member only.
                        switch (GameScreen.expressions[id][0] >> 8 & 0x3) {
                            case 0: {
                                GameScreen.players[playerIndex].hp += (GameScreen.players[playerIndex].maxHp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                if (GameScreen.players[playerIndex].hp > GameScreen.players[playerIndex].maxHp) {
                                    GameScreen.players[playerIndex].hp = GameScreen.players[playerIndex].maxHp;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                GameScreen.players[playerIndex].mp += (GameScreen.players[playerIndex].maxMp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                if (GameScreen.players[playerIndex].mp > GameScreen.players[playerIndex].maxMp) {
                                    GameScreen.players[playerIndex].mp = GameScreen.players[playerIndex].maxMp;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                GameScreen.players[playerIndex].hp += (GameScreen.players[playerIndex].maxHp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                if (GameScreen.players[playerIndex].hp > GameScreen.players[playerIndex].maxHp) {
                                    GameScreen.players[playerIndex].hp = GameScreen.players[playerIndex].maxHp;
                                }
                                GameScreen.players[playerIndex].mp += (GameScreen.players[playerIndex].maxMp << 10) / 100 * GameScreen.expressions[id][2] + GameScreen.expressions[id][3] >> 10;
                                if (GameScreen.players[playerIndex].mp > GameScreen.players[playerIndex].maxMp) {
                                    GameScreen.players[playerIndex].mp = GameScreen.players[playerIndex].maxMp;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    // The item is consumed once the usable check passes, even when bits 8 and 9
                    // equal 3 and no branch changed hp or mp.
                    removeItem(itemIndex);
                    break;
                }
                GameMenu.message = "此药品无法使用";
                return false;
            }
        }
        return true;
    }

    /**
     * Swaps the bag row into the member's slot. It needs statDelta computed for this slot just
     * before, and it returns the old piece to the bag before the row is removed, so the row number
     * is still valid at that point.
     */
    private static void applyItem(final int playerIndex, final int slotIndex, final int itemIndex) {
        GameScreen.players[playerIndex].strength += GameMenu.statDelta[0];
        GameScreen.players[playerIndex].agility += GameMenu.statDelta[1];
        GameScreen.players[playerIndex].spirit += GameMenu.statDelta[2];
        GameScreen.players[playerIndex].intelligence += GameMenu.statDelta[3];
        GameScreen.players[playerIndex].maxHp += GameMenu.statDelta[4];
        GameScreen.players[playerIndex].maxMp += GameMenu.statDelta[5];
        // Lowering a maximum also lowers a current value that is now above it.
        if (GameScreen.players[playerIndex].maxHp < GameScreen.players[playerIndex].hp) {
            GameScreen.players[playerIndex].hp = GameScreen.players[playerIndex].maxHp;
        }
        if (GameScreen.players[playerIndex].maxMp < GameScreen.players[playerIndex].mp) {
            GameScreen.players[playerIndex].mp = GameScreen.players[playerIndex].maxMp;
        }
        if (GameScreen.players[playerIndex].equipSlots[slotIndex][0] != -1) {
            addItem(GameScreen.players[playerIndex].equipSlots[slotIndex][0], GameScreen.players[playerIndex].equipSlots[slotIndex][1], GameScreen.players[playerIndex].equipSlots[slotIndex][2], GameScreen.players[playerIndex].equipSlots[slotIndex][3], GameScreen.players[playerIndex].equipSlots[slotIndex][4], GameScreen.players[playerIndex].equipSlots[slotIndex][5], GameScreen.players[playerIndex].equipSlots[slotIndex][6], GameScreen.players[playerIndex].equipSlots[slotIndex][7]);
        }
        GameScreen.players[playerIndex].equipSlots[slotIndex][0] = (short)(GameMenu.itemTable[itemIndex][1] & 0xFF);
        GameScreen.players[playerIndex].equipSlots[slotIndex][1] = (short)(GameMenu.itemTable[itemIndex][0] & 0xFF);
        for (int i = 0; i < 6; ++i) {
            GameScreen.players[playerIndex].equipSlots[slotIndex][i + 2] = (short)(GameMenu.itemTable[itemIndex][i + 2] & 0xFF);
        }
        removeItem(itemIndex);
    }

    /**
     * Drops every icon reference and the array, so paint cannot run again until init reloads them;
     * a second call does nothing.
     */
    public static void releaseImages() {
        if (null == GameMenu.icons) {
            return;
        }
        for (int i = 0; i < GameMenu.icons.length; ++i) {
            GameMenu.icons[i] = null;
        }
        GameMenu.icons = null;
    }
}
