package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Walking the maps and the world map, exits and monster encounters, through the host. */
@RunWith(PhoneRunner.class)
public class MapTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    @Before
    public void start() throws Exception {
        Phone.wipeSaves();
        Phone.newGame();
    }

    private static Hero leader() {
        return GameScreen.players[0];
    }

    @Test
    public void newGameOpensTheTutorialMapWithItsBannerAndTheHeroAtEntryZero() {
        assertTrue(Phone.host.screen instanceof GameScreen);
        assertEquals("试炼之地", GameState.stageName);
        assertNotNull(GameScreen.cityBanner);
        assertEquals(5 * 24 + 12, leader().posX);
        assertEquals(12 * 24 + 20, leader().posY);
    }

    @Test
    public void theLeaderWalksWallsBlockAndReleasingTurnsHimIdle() {
        int x = leader().posX;
        Phone.hold(LEFT, 3);
        assertEquals(x - 3 * Camera.scrollStep, leader().posX);
        assertEquals(2, leader().animKind);
        Phone.frames(1);
        assertEquals("idle left", 6, leader().animKind);
        // The left wall is column 0: the leader stops short of it and slides along it.
        int y = leader().posY;
        Phone.hold(LEFT, 20);
        assertEquals(24, leader().posX);
        assertTrue(leader().posY != y);
    }

    @Test
    public void theViewScrollsPastTheCentreAndStopsAtTheMapEdges() {
        assertEquals("the view starts at the map's bottom edge", 16 * 24 - 320, Camera.getScrollY());
        Phone.hold(UP, 4);
        assertEquals("the leader is still below the centre", 64, Camera.getScrollY());
        Phone.hold(UP, 24);
        assertEquals(0, Camera.getScrollY());
        assertEquals(leader().posY - Camera.getScrollY(), leader().y);
    }

    @Test
    public void partyMembersInTheChainFollowTheLeadersRecordedSteps() {
        leader().weaponId = 1;
        Phone.openMap(99, 0);
        Hero follower = GameScreen.players[1];
        assertTrue(follower.visible && follower.active);
        Phone.hold(UP, 4);
        assertEquals("he sets off once four steps are recorded", leader().posY + 3 * Camera.scrollStep, follower.posY);
        Phone.hold(LEFT, 2);
        assertEquals("two steps up behind", leader().posX + 2 * Camera.scrollStep, follower.posX);
        assertEquals(leader().posY + Camera.scrollStep, follower.posY);
    }

    @Test
    public void anExitLoadsItsMapAtItsEntryAndAnExitToMapZeroOpensTheWorldMap() {
        // Map 99's exit is at column 5, row 2, straight up from entry 0.
        Phone.hold(UP, 40);
        Phone.untilLoaded();
        assertEquals(2, GameState2.mapId);
        assertEquals("城外荒野", GameState.stageName);
        assertEquals(12 * 24 + 12, leader().posX);
        assertEquals(17 * 24 + 20, leader().posY);
        // Map 2's exit to the world map is at column 12, row 1.
        GameScreen.battleEnabled = false;
        Phone.hold(UP, 70);
        assertEquals(5, GameScreen.scene);
        assertEquals(5, GameScreen.drawState);
        assertFalse(GameScreen.fading);
    }

    @Test
    public void onTheWorldMapWallsBlockCitiesAreHighlightedAndOnlyOpenOnesLoad() {
        GameState2.mapId = 1;
        GameScreen.fading = true;
        GameScreen.fadeStage = 10;
        Phone.frames(3);
        assertEquals(5, GameScreen.scene);
        assertEquals("the hero stands on city 0, the map he left", 189, GameScreen.hero.x);
        Phone.hold(UP, 1);
        assertEquals(174, GameScreen.hero.y);
        assertEquals(0, GameScreen.selectedCity);
        // Row 6 is wall from column 6 on: the step up is refused and he slides right.
        Phone.hold(UP, 1);
        assertEquals(174, GameScreen.hero.y);
        assertEquals(4, Math.abs(GameScreen.hero.x - 189));

        GameScreen.hero.x = 40;
        GameScreen.hero.y = 260;
        Phone.frames(1);
        assertEquals("the hero is on locked city 2", 2, GameScreen.selectedCity);
        Phone.press(FIRE);
        assertEquals("不可以进入", GameScreen.message);
        Phone.press(FIRE);
        assertEquals("", GameScreen.message);

        GameScreen.hero.x = 181;
        GameScreen.hero.y = 178;
        Phone.frames(1);
        Phone.press(FIRE);
        Phone.untilLoaded();
        assertEquals(1, GameState2.mapId);
        assertEquals("青石镇", GameState.stageName);
        assertEquals(7 * 24 + 12, leader().posX);
    }
}
