/*
 * Drives the in-game menu through key presses on a headless phone and checks the game's static
 * state after each step. Every test starts from onMapTwo, which wipes nothing itself but boots a
 * new game, moves it to map 2 and resets the menu's static cursors, so keys pressed in one test do
 * not leak into the next. Helpers open a tab with the star key plus right presses, add bag items,
 * read the attack preview by reflection and collect the text shown after one painted frame.
 * SaveTest reuses onMapTwo, add, openTab and the key constants.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu's tabs, opened on map 2 and keyed through the host as a player does. */
@RunWith(PhoneRunner.class)
public class MenuTest {
    /**
     * Key codes as host.keyPressed receives them: negative codes for the arrows, fire and the two
     * soft keys, and STAR as the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;
    // Items of XExpre.sys: a weapon for all (level 1), the leader's own swords (levels 2 and 1),
    // a 30% hp potion that stacks, and a task item.
    static final int BRONZE_BLADE = 0, IRON_SWORD = 51, WOODEN_SWORD = 1, POTION = 42, LETTER = 14;

    @Before
    public void start() throws Exception {
        // Empties the record store so that no save from an earlier test shows up in the slot
        // lists.
        Phone.wipeSaves();
        onMapTwo();
    }

    /** A new game moved on to map 2, with no encounters and the menu's shared cursors at rest. */
    static void onMapTwo() throws Exception {
        // A new phone does not release the last test's screen, which may have left the menu open.
        GameScreen.overlayVisible = false;
        GameState.soundOn = false;
        Phone.newGame();
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
        GameScreen.showTitle = false;
        // These menu fields are static and outlive a test, so they go back to zero here rather
        // than keeping the last test's position.
        GameMenu.cursor = 0;
        GameMenu.itemRow = 0;
        GameMenu.pageStart = 0;
        GameMenu.message = "";
    }

    /**
     * Puts one copy of item id in the bag, with every other argument zero.
     */
    static void add(int id) {
        GameMenu.addItem(id, 0, 0, 0, 0, 0, 0, 0);
    }

    /** Opens the menu with the star key and moves right to tab n. */
    static void openTab(int n) {
        Phone.press(STAR);
        for (int i = 0; i < n; i++) {
            Phone.press(RIGHT);
        }
    }

    /** What equipping the highlighted piece would change the attack by (GameMenu.statDelta). */
    static int attackChange() throws Exception {
        // Index 0 of the private statDelta array is read as the attack difference of the
        // highlighted piece.
        return ((int[]) Phone.privateField(GameMenu.class, "statDelta").get(null))[0];
    }

    static String shownText() {
        Phone.frames(1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameMenu.textLines.size(); i++) {
            text.append(GameMenu.textLines.elementAt(i));
        }
        return text.toString();
    }

    @Test
    public void starOpensTheStatusTabOrTheTasksAfterANewTaskAndBackLetsTheMapGoOn() {
        Phone.press(STAR);
        // Scene 3 with the overlay shown is the open menu; it opens on tab 0.
        assertEquals(3, GameScreen.scene);
        assertTrue(GameScreen.overlayVisible);
        assertEquals(0, GameMenu.tabIndex);
        Phone.press(LEFT);
        // The tabs wrap: left from tab 0 lands on tab 5, and two rights from 5 land on 1, so there
        // are six tabs.
        assertEquals(5, GameMenu.tabIndex);
        Phone.press(RIGHT);
        Phone.press(RIGHT);
        assertEquals(1, GameMenu.tabIndex);
        int y = GameScreen.players[0].posY;
        Phone.hold(UP, 2);
        assertEquals("the menu holds the map", y, GameScreen.players[0].posY);
        Phone.press(SOFT_RIGHT);
        assertEquals(0, GameScreen.scene);
        assertFalse(GameScreen.overlayVisible);
        Phone.hold(UP, 2);
        // Each held frame moves the leader up by Camera.scrollStep, so two frames give 2 *
        // scrollStep.
        assertEquals("the map goes on", y - 2 * Camera.scrollStep, GameScreen.players[0].posY);

        GameMenu.addTask(2);
        Phone.press(SOFT_LEFT);
        // Once a task has been added, the menu opens on tab 3, the tasks.
        assertEquals(3, GameMenu.tabIndex);
    }

    @Test
    public void statusSwitchesMemberAndSpiritPointsPreviewThenApplyOrGoBack() {
        Hero leader = GameScreen.players[0];
        leader.nextMember = 1;
        // Reopening the map is what brings the second member in after nextMember is set.
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
        openTab(0);
        Phone.press(FIRE);
        Phone.press(RIGHT);
        assertEquals(1, GameMenu.cursor);
        Phone.press(RIGHT);
        // With two members, right from cursor 1 wraps back to 0.
        assertEquals("two in the party", 0, GameMenu.cursor);

        leader.spiritPoints = 2;
        int strength = leader.strength;
        int maxHp = leader.maxHp;
        Phone.press(FIRE);
        Phone.press(RIGHT);
        Phone.frames(1);
        // Spending a point is only a preview: the spare point is taken at once, but strength stays
        // unchanged until soft left applies it.
        assertEquals(1, leader.spiritPoints);
        assertEquals(strength, leader.strength);
        // The strength points are drawn with gamemenu3 (green) while a point is pending.
        assertEquals(0x28A028, Phone.pixel(29 + 127 + 2, 42 + 108 + 4));
        Phone.press(SOFT_LEFT);
        // One strength point gives +5 strength and +20 max hp.
        assertEquals(strength + 5, leader.strength);
        assertEquals(maxHp + 20, leader.maxHp);
        assertEquals(1, leader.strPoints);

        Phone.press(FIRE);
        Phone.press(RIGHT);
        Phone.press(SOFT_RIGHT);
        // Going back after a new preview returns that point, while the point applied earlier
        // stays.
        assertEquals("back hands the point back", 1, leader.spiritPoints);
        assertEquals(1, leader.strPoints);
        assertEquals(strength + 5, leader.strength);
    }

    @Test
    public void equipmentListsFittingPiecesSwapsTheOldOneBackAndRefusesTooHighALevel() throws Exception {
        Hero leader = GameScreen.players[0];
        int strength = leader.strength;
        add(BRONZE_BLADE);
        add(IRON_SWORD);
        add(WOODEN_SWORD);
        add(POTION);
        openTab(1);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        assertEquals("the three swords fit slot 0", 3, GameMenu.matchingIndices.length);
        // The bronze blade is highlighted first; equipping it into the empty slot would add 30
        // attack.
        assertEquals(30, attackChange());
        Phone.press(FIRE);
        assertEquals(BRONZE_BLADE, leader.equipSlots[0][0]);
        assertEquals(strength + 30, leader.strength);
        // Four rows become three, since the blade left the bag and nothing was swapped back.
        assertEquals(3, GameMenu.itemCount);

        Phone.press(FIRE);
        Phone.press(FIRE);
        // The iron sword is highlighted next and is refused for its level.
        assertEquals("装备等级不足", GameMenu.message);
        Phone.press(FIRE);
        Phone.press(DOWN);
        // Wooden (+10) in place of bronze (+30) gives 10 - 30 = -20.
        assertEquals(-20, attackChange());
        Phone.press(FIRE);
        assertEquals(WOODEN_SWORD, leader.equipSlots[0][0]);
        assertEquals(strength + 10, leader.strength);
        // The swapped-out blade is back in the bag at row 2; the low byte of column 1 holds the
        // item id.
        assertEquals(BRONZE_BLADE, GameMenu.itemTable[2][1] & 0xFF);
    }

    @Test
    public void bagFiltersByCategoryUsesDiscardsEquipsAndRefusesATaskItem() {
        Hero leader = GameScreen.players[0];
        add(BRONZE_BLADE);
        add(POTION);
        add(POTION);
        add(LETTER);
        openTab(2);
        Phone.press(FIRE);
        // The two potions stack in one row, so four added items make three rows.
        assertEquals(3, GameMenu.matchingIndices.length);
        Phone.press(DOWN);
        Phone.press(DOWN);
        assertEquals("potions", 1, GameMenu.matchingIndices.length);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.press(FIRE);
        // The letter is a task item, so choosing an action on it is refused.
        assertEquals("任务物品不可操作", GameMenu.message);

        Phone.press(FIRE);
        Phone.press(SOFT_RIGHT);
        Phone.press(UP);
        leader.hp = leader.maxHp - 100;
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        // The potion would add 150 to an hp that is 100 below the maximum, so hp stops at maxHp.
        assertEquals("30% of 500 rises, capped", leader.maxHp, leader.hp);
        // The count sits above the low byte; the stack of two drops to one.
        assertEquals(1, GameMenu.itemTable[1][1] >> 8);

        int gold = GameMenu.gold;
        Phone.press(FIRE);
        Phone.press(DOWN);
        Phone.press(FIRE);
        // Discarding the last potion earns 12 gold and removes its row, leaving the blade and the
        // letter.
        assertEquals(gold + 12, GameMenu.gold);
        assertEquals(2, GameMenu.itemCount);

        int strength = leader.strength;
        Phone.press(UP);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        assertEquals(BRONZE_BLADE, leader.equipSlots[0][0]);
        assertEquals(strength + 30, leader.strength);
    }

    @Test
    public void tasksSayWhenThereIsNoneAndShowEachTasksText() {
        openTab(3);
        Phone.press(FIRE);
        assertEquals("暂时没有任务", GameMenu.message);
        Phone.press(SOFT_RIGHT);
        Phone.press(SOFT_RIGHT);
        GameMenu.addTask(1);
        GameMenu.addTask(4);
        Phone.press(STAR);
        Phone.press(FIRE);
        Phone.press(DOWN);
        // shownText paints a frame first, so textLines hold the second task's text.
        assertEquals("找到在法场上失散的同伴，与他一同上路。", shownText());

        // Back from the second task, the bag's list opens at its top row.
        add(LETTER);
        Phone.press(SOFT_RIGHT);
        Phone.press(LEFT);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(FIRE);
        assertEquals("任务物品不可操作", GameMenu.message);
    }

    @Test
    public void skillsShowEachMembersSkillTexts() {
        openTab(4);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.press(DOWN);
        // The second member's text is skillTable[1][1].
        assertEquals(Hero.skillTable[1][1], shownText());
    }

    @Test
    public void systemTogglesSoundPagesHelpAndReturnsToTheMainMenu() {
        GameState.soundOn = true;
        openTab(5);
        Phone.press(FIRE);
        Phone.press(DOWN);
        Phone.press(DOWN);
        // Row 2 of the system tab toggles sound; each fire flips it.
        Phone.press(FIRE);
        assertFalse(GameState.soundOn);
        Phone.press(FIRE);
        assertTrue(GameState.soundOn);

        Phone.press(DOWN);
        Phone.press(FIRE);
        assertEquals(1, GameMenu.pageNo);
        assertTrue(GameMenu.pageCount > 1);
        Phone.press(RIGHT);
        assertEquals(2, GameMenu.pageNo);
        Phone.press(LEFT);
        Phone.press(LEFT);
        // Pages count from 1, and left on page 1 stays on page 1 rather than wrapping.
        assertEquals(1, GameMenu.pageNo);
        Phone.press(SOFT_RIGHT);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.untilLoaded();
        // Row 4 leaves the game; the host loads MenuScreen2, the main menu.
        assertTrue(Phone.host.screen instanceof MenuScreen2);
    }
}
