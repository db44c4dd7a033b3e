/*
 * Boots the game through the Phone host and drives the main menu with key codes. Before each test,
 * saves are wiped, sound is turned on and the menu screen is booted. Whether a pop-up panel is
 * open is judged from one screen pixel compared with PANEL, and choose reaches an entry by
 * pressing DOWN from entry 0. One test instead starts a MIDlet directly to check loading, the
 * current display and the menu music, and quits the host in finally so a failed assertion still
 * stops it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import controller.GameMIDlet;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** The start and the main menu, driven through the host with the phone's key codes. */
@RunWith(PhoneRunner.class)
public class MainMenuTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    // The inner fill of MenuScreen2's pop-up panels, at the screen centre.
    private static final int PANEL = 3745332;

    @Before
    public void boot() throws Exception {
        Phone.wipeSaves();
        GameState.soundOn = true;
        Phone.boot();
    }

    /**
     * The check looks at the single pixel (60, 70) rather than at screen state, so it follows what
     * is actually drawn.
     */
    private static boolean panelShown() {
        return Phone.pixel(60, 70) == PANEL;
    }

    /** Moves the cursor from entry 0 to entry n and confirms. */
    private static void choose(int n) {
        for (int i = 0; i < n; i++) {
            Phone.press(DOWN);
        }
        Phone.press(FIRE);
        Phone.frames(1);
    }

    @Test
    public void startAppShowsTheHostAndLoadsTheMenuWithItsMusic() throws Exception {
        GameMIDlet midlet = Phone.newMidlet();
        // MIDlet.startApp is protected, so it is called through MIDletBridge's access object.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        GameCanvasHost host = GameMIDlet.host;
        // Loading happens off this thread; polling allows at most 100 × 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && !host.loaded; i++) {
            Thread.sleep(50);
        }
        try {
            assertTrue(host.loaded);
            assertTrue(host.screen instanceof MenuScreen2);
            assertSame(host, Display.getDisplay(midlet).getCurrent());
            assertEquals(240, GameState.screenWidth);
            assertEquals(160, GameState.centerY);
            assertEquals("15.mid", GameState.soundPlayer.musicName);
        } finally {
            host.quitGame();
        }
    }

    @Test
    public void cursorWrapsAtBothEndsOverTheSevenEntries() {
        // UP from entry 0 wraps to entry 6, the last of the seven.
        Phone.press(UP);
        Phone.press(FIRE);
        Phone.frames(1);
        assertTrue("entry 6, exit, asks first", panelShown());
        // SOFT_RIGHT closes the exit question, and DOWN from 6 wraps back to 0.
        Phone.press(SOFT_RIGHT);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.frames(1);
        assertTrue("entry 0 starts a new game", Phone.host.screen instanceof GameScreen);
    }

    @Test
    public void anyKeyRestartsTheMascotWhichPlaysEachFrame() throws Exception {
        // The mascot is a private field, read by reflection.
        Actor mascot = (Actor) Phone.field(Phone.host.screen, "mascotAnimation");
        Phone.frames(9);
        assertEquals("the intro ends and the idle animation follows", 1, mascot.animKind);
        // Any key, here RIGHT, sets animKind back to 0, and each of the next three frames advances
        // frame by one, from 0 to 3.
        Phone.press(RIGHT);
        assertEquals(0, mascot.animKind);
        Phone.frames(3);
        assertEquals(3, mascot.frame);
    }

    @Test
    public void helpPagesStayWithinOneToPageCountAndBackCloses() {
        MenuScreen2 menu = (MenuScreen2) Phone.host.screen;
        choose(3);
        assertTrue(panelShown());
        assertEquals(1, menu.currentPage);
        assertTrue(menu.pageCount > 1);
        // LEFT on page 1 stays on page 1, and pageCount + 1 RIGHT presses go one past the end and
        // stay on the last page.
        Phone.press(LEFT);
        assertEquals(1, menu.currentPage);
        for (int i = 0; i < menu.pageCount + 1; i++) {
            Phone.press(RIGHT);
        }
        assertEquals(menu.pageCount, menu.currentPage);
        Phone.press(SOFT_RIGHT);
        Phone.frames(1);
        assertFalse(panelShown());
    }

    @Test
    public void aboutOpensItsOwnPagedText() {
        MenuScreen2 menu = (MenuScreen2) Phone.host.screen;
        choose(5);
        assertTrue(panelShown());
        assertEquals(1, menu.currentPage);
        assertEquals(1, menu.pageCount);
    }

    @Test
    public void settingsToggleSoundAndBackCloses() {
        choose(4);
        assertTrue(panelShown());
        assertTrue(GameState.soundOn);
        // FIRE turns sound off and SOFT_LEFT turns it back on, both without leaving the panel.
        Phone.press(FIRE);
        assertFalse(GameState.soundOn);
        Phone.press(SOFT_LEFT);
        assertTrue(GameState.soundOn);
        Phone.press(SOFT_RIGHT);
        Phone.frames(1);
        assertFalse(panelShown());
    }

    @Test
    public void exitQuitsAndTheFarewellConfirmOpensTheAddressFirst() throws Exception {
        choose(6);
        // SOFT_LEFT confirms the exit and brings the farewell; SOFT_RIGHT there stops the host
        // without requesting any address.
        Phone.press(SOFT_LEFT);
        Phone.press(SOFT_RIGHT);
        assertTrue("退出 quits", !Phone.host.running);
        assertNull(Phone.requestedUrl);

        // The host stopped running, so it is booted again before each further round.
        Phone.boot();
        choose(6);
        Phone.press(SOFT_LEFT);
        // Confirming the farewell with SOFT_LEFT requests the address and also stops the host.
        Phone.press(SOFT_LEFT);
        assertEquals("http://wap.games.example", Phone.requestedUrl);
        assertFalse(Phone.host.running);

        Phone.boot();
        choose(2);
        assertEquals("entry 2 does the same", "http://wap.games.example", Phone.requestedUrl);
        assertFalse(Phone.host.running);
    }

    @Test
    public void loadListsTheSlotsWrapsAndIgnoresAnEmptySlot() {
        MenuScreen2 menu = (MenuScreen2) Phone.host.screen;
        choose(1);
        // Saves were wiped, so slot 2 holds the empty-slot label.
        assertEquals("无记录", GameState.saveSlots[2][0]);
        // UP from slot 0 wraps to 2 and DOWN from 2 wraps to 0, so three slots are listed.
        Phone.press(UP);
        assertEquals(2, menu.selectedRecord);
        Phone.press(DOWN);
        assertEquals(0, menu.selectedRecord);
        Phone.press(FIRE);
        Phone.frames(1);
        assertTrue("an empty slot asks nothing", panelShown());
        Phone.press(SOFT_RIGHT);
        Phone.frames(1);
        assertFalse(panelShown());
    }

    @Test
    public void newGameBuildsTheHeroesAndOpensTheTutorialMap() {
        // A new game builds three heroes (the leader at level 1 with 500 HP), sets flag 11 to 1,
        // empties the bag and opens map 99, variant 0.
        choose(0);
        assertEquals(3, GameScreen.players.length);
        assertEquals(1, GameScreen.players[0].level);
        assertEquals(500, GameScreen.players[0].hp);
        assertEquals(1, GameScreen.missionFlags[11]);
        assertEquals(0, GameMenu.itemCount);
        assertEquals(99, GameState.mapId);
        assertEquals(0, GameState.mapVariant);
        assertTrue(Phone.host.screen instanceof GameScreen);
    }
}
