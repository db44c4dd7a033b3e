/*
 * Drives battles on map 2 end to end. Each test opens a fresh game, starts a fight with the same
 * fade a monster's touch uses, pins enemy stats with enemies(), and then moves the host only
 * through key presses and frame steps. Results are read back from shared static state: the head of
 * BattleScreen's action queue, enemyPhase, the heroes' animKind and the player's stats. That state
 * is static, so the order of press and frame calls is what each assertion depends on, and
 * openMapTwo resets it before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Battles on map 2, started the way a monster's touch starts them (the fade through stage 2),
 * and played through the host with the phone's key codes.
 */
@RunWith(PhoneRunner.class)
public class BattleTest {
    /**
     * These are the phone key codes the host receives; FIRE (-5) is also the confirm key that
     * GameState.step and MenuScreen check for.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    // Commands in BattleScreen.commandLabels order: 攻 技 防 物 商.
    private static final int ATTACK = 0, SKILL = 1, DEFEND = 2, ITEM = 3, SHOP = 4;

    @Before
    public void openMapTwo() throws Exception {
        // Wiping the saves first means records written by an earlier test cannot change how this
        // test's game starts.
        Phone.wipeSaves();
        GameState.soundOn = false;
        Phone.newGame();
        Phone.openMap(2, 2);
        // GameState sets savedTurn for a preset battle and clears it only when that battle ends,
        // so clearing it here makes each fight an ordinary one.
        BattleScreen.savedTurn = null;
        BattleScreen.buttonIndex = 0;
        // Gold starts at zero so that the victory test can expect exactly 10 per enemy; the shop
        // test sets its own amount after this runs.
        GameMenu.gold = 0;
    }

    /** A monster's touch: the fade to black, then fade stage 2 builds the battle. */
    private static void fight() {
        // Turning fading on at stage 0 is the same start GameState's command 11 uses. Three frames
        // later fade stage 2 has built the battle, so scene 4 must be current.
        GameScreen.fading = true;
        GameScreen.fadeStage = 0;
        Phone.frames(3);
        assertEquals(4, GameScreen.scene);
    }

    /** Sets every enemy's HP, attack, crit % and evade %. */
    private static void enemies(int hp, int attack, int crit, int evade) {
        // The hp value goes into both stats[0] and stats[8]; slots 1, 3 and 4 get attack, crit %
        // and evade %.
        for (int i = 0; i < BattleScreen.enemies.length; i++) {
            BattleScreen.enemies[i].stats[0] = hp;
            BattleScreen.enemies[i].stats[8] = hp;
            BattleScreen.enemies[i].stats[1] = attack;
            BattleScreen.enemies[i].stats[3] = crit;
            BattleScreen.enemies[i].stats[4] = evade;
        }
    }

    /**
     * The tests read this queue head as the battle state: 1 is the heroes' command menu, 2
     * choosing an enemy, 6 the skill list, 14 all enemies down, 16 every hero down, and 25 an
     * enemy's lunge.
     */
    private static int state() {
        return BattleScreen.actionQueue.actionTypes[0];
    }

    /** Runs frames until the heroes' command menu is back, returning the hero's animations seen. */
    private static String untilHeroTurn() {
        StringBuffer seen = new StringBuffer();
        int last = -1;
        // State 1 only counts once enemyPhase is off. The 1000-frame cap turns a stuck battle into
        // the failed assertion below rather than a hang.
        for (int i = 0; i < 1000 && (state() != 1 || BattleScreen.enemyPhase); i++) {
            Phone.frames(1);
            // Only changes are recorded, and only outside the enemy phase, so the string lists the
            // hero's own animations in order, for example "1 2 30 4 ... 0 ".
            if (!BattleScreen.enemyPhase && BattleScreen.heroes[0].animKind != last) {
                last = BattleScreen.heroes[0].animKind;
                seen.append(last).append(' ');
            }
        }
        assertEquals(1, state());
        return seen.toString();
    }

    private static Hero hero() {
        return GameScreen.players[0];
    }

    private static int living() {
        int n = 0;
        for (int i = 0; i < BattleScreen.enemies.length; i++) {
            n += BattleScreen.enemies[i].alive ? 1 : 0;
        }
        return n;
    }

    @Test
    public void attackComboCostsMpLightsConfirmAndPlaysTheCutsceneUntilTheEnemiesDie() {
        fight();
        enemies(20, 0, 0, 0);
        Phone.command(ATTACK);
        assertEquals("choosing the enemy", 2, state());
        Phone.press(FIRE);
        // 左-上-右-下 is skill 3's sequence: actions 2, 1, 3 and 4, then 8 on confirm.
        int[] keys = {LEFT, UP, RIGHT, DOWN};
        // Each direction key costs 30 MP, so 200 MP becomes 170, 140, 110 and then 80. Confirm
        // stays unlit until the fourth key of the sequence.
        for (int i = 0; i < keys.length; i++) {
            assertFalse(BattleScreen.highlighted[4]);
            Phone.press(keys[i]);
            assertEquals(200 - 30 * (i + 1), hero().mp);
        }
        assertTrue("confirm lights", BattleScreen.highlighted[4]);
        Phone.press(FIRE);
        StringBuffer seen = new StringBuffer();
        boolean numbers = false;
        int last = -1;
        // The cutscene gets up to 400 frames to play through and reach state 14. Any floating
        // damage number seen on enemy 0 along the way is remembered.
        for (int i = 0; i < 400 && state() != 14; i++) {
            Phone.frames(1);
            numbers |= BattleScreen.enemies[0].effectActive[0];
            if (BattleScreen.heroes[0].animKind != last) {
                last = BattleScreen.heroes[0].animKind;
                seen.append(last).append(' ');
            }
        }
        assertEquals("opening strike, then anims 5, 6, 7, 8 and its thunder 9, then 21 into thunder on all",
                "1 2 30 4 5 4 6 4 7 4 8 9 21 0 4 8 9 0 ", seen.toString());
        assertTrue("damage numbers float over the enemies", numbers);
        assertEquals(0, living());
        assertTrue(BattleScreen.enemies[0].removed);
    }

    @Test
    public void skillListShowsFiveSkillsRefusesWhenMpIsShortAndEachSkillPlaysItsWholeSequence() {
        fight();
        enemies(30000, 0, 0, 0);
        // 60 MP is less than the 120 the first skill needs, so its confirm must leave the skill
        // list open and the MP untouched.
        hero().mp = 60;
        Phone.command(SKILL);
        assertEquals(6, state());
        assertEquals(5, BattleScreen.itemIndexList.length);
        assertTrue(((String) BattleScreen.messageList.elementAt(0)).startsWith("“其疾如风"));
        Phone.press(FIRE);
        assertEquals("120 MP is short", 6, state());
        assertEquals(60, hero().mp);
        String[] sequences = {
                "1 2 30 4 7 4 6 4 5 4 6 4 19 20 0 ",
                "1 2 30 4 6 4 5 4 5 4 7 21 0 4 10 11 12 0 ",
                "1 2 30 4 8 9 4 7 4 6 4 7 4 13 14 31 15 16 17 18 32 33 0 ",
                "1 2 30 4 5 4 6 4 7 4 8 9 21 0 4 8 9 0 ",
                "1 2 30 4 8 9 4 7 4 6 4 8 7 13 14 31 15 20 0 "};
        // Each round refills MP to 200 and reopens the list, except in the first round where it is
        // still open. It then moves down once per skill index and confirms twice, and the cost is
        // 30 for each key in Hero.comboKeys[skill].
        for (int skill = 0; skill < 5; skill++) {
            hero().mp = 200;
            if (skill > 0) {
                Phone.command(SKILL);
            }
            for (int i = 0; i < skill; i++) {
                Phone.press(DOWN);
            }
            Phone.press(FIRE);
            Phone.press(FIRE);
            assertEquals(200 - Hero.comboKeys[skill].length * 30, hero().mp);
            assertEquals("skill " + skill, sequences[skill], untilHeroTurn());
        }
    }

    @Test
    public void defendHalvesTheNextEnemyHitOnly() {
        fight();
        // Attack 85 lands 80 per hit. The defended first hit is halved to 40 and later hits are
        // not, so two living enemies would leave 500 - 40 - 80 = 380.
        enemies(1000, 85, 0, 0);
        // Zero intelligence keeps the hero from dodging, which 10000 brings about in the lunge
        // test.
        hero().intelligence = 0;
        Phone.command(DEFEND);
        assertEquals(23, BattleScreen.heroes[0].animKind);
        untilHeroTurn();
        assertEquals(500 - 40 - 80 * (living() - 1), hero().hp);
    }

    @Test
    public void potionsListWithCountsAndRestoreHpMpOrBoth() {
        fight();
        enemies(1000, 0, 0, 0);
        Phone.command(ITEM);
        assertEquals("无任何药品", BattleScreen.resultText);
        Phone.press(FIRE);
        assertEquals(1, state());
        // Of these five adds only 42 (twice), 43 and 45 show up, as three rows; 6 is the material
        // the list leaves out.
        GameMenu.addItem(6, 0, 0, 0, 0, 0, 0, 0);
        GameMenu.addItem(42, 0, 0, 0, 0, 0, 0, 0);
        GameMenu.addItem(42, 0, 0, 0, 0, 0, 0, 0);
        GameMenu.addItem(43, 0, 0, 0, 0, 0, 0, 0);
        GameMenu.addItem(45, 0, 0, 0, 0, 0, 0, 0);
        hero().hp = 100;
        hero().mp = 10;
        Phone.press(FIRE);
        assertEquals("the material is not listed", 3, BattleScreen.itemIndexList.length);
        assertEquals(42, BattleScreen.selectedItemId);
        Phone.press(FIRE);
        Phone.press(FIRE);
        for (int i = 0; i < 50 && !BattleScreen.enemyPhase; i++) {
            Phone.frames(1);
        }
        // 30% of 500 is 150, so HP goes from 100 to 250, and one of the two 42s is used up.
        assertEquals("30% of 500", 250, hero().hp);
        assertEquals(1, Phone.bagCount(42));
        untilHeroTurn();
        Phone.command(ITEM);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.press(FIRE);
        for (int i = 0; i < 50 && !BattleScreen.enemyPhase; i++) {
            Phone.frames(1);
        }
        // 30% of 200 is 60, so MP goes from 10 to 70.
        assertEquals("30% of 200", 70, hero().mp);
        assertEquals(0, Phone.bagCount(43));
        untilHeroTurn();
        Phone.command(ITEM);
        Phone.press(DOWN);
        assertEquals(45, BattleScreen.selectedItemId);
        Phone.press(FIRE);
        // Item 45 targets the party rather than an enemy, and it fills both HP and MP.
        assertEquals("the party is the target", 1, BattleScreen.targetMode);
        Phone.press(FIRE);
        for (int i = 0; i < 50 && !BattleScreen.enemyPhase; i++) {
            Phone.frames(1);
        }
        assertEquals(500, hero().hp);
        assertEquals(200, hero().mp);
        assertEquals(0, Phone.bagCount(45));
    }

    @Test
    public void reviveNeedsAFallenHeroAndTheEscapeItemEndsOnlyABattleThatAllowsIt() {
        fight();
        GameMenu.addItem(47, 0, 0, 0, 0, 0, 0, 0);
        GameMenu.addItem(48, 0, 0, 0, 0, 0, 0, 0);
        Phone.command(ITEM);
        Phone.press(FIRE);
        assertEquals("无法使用", BattleScreen.resultText);
        Phone.press(FIRE);
        Phone.press(DOWN);
        // With allowInstant off the escape item is refused; with it on no message is set, and
        // after four frames the battle is gone.
        BattleScreen.allowInstant = false;
        Phone.press(FIRE);
        assertEquals(4, state());
        Phone.press(FIRE);
        BattleScreen.resultText = "";
        BattleScreen.allowInstant = true;
        Phone.press(FIRE);
        assertEquals("", BattleScreen.resultText);
        Phone.press(FIRE);
        Phone.frames(4);
        assertEquals("back on the map", 0, GameScreen.scene);
        assertEquals(0, GameScreen.drawState);
        // The escape item stays in the bag because this fight is not a preset battle.
        assertEquals("kept outside a preset battle", 1, Phone.bagCount(48));
    }

    @Test
    public void shopSellsItems42To53ForTheirPriceAndRefusesWithTooLittleGold() {
        // 120 gold buys two of item 42 at 50 each, leaving 20, which is too little for a third.
        GameMenu.gold = 120;
        fight();
        Phone.command(SHOP);
        assertEquals(12, BattleScreen.itemIndexList.length);
        assertEquals(42, BattleScreen.itemIndexList[0]);
        assertEquals(53, BattleScreen.itemIndexList[11]);
        for (int i = 0; i < 2; i++) {
            Phone.press(FIRE);
            assertEquals("购买成功", BattleScreen.resultText);
            Phone.press(FIRE);
        }
        assertEquals(20, GameMenu.gold);
        Phone.press(FIRE);
        assertEquals("金钱不足", BattleScreen.resultText);
        assertEquals(20, GameMenu.gold);
        assertEquals(2, Phone.bagCount(42));
    }

    @Test
    public void eachLivingEnemyLungesOnceCritsDoubleDodgesTakeNothingAndTheTurnComesBack() {
        fight();
        // Crit 100 makes every lunge a critical: (55 - 5) x 2 = 100, so three living enemies would
        // cost 300 HP.
        enemies(1000, 55, 100, 0);
        hero().intelligence = 0;
        Phone.command(ATTACK);
        Phone.press(FIRE);
        boolean[] lunged = new boolean[BattleScreen.enemies.length];
        int lunges = 0;
        int last = -1;
        for (int i = 0; i < 1000 && (state() != 1 || BattleScreen.enemyPhase); i++) {
            Phone.frames(1);
            // A lunge is counted on the first frame that state 25 appears, and it is credited to
            // the enemy enemyCursor names.
            if (state() == 25 && last != 25) {
                lunged[BattleScreen.enemyCursor] = true;
                lunges++;
            }
            last = state();
        }
        assertEquals(living(), lunges);
        for (int i = 0; i < lunged.length; i++) {
            assertEquals(BattleScreen.enemies[i].alive, lunged[i]);
        }
        assertEquals("critical hits: 2 x (55 - 5)", 500 - 100 * lunges, hero().hp);
        // The turn id reads 2 after one full round.
        assertEquals(2, BattleScreen.turnId);
        int hp = hero().hp;
        hero().intelligence = 10000;
        Phone.command(DEFEND);
        boolean dodged = false;
        for (int i = 0; i < 1000 && (state() != 1 || BattleScreen.enemyPhase); i++) {
            Phone.frames(1);
            dodged |= BattleScreen.heroes[0].animKind == 24;
        }
        assertTrue(dodged);
        assertEquals(hp, hero().hp);
    }

    @Test
    public void victoryTalliesExperienceAndGoldLevelsUpListsTheRewardsAndReturnsToTheMap() {
        // With these tables each of the n enemies leaves one item 56, which the reward count below
        // expects.
        GameState.spawnTable = new byte[] {0, 0, 100};
        GameState.rewardItemIds = new int[] {56};
        fight();
        int n = BattleScreen.enemies.length;
        enemies(1, 0, 0, 0);
        // 45 experience plus this fight's gain reaches level 2, and statPhase 4 is where the
        // level-up text is shown.
        hero().exp = 45;
        Phone.command(SKILL);
        Phone.press(FIRE);
        Phone.press(FIRE);
        for (int i = 0; i < 300 && BattleScreen.statPhase != 4; i++) {
            Phone.frames(1);
        }
        assertEquals("胡一哥升到2级", BattleScreen.resultText);
        assertEquals(2, hero().level);
        assertEquals(10 * n, GameMenu.gold);
        Phone.press(FIRE);
        for (int i = 0; i < 300 && BattleScreen.statPhase != 9; i++) {
            Phone.frames(1);
        }
        // By statPhase 9 the hero's four pools read 3, 1, 2 and 1.
        assertEquals("the four pools rose", "3 1 2 1", BattleScreen.statValues[0][0] + " " + BattleScreen.statValues[0][1]
                + " " + BattleScreen.statValues[0][2] + " " + BattleScreen.statValues[0][3]);
        assertEquals(n, BattleScreen.rewardTable.length);
        int rewards = 0;
        for (int i = 0; i < GameMenu.itemCount; i++) {
            rewards += (GameMenu.itemTable[i][1] & 0xFF) == 56 ? 1 : 0;
        }
        assertEquals("the rewards are in the bag", n, rewards);
        for (int i = 0; i < 30 && GameScreen.scene == 4; i++) {
            Phone.frames(1);
        }
        Phone.frames(2);
        assertEquals(0, GameScreen.scene);
        assertEquals(0, GameScreen.drawState);
        assertFalse(GameScreen.fading);
    }

    @Test
    public void whenEveryHeroFallsTheRedOverlayAndGameOverShowAndConfirmReturnsToTheMainMenu() {
        fight();
        enemies(1000, 0, 0, 0);
        hero().hp = 1;
        hero().intelligence = 0;
        Phone.command(DEFEND);
        for (int i = 0; i < 300 && state() != 16; i++) {
            Phone.frames(1);
        }
        assertEquals(0, hero().hp);
        assertFalse(BattleScreen.heroes[0].alive);
        Phone.frames(20);
        // Twenty frames after the last hero falls, the corner pixel is the red overlay and the
        // centre shows the gameOver image.
        assertEquals("red overlay", 0xFF0000, Phone.pixel(5, 5));
        assertEquals("gameOver image", 0x141414, Phone.pixel(120, 160));
        Phone.press(FIRE);
        Phone.frames(1);
        assertTrue(Phone.host.screen instanceof MenuScreen2);
    }

    @Test
    public void heroDamageIsEvadedJitteredOrDoubledAsACritical() {
        fight();
        // stats[2] is the 20 subtracted in the messages below. Evade 100 makes the hero's blow
        // miss, which computes to 0.
        BattleScreen.enemies[0].stats[2] = 20;
        BattleScreen.enemies[0].stats[4] = 100;
        assertEquals(0, BattleScreen.computeDamage(2, 0));
        BattleScreen.enemies[0].stats[4] = 0;
        hero().spirit = 0;
        // With evade 0 and spirit 0, each of 50 draws is (120 - 20) / 2 = 50 give or take 11.
        for (int i = 0; i < 50; i++) {
            int damage = BattleScreen.computeDamage(2, 0);
            assertTrue("(120 - 20) / 2 within 11: " + damage, damage >= 39 && damage <= 61);
        }
        hero().spirit = 10000;
        // Spirit 10000 makes every blow a critical, so the result is -2 x (50 within 11), between
        // -122 and -78.
        for (int i = 0; i < 50; i++) {
            int damage = BattleScreen.computeDamage(2, 0);
            assertTrue("-2 x (50 within 11): " + damage, damage >= -122 && damage <= -78);
        }
    }

    @Test
    public void enemyHitsBelowTenBecomeTenToNineteen() {
        fight();
        enemies(1000, 0, 0, 0);
        hero().intelligence = 0;
        Phone.command(DEFEND);
        untilHeroTurn();
        int hits = living();
        // Attack 0 gives hits below ten, and each is raised to between 10 and 19. Two living
        // enemies would therefore leave HP between 462 and 480.
        assertTrue(hero().hp <= 500 - 10 * hits && hero().hp >= 500 - 19 * hits);
    }
}
