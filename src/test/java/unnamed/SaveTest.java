/*
 * Saves and loads a game through the system tab and the record store, then checks that position,
 * scroll, stats, gold, bag, tasks and a mission flag come back. play moves the leader and sets
 * known values, remembering what a save must restore; forget then overwrites those values and
 * walks away, so assertRestored can only pass if loading really restored them. One test loads in
 * game; the other reboots the host without wiping the store and loads from the main menu, which
 * also brings back the two-member party.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Saving and loading through the menus and the phone's record store, also across a restart. */
@RunWith(PhoneRunner.class)
public class SaveTest {
    private static final int DOWN = -2, UP = -1, LEFT = -3, FIRE = -5, BACK = -7;
    /**
     * An index into GameScreen.missionFlags, set to 2 before saving and 0 after, to show that
     * flags are saved.
     */
    private static final int FLAG = 63;
    private int x, y, scrollX, scrollY;
    private String place;

    @Before
    public void start() throws Exception {
        Phone.wipeSaves();
        MenuTest.onMapTwo();
    }

    /** Walks away from the entry and gives the game state a save must keep. */
    private void play() {
        Phone.hold(UP, 4);
        Phone.hold(LEFT, 2);
        Hero leader = GameScreen.players[0];
        leader.hp = 321;
        leader.strength = 150;
        GameMenu.gold = 345;
        MenuTest.add(MenuTest.POTION);
        MenuTest.add(MenuTest.POTION);
        GameMenu.addTask(3);
        GameScreen.showTitle = false;
        GameScreen.missionFlags[FLAG] = 2;
        // Position and scroll are read after the walk, so a restore must bring back where the
        // leader stood when saving, not the map entry.
        place = GameState.stageName;
        x = leader.posX;
        y = leader.posY;
        scrollX = Camera.getScrollX();
        scrollY = Camera.getScrollY();
    }

    /** Opens the system tab and its save (row 0) or load (row 1) slot list, on slot 0. */
    private static void slots(int row) {
        MenuTest.openTab(5);
        Phone.press(FIRE);
        for (int i = 0; i < row; i++) {
            Phone.press(DOWN);
        }
        Phone.press(FIRE);
    }

    private static void forget() {
        GameScreen.players[0].hp = 1;
        GameScreen.players[0].strength = 1;
        GameMenu.gold = 0;
        // Called so that the bag and task list differ from the saved game before loading.
        GameMenu.reset();
        GameScreen.missionFlags[FLAG] = 0;
        // Walking right moves the leader off the saved spot, so the position checks mean
        // something.
        Phone.hold(MenuTest.RIGHT, 4);
    }

    private void assertRestored() {
        Hero leader = GameScreen.players[0];
        assertEquals(2, GameState.mapId);
        assertEquals(0, GameScreen.scene);
        assertEquals(x, leader.posX);
        assertEquals(y, leader.posY);
        assertEquals(scrollX, Camera.getScrollX());
        assertEquals(scrollY, Camera.getScrollY());
        assertEquals(321, leader.hp);
        assertEquals(150, leader.strength);
        assertEquals(345, GameMenu.gold);
        assertEquals(1, GameMenu.itemCount);
        // Both potions were saved as one row: a count of 2 above the low byte and the potion id in
        // it.
        assertEquals(2 << 8 | MenuTest.POTION, GameMenu.itemTable[0][1]);
        assertEquals(1, GameMenu.taskCount);
        assertEquals(3, GameMenu.taskIds[0]);
        assertEquals(2, GameScreen.missionFlags[FLAG]);
    }

    @Test
    public void anEmptySlotSavesAtOnceAnOccupiedOneAsksAndLoadingInGameRestoresTheGame() {
        play();
        slots(0);
        Phone.press(FIRE);
        assertEquals(place, GameState.saveSlots[0][0]);
        // Saving into an empty slot happens on the first fire, with no question, and subState goes
        // to 2.
        assertEquals("no question for an empty slot", 2, GameMenu.subState);
        Phone.press(FIRE);
        // Fire again on the now-occupied slot asks before replacing it (subState 3); the next fire
        // confirms.
        assertEquals("replacing asks first", 3, GameMenu.subState);
        Phone.press(FIRE);
        Phone.press(BACK);
        Phone.press(BACK);
        forget();

        slots(1);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.untilLoaded();
        assertRestored();
    }

    @Test
    public void aSaveOutlastsARestartAndLoadsFromTheMainMenuWithItsParty() throws Exception {
        GameScreen.players[0].nextMember = 1;
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
        play();
        slots(0);
        Phone.press(DOWN);
        Phone.press(FIRE);
        forget();

        // boot keeps the record store, since wipeSaves is not called, so the save from slot 1
        // survives the restart.
        Phone.boot();
        assertEquals("无记录", GameState.saveSlots[0][0]);
        assertEquals(place, GameState.saveSlots[1][0]);
        // The slot list also holds the save's date as year/month/day and its time as
        // hours:minutes:seconds.
        assertTrue(GameState.saveSlots[1][1].matches("\\d{4}/\\d+/\\d+"));
        assertTrue(GameState.saveSlots[1][2].matches("\\d+:\\d+:\\d+"));
        Phone.press(DOWN);
        Phone.press(FIRE);
        // From the main menu, down and fire open the load list; down picks slot 1.
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.press(FIRE);
        Phone.untilLoaded();
        assertRestored();
        assertEquals(2, GameScreen.partySize);
        assertTrue(GameScreen.players[1].active);
    }
}
