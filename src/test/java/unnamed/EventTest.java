/*
 * Runs map 2's events end to end through the Phone host and checks the static state of GameScreen,
 * GameState, GameMenu and BattleScreen. Before each test, saves are wiped, a new game is started
 * and map 2 is opened at entry 2, with sound and random battles off. Each test walks the leader
 * into a person with talkTo, which leaves the event scene open, and answers lines with confirm.
 * challengeFighter, loseTheBattle, enemyHp, nextHint, untilComboInput and keys build the battle
 * and tutorial runs on these two. All of this state is static, so tests depend on that reset and
 * not on any order between them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The map's events through the host: talk, rewards, joining, preset battles, the tutorial, the forge. */
@RunWith(PhoneRunner.class)
public class EventTest {
    /**
     * Negative key codes for Phone.press and Phone.hold; BACK has the same value, -7, that
     * MainMenuTest names SOFT_RIGHT.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    // Map 2's people, in the map file's order.
    private static final int OLD_MAN = 0, MERCHANT = 1, COMPANION = 2, FIGHTER = 3, SMITH = 4;

    /**
     * Saves are wiped before newGame so no earlier slot leaks in. battleEnabled is cleared last,
     * after openMap, so roaming monsters cannot pull the scene into a battle during a talk.
     */
    @Before
    public void openMapTwo() throws Exception {
        Phone.wipeSaves();
        GameState.soundOn = false;
        Phone.newGame();
        Phone.openMap(2, 2);
        GameScreen.battleEnabled = false;
    }

    /**
     * The leader is always players[0]; members who join fill the later slots and hang off him
     * through nextMember.
     */
    private static Hero leader() {
        return GameScreen.players[0];
    }

    /** Puts the leader a tile and a step right of npc n and walks him left into it. */
    private static void talkTo(int n) {
        // Starts at the npc's own row and 30 pixels to its right, so two frames of LEFT end in a
        // bump into it rather than a step past it.
        leader().setPosition(GameScreen.npcs[n].posX + 30, GameScreen.npcs[n].posY);
        Phone.hold(LEFT, 2);
        // The extra frame lets the bump start the event; scene 1 is the event scene, so every
        // caller begins inside the dialog.
        Phone.frames(1);
        assertEquals(1, GameScreen.scene);
    }

    private static void confirm() {
        // FIRE alone only queues the key; the following frame is what lets the event read it and
        // run its next command.
        Phone.press(FIRE);
        Phone.frames(1);
    }

    @Test
    public void talkingOpensTheDialogConfirmEndsItAndTheFlagsTakeEffect() {
        talkTo(OLD_MAN);
        assertEquals("the line waits for the confirm key", 1, GameState.mode);
        // A key other than FIRE, even with three frames to act, must leave the line open in mode
        // 1.
        Phone.press(LEFT);
        Phone.frames(3);
        assertEquals(1, GameState.mode);
        confirm();
        assertEquals(0, GameState.mode);
        assertEquals(0, GameScreen.scene);
        assertEquals(5, GameScreen.missionFlags[21]);
        assertFalse("flag value 5 hides him", GameScreen.npcs[OLD_MAN].visible);

        talkTo(MERCHANT);
        confirm();
        assertEquals("flag 22 is 1 now: his level follows it", 1, GameScreen.npcs[MERCHANT].level);
    }

    @Test
    public void rewardsLandInTheBagOnTheHeroesAndInTheTaskList() {
        // Gold is zeroed first so the 100 checked below is exactly the merchant's reward.
        GameMenu.gold = 0;
        talkTo(MERCHANT);
        confirm();
        assertEquals(1, Phone.bagCount(14));
        assertEquals(100, GameMenu.gold);
        assertEquals("60 experience passes level 1's 50", 2, leader().level);
        // The carry-over is 60 − 50 = 10 experience into level 2.
        assertEquals(10, leader().exp);
        assertEquals(1, GameMenu.taskCount);
        assertEquals(0, GameMenu.taskIds[0]);
        assertTrue("the new-task banner shows", GameScreen.showTitle);

        talkTo(MERCHANT);
        confirm();
        assertEquals("the second talk takes the task back", 0, GameMenu.taskCount);
    }

    @Test
    public void aJoiningHeroFollowsTheLeaderAndIsInTheMenusParty() {
        talkTo(COMPANION);
        confirm();
        assertFalse(GameScreen.npcs[COMPANION].visible);
        // nextMember 1 links the leader to players[1], which gives a party size of 2.
        assertEquals(1, leader().nextMember);
        assertEquals(2, GameScreen.partySize);
        Hero companion = GameScreen.players[1];
        assertTrue(companion.visible && companion.active);
        // Six steps up give the follower time to start. He trails on the leader's recorded path
        // three steps back, so he ends in the same column 3 × scrollStep lower.
        Phone.hold(UP, 6);
        assertEquals(leader().posX, companion.posX);
        assertEquals(leader().posY + 3 * Camera.scrollStep, companion.posY);

        GameScreen.showTitle = false;
        // SOFT_LEFT, borrowed from MenuTest, opens the game menu, and FIRE opens the status tab.
        // With two members, RIGHT flips the cursor between 0 and 1, so it goes first → 1 − first →
        // first.
        Phone.press(MenuTest.SOFT_LEFT);
        Phone.press(FIRE);
        int first = GameMenu.cursor;
        Phone.press(RIGHT);
        assertEquals("the status tab switches to the other member", 1 - first, GameMenu.cursor);
        Phone.press(RIGHT);
        assertEquals(first, GameMenu.cursor);
    }

    private static void challengeFighter() {
        // talkTo opens the challenge and confirm accepts it. The four frames cover the
        // change-over, after which scene 4 is the battle.
        talkTo(FIGHTER);
        confirm();
        Phone.frames(4);
        assertEquals(4, GameScreen.scene);
    }

    @Test
    public void aPresetBattlePausesForItsMidBattleLineAndTheStoryGoesOnAfterIt() {
        challengeFighter();
        // normalFlow false marks a preset, scripted battle rather than a monster encounter.
        assertFalse(BattleScreen.normalFlow);
        assertEquals(2, BattleScreen.enemies.length);
        // The hero guards; the enemy half of turn 1 is the fighter's moment to speak.
        Phone.command(2);
        // Capped at 100 frames. The loop leaves when the fighter's line takes the scene back to 1,
        // with drawState 4 keeping the battle drawn behind it.
        for (int i = 0; i < 100 && GameScreen.scene == 4; i++) {
            Phone.frames(1);
        }
        assertEquals(1, GameScreen.scene);
        assertEquals(4, GameScreen.drawState);
        Phone.frames(1);
        assertEquals(1, GameState.mode);
        confirm();
        assertEquals(4, GameScreen.scene);
        // After the confirm, either the turn counter moves on or the enemy half is still playing;
        // either one shows the battle was not stuck by the line.
        int turn = BattleScreen.turnId;
        Phone.frames(5);
        assertTrue("the battle goes on", BattleScreen.turnId != turn || BattleScreen.enemyPhase);

        // Winning a preset battle fades through stage 7 back to the event.
        GameScreen.fading = true;
        // Setting fading with stage 7 by hand skips the fight itself; four frames later the event
        // resumes over the map (drawState 0) and waits on a line.
        GameScreen.fadeStage = 7;
        Phone.frames(4);
        assertEquals(1, GameScreen.scene);
        assertEquals(0, GameScreen.drawState);
        assertEquals(1, GameState.mode);
        confirm();
        assertEquals(0, GameScreen.scene);
        assertEquals(5, GameScreen.missionFlags[24]);
    }

    @Test
    public void aPresetBattleWonBeforeItsMidBattleTurnLeavesTheNextBattleNormal() {
        // An earlier game over left this set; a new preset battle starts undefeated.
        BattleScreen.defeated = 1;
        challengeFighter();
        // enemyHp writes stats[0] of every enemy; 1 lets a single skill finish them all.
        enemyHp(1);
        // A skill on every enemy ends it in the hero half of turn 1.
        Phone.command(1);
        Phone.press(FIRE);
        Phone.press(FIRE);
        // Capped at 600 frames, the loop stops once the event's line opens. FIRE is pressed
        // whenever statPhase reaches 4 so the after-battle phase does not stall the loop.
        for (int i = 0; i < 600 && GameState.mode != 1; i++) {
            Phone.frames(1);
            if (BattleScreen.statPhase == 4) {
                Phone.press(FIRE);
            }
        }
        confirm();
        assertEquals(0, GameScreen.scene);
        assertEquals(5, GameScreen.missionFlags[24]);

        // A monster's touch; after the enemy half of turn 1 the command menu comes back.
        GameScreen.fading = true;
        // Starting the fade at stage 0 from the map brings on a fresh encounter battle.
        GameScreen.fadeStage = 0;
        Phone.frames(3);
        // 1000 per enemy keeps this battle alive past turn 1, so the enemy half really runs.
        enemyHp(1000);
        Phone.command(2);
        // Capped at 1000 frames, the loop waits for action type 1, the command menu, outside the
        // enemy phase. A turnId of 2 then shows turn 1 passed with no scripted pause.
        for (int i = 0; i < 1000 && (BattleScreen.actionQueue.actionTypes[0] != 1 || BattleScreen.enemyPhase); i++) {
            Phone.frames(1);
        }
        assertEquals(4, GameScreen.scene);
        assertEquals(1, BattleScreen.actionQueue.actionTypes[0]);
        assertEquals(2, BattleScreen.turnId);
    }

    @Test
    public void aLostPresetBattleEndsTheEventAndTheFighterCanBeChallengedAgain() {
        challengeFighter();
        loseTheBattle();
        // After a loss the fighter stays on the map, and the second challengeFighter asserts that
        // the battle opens again.
        assertTrue(GameScreen.npcs[FIGHTER].visible);
        challengeFighter();
    }

    @Test
    public void aPresetBattleWhoseTurnTriggerHasNoEventIsLostTheSameWay() throws Exception {
        challengeFighter();
        // battleEvent is a private static field, so it is set through reflection; setInt with a
        // null target works only because the field is static.
        Phone.privateField(GameState.class, "battleEvent").setInt(null, 0);
        loseTheBattle();
    }

    /** The hero, at 1 HP, guards until the enemy's blow ends the preset battle; back on the map the event is over. */
    private static void loseTheBattle() {
        // With 1 HP and 0 intelligence set, guarding leaves a single enemy blow to end the battle.
        leader().hp = 1;
        leader().intelligence = 0;
        Phone.command(2);
        // Capped at 1000 frames, the loop runs until the map is drawn again (drawState 0) and
        // answers any line the loss opens. The two frames after it let the event close, and flag
        // 24 stays 0 because the fight was not won.
        for (int i = 0; i < 1000 && GameScreen.drawState != 0; i++) {
            Phone.frames(1);
            if (GameState.mode == 1) {
                confirm();
            }
        }
        Phone.frames(2);
        assertEquals(0, GameScreen.scene);
        assertEquals(0, GameState.mode);
        assertEquals(0, GameScreen.missionFlags[24]);
    }

    @Test
    public void theBlacksmithsForgeTakesTheMaterialsForTheProductOrSaysTheyAreShort() {
        talkTo(SMITH);
        confirm();
        // Scene 7 is the forge screen.
        assertEquals(7, GameScreen.scene);
        // Recipe 0: the bronze blade from 5 iron ore (12) and 6 copper ore (13).
        for (int i = 0; i < 5; i++) {
            GameMenu.addItem(12, 0, 0, 0, 0, 0, 0, 0);
            GameMenu.addItem(13, 0, 0, 0, 0, 0, 0, 0);
        }
        Phone.press(FIRE);
        assertEquals(5, Phone.bagCount(12));
        assertEquals(0, Phone.bagCount(0));
        // The sixth copper completes the recipe, and the second FIRE uses up all 5 iron and 6
        // copper for one item 0.
        GameMenu.addItem(13, 0, 0, 0, 0, 0, 0, 0);
        Phone.press(FIRE);
        assertEquals(0, Phone.bagCount(12));
        assertEquals(0, Phone.bagCount(13));
        assertEquals(1, Phone.bagCount(0));
        Phone.press(BACK);
        assertEquals(0, GameScreen.scene);
    }

    @Test
    public void aTileEventShakesTheScreen() {
        // The shaking tile is at column 8, row 18.
        leader().setPosition(8 * 24 + 12, 17 * 24 + 20);
        Phone.hold(DOWN, 1);
        Phone.frames(1);
        assertTrue(GameState.shaking);
        assertEquals(0, GameState.mode);
        // The shake lasts through these 12 frames. Once it stops, the tile's event goes on to a
        // line in mode 1.
        Phone.frames(12);
        assertFalse(GameState.shaking);
        assertEquals(1, GameState.mode);
    }

    private static void enemyHp(int hp) {
        for (int i = 0; i < BattleScreen.enemies.length; i++) {
            BattleScreen.enemies[i].stats[0] = hp;
        }
    }

    /** Runs frames until a tutorial hint opens, and tells which. */
    private static int nextHint() {
        // Capped at 1000 frames, the loop stops when a hint opens (mode 2); hintIndex then names
        // which of the tutorial's hints it is.
        for (int i = 0; i < 1000 && GameState.mode != 2; i++) {
            Phone.frames(1);
        }
        assertEquals(2, GameState.mode);
        return GameState.hintIndex;
    }

    /** Runs frames until the hero has closed in and the combo keys are taken (state 21). */
    private static void untilComboInput() {
        // Capped at 50 frames, in case the hero never closes in.
        for (int i = 0; i < 50 && BattleScreen.actionQueue.actionTypes[0] != 21; i++) {
            Phone.frames(1);
        }
    }

    private static void keys(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            // Two frames after each key let each combo key be read alone before the next one
            // arrives.
            Phone.frames(2);
        }
    }

    @Test
    public void aNewGameStartsTheTutorialBattleWhoseHintsGuideItAndItEndsOnMapTwo() throws Exception {
        // A second newGame, after the @Before one, replays the start, and the tutorial battle
        // begins within 10 frames.
        Phone.newGame();
        for (int i = 0; i < 10 && GameScreen.scene != 4; i++) {
            Phone.frames(1);
        }
        assertEquals(4, GameScreen.scene);
        assertTrue(BattleScreen.tutorialMode);
        // 5000 HP per enemy keeps the tutorial battle alive through the first combo and the hints
        // up to 12.
        enemyHp(5000);
        assertEquals("after the first enemy phase", 1, nextHint());
        Phone.press(FIRE);
        Phone.frames(1);
        assertEquals(2, nextHint());
        Phone.press(FIRE);
        untilComboInput();
        Phone.press(DOWN);
        assertEquals("the first key of the first combo is right", 3, nextHint());
        Phone.press(FIRE);
        Phone.frames(2);
        keys(new int[]{RIGHT, UP, LEFT, UP, FIRE});
        assertEquals("after the second enemy phase", 8, nextHint());
        // Dropping every enemy to 1 HP here lets the second combo end the battle, which brings up
        // hint 14.
        enemyHp(1);
        Phone.press(FIRE);
        untilComboInput();
        keys(new int[]{DOWN, RIGHT, UP, LEFT});
        assertEquals("the fourth key of the second combo is right", 12, nextHint());
        Phone.press(FIRE);
        Phone.frames(2);
        keys(new int[]{RIGHT, FIRE});
        assertEquals("every enemy has fallen", 14, nextHint());
        Phone.press(FIRE);
        Phone.frames(2);
        // After the last hint the game loads map 2, with the leader at column 12 (12 × 24 + 12 =
        // 300) and row 12 (12 × 24 + 20 = 308).
        Phone.untilLoaded();
        assertEquals(2, GameState.mapId);
        assertEquals(12 * 24 + 12, leader().posX);
        assertEquals(12 * 24 + 20, leader().posY);
        Phone.frames(1);
        // Reads the drawn screen at the leader's screen position, 16 pixels above his y, to check
        // that his sprite is drawn there.
        assertEquals("the leader is drawn where he stands", 0xC82828, Phone.pixel(leader().x, leader().y - 16));
        // Cleared again because the @Before value was set before this second new game and map
        // load.
        GameScreen.battleEnabled = false;
        talkTo(COMPANION);
        confirm();
        Phone.hold(UP, 6);
        Hero companion = GameScreen.players[1];
        assertEquals("the companion is drawn below him", 0x28A0C8, Phone.pixel(companion.x - 4, companion.y - 2));
    }
}
