/*
 * Walks the leader, the camera, the following party, exits, the world map and monsters through the
 * Phone host. Every test starts from wiped saves and a new game, and most then jump straight to a
 * map with Phone.openMap. Map positions use 24-pixel tiles, with a standing hero at x = tile × 24
 * + 12 and y = tile × 24 + 20. Fades are forced by setting GameScreen.fading and fadeStage
 * directly, and what a stage leads to depends on the scene it is set in.
 */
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
        // Entry 0 of the tutorial map: 5 × 24 + 12 = 132 and 12 × 24 + 20 = 308.
        assertEquals(5 * 24 + 12, leader().posX);
        assertEquals(12 * 24 + 20, leader().posY);
    }

    @Test
    public void theLeaderWalksWallsBlockAndReleasingTurnsHimIdle() {
        Phone.openMap(1, 0);
        int x = leader().posX;
        Phone.hold(LEFT, 3);
        assertEquals(x - 3 * Camera.scrollStep, leader().posX);
        // animKind 2 is walking while the key is held; one frame after release it turns to 6.
        assertEquals(2, leader().animKind);
        Phone.frames(1);
        assertEquals("idle left", 6, leader().animKind);
        // Rows 3 and 4 of columns 5 to 8 are wall: the leader stops below them and slides along.
        Phone.hold(UP, 12);
        // Row 5 starts at 5 × 24 = 120, so the leader stops with y at 122, just below the wall.
        assertEquals(5 * 24 + 2, leader().posY);
        assertTrue(leader().posX != x - 3 * Camera.scrollStep);
    }

    @Test
    public void theViewScrollsPastTheCentreAndStopsAtTheMapEdges() {
        Phone.openMap(1, 0);
        Phone.hold(LEFT, 3);
        // Three frames of LEFT move the leader sideways only, so this 28 is the starting vertical
        // scroll.
        assertEquals(28, Camera.getScrollY());
        Phone.hold(DOWN, 1);
        assertEquals("the leader was on the centre line", 28, Camera.getScrollY());
        Phone.hold(DOWN, 1);
        // The second step down starts the scroll, adding 6 pixels in that frame (28 → 34).
        assertEquals(34, Camera.getScrollY());
        Phone.hold(DOWN, 30);
        // 16 rows make 384 pixels and the view is 320 tall, so the scroll stops at 64. The leader
        // then ends on row 14 (y 356), and his screen y is posY minus the scroll.
        assertEquals("the view stops at the map's bottom edge", 16 * 24 - 320, Camera.getScrollY());
        assertEquals(14 * 24 + 20, leader().posY);
        assertEquals(leader().posY - Camera.getScrollY(), leader().y);
    }

    @Test
    public void partyMembersInTheChainFollowTheLeadersRecordedSteps() {
        // nextMember is set before openMap so the map load places the follower.
        leader().nextMember = 1;
        Phone.openMap(1, 0);
        Hero follower = GameScreen.players[1];
        assertTrue(follower.visible && follower.active);
        Phone.hold(DOWN, 4);
        assertEquals("he sets off once four steps are recorded", leader().posY - 3 * Camera.scrollStep, follower.posY);
        Phone.hold(RIGHT, 2);
        // Traced: the leader steps D1..D4, then R1 and R2; the follower stands where the leader
        // was three steps back, at D3. That puts him 2 steps left and 1 step up.
        assertEquals("two steps down behind", leader().posX - 2 * Camera.scrollStep, follower.posX);
        assertEquals(leader().posY - Camera.scrollStep, follower.posY);
    }

    @Test
    public void anExitLoadsItsMapAtItsEntryAndAnExitToMapZeroOpensTheWorldMap() {
        // Entry 1 of map 2 puts the leader in line with the exit, and battles are off so nothing
        // interrupts the walk.
        Phone.openMap(2, 1);
        GameScreen.battleEnabled = false;
        // Map 2's exit at column 0, row 9 leads to entry 1 of map 1.
        Phone.hold(LEFT, 10);
        Phone.untilLoaded();
        assertEquals(1, GameState.mapId);
        assertEquals("青石镇", GameState.stageName);
        // Entry 1 of map 1 is at 13 × 24 + 12 = 324 and 7 × 24 + 20 = 188.
        assertEquals(13 * 24 + 12, leader().posX);
        assertEquals(7 * 24 + 20, leader().posY);
        // Map 1's exit at column 7, row 15 leads to the world map.
        Phone.openMap(1, 2);
        Phone.hold(DOWN, 10);
        // Scene 5 is the world map, reached with its fade already finished.
        assertEquals(5, GameScreen.scene);
        assertEquals(5, GameScreen.drawState);
        assertFalse(GameScreen.fading);
    }

    @Test
    public void anNpcInTheWayStopsTheLeader() {
        Phone.openMap(1, 0);
        // The guard stands four tiles left of entry 0: the leader stops a tile short of him.
        Phone.hold(LEFT, 16);
        // 4 × 24 + 12 = 108 is column 4, and scene 1 shows that the bump started the guard's
        // event.
        assertEquals(4 * 24 + 12, leader().posX);
        assertEquals(1, GameScreen.scene);
    }

    @Test
    public void onTheWorldMapWallsBlockCitiesAreHighlightedAndOnlyOpenOnesLoad() {
        // mapId 1 makes map 1 the city the hero leaves, and forcing fade stage 10 opens the world
        // map on its city, city 0.
        GameState.mapId = 1;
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
        // The refused step still moves him 4 pixels sideways, in whichever direction.
        assertEquals(4, Math.abs(GameScreen.hero.x - 189));

        // Placing the hero by hand and running one frame lets the map work out which city is
        // highlighted.
        GameScreen.hero.x = 40;
        GameScreen.hero.y = 260;
        Phone.frames(1);
        assertEquals("the hero is on locked city 2", 2, GameScreen.selectedCity);
        Phone.press(FIRE);
        assertEquals("不可以进入", GameScreen.message);
        Phone.press(FIRE);
        assertEquals("", GameScreen.message);

        // (181, 178) lies on city 0, which is open, so FIRE loads map 1 with the leader at column
        // 7, x 180.
        GameScreen.hero.x = 181;
        GameScreen.hero.y = 178;
        Phone.frames(1);
        Phone.press(FIRE);
        Phone.untilLoaded();
        assertEquals(1, GameState.mapId);
        assertEquals("青石镇", GameState.stageName);
        assertEquals(7 * 24 + 12, leader().posX);
    }

    @Test
    public void monstersWanderByTheirJob() {
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
        int sideways = 0;
        int upDown = 0;
        // Over 40 frames each monster must keep the other axis at 0, while the largest offset seen
        // on its own axis stays within 32 pixels.
        for (int i = 0; i < 40; i++) {
            Phone.frames(1);
            // Monsters are made in tile order: job 1 at column 15, row 4, job 2 at column 6, row 11.
            assertEquals("job 1 walks sideways only", 0, GameScreen.monsters[1].offsetY);
            assertEquals("job 2 walks up and down only", 0, GameScreen.monsters[2].offsetX);
            sideways = Math.max(sideways, Math.abs(GameScreen.monsters[1].offsetX));
            upDown = Math.max(upDown, Math.abs(GameScreen.monsters[2].offsetY));
        }
        assertTrue(sideways > 0 && sideways <= 32);
        assertTrue(upDown > 0 && upDown <= 32);
    }

    @Test
    public void aMonsterChasesStartsABattleFromTheSpawnTableThenSleepsAndRespawns() {
        Phone.openMap(2, 2);
        Minion monster = GameScreen.monsters[3];
        // Job 0 at column 15, row 13 gives chase once the leader is within 50 pixels of its tile.
        Phone.hold(RIGHT, 4);
        for (int i = 0; i < 30 && GameScreen.scene != 4; i++) {
            Phone.frames(1);
        }
        assertTrue(monster.engaged);
        assertEquals(4, GameScreen.scene);
        assertEquals(4, GameScreen.drawState);
        assertFalse(monster.visible);
        assertTrue(BattleScreen.enemies.length >= 1 && BattleScreen.enemies.length <= 3);
        for (int i = 0; i < BattleScreen.enemies.length; i++) {
            // stats[8] is compared with column 0 of the table rows for types 0 and 1 of map 2.
            int hp = BattleScreen.enemies[i].stats[8];
            assertTrue("types 0 and 1 of map 2's table", hp == GameScreen.bugbearData[0][0] || hp == GameScreen.bugbearData[1][0]);
        }
        // The horizontal scroll is kept so the return from battle can be checked against it.
        int viewX = Camera.getScrollX();

        // A won battle fades back to the map.
        GameScreen.fading = true;
        GameScreen.fadeStage = 0;
        Phone.frames(4);
        assertEquals(0, GameScreen.scene);
        assertEquals(0, GameScreen.drawState);
        assertNotNull(Camera.mapImage);
        assertNotNull(leader().frames);
        assertEquals(viewX, Camera.getScrollX());
        // With battles off, 200 frames leave time for the sleeping monster to come back without
        // starting a new fight.
        GameScreen.battleEnabled = false;
        Phone.frames(200);
        assertTrue("it wakes at its tile", monster.visible);
        assertEquals(15, monster.tileX);
    }

    @Test
    public void aChasingMonsterThatCannotCatchUpJumpsToTheLeader() {
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
        Minion monster = GameScreen.monsters[3];
        Phone.hold(RIGHT, 4);
        for (int i = 0; i < 30 && !monster.engaged; i++) {
            Phone.frames(1);
        }
        // Running away keeps it more than 9 pixels behind, so its fifth call puts it on him.
        boolean caught = false;
        // Up to six single steps left, stopping once the monster is within 9 pixels on both axes.
        for (int i = 0; i < 6 && !caught; i++) {
            Phone.hold(LEFT, 1);
            caught = Math.abs(monster.x - leader().x) <= 9 && Math.abs(monster.y - leader().y) <= 9;
        }
        assertTrue(caught);
    }
}
