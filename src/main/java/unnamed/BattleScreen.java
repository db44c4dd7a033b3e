/*
 * Runs a turn-based battle. initBattle loads images, places the hero and either rolls the enemies
 * or takes a supplied list. updateBattle advances one frame, handleInput reacts to a key and
 * paintBattle draws the scene; resetBattle releases everything afterwards. The methods share state
 * through the static fields, so initBattle must run before the three per-frame methods. Control is
 * a chain of BattleAction nodes: each per-frame method switches on the action types of the current
 * actionQueue node, and a step moves on when pushAction appends a node and processActionQueue
 * advances actionQueue to it. A round alternates a hero phase, ended by advanceHeroTurn, and an
 * enemy phase, ended by advanceEnemyTurn, until one side is down and the result or game-over
 * screen runs.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no instance state: every field is static, and the constructor only hands this object to
 * CutsceneDirector.
 */
public final class BattleScreen {
	/**
	 * When non-null, index 0 is compared with the round number in the low 16 bits of turnId and
	 * index 1 with the phase bit above it. On a match updateBattle clears it and sets
	 * GameScreen.scene to 1 instead of running the frame. Example: {3, 1} fires in the enemy phase
	 * of round 3, when turnId is 0x10003. The defeat branches also treat 999 in index 0 specially.
	 */
	public static int[] savedTurn = null;
	/**
	 * Indexed by role: 0 is the stage backdrop, dropped after one draw; 1 is the game-over
	 * picture; 3 holds small digits; 11 is the enemy HP bar strip; 14 is the dodge image. Slots 18
	 * to 24 hold gamemenu23 to gamemenu29 except slots 20 and 21, and 25 to 27 hold further menu
	 * images. Slots 22 (7 by 10 cells) and 25 (5 by 8 cells) serve as digit strips for floating
	 * numbers.
	 */
	public static Image[] battleImages = null;
	/**
	 * Chooses who an effect reaches: -1 marks an enemy hit on one hero, 0 a fallen hero to revive,
	 * 1 every living hero and 2 one living hero. 8 makes action 10 check every enemy, and 100
	 * marks an item that ends the battle through a fade.
	 */
	public static int targetMode = 0;
	/**
	 * MP charged per combo key. handleComboKey takes it for each arrow key, and a skill picked
	 * from the list costs its key count times this value, so a four-key skill needs 120 MP.
	 */
	public static int mpCostPerKey = 30;
	/**
	 * Reward bonus values. The row is a random index below the item's expressions column 6, and
	 * the column is the stat slot 0 to 5. Example: row 3 with slot 2 gives 200.
	 */
	public static int[][] growthTable = { { 5, 3, 100, 100, 20, 20 }, { 10, 6, 100, 100, 40, 40 },
			{ 15, 9, 100, 100, 60, 60 }, { 20, 12, 200, 200, 80, 80 }, { 25, 15, 200, 200, 100, 100 },
			{ 30, 18, 200, 200, 120, 120 }, { 35, 21, 300, 300, 140, 140 }, { 40, 24, 300, 300, 160, 160 },
			{ 45, 27, 300, 300, 180, 180 }, { 50, 30, 400, 400, 200, 200 } };
	/**
	 * Index in heroes of the hero who is acting or being chosen in action 0, or, during the enemy
	 * phase, the hero being attacked.
	 */
	public static int heroCursor = 0;
	/**
	 * Index in enemies of the targeted enemy in the hero phase, and of the attacking enemy in the
	 * enemy phase.
	 */
	public static int enemyCursor = 0;
	/**
	 * Hero who opened the item menu. Action 7 restores heroCursor from it, because targeting in
	 * mode 2 and revival both move heroCursor onto the target.
	 */
	public static int itemUser = 0;
	public static int defeated = 0;
	/**
	 * Vertical pixel offset of the description text in the list menu. Action 6 lowers it each
	 * frame while the text is taller than the 80-pixel window, and the cursor keys reset it to 0.
	 */
	public static int listScroll = 0;
	public static HeroSkill[] heroes = null;
	public static Enemy[] enemies = null;
	public static Actor effectSprite = null;
	public static Actor cursorSprite = null;
	public static Actor fightAddSprite = null;
	public static Actor statSprite = null;
	public static Actor buttonSprite = null;
	/**
	 * Action type to go back to when a message (action 4), a hint (action 27) or a cancel in
	 * target selection ends.
	 */
	public static int returnState = 0;
	/**
	 * In result phase 3, the hero being checked for level-ups; in phase 7, which of the four stat
	 * pools (0 str, 1 agi, 2 int, 3 vit) is animating.
	 */
	public static int statIndex = 0;
	/**
	 * Bit 1 is set when a combo starts in action 20, and bit 2 when an item is used in action 7.
	 * paintBattle holds back the item numbers in action 8 while any bit is set, and the use
	 * animation clears the whole byte at its frame 8.
	 */
	public static byte flags = 0;
	/**
	 * The low 16 bits count rounds from 1. advanceHeroTurn sets bit 16 for the enemy phase.
	 * advanceEnemyTurn adds one and masks to 16 bits, which clears that bit: for example, 0x10003
	 * becomes 4.
	 */
	public static int turnId = 0;
	/**
	 * Frame counter, raised at the end of each updateBattle and wrapped past 100000. Actions reset
	 * it to 0 or -1 and then wait for a threshold; -1 adds one frame before the count reaches 0.
	 */
	public static int stepCounter = 0;
	public static int itemRow = 0;
	public static int itemScroll = 0;
	public static String resultText = "";
	public static int selectedItemId = 0;
	public static int itemFlags = 0;
	public static int[] itemIndexList = null;
	/**
	 * Direction from the hero toward the attacking enemy, as a unit vector scaled by 100000.
	 * updateBattle sets it before the lunge, and the return move in action 26 reads it.
	 */
	public static int dirY = 0;
	public static int dirX = 0;
	/**
	 * Sub-state shared by actions 8 and 26: 0 plays an item use, 2 marks an enemy hit still to
	 * resolve, 3 a lock effect, and -1 a hit that has resolved.
	 */
	public static int attackPhase = 0;
	public static int targetHero = 0;
	public static Vector messageList = new Vector();
	/**
	 * Either 1 or 2. The enemy phase sets it from the enemy's stats[3] percent chance. A value of
	 * 2 doubles the hit and draws its number with the 7 by 10 digits of battleImages[22].
	 */
	public static byte critMultiplier = 1;
	public static boolean animFinished = false;
	/**
	 * Set by advanceHeroTurn; cleared by advanceEnemyTurn and on the game-over path. handleInput
	 * drops every key while it is set, and paintBattle draws hero damage numbers only while it is
	 * set.
	 */
	public static boolean enemyPhase = false;
	/**
	 * True on map 99. It switches combos to the scripted rows of comboSequences and adds hint
	 * steps along the way.
	 */
	public static boolean tutorialMode = false;
	/**
	 * Translation applied to everything paintBattle draws before GameState.paint; paintBattle
	 * undoes it before returning.
	 */
	public static int offsetY = 0;
	public static int offsetX = 0;
	/**
	 * Set in actions 23 and 25 when a hit is shown, and cleared in actions 10, 22 and 26.
	 * paintBattle reads it only during the enemy phase.
	 */
	public static boolean showDamage = false;
	/**
	 * Upward pixel offset of a floating number per frame, indexed by stepCounter and clamped to
	 * the last entry. Step 2 rises 24 pixels; step 6 and later stay at 27.
	 */
	public static byte[] riseOffsets = { 8, 16, 24, 32, 28, 30, 27 };
	/**
	 * Per-hero figures on the result screen. The display arrays hold what is shown: random numbers
	 * at first, then each hero's final gain. The digit arrays fix how many digits those random
	 * numbers have.
	 */
	public static int[] expDisplay = null;
	public static int[] expDigits = null;
	public static int[] goldDisplay = null;
	public static int[] goldDigits = null;
	/**
	 * Set for each hero who gained a level on the result screen; phase 7 then animates that hero's
	 * new stat values.
	 */
	public static boolean[] leveledUp = null;
	/**
	 * True when the enemy target was reached from the skill list, so confirming calls
	 * enterSkillKeys to play that skill's stored keys. False for a plain attack, which opens free
	 * combo input instead.
	 */
	public static boolean useSkillMode = false;
	/**
	 * Current node of the action chain. Its actionTypes, skipping disabled entries, decide what
	 * handleInput, updateBattle and paintBattle do.
	 */
	public static BattleAction actionQueue = null;
	/**
	 * Tutorial only: which row of comboSequences is expected, and the position reached within it.
	 */
	public static int comboIndex = 0;
	public static int tutorialKeyIndex = 0;
	/**
	 * Tutorial key sequences. handleComboKey compares each pressed key with the entry at
	 * tutorialKeyIndex, and the last entry, -5, is the confirm.
	 */
	public static int[][] comboSequences = { { -4, -1, -3, -1, -5 }, { -2, -4, -1, -4, -5 } };
	public static int actionIndex = 0;
	/**
	 * Number of entries written into enteredKeys; combo input ends when it reaches 6.
	 */
	public static int comboStep = 0;
	/**
	 * Value stored for the finishing confirm: 5 plus the index of the matched skill taken from
	 * slotIndexes, or, in the tutorial, 5 plus twice comboIndex.
	 */
	public static int comboSkill = 0;
	/**
	 * Codes of the keys entered: 1 for -1, 2 for -3, 3 for -4 and 4 for -2, plus a finishing skill
	 * entry of 5 or more. enterSkillKeys clears all six before filling them.
	 */
	public static int[] enteredKeys = new int[6];
	/**
	 * One flag per skill slot of the acting hero, telling whether the arrow keys entered so far
	 * still match the start of that skill's key list.
	 */
	public static boolean[] candidateFlags;
	/**
	 * Glow state of the five on-screen combo buttons: 0 for key -1, 1 for -3, 2 for -4, 3 for -2
	 * and 4 for confirm.
	 */
	public static boolean[] highlighted = new boolean[5];
	/**
	 * When true, combo input is over: handleComboKey ignores keys and paintButtons stops drawing
	 * the keypad.
	 */
	public static boolean comboAdvanced = false;
	/**
	 * Set once a full skill sequence has matched, so that a confirm key stores comboSkill; without
	 * it, confirm records nothing.
	 */
	public static boolean comboTriggered = false;
	public static int statPhase = 0;
	/**
	 * True for a random encounter rolled in initBattle, and false when enemySpawnList and enemies
	 * were set beforehand. The paths that end a preset battle set it back to true and use a
	 * different fade stage.
	 */
	public static boolean normalFlow = true;
	/**
	 * Allows an item with flag 16 and subtype 0 to be used, giving targetMode 100; without it,
	 * that item is reported as unusable.
	 */
	public static boolean allowInstant = false;
	/**
	 * Two bytes per enemy: its animation look number, then its row in GameScreen.bugbearData.
	 */
	public static byte[] enemySpawnList = null;
	/**
	 * Per hero, the four point pools (str, agi, int, vit) shown on the result screen. They are
	 * filled before the fight and refreshed during phases 3 and 7.
	 */
	public static int[][] statValues = null;
	/**
	 * Command labels indexed by buttonIndex. Confirming 0 leads to enemy targeting, 1 to the skill
	 * list, 2 to defending, 3 to the item list and 4 to the shop list.
	 */
	public static String[] commandLabels = { "攻", "技", "防", "物", "商" };
	/**
	 * Resting spots of the command buttons: slot 0 above the centre, 1 left, 2 and 3 below left
	 * and right, 4 right. Button (buttonIndex + n) % 5 moves to slot n, so the selected command
	 * always sits on top.
	 */
	public static int[] menuTargetX = { GameState.centerX, GameState.centerX - 40, GameState.centerX - 20,
			GameState.centerX + 20, GameState.centerX + 40 };
	public static int[] menuTargetY = { GameState.centerY - 30, GameState.centerY, GameState.centerY + 30,
			GameState.centerY + 30, GameState.centerY };
	/**
	 * Current positions of the five command buttons, indexed by command. They start at the centre,
	 * slide out to their resting spots in actions 5 and 18, and slide back in during action 19.
	 */
	public static int[] buttonX = { GameState.centerX, GameState.centerX, GameState.centerX,
			GameState.centerX, GameState.centerX };
	public static int[] buttonY = { GameState.centerY, GameState.centerY, GameState.centerY,
			GameState.centerY, GameState.centerY };
	/**
	 * Experience and gold summed over the enemies. totalGold is a short, so the sum holds up to
	 * 32767.
	 */
	public static int totalExp = 0;
	public static short totalGold = 0;
	/**
	 * One row per reward item, laid out as described at generateRewards; its length also sets the
	 * height of the reward box.
	 */
	public static short[][] rewardTable = null;
	/**
	 * Position the moving actor goes back to: the hero's start before a combo dash, or the
	 * attacking enemy's start before its lunge.
	 */
	public static int homeX = 0;
	public static int homeY = 0;
	/**
	 * Distance parameter of the enemy's return move in action 26. It falls by 30 each frame and
	 * scales dirX and dirY.
	 */
	public static int knockbackT = 0;
	public static int buttonIndex = 0;
	/**
	 * Half height of the reward box while it grows in result phase 8; it ends at 10 plus 10 per
	 * reward.
	 */
	public static int menuHeight = 0;
	/**
	 * A 16-row strip of screenWidth ARGB pixels, all 0x00FF0000 when built. paintBattle raises the
	 * alpha byte by 8 per frame until it reaches 136, and tiles the strip over the screen.
	 */
	public static int[] gameOverPixels = null;
	/**
	 * Draw positions of the five combo buttons in the order of highlighted: 0 top, 1 left, 2
	 * right, 3 bottom, 4 centre, measured up from the screen bottom.
	 */
	public static final int[][] buttonPositions = new int[][] { { 44, GameState.screenHeight - 115 },
			{ 24, GameState.screenHeight - 97 }, { 65, GameState.screenHeight - 97 },
			{ 44, GameState.screenHeight - 78 }, { 44, GameState.screenHeight - 97 } };

	/**
	 * The director is built with this screen and is not kept here; later code reaches
	 * CutsceneDirector through its static members.
	 */
	public BattleScreen() {
		new CutsceneDirector(this);
	}

	/**
	 * Prepares a fight. With normalFlow true it rolls the enemies and rewards; otherwise
	 * enemySpawnList and an enemies array of matching size must already be set. It then resets
	 * round state, starts the battle music and builds a fresh action chain.
	 */
	public static void initBattle() {
		comboIndex = 0;
		tutorialKeyIndex = 0;
		battleImages = new Image[28];
		// The backdrop is drawn once into Camera.screen and its reference dropped, so the image is
		// not kept for later frames. A null load is retried once.
		battleImages[0] = Dice.loadImage("/animationFile/fight/fight" + GameState.stageName + ".png");
		if (battleImages[0] == null) {
			battleImages[0] = Dice.loadImage("/animationFile/fight/fight" + GameState.stageName + ".png");
		}
		Camera.screen.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		Camera.screen.drawImage(battleImages[0], 0, 0, 20);
		battleImages[0] = null;
		battleImages[3] = Dice.loadImage("/gamemenu/gamemenu31.png");
		battleImages[11] = Dice.loadImage("/animationFile/fight/bloodLine.png");
		battleImages[14] = Dice.loadImage("/animationFile/fight/dodge.png");
		battleImages[17] = Dice.loadImage("/animationFile/fight/number.png");
		// Loads gamemenu23 to gamemenu29 into slots 18 to 24 but skips 25 and 26, which leaves
		// slots 20 and 21 empty. Slots 25 and 26 receive other images just below.
		for (int i = 0; i < 7; i++) {
			if (23 + i != 25 && 23 + i != 26) {
				battleImages[18 + i] = Dice.loadImage("/gamemenu/gamemenu" + (23 + i) + ".png");
			}
		}
		battleImages[25] = Dice.loadImage("/gamemenu/gamemenu6.png");
		battleImages[26] = Dice.loadImage("/gamemenu/gamemenu30.png");
		battleImages[27] = Dice.loadImage("/gamemenu/gamemenu12.png");
		// partySize is forced to 1, so there is exactly one hero and only case 1 applies. Other
		// screen widths keep the Hero's default position.
		GameScreen.partySize = 1;
		heroes = new HeroSkill[GameScreen.partySize];
		heroes[0] = new HeroSkill("/animationFile/hero10" + 0, 0);
		heroes[0].setAnim(0);
		heroes[0].heroIndex = 0;

		switch (GameScreen.partySize) {
		case 1:
			if (GameState.screenWidth == 176) {
				heroes[0].x = 155;
				heroes[0].y = 190;
			} else if (GameState.screenWidth == 208) {
				heroes[0].x = 170;
				heroes[0].y = 200;
			} else if (GameState.screenWidth == 240) {
				heroes[0].x = 202;
				heroes[0].y = 232;
			} else if (GameState.screenWidth == 320) {
				heroes[0].x = 222;
				heroes[0].y = 192;
			}
			break;
		}

		int spawnLength;
		// Random encounter: a roll below 10 gives one enemy, below 30 two, otherwise three.
		// spawnTable is read in triples of look, type and reward chance in percent, and each enemy
		// that passes its chance adds one reward item. Example: a roll of 25 gives two enemies and
		// a four-byte spawn list.
		if (normalFlow) {
			int roll = Dice.roll(100);
			int groups = roll < 10 ? 1 : roll < 30 ? 2 : 3;
			int entries = GameState.spawnTable.length / 3;
			int rewardCount = 0;
			spawnLength = groups * 2;
			enemySpawnList = new byte[spawnLength];
			for (int i = 0; i < spawnLength; i += 2) {
				int pick = Dice.roll(entries);
				enemySpawnList[i] = GameState.spawnTable[pick * 3];
				enemySpawnList[i + 1] = GameState.spawnTable[pick * 3 + 1];
				if (Dice.roll(100) < GameState.spawnTable[pick * 3 + 2]) {
					rewardCount++;
				}
			}
			generateRewards(rewardCount);
			// The enemies array is allocated only on this path; the preset path uses the array
			// supplied with enemySpawnList.
			enemies = new Enemy[spawnLength / 2];
		} else {
			// Preset battle: the list and the enemies array come from the caller, and no rewards
			// are rolled here.
			spawnLength = enemySpawnList.length;
		}
		totalExp = 0;
		totalGold = 0;

		int spawnIndex = 0;
		int enemyIndex = 0;
		// Each pair builds one Enemy. The first 8 stat columns come from bugbearData[type],
		// stats[8] keeps the starting stats[0] as the full value for the HP bar, and columns 8 and
		// 9 add to the experience and gold totals.
		while (spawnIndex < spawnLength) {
			byte look = enemySpawnList[spawnIndex];
			enemies[enemyIndex] = new Enemy("/animationFile/bugbear" + look, 0);
			enemies[enemyIndex].setAnim(0);
			byte type = enemySpawnList[spawnIndex + 1];
			totalExp += GameScreen.bugbearData[type][8];
			totalGold += GameScreen.bugbearData[type][9];
			System.arraycopy(GameScreen.bugbearData[type], 0, enemies[enemyIndex].stats, 0, 8);
			enemies[enemyIndex].stats[8] = GameScreen.bugbearData[type][0];
			spawnIndex += 2;
			enemyIndex++;
		}

		// totalGold is split per hero; with one hero it is unchanged.
		totalGold /= heroes.length;
		// Formation positions depend on screen width and enemy count; any other width keeps each
		// Enemy's default position.
		if (GameState.screenWidth == 240) {
			switch (spawnLength / 2) {
			case 1:
				enemies[0].x = 57;
				enemies[0].y = 154;
				break;
			case 2:
				enemies[0].x = 99;
				enemies[0].y = 143;
				enemies[1].x = 28;
				enemies[1].y = 183;
				break;
			case 3:
				enemies[0].x = 99;
				enemies[0].y = 143;
				enemies[1].x = 57;
				enemies[1].y = 154;
				enemies[2].x = 28;
				enemies[2].y = 183;
				break;
			}
		} else if (GameState.screenWidth == 176 || GameState.screenWidth == 208) {
			switch (spawnLength / 2) {
			case 1:
				enemies[0].x = 57;
				enemies[0].y = 89;
				break;
			case 2:
				enemies[0].x = 99;
				enemies[0].y = 78;
				enemies[1].x = 28;
				enemies[1].y = 118;
				break;
			case 3:
				enemies[0].x = 99;
				enemies[0].y = 78;
				enemies[1].x = 57;
				enemies[1].y = 89;
				enemies[2].x = 28;
				enemies[2].y = 118;
				break;
			}
		} else if (GameState.screenWidth == 320) {
			switch (spawnLength / 2) {
			case 1:
				enemies[0].x = 87;
				enemies[0].y = 104;
				break;
			case 2:
				enemies[0].x = 129;
				enemies[0].y = 93;
				enemies[1].x = 58;
				enemies[1].y = 133;
				break;
			case 3:
				enemies[0].x = 129;
				enemies[0].y = 93;
				enemies[1].x = 87;
				enemies[1].y = 104;
				enemies[2].x = 58;
				enemies[2].y = 133;
				break;
			}
		}
		// homeX/homeY keep the formation position set by the screen-width layout above.
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].homeX = enemies[i].x;
			enemies[i].homeY = enemies[i].y;
		}
		// musicName is set in every case, but the music restarts only when sound is on.
		GameState.soundPlayer.musicName = "9.mid";
		GameState.mode = 0;
		if (GameState.soundOn) {
			GameState.soundPlayer.stop();
			GameState.soundPlayer.play(-1);
			GameState.soundPlayer.start();
		}

		for (int i = 0; i < heroes.length; i++) {
			heroes[i].hpGain = 0;
			heroes[i].applyHeal();
		}
		cursorSprite = new Actor("/animationFile/point", 0);
		cursorSprite.setAnim(0);
		buttonSprite = new Actor("/animationFile/anniu2", 0);
		heroCursor = 0;
		targetMode = 0;
		// Rounds count from 1; the tutorial hints in action 26 key off rounds 2 and 3.
		turnId = 1;
		expDisplay = new int[heroes.length];
		expDigits = new int[heroes.length];
		goldDisplay = new int[heroes.length];
		goldDigits = new int[heroes.length];
		leveledUp = new boolean[heroes.length];
		// statValues snapshots the point pools before the fight so the result screen can show old values
		// beside raised ones.
		statValues = new int[heroes.length][4];
		for (int i = 0; i < heroes.length; i++) {
			statValues[i][0] = GameScreen.players[heroes[i].heroIndex].strPoints;
			statValues[i][1] = GameScreen.players[heroes[i].heroIndex].agiPoints;
			statValues[i][2] = GameScreen.players[heroes[i].heroIndex].intPoints;
			statValues[i][3] = GameScreen.players[heroes[i].heroIndex].vitPoints;
		}

		for (int i = 0; i < heroes.length; i++) {
			leveledUp[i] = false;
		}

		// The chain root is built from type 5, so the first frames slide the command buttons out;
		// handleInput on type 5 snaps them into place at once.
		actionQueue = new BattleAction(5);
		// In the tutorial, advanceHeroTurn runs immediately, so the enemy phase comes before the
		// hero can act.
		tutorialMode = GameState.mapId == 99;
		if (tutorialMode) {
			advanceHeroTurn();
		}
	}

	/**
	 * Each rewardTable row holds [0] a rarity level equal to the number of stat bonuses, [1] an
	 * item id from rewardItemIds, and [2..7] a bonus per stat slot. Items whose column 0 low byte
	 * exceeds 8, or whose column 6 is 0, get no bonuses; for those, negative high bits give rarity
	 * 1.
	 */
	private static void generateRewards(int length) {
		rewardTable = new short[length][8];
		for (int i = 0; i < length; i++) {
			rewardTable[i][1] = (short) GameState.rewardItemIds[Dice.roll(GameState.rewardItemIds.length)];
			if ((GameScreen.expressions[rewardTable[i][1]][0] & 0xFF) > 8
					|| (GameScreen.expressions[rewardTable[i][1]][0] & 0xFF) < 0
					|| GameScreen.expressions[rewardTable[i][1]][6] == 0) {
				if (GameScreen.expressions[rewardTable[i][1]][0] >> 8 < 0) {
					rewardTable[i][0] = 1;
				}
				continue;
			}
			// The number of bonuses is 4, 3, 2 or 1 with 15 percent each, and 0 with 40 percent,
			// set by the thresholds 15, 30, 45 and 60.
			int pickRandom = Dice.roll(100);
			int dicey;
			if (pickRandom < 15) {
				dicey = 4;
			} else if (pickRandom < 30) {
				dicey = 3;
			} else if (pickRandom < 45) {
				dicey = 2;
			} else if (pickRandom < 60) {
				dicey = 1;
			} else {
				dicey = 0;
			}
			rewardTable[i][0] = (short) dicey;
			// Shuffles the six slot numbers by swapping each position with a random one, so the
			// first dicey entries name distinct slots.
			int[] slotSelection = new int[] { 0, 1, 2, 3, 4, 5 };
			for (int j = 0; j < slotSelection.length; j++) {
				int rolled = Dice.roll(6);
				int tmp = slotSelection[rolled];
				slotSelection[rolled] = slotSelection[j];
				slotSelection[j] = tmp;
			}
			// Each chosen slot gets a value from growthTable at a random row below column 6.
			// Example: dicey 2, a shuffle starting {4, 1}, column 6 equal to 5 and rows 3 and 0
			// give rewardTable[i][6] = 80 and rewardTable[i][3] = 3.
			for (int j = 0; j < dicey; j++) {
				rewardTable[i][2 + slotSelection[j]] = (short) growthTable[Dice
						.roll(GameScreen.expressions[rewardTable[i][1]][6])][slotSelection[j]];
			}
		}
	}

	/**
	 * Clears battle state, drops images, releases sprites and actors, and stops the music. Fallen
	 * heroes first get an hpGain of 1 applied. Heroes and enemies are released and set to null, so
	 * initBattle must run again before any per-frame method.
	 */
	public final static void resetBattle() {
		heroCursor = 0;
		enemyCursor = 0;
		returnState = 0;
		turnId = 0;
		stepCounter = 0;
		itemRow = 0;
		itemScroll = 0;
		resultText = "";
		selectedItemId = 0;
		itemFlags = 0;
		itemIndexList = null;
		dirY = 0;
		dirX = 0;
		attackPhase = 0;
		targetHero = 0;
		critMultiplier = 1;
		animFinished = false;
		enemyPhase = false;
		showDamage = false;
		totalExp = 0;
		totalGold = 0;
		rewardTable = null;

		int i = 0;
		for (i = 0; battleImages != null && i < battleImages.length; i++) {
			battleImages[i] = null;
		}

		battleImages = null;
		for (i = 0; heroes != null && i < heroes.length; i++) {
			if (heroes[i] != null && !heroes[i].alive) {
				heroes[i].hpGain = 1;
				heroes[i].applyHeal();
			}
		}

		for (i = 0; heroes != null && i < heroes.length; i++) {
			heroes[i].release();
			heroes[i] = null;
		}
		heroes = null;
		for (i = 0; enemies != null && i < enemies.length; i++) {
			enemies[i].release();
			enemies[i] = null;
		}
		enemies = null;

		if (effectSprite != null) {
			effectSprite.release();
			effectSprite = null;
		}
		if (cursorSprite != null) {
			cursorSprite.release();
			cursorSprite = null;
		}
		messageList.removeAllElements();
		gameOverPixels = null;
		if (fightAddSprite != null) {
			fightAddSprite.release();
		}
		if (statSprite != null) {
			statSprite.release();
		}
		if (buttonSprite != null) {
			buttonSprite.release();
		}
		GameState.soundPlayer.stop();
	}

	/**
	 * Input is dropped while enemyPhase is set. The loop rereads actionQueue on
	 * every pass, so once processActionQueue has moved the queue, the remaining passes index the
	 * new node's arrays. A continue goes to the next slot without changing state.
	 */
	public final static void handleInput(int keyCode) {
		int key = KeyInput.normalizeKey(keyCode);
		if (enemyPhase) {
			return;
		}
		for (int slot = 0; slot < actionQueue.actionTypes.length; slot++) {
			if (actionQueue.disabled[slot]) {
				continue;
			}
			switch (actionQueue.actionTypes[slot]) {
			// Choosing the acting hero: arrows move the cursor with wrap, making at most one lap
			// and stopping on the first living hero who has not acted. Confirm opens the command
			// menu on its first command.
			case 0:
				switch (key) {
				case -5:
					buttonIndex = 0;
					pushAction(5, actionQueue);
					processActionQueue();
					break;
				case -4:
				case -1:
					for (int i = 0; i < heroes.length; i++) {
						heroCursor--;
						heroCursor = heroCursor < 0 ? (heroes.length - 1) : heroCursor;
						if (heroes[heroCursor].alive && !heroes[heroCursor].hasActed) {
							break;
						}
					}
					break;
				case -3:
				case -2:
					for (int i = 0; i < heroes.length; i++) {
						heroCursor++;
						heroCursor = heroCursor < heroes.length ? heroCursor : 0;
						if (heroes[heroCursor].alive && !heroes[heroCursor].hasActed) {
							break;
						}
					}
					break;
				}
				break;

			// Command menu: cancel collapses the buttons (action 19), confirm acts on buttonIndex,
			// and arrows rotate the selection and replay the slide (action 18).
			case 1: {
				int next;
				switch (key) {
				case -7:
					next = 19;
					break;
				case -5:
					// Attack: the cursor starts on the highest-index living enemy, which needs one
					// to be alive. returnState 1 lets a cancel come back here.
					if (buttonIndex == 0) {
						int i = enemies.length - 1;
						while (!enemies[i].alive) {
							i--;
						}
						enemyCursor = i;
						cursorSprite.setAnim(1);
						returnState = actionQueue.actionTypes[slot];
						useSkillMode = false;
						next = 2;
						break;
					}
					// Defend: canRecover halves the next enemy hit on this hero. If another hero
					// remains, control returns to hero choice. Otherwise advanceHeroTurn has
					// already pushed the enemy phase, and the loop continues over the new node.
					if (buttonIndex == 2) {
						heroes[heroCursor].setAnim(23);
						heroes[heroCursor].canRecover = true;
						if (advanceHeroTurn()) {
							cursorSprite.setAnim(0);
							next = 0;
							break;
						}
						continue;
					}
					if (buttonIndex != 1 && buttonIndex != 3 && buttonIndex != 4) {
						continue;
					}
					switch (buttonIndex) {
					case 1:
						// Skill list: its entries are the acting player's slotIndexes, and the
						// first skill's description is wrapped to 160 pixels.
						itemIndexList = GameScreen.players[heroCursor].slotIndexes;
						messageList.removeAllElements();
						Dice.wrapText(messageList,
								Hero.skillTable[GameScreen.players[heroCursor].slotIndexes[0]][1], 160, 0);
						break;
					case 3:
						// passiveCount must equal the number of itemTable rows whose item has flag
						// 8 in its high byte, since the list is sized by it and filled by that test.
						if (GameMenu.passiveCount == 0) {
							resultText = "无任何药品";
							returnState = actionQueue.actionTypes[slot];
							pushAction(4, actionQueue);
							processActionQueue();
							return;
						}
						itemIndexList = null;
						itemIndexList = new int[GameMenu.passiveCount];
						int found = 0;
						for (int j = 0; j < GameMenu.itemCount; j++) {
							if ((GameScreen.expressions[GameMenu.itemTable[j][1] & 0xFF][0] >> 8 & 8) != 0) {
								itemIndexList[found] = j;
								found++;
							}
						}
						selectedItemId = GameMenu.itemTable[itemIndexList[0]][1] & 0xFF;
						messageList.removeAllElements();
						Dice.wrapText(messageList, GameScreen.expressionNames[selectedItemId][1], 160, 0);
						break;
					// Shop list: a fixed run of twelve ids, 42 to 53.
					case 4:
						itemIndexList = null;
						itemIndexList = new int[12];
						int itemId = 42;
						for (int j = 0; j < 12; j++) {
							itemIndexList[j] = itemId;
							itemId++;
						}
						selectedItemId = itemIndexList[0];
						messageList.removeAllElements();
						Dice.wrapText(messageList, GameScreen.expressionNames[selectedItemId][1], 160, 0);
						break;
					}
					// Every list opens at its top row before switching to action 6.
					itemRow = 0;
					itemScroll = 0;
					next = 6;
					break;
				case -4:
				case -2:
					buttonIndex++;
					buttonIndex %= 5;
					next = 18;
					break;
				case -3:
				case -1:
					buttonIndex--;
					if (buttonIndex < 0) {
						buttonIndex = 4;
					}
					next = 18;
					break;
				default:
					continue;
				}
				pushAction(next, actionQueue);
				processActionQueue();
				break;
			}

			// Enemy targeting: cancel returns to returnState, confirm starts the attack, and
			// arrows step over fallen enemies with wrap, which needs at least one living enemy.
			case 2: {
				int next;
				switch (key) {
				case -7:
					cursorSprite.setAnim(0);
					next = returnState;
					break;
				case -5:
					// A skill picked from the list plays its stored keys, while a plain attack
					// opens free combo input. Either way the hero's spot is saved in homeX and
					// homeY for the return after the dash.
					if (useSkillMode) {
						enterSkillKeys();
					} else {
						startComboInput();
					}
					knockbackT = 0;
					homeX = heroes[heroCursor].x;
					homeY = heroes[heroCursor].y;
					heroes[heroCursor].setAnim(1);
					stepCounter = 0;
					next = 20;
					break;
				case -4:
				case -1:
					do {
						enemyCursor--;
						enemyCursor = enemyCursor < 0 ? (enemies.length - 1) : enemyCursor;
					} while (!enemies[enemyCursor].alive);
					continue;
				case -3:
				case -2:
					do {
						enemyCursor++;
						enemyCursor = enemyCursor < enemies.length ? enemyCursor : 0;
					} while (!enemies[enemyCursor].alive);
					continue;
				default:
					continue;
				}
				pushAction(next, actionQueue);
				processActionQueue();
				break;
			}

			// Any key closes the message and goes back to returnState.
			case 4:
				pushAction(returnState, actionQueue);
				processActionQueue();
				break;

			// Any key skips the slide-out, snapping every button to its resting spot.
			case 5:
				for (int i = 0; i < 5; i++) {
					buttonX[i] = menuTargetX[i];
					buttonY[i] = menuTargetY[i];
				}
				pushAction(1, actionQueue);
				processActionQueue();
				break;

			// List menu: cancel goes back to the command menu; the other keys depend on which
			// command opened the list.
			case 6:
				if (key == -7) {
					listScroll = 0;
					pushAction(1, actionQueue);
					processActionQueue();
					return;
				}
				switch (buttonIndex) {
				case 1:
					// A skill needs its key count times mpCostPerKey in MP; with too little MP,
					// confirm does nothing. Example: a three-key skill needs 90 MP.
					if (key == -5) {
						if (GameScreen.players[heroes[heroCursor].heroIndex].mp >= Hero.comboKeys[itemIndexList[itemScroll
								+ itemRow]].length * mpCostPerKey) {
							int i = enemies.length - 1;
							while (!enemies[i].alive) {
								i--;
							}
							enemyCursor = i;
							returnState = 6;
							cursorSprite.setAnim(1);
							returnState = actionQueue.actionTypes[slot];
							useSkillMode = true;
							pushAction(2, actionQueue);
							processActionQueue();
							listScroll = 0;
						}
					} else if (key == -1) {
						itemRow--;
						if (itemRow < 0) {
							itemRow = 0;
							if (itemScroll > 0) {
								itemScroll--;
							}
						}
						listScroll = 0;
					} else if (key == -2) {
						// Four rows are visible: itemRow is the cursor row and itemScroll the first shown
						// entry. Example: with 6 entries and the cursor on row 3, pressing down
						// scrolls to 1, then 2, then stops, showing entries 2..5.
						itemRow += itemRow + 1 >= itemIndexList.length ? 0 : 1;
						if (itemRow > 3) {
							itemRow = 3;
							if (itemScroll + 4 < itemIndexList.length) {
								itemScroll++;
							}
						}
						listScroll = 0;
					}

					itemIndexList = GameScreen.players[heroCursor].slotIndexes;
					messageList.removeAllElements();
					Dice.wrapText(messageList,
							Hero.skillTable[GameScreen.players[heroCursor].slotIndexes[itemScroll + itemRow]][1], 160,
							0);
					break;
				case 3:
				case 4:
					if (key == -5) {
						// Shop purchase: column 1 of expressions is the price. The result message
						// is shown, then control returns to the list.
						if (buttonIndex == 4) {
							if (GameScreen.expressions[selectedItemId][1] <= GameMenu.gold) {
								resultText = "购买成功";
								GameMenu.addItem(selectedItemId, 0, 0, 0, 0, 0, 0, 0);
								GameMenu.gold -= GameScreen.expressions[selectedItemId][1];
							} else {
								resultText = "金钱不足";
							}
							returnState = actionQueue.actionTypes[slot];
							pushAction(4, actionQueue);
							processActionQueue();
							return;
						}
						listScroll = 0;
						itemUser = heroCursor;
						// The high byte of column 0 holds item flags. 16 marks a special item
						// whose low three bits pick a subtype, 32 a revival item and 64 an item
						// for the whole party. The low two bits also choose the use animation.
						itemFlags = GameScreen.expressions[selectedItemId][0] >> 8;
						if ((itemFlags & 16) != 0) {
							targetMode = -1;
							// Subtype 0 needs allowInstant. Subtypes 1, 2 and 4 need a hero whose
							// chargeLevel is above 0, exactly 1 or exactly 2 respectively. If no
							// test passes, targetMode stays -1 and the item is reported as
							// unusable.
							switch (itemFlags & 7) {
							case 0:
								if (allowInstant) {
									targetMode = 100;
								}
								break;
							case 1:
							case 2:
							case 3:
							case 4:
								targetMode = 1;
								boolean usable = false;
								for (int i = 0; i < heroes.length; i++) {
									if (heroes[i] != null && ((itemFlags & 7) == 1 && heroes[i].chargeLevel > 0
											|| (itemFlags & 7) == 2 && heroes[i].chargeLevel == 1
											|| (itemFlags & 7) == 4 && heroes[i].chargeLevel == 2)) {
										usable = true;
										break;
									}
								}
								if (!usable) {
									targetMode = -1;
								}
								break;
							}
							if (targetMode == -1) {
								resultText = "无法使用";
								returnState = actionQueue.actionTypes[slot];
								pushAction(4, actionQueue);
								processActionQueue();
								return;
							}
						} else if ((itemFlags & 32) != 0) {
							// Revival picks the first fallen hero and sets its heal to maxHp times
							// column 2 percent, plus column 3. Example: maxHp 200 with values 50
							// and 10 gives 110. With no fallen hero, the item is reported as
							// unusable.
							for (int i = 0; i < heroes.length; i++) {
								if (heroes[i] != null && !heroes[i].alive) {
									heroes[i].hpGain = GameScreen.players[heroes[i].heroIndex].maxHp
											* GameScreen.expressions[selectedItemId][2] / 100
											+ GameScreen.expressions[selectedItemId][3];
									targetMode = 0;
									targetHero = i;
									heroCursor = i;
									pushAction(7, actionQueue);
									processActionQueue();
									return;
								}
							}
							resultText = "无法使用";
							returnState = actionQueue.actionTypes[slot];
							pushAction(4, actionQueue);
							processActionQueue();
							return;
						} else {
							// Plain items target the whole party when flag 64 is set, and
							// otherwise one living hero, starting on the user.
							targetMode = (itemFlags & 64) != 0 ? 1 : 2;
						}
						targetHero = heroCursor;
						cursorSprite.setAnim(0);
						pushAction(7, actionQueue);
						processActionQueue();
						continue;
					}
					if (key == -1) {
						itemRow--;
						if (itemRow < 0) {
							itemRow = 0;
							if (itemScroll > 0) {
								itemScroll--;
							}
						}
						listScroll = 0;
					} else if (key == -2) {
						itemRow += itemRow + 1 >= itemIndexList.length ? 0 : 1;
						if (itemRow > 3) {
							itemRow = 3;
							if (itemScroll + 4 < itemIndexList.length) {
								itemScroll++;
							}
						}
						listScroll = 0;
					}

					messageList.removeAllElements();
					selectedItemId = buttonIndex == 4 ? itemIndexList[itemScroll + itemRow]
							: GameMenu.itemTable[itemIndexList[itemScroll + itemRow]][1] & 0xFF;
					Dice.wrapText(messageList, GameScreen.expressionNames[selectedItemId][1], 160, 0);
					break;
				default:
					continue;
				}
				break;

			// Target confirmation: cancel returns to the list, confirm applies the item, and
			// arrows move targetHero.
			case 7:
				if (key == -7) {
					pushAction(6, actionQueue);
					processActionQueue();
					break;
				}
				if (key == -5) {
					// An item with targetMode 100 ends the battle through a fade. In a preset
					// battle the item is also removed and fade stage 7 is used.
					if (targetMode == 100) {
						GameScreen.fadeStage = 0;
						if (!normalFlow) {
							normalFlow = true;
							GameScreen.fadeStage = 7;
							GameMenu.removeItem(itemIndexList[itemScroll + itemRow]);
						}
						GameScreen.fading = true;
						return;
					}
					heroCursor = itemUser;
					// Each gain follows the effect bits: 0 heals maxHp times column 2 percent plus
					// column 3, 1 restores MP the same way, and 2, for party items only, fills
					// both to maximum. The gains are stored now and applied when the use animation
					// ends.
					if ((itemFlags & 64) != 0) {
						for (int i = 0; i < heroes.length; i++) {
							if (!heroes[i].alive) {
								continue;
							}
							int effect = GameScreen.expressions[selectedItemId][0] >> 8 & 7;
							if (effect == 0) {
								int maxHp = GameScreen.players[heroes[i].heroIndex].maxHp;
								heroes[i].hpGain = maxHp * GameScreen.expressions[selectedItemId][2] / 100
										+ GameScreen.expressions[selectedItemId][3];
							} else if (effect == 1) {
								int maxMp = GameScreen.players[heroes[i].heroIndex].maxMp;
								heroes[i].mpGain = maxMp * GameScreen.expressions[selectedItemId][2] / 100
										+ GameScreen.expressions[selectedItemId][3];
							} else if (effect == 2) {
								heroes[i].hpGain = GameScreen.players[heroes[i].heroIndex].maxHp
										- GameScreen.players[heroes[i].heroIndex].hp;
								heroes[i].mpGain = GameScreen.players[heroes[i].heroIndex].maxMp
										- GameScreen.players[heroes[i].heroIndex].mp;
							}
						}
					} else {
						int effect = GameScreen.expressions[selectedItemId][0] >> 8 & 7;
						if (effect == 0) {
							int maxHp = GameScreen.players[heroes[targetHero].heroIndex].maxHp;
							heroes[targetHero].hpGain = maxHp * GameScreen.expressions[selectedItemId][2] / 100
									+ GameScreen.expressions[selectedItemId][3];
						} else if (effect == 1) {
							int maxMp = GameScreen.players[heroes[targetHero].heroIndex].maxMp;
							heroes[targetHero].mpGain = maxMp * GameScreen.expressions[selectedItemId][2] / 100
									+ GameScreen.expressions[selectedItemId][3];
						}
					}
					// The item is removed, and flag bit 2 hides the numbers until the use
					// animation reaches frame 8.
					GameMenu.removeItem(itemIndexList[itemScroll + itemRow]);
					flags |= 2;
					if ((itemFlags & 3) == 0) {
						heroes[heroCursor].setAnim(26);
					} else if ((itemFlags & 3) == 1) {
						heroes[heroCursor].setAnim(27);
					} else if ((itemFlags & 3) == 2) {
						heroes[heroCursor].setAnim(28);
					}
					stepCounter = 0;
					attackPhase = 0;
					pushAction(8, actionQueue);
					processActionQueue();
					break;
				}
				// Mode 0 cycles through fallen heroes and mode 2 through living ones, moving
				// heroCursor along; each loop needs at least one such hero. Modes 1 and 100 have
				// nothing to move.
				switch (key) {
				case -4:
				case -1:
					if (targetMode == 0) {
						do {
							targetHero--;
							targetHero = targetHero < 0 ? (heroes.length - 1) : targetHero;
						} while (heroes[targetHero].alive);
					} else if (targetMode == 2) {
						do {
							targetHero--;
							targetHero = targetHero < 0 ? (heroes.length - 1) : targetHero;
							heroCursor = targetHero;
						} while (!heroes[targetHero].alive);
					}
					break;
				case -3:
				case -2:
					if (targetMode == 0) {
						do {
							targetHero++;
							targetHero %= heroes.length;
						} while (heroes[targetHero].alive);
					} else if (targetMode == 2) {
						do {
							targetHero++;
							targetHero = targetHero >= heroes.length ? 0 : targetHero;
							heroCursor = targetHero;
						} while (!heroes[targetHero].alive);
					}
					break;
				}
				break;

			// Result screen: confirm dismisses the message in phase 4 or 6, returning to phase 3
			// or 5 respectively.
			case 14:
				switch (statPhase) {
				case 4:
					if (key == -5) {
						statPhase = 3;
					}
					break;
				case 6:
					if (key == -5) {
						statPhase = 5;
					}
					break;
				}
				break;

			// Game over: confirm switches the host to screen 3.
			case 16:
				if (key == -5) {
					GameMIDlet.host.setScreen(3);
				}
				break;

			// Combo keys: in the tutorial they are taken only once the cutscene step (action 21)
			// runs.
			case 20:
				if (!tutorialMode) {
					handleComboKey(key);
				}
				break;

			case 21:
				handleComboKey(key);
				break;

			// Tutorial hint: keys go to GameState.handleKey.
			case 27:
				GameState.handleKey(key);
				break;
			}
		}
	}

	/**
	 * Draws one frame in a fixed order: backdrop, target cursor, enemies with HP bars, heroes,
	 * hero panels, each active action's overlay, floating numbers and enemy hit effects, then
	 * GameState.paint. It also changes state: action 15 moves heroes and can push the next action,
	 * action 16 raises the fade alpha, and negative enemy effect values are flipped.
	 */
	public static final void paintBattle(Graphics graphics) {
		graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		graphics.translate(offsetX, offsetY);
		graphics.drawImage(Camera.backdrop, 0, 0, 20);
		cursorSprite.update();
		for (int l = 0; l < actionQueue.actionTypes.length; l++) {
			if (actionQueue.disabled[l]) {
				continue;
			}
			switch (actionQueue.actionTypes[l]) {
			case 0:
				cursorSprite.draw(graphics, heroes[heroCursor].x, heroes[heroCursor].y);
				break;
			case 2:
			case 12:
				cursorSprite.draw(graphics, enemies[enemyCursor].x, enemies[enemyCursor].y);
				break;
			case 7:
				if (targetMode != 1 && targetMode != 100) {
					cursorSprite.draw(graphics, heroes[targetHero].x, heroes[targetHero].y);
					break;
				}
				for (int i = 0; i < heroes.length; i++) {
					if (heroes[i].alive) {
						cursorSprite.draw(graphics, heroes[i].x, heroes[i].y);
					}
				}
				break;
			}
		}

		for (int i = 0; i < enemies.length; i++) {
			if (!enemies[i].removed) {
				enemies[i].paint(graphics);
				// HP bar width out of 32, in 10-bit fixed point. Example: 50 of 200 gives 51200 /
				// 200 = 256; times 32 is 8192, which shifts down to 8 pixels.
				int m = (enemies[i].stats[0] << 10) / enemies[i].stats[8] * 32 >> 10;
				Dice.drawLabel(graphics, battleImages[11], 1, enemies[i].x - 17, enemies[i].y - 62, 32, 6);
				Dice.drawLabel(graphics, battleImages[11], 0, enemies[i].x - 17, enemies[i].y - 62, m, 6);
			}
		}
		// shared by several cases below; the game-over fade reads whatever value it last held
		int index;
		for (index = 0; index < heroes.length; index++) {
			heroes[index].paint(graphics);
		}
		paintHeroPanels(graphics);
		for (int l = 0; l < actionQueue.actionTypes.length; l++) {
			if (actionQueue.disabled[l]) {
				continue;
			}
			switch (actionQueue.actionTypes[l]) {
			case 1:
			case 5:
			case 18:
			case 19:
				// The five command buttons are drawn starting with the selected one, each as a
				// dark box, an outline, a fill and its label.
				for (index = 0; index < 5; index++) {
					graphics.setColor(3670016);
					graphics.fillRect(buttonX[(buttonIndex + index) % 5] - 13,
							buttonY[(buttonIndex + index) % 5] - 24, 26, 28);
					graphics.setColor(15844484);
					graphics.drawRect(buttonX[(buttonIndex + index) % 5] - 12,
							buttonY[(buttonIndex + index) % 5] - 23, 24, 25);
					graphics.setColor(8534843);
					graphics.fillRect(buttonX[(buttonIndex + index) % 5] - 10,
							buttonY[(buttonIndex + index) % 5] - 20, 21, 21);
					graphics.setColor(15118235);
					graphics.drawString(commandLabels[(buttonIndex + index) % 5],
							buttonX[(buttonIndex + index) % 5], buttonY[(buttonIndex + index) % 5], 33);
				}

				// index is 5 here, so this redraws the selected command highlighted
				graphics.setColor(3670016);
				graphics.fillRect(buttonX[(buttonIndex + index) % 5] - 13, buttonY[(buttonIndex + index) % 5] - 24,
						26, 28);
				graphics.setColor(15844484);
				graphics.drawRect(buttonX[(buttonIndex + index) % 5] - 12, buttonY[(buttonIndex + index) % 5] - 23,
						24, 25);
				graphics.setColor(12386304);
				graphics.fillRect(buttonX[(buttonIndex + index) % 5] - 10, buttonY[(buttonIndex + index) % 5] - 20,
						21, 21);
				graphics.setColor(16770359);
				graphics.drawString(commandLabels[buttonIndex], buttonX[buttonIndex], buttonY[buttonIndex], 33);
				break;

			// Message box holding resultText, centred on the screen.
			case 4:
				Dice.drawMessageBox(graphics, 3612693, 7222802, 16774789, 10047029, GameState.centerX - 70,
						GameState.centerY - 5, 140, 30);
				graphics.setColor(16774789);
				graphics.drawString(resultText, GameState.centerX, GameState.centerY, 17);
				break;

			case 6:
				paintItemMenu(graphics);
				break;

			case 8:
				// Item use numbers, hidden while flags is non-zero. A single target shows its HP
				// and MP gains at the same height. Party items in mode 1 show HP 46 and MP 50
				// pixels above each living hero, both rising by riseOffsets.
				switch (attackPhase) {
				case 0:
					if (flags != 0) {
						break;
					}
					int rise = stepCounter < riseOffsets.length ? stepCounter : riseOffsets.length - 1;
					if (targetMode != 1 && targetMode != 100) {
						if (targetMode != 100) {
							if (heroes[targetHero].hpGain != 0) {
								Dice.drawSignedNumber(graphics, battleImages[25], heroes[targetHero].hpGain,
										heroes[targetHero].x, heroes[targetHero].y - 46 - riseOffsets[rise], 5, 8,
										false);
							}
							if (heroes[targetHero].mpGain != 0) {
								Dice.drawSignedNumber(graphics, battleImages[25], heroes[targetHero].mpGain,
										heroes[targetHero].x, heroes[targetHero].y - 46 - riseOffsets[rise], 5, 8,
										false);
							}
						}
						effectSprite.draw(graphics, heroes[targetHero].x, heroes[targetHero].y);
						effectSprite.update();
						break;
					}
					for (index = 0; index < heroes.length; index++) {
						if (heroes[index].alive) {
							if (targetMode == 1) {
								Dice.drawSignedNumber(graphics, battleImages[25], heroes[index].hpGain,
										heroes[index].x - heroes[index].hpGain % 5 / 2,
										heroes[index].y - 46 - riseOffsets[rise], 5, 8, false);
								Dice.drawSignedNumber(graphics, battleImages[25], heroes[index].mpGain,
										heroes[index].x - heroes[index].mpGain % 5 / 2,
										heroes[index].y - 50 - riseOffsets[rise], 5, 8, true);
							}
							effectSprite.draw(graphics, heroes[index].x, heroes[index].y);
							effectSprite.update();
						}
					}
					break;
				case 2:
					if (targetMode == 1) {
						for (index = 0; index < heroes.length; index++) {
						}
					}
					break;
				// Lock effect: drawn 50 pixels above the acting hero when its animKind is 13, and
				// on the target otherwise.
				case 3:
					if (heroes[heroCursor].animKind == 13) {
						effectSprite.draw(graphics, heroes[heroCursor].x, heroes[heroCursor].y - 50);
					} else {
						effectSprite.draw(graphics, heroes[targetHero].x, heroes[targetHero].y);
					}
					break;
				}
				break;

			// Result screen by phase. 0, 11, and 3 to 6 show expDisplay and goldDisplay, with
			// resultText added in 4 and 6. 1 and 10 show the raw totals, and 10 and 2 add a
			// caption box. 2 makes the numbers bob with statSprite. 7 animates raised stats, 8
			// grows the reward box and 9 lists the rewards.
			case 14:
				index = 0;
				graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				switch (statPhase) {
				case 0:
				case 11:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index], 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(expDisplay[index]), expDisplay[index], 4);
					}
					break;
				case 1:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(totalGold), totalGold, 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(totalExp), totalExp, 4);
					}
					break;
				case 2:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigits(graphics, battleImages[25], 50 + index * 80, 60 + statSprite.frame % 2, 5, 8,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index]);
						Dice.drawDigits(graphics, battleImages[25], 50 + index * 80, 75 + statSprite.frame % 2, 5, 8,
								Dice.digitCount(expDisplay[index]), expDisplay[index]);
						statSprite.draw(graphics, 80 + index * 70, 70);
						statSprite.draw(graphics, 80 + index * 70, 85);
					}
					graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					Dice.drawBox(graphics, GameState.centerX - 48, GameState.centerY - 14, 96, 28, 16747520);
					graphics.setColor(16766312);
					graphics.fillRect(GameState.centerX - 47, GameState.centerY - 13, 94, 26);
					graphics.setColor(16577962);
					graphics.fillRect(GameState.centerX - 45, GameState.centerY - 11, 90, 22);
					graphics.setColor(6629920);
					graphics.drawString("悟性加成", GameState.centerX, GameState.centerY - 10, 17);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index], 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(expDisplay[index]), expDisplay[index], 4);
					}
					if (statPhase != 4 && statPhase != 6) {
						break;
					}
					graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					Dice.drawBox(graphics, GameState.centerX - 75, GameState.centerY - 14, 150, 28, 16747520);
					graphics.setColor(16766312);
					graphics.fillRect(GameState.centerX - 74, GameState.centerY - 13, 148, 26);
					graphics.setColor(16577962);
					graphics.fillRect(GameState.centerX - 72, GameState.centerY - 11, 144, 22);
					graphics.setColor(6629920);
					graphics.drawString(resultText, GameState.centerX, GameState.centerY - 10, 17);
					break;
				case 7:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						for (int stat = 0; stat < 4; stat++) {
							if (stat != statIndex || !leveledUp[index]) {
								Dice.drawDigitsSpaced(graphics, battleImages[3], 40 + stat % 2 * 32 + index * 70,
										30 + stat / 2 * 15, 3, 5, Dice.digitCount(statValues[index][stat]),
										statValues[index][stat], 4);
							}
						}
						if (leveledUp[index]) {
							Dice.drawDigits(graphics, battleImages[25], 33 + statIndex % 2 * 32 + index * 70,
									25 + statIndex / 2 * 15 + statSprite.frame % 2, 5, 8,
									Dice.digitCount(statValues[index][statIndex]), statValues[index][statIndex]);
						}
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index], 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(expDisplay[index]), expDisplay[index], 4);
						statSprite.draw(graphics, 33 + statIndex % 2 * 32 + index * 70, 25 + statIndex / 2 * 15);
					}
					break;
				case 8: {
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index], 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(expDisplay[index]), expDisplay[index], 4);
					}
					int half = menuHeight;
					Dice.drawBox(graphics, GameState.centerX - 78, GameState.centerY - half + 2, 156,
							half - 2 << 1, 16747520);
					graphics.setColor(16766312);
					graphics.fillRect(GameState.centerX - 77, GameState.centerY - half + 3, 154, half - 3 << 1);
					graphics.setColor(16577962);
					graphics.fillRect(GameState.centerX - 75, GameState.centerY - half + 5, 150, half - 5 << 1);
					break;
				}
				case 9: {
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(goldDisplay[index]), goldDisplay[index], 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(expDisplay[index]), expDisplay[index], 4);
					}
					int half = 10 + rewardTable.length * 10;
					graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					Dice.drawBox(graphics, GameState.centerX - 78, GameState.centerY - half + 2, 156,
							half - 2 << 1, 16747520);
					graphics.setColor(16766312);
					graphics.fillRect(GameState.centerX - 77, GameState.centerY - half + 3, 154, half - 3 << 1);
					graphics.setColor(16577962);
					graphics.fillRect(GameState.centerX - 75, GameState.centerY - half + 5, 150, half - 5 << 1);
					int lineY = -half + 10;
					index = 0;
					while (index < rewardTable.length) {
						// Text colour comes from the reward's rarity in column 0.
						graphics.setColor(GameMenu.qualityColors[rewardTable[index][0] & 0xFF]);
						graphics.drawString("获得" + GameScreen.expressionNames[rewardTable[index][1] & 0xFF][0],
								GameState.centerX - 68, GameState.centerY + lineY, 20);
						index++;
						lineY += 20;
					}
					break;
				}
				case 10:
					for (; index < heroes.length; index++) {
						graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						paintHeroSlot(index, graphics);
						paintHeroStats(index, graphics);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 65, 3, 5,
								Dice.digitCount(totalGold), totalGold, 4);
						Dice.drawDigitsSpaced(graphics, battleImages[3], 50 + index * 70, 80, 3, 5,
								Dice.digitCount(totalExp), totalExp, 4);
					}
					graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					Dice.drawBox(graphics, GameState.centerX - 48, GameState.centerY - 14, 96, 28, 16747520);
					graphics.setColor(16766312);
					graphics.fillRect(GameState.centerX - 47, GameState.centerY - 13, 94, 26);
					graphics.setColor(16577962);
					graphics.fillRect(GameState.centerX - 45, GameState.centerY - 11, 90, 22);
					graphics.setColor(6629920);
					graphics.drawString("悟性加成", GameState.centerX, GameState.centerY - 10, 17);
					break;
				}
				break;

			// Escape: each living hero moves 16 pixels right per painted frame. Once all are past
			// the right edge, the chain returns to type 0 and a fade starts.
			case 15: {
				boolean allGone = true;
				for (index = 0; index < heroes.length; index++) {
					if (heroes[index].alive) {
						heroes[index].x += 16;
						if (heroes[index].x < GameState.screenWidth) {
							allGone = false;
						}
					}
				}
				if (allGone) {
					stepCounter = 0;
					pushAction(0, actionQueue);
					processActionQueue();
					GameScreen.fadeStage = 0;
					GameScreen.fading = true;
				}
				break;
			}

			// Game over: a red strip fades in over the scene, tiled in 16-row bands, with the
			// game-over picture centred on top.
			case 16:
				graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				if ((gameOverPixels[index] >> 24 & 0xFF) < 130) {
					for (int i = 0; i < gameOverPixels.length; i++) {
						gameOverPixels[i] += 134217728;
					}
				}
				// The strip is drawn once per 16 rows, rounded up to cover a partial last band.
				// Example: height 208 gives 13 bands, 208 rows.
				for (index = 0; index < (GameState.screenHeight + 15 >> 4); index++) {
					graphics.drawRGB(gameOverPixels, 0, GameState.screenWidth, 0, index << 4,
							GameState.screenWidth, 16, true);
				}
				graphics.drawImage(battleImages[1], GameState.centerX, GameState.centerY, 3);
				break;

			case 20:
				paintButtons(graphics);
				break;

			// Combo cutscene: enemies in animKind 2 get the effect 40 pixels above them, and the
			// effect advances once per frame however many enemies are marked.
			case 21: {
				boolean marked = false;
				for (index = 0; index < enemies.length; index++) {
					if (enemies[index].alive && enemies[index].animKind == 2) {
						marked = true;
						effectSprite.draw(graphics, enemies[index].x, enemies[index].y - 40);
					}
				}
				if (marked) {
					effectSprite.update();
				}
				CutsceneDirector.render(graphics);
				paintButtons(graphics);
				break;
			}
			}
		}
		// Floating numbers for an enemy hit, drawn only during the enemy phase: over every living
		// hero when targetMode is 1, otherwise the dodge image or a number above the hit hero.
		// Critical numbers use 7 by 10 digits centred by 3 pixels per digit; normal ones use 5 by
		// 8 digits centred by 2.5.
		if (showDamage) {
			int k = stepCounter < riseOffsets.length ? stepCounter : riseOffsets.length - 1;
			if (enemyPhase) {
				if (targetMode == 1) {
					for (int i = 0; i < heroes.length; i++) {
						if (heroes[i].alive) {
							if (critMultiplier == 2) {
								Dice.drawDigitsSpaced(graphics, battleImages[22],
										heroes[i].x - Dice.digitCount(heroes[i].damage) * 3,
										heroes[i].y - 48 - riseOffsets[k], 7, 10, Dice.digitCount(heroes[i].damage),
										heroes[i].damage, 6);
							} else {
								Dice.drawDigitsSpaced(graphics, battleImages[25],
										heroes[i].x - Dice.digitCount(heroes[i].damage) * 5 / 2,
										heroes[i].y - 48 - riseOffsets[k], 5, 8, Dice.digitCount(heroes[i].damage),
										heroes[i].damage, 4);
							}
						}
					}
				} else if (heroes[heroCursor].dodged) {
					graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					graphics.drawImage(battleImages[14], heroes[heroCursor].x,
							heroes[heroCursor].y - 48 - riseOffsets[k], 33);
				} else {
					if (critMultiplier == 2) {
						Dice.drawDigitsSpaced(graphics, battleImages[22],
								heroes[heroCursor].x - Dice.digitCount(heroes[heroCursor].damage) * 3,
								heroes[heroCursor].y - 48 - riseOffsets[k], 7, 10,
								Dice.digitCount(heroes[heroCursor].damage), heroes[heroCursor].damage, 6);
					} else {
						Dice.drawDigitsSpaced(graphics, battleImages[25],
								heroes[heroCursor].x - Dice.digitCount(heroes[heroCursor].damage) * 5 / 2,
								heroes[heroCursor].y - 48 - riseOffsets[k], 5, 8,
								Dice.digitCount(heroes[heroCursor].damage), heroes[heroCursor].damage, 4);
					}
				}
			}
		}
		// Hit effects on enemies. Column 0 is the value: 0 shows the dodge image, and a negative
		// value is drawn once in large digits and then made positive, so later frames use small
		// digits. Column 1 picks a pair of offsetTable rows (x at 2n, y at 2n + 1), and column 2
		// is the frame along them.
		for (int i = 0; i < enemies.length; i++) {
			if (!enemies[i].removed) {
				for (int j = 0; j < enemies[i].effectActive.length; j++) {
					if (enemies[i].effectActive[j]) {
						if (enemies[i].effects[j][0] == 0) {
							graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
							graphics.drawImage(battleImages[14],
									enemies[i].x - battleImages[14].getWidth() / 2
											+ Enemy.offsetTable[enemies[i].effects[j][1] << 1][enemies[i].effects[j][2]],
									enemies[i].y
											+ Enemy.offsetTable[(enemies[i].effects[j][1] << 1) + 1][enemies[i].effects[j][2]],
									0);
						} else if (enemies[i].effects[j][0] < 0) {
							enemies[i].effects[j][0] = -enemies[i].effects[j][0];
							Dice.drawDigitsSpaced(graphics, battleImages[22],
									enemies[i].x - Dice.digitCount(enemies[i].effects[j][0]) * 3
											+ Enemy.offsetTable[enemies[i].effects[j][1] << 1][enemies[i].effects[j][2]],
									enemies[i].y
											+ Enemy.offsetTable[(enemies[i].effects[j][1] << 1) + 1][enemies[i].effects[j][2]],
									7, 10, Dice.digitCount(enemies[i].effects[j][0]), enemies[i].effects[j][0], 6);
						} else {
							Dice.drawDigitsSpaced(graphics, battleImages[25],
									enemies[i].x - Dice.digitCount(enemies[i].effects[j][0]) * 5 / 2
											+ Enemy.offsetTable[enemies[i].effects[j][1] << 1][enemies[i].effects[j][2]],
									enemies[i].y
											+ Enemy.offsetTable[(enemies[i].effects[j][1] << 1) + 1][enemies[i].effects[j][2]],
									5, 8, Dice.digitCount(enemies[i].effects[j][0]), enemies[i].effects[j][0], 4);
						}
					}
				}
			}
		}
		graphics.translate(-offsetX, -offsetY);
		GameState.paint(graphics);
	}

	/**
	 * Side 0 checks the enemies and any other value checks the heroes; returns true when none is
	 * alive, including for an empty array.
	 */
	private static boolean allDefeated(int side) {
		if (side == 0) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].alive) {
					return false;
				}
			}
		} else {
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i].alive) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Advances one frame: updates idle heroes, runs each enabled action type of the current node,
	 * then steps the enemy hit effects and stepCounter. Several branches return early, which also
	 * skips those last two steps.
	 */
	public final static void updateBattle() {
		// A savedTurn that matches the current round and phase hands control to scene 1 and skips
		// this frame.
		if (savedTurn != null && (turnId & 0xFFFF) == savedTurn[0] && turnId >> 16 == savedTurn[1]) {
			savedTurn = null;
			GameScreen.scene = 1;
			return;
		}

		// Heroes in animKind 0 animate every frame; other animations are driven by the action that
		// started them.
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].animKind == 0) {
				heroes[i].update();
			}
		}
		for (int m = 0; m < actionQueue.actionTypes.length; m++) {
			if (actionQueue.disabled[m]) {
				continue;
			}
			switch (actionQueue.actionTypes[m]) {
			case 0:
			case 2:
				for (int i = 0; i < enemies.length; i++) {
					enemies[i].update();
				}
				// stepCounter also rises at the end of every update, so while enemyPhase is
				// set it climbs by two per frame. This fires on the fourth update after a reset to
				// 0 or −1.
				if (enemyPhase && ++stepCounter > 5) {
					// Type 0 here is the pause after the enemy chose its target. With targetMode
					// -1 the enemy lunges (action 24), storing its start and a direction built
					// from the hero's position offset by 20 pixels.
					if (actionQueue.actionTypes[m] == 0) {
						int next;
						if (targetMode == -1) {
							knockbackT = 0;
							homeX = enemies[enemyCursor].x;
							homeY = enemies[enemyCursor].y;
							int x = enemies[enemyCursor].x - heroes[heroCursor].x + 20;
							int y = enemies[enemyCursor].y - heroes[heroCursor].y + 20;
							int z = (x * x + y * y) * 10000;
							// The vector is scaled to length 100000, since x * 10^7 / sqrt((x*x +
							// y*y) * 10000) equals x * 100000 / length. Example: x -30 and y -40,
							// with Dice.sqrt as the integer square root, give sqrt(25000000) =
							// 5000, so dirX is -60000 and dirY is -80000.
							dirX = x * 10000000 / Dice.sqrt(z);
							dirY = y * 10000000 / Dice.sqrt(z);
							next = 24;
						} else {
							attackPhase = 2;
							next = 8;
						}
						pushAction(next, actionQueue);
						processActionQueue();
						break;
					}
					// Type 2: the current enemy picks its move. stepCounter -1 restarts the wait,
					// the crit chance is stats[3] percent, and the target is a random hero moved
					// forward with wrap to the first living one.
					stepCounter = -1;
					critMultiplier = 1;
					targetMode = -1;
					if (Dice.roll(100) < enemies[enemyCursor].stats[3]) {
						critMultiplier = 2;
					}
					heroCursor = Dice.roll(heroes.length);
					while (!heroes[heroCursor].alive) {
						heroCursor++;
						heroCursor = heroCursor >= heroes.length ? 0 : heroCursor;
					}
					// The dodge chance is the hero's intelligence level in percent. Otherwise
					// damage is the enemy's stats[1] minus agility, floored at 0, doubled on a
					// crit and halved when defending; below 10 it becomes Dice.roll(10) + 10.
					// Example: 50 against 35 gives 15, 30 on a crit, and 15 again when the hero
					// defends.
					if (Dice.roll(100) < GameScreen.players[heroes[heroCursor].heroIndex].getIntelligenceLevel()) {
						heroes[heroCursor].damage = 0;
						heroes[heroCursor].dodged = true;
						heroes[heroCursor].canRecover = false;
					} else {
						int rawDamage = enemies[enemyCursor].stats[1]
								- GameScreen.players[heroes[heroCursor].heroIndex].agility;
						int damage = rawDamage < 0 ? 0 : rawDamage;
						heroes[heroCursor].damage = damage * critMultiplier;
						if (heroes[heroCursor].canRecover) {
							heroes[heroCursor].damage >>= 1;
						}
						if (heroes[heroCursor].damage < 10) {
							heroes[heroCursor].damage = Dice.roll(10) + 10;
						}
					}
					// Type 0 is pushed so the cursor shows on the hero before the lunge.
					cursorSprite.setAnim(1);
					pushAction(0, actionQueue);
					processActionQueue();
				}
				break;

			// Slide: each button covers half its remaining distance per frame and snaps when
			// within 1 pixel. Example: 40 pixels take steps of 20, 10, 5, 2, 1 and 1, then a snap.
			// The frame returns early until every button has settled, so stepCounter does not
			// advance meanwhile.
			case 5:
			case 18:
				for (int n = 0; n < 5; n++) {
					if (Math.abs(menuTargetY[n] - buttonY[(buttonIndex + n) % 5]) <= 1
							&& Math.abs(menuTargetX[n] - buttonX[(buttonIndex + n) % 5]) <= 1) {
						buttonX[(buttonIndex + n) % 5] = menuTargetX[n];
						buttonY[(buttonIndex + n) % 5] = menuTargetY[n];
					} else {
						buttonX[(buttonIndex + n) % 5] += menuTargetX[n] - buttonX[(buttonIndex + n) % 5] >> 1;
						buttonY[(buttonIndex + n) % 5] += menuTargetY[n] - buttonY[(buttonIndex + n) % 5] >> 1;
					}
				}
				for (int n = 0; n < 5; n++) {
					if (buttonX[(buttonIndex + n) % 5] != menuTargetX[n]
							|| buttonY[(buttonIndex + n) % 5] != menuTargetY[n]) {
						return;
					}
				}
				pushAction(1, actionQueue);
				processActionQueue();
				break;

			// Descriptions longer than four 20-pixel lines scroll up one pixel per frame. Once the
			// offset reaches minus the text height, it restarts at 80, below the window. Example:
			// five lines scroll from 0 to -100, then jump to 80.
			case 6:
				switch (buttonIndex) {
				case 1:
				case 3:
				case 4:
					if (messageList.size() * 20 > 80) {
						listScroll--;
						if (-listScroll == messageList.size() * 20) {
							listScroll = 80;
						}
					}
					break;
				}
				break;

			case 8:
				// animFinished splits action 8: false while the user's animation runs, true once
				// it has finished and the effect should be applied.
				if (animFinished) {
					switch (attackPhase) {
					// The finished use applies the stored gains according to targetMode and clears
					// them. A special item of subtype 0 switches to the escape (action 15)
					// instead.
					case 0:
						animFinished = false;
						if (targetMode != 100) {
							if ((itemFlags & 16) != 0) {
								switch (itemFlags & 7) {
								case 0:
									pushAction(15, actionQueue);
									processActionQueue();
									return;
								}
							} else {
								int effect = GameScreen.expressions[selectedItemId][0] >> 8 & 7;
								switch (targetMode) {
								case 0:
									heroes[targetHero].applyHeal();
									heroes[targetHero].hpGain = 0;
									heroes[targetHero].mpGain = 0;
									break;
								case 1:
									for (int i = 0; i < heroes.length; i++) {
										if (heroes[i].alive) {
											if (effect == 0) {
												heroes[i].applyHeal();
											} else if (effect == 1) {
												heroes[i].applyMpGain();
											} else if (effect == 2) {
												heroes[i].applyHeal();
												heroes[i].applyMpGain();
											}
											heroes[i].hpGain = 0;
											heroes[i].mpGain = 0;
										}
									}
									break;
								case 2:
									if (effect == 0) {
										heroes[targetHero].applyHeal();
										heroes[targetHero].hpGain = 0;
										heroes[targetHero].mpGain = 0;
										break;
									}
									heroes[targetHero].applyMpGain();
									heroes[targetHero].hpGain = 0;
									heroes[targetHero].mpGain = 0;
									break;
								}
							}
						}
						// A negative itemFlags skips advanceHeroTurn. When advanceHeroTurn returns
						// false, the enemy phase has already been pushed, so the loop continues
						// without pushing type 0.
						if (itemFlags >= 0 && !advanceHeroTurn()) {
							continue;
						}
						cursorSprite.setAnim(0);
						pushAction(0, actionQueue);
						processActionQueue();
						break;
					// Phase 2 ends an enemy hit: action 23 shows the damage.
					case 2:
						stepCounter = -1;
						pushAction(23, actionQueue);
						processActionQueue();
						animFinished = false;
						break;
					case 3:
						effectSprite.update();
						if (effectSprite.isAnimDone()) {
							animFinished = false;
							effectSprite.release();
							effectSprite = null;
							// The target stays locked for 4 rounds. advanceHeroTurn counts
							// lockTurns down at the end of each round.
							heroes[targetHero].isLocked = true;
							heroes[targetHero].lockTurns = 4;
							if (advanceHeroTurn()) {
								cursorSprite.setAnim(0);
								pushAction(0, actionQueue);
								processActionQueue();
							}
						}
						break;
					}
					break;
				}
				// While the use animation runs in phase 0, the user's animation plays. At its
				// frame 8 the flags clear and the use effect starts, with stepCounter -1 so the
				// numbers rise from the start of riseOffsets.
				switch (attackPhase) {
				case 0:
					if (heroes[heroCursor].update()) {
						animFinished = true;
						heroes[heroCursor].setAnim(heroes[heroCursor].actionType);
					}
					if (heroes[heroCursor].frame == 8) {
						flags = 0;
						effectSprite = new Actor("/animationFile/useDurg", 0);
						stepCounter = -1;
					}
					break;
				case 3:
					effectSprite.update();
					if (effectSprite.isAnimDone()) {
						effectSprite.release();
						effectSprite = null;
						effectSprite = new Actor("/animationFile/useDurg", 0);
						heroes[heroCursor].setAnim(0);
						animFinished = true;
					}
					break;
				}
				break;

			// After 11 frames of numbers, defeated enemies start their death effect (action 13).
			// targetMode 8 checks every enemy; other modes check only the enemy under enemyCursor.
			// Without a kill, the next hero's turn begins.
			case 10:
				if (stepCounter > 11) {
					showDamage = false;
					if (targetMode == 8) {
						boolean anyKilled = false;
						for (int i = 0; i < enemies.length; i++) {
							if (enemies[i].alive && enemies[i].stats[0] <= 0) {
								anyKilled = true;
								enemies[i].alive = false;
							}
						}
						if (anyKilled) {
							if (effectSprite != null) {
								effectSprite.release();
								effectSprite = null;
							}
							effectSprite = new Actor("/animationFile/shunyi", 0);
							effectSprite.setAnim(0);
							pushAction(13, actionQueue);
							processActionQueue();
							return;
						}
					} else if (enemies[enemyCursor].stats[0] <= 0) {
						if (effectSprite != null) {
							effectSprite.release();
							effectSprite = null;
						}
						enemies[enemyCursor].alive = false;
						effectSprite = new Actor("/animationFile/shunyi", 0);
						effectSprite.setAnim(0);
						pushAction(13, actionQueue);
						processActionQueue();
						return;
					}
					if (advanceHeroTurn()) {
						cursorSprite.setAnim(0);
						pushAction(0, actionQueue);
						processActionQueue();
					}
				}
				break;

			// Waits until update returns true for each fallen enemy not yet removed, then removes
			// them all. With enemies left, the turn advances. If all are down, the tutorial runs a
			// final hint; otherwise rewards go to the inventory and the result screen starts at
			// phase 0.
			case 13: {
				boolean allFinished = true;
				for (int i = 0; i < enemies.length; i++) {
					if (!enemies[i].alive && !enemies[i].removed && !enemies[i].update()) {
						allFinished = false;
					}
				}
				if (allFinished) {
					for (int i = 0; i < enemies.length; i++) {
						if (!enemies[i].alive) {
							enemies[i].removed = true;
						}
					}
					if (!allDefeated(0)) {
						if (advanceHeroTurn()) {
							cursorSprite.setAnim(0);
							pushAction(0, actionQueue);
							processActionQueue();
						}
						break;
					}
					if (tutorialMode) {
						pushAction(27, actionQueue);
						GameState.hintIndex = 14;
						GameState.showHint(0);
						GameScreen.players[0].hp = GameScreen.players[0].maxHp;
						processActionQueue();
						break;
					}
					for (int i = 0; i < rewardTable.length; i++) {
						GameMenu.addItem(rewardTable[i][1], rewardTable[i][0], rewardTable[i][2], rewardTable[i][3],
								rewardTable[i][4], rewardTable[i][5], rewardTable[i][6], rewardTable[i][7]);
					}
					stepCounter = 0;
					statPhase = 0;
					pushAction(14, actionQueue);
					processActionQueue();
					// expDigits and goldDigits fix how many digits the rolling numbers in phase 0
					// have.
					fightAddSprite = new Actor("/animationFile/fightAdd", 0);
					for (int i = 0; i < heroes.length; i++) {
						expDigits[i] = Dice.digitCount(totalExp);
						goldDigits[i] = Dice.digitCount(totalGold);
					}
				}
				break;
			}

			case 14:
				// phases that advance reset the step counter; the others keep counting
				switch (statPhase) {
				// Phase 0 shows random numbers with each total's digit count, rolled every frame
				// for 10 frames.
				case 0:
					for (int i = 0; i < expDisplay.length; i++) {
						int expPower = 1;
						int goldPower = 1;
						for (int j = 0; j < expDigits[i]; j++) {
							expPower *= 10;
						}
						for (int j = 0; j < goldDigits[i]; j++) {
							goldPower *= 10;
						}
						// Example: totalExp 120 has 3 digits, so expPower is 1000 and the display
						// shows random values from Dice.roll(100, 999) until phase 1 fixes the
						// totals.
						expDisplay[i] = Dice.roll(expPower / 10, expPower - 1);
						goldDisplay[i] = Dice.roll(goldPower / 10, goldPower - 1);
					}
					if (stepCounter != 10) {
						continue;
					}
					statPhase = 1;
					break;
				// Phase 1 shows the raw totals for 10 frames, then computes each hero's final gain
				// and moves to phase 10.
				case 1:
					if (stepCounter == 10) {
						statPhase = 10;
						stepCounter = 0;
						statSprite = new Actor("/animationFile/shuxingzengjia", 0);
						for (int i = 0; i < expDisplay.length; i++) {
							// Each hero's gain is the total plus vitPoints percent of it, in 10-bit fixed
							// point. Example: totalExp 120 and vitPoints 25 give (122880 / 100) * 25 >> 10
							// = 29, so 149 rather than 150.
							expDisplay[i] = totalExp
									+ ((totalExp << 10) / 100 * GameScreen.players[heroes[i].heroIndex].vitPoints >> 10);
							goldDisplay[i] = totalGold
									+ ((totalGold << 10) / 100 * GameScreen.players[heroes[i].heroIndex].vitPoints >> 10);
						}
					}
					continue;
				// Phase 2 waits for the bonus animation, then pays out experience and gold and
				// starts the level-up checks at hero 0.
				case 2:
					statSprite.update();
					if (statSprite.isAnimDone()) {
						statPhase = 3;
						stepCounter = 0;
						for (int i = 0; i < heroes.length; i++) {
							// At this point expDisplay is added to the hero's experience and
							// goldDisplay to the gold.
							heroes[i].addExperience(expDisplay[i]);
							GameMenu.gold += goldDisplay[i];
						}
						statIndex = 0;
					}
					continue;
				// Phase 3: if no hero levelled up, it moves to the growing reward box (phase 8),
				// or straight to the closing wait (phase 11) when there are no rewards.
				case 3: {
					if (statIndex < heroes.length) {
						// tryLevelUp repeats until it returns false, so several levels are taken at
						// once. Phase 4 then waits for the confirm key, which returns to phase 3
						// to check again.
						while (heroes[statIndex].tryLevelUp()) {
							statPhase = 4;
							stepCounter = 0;
							statSprite.setAnim(0);
							leveledUp[statIndex] = true;
						}
						if (statPhase == 4) {
							return;
						}
					}
					boolean anyLeveledUp = false;
					for (int i = 0; i < heroes.length; i++) {
						if (leveledUp[i]) {
							anyLeveledUp = true;
							// Only strPoints is refreshed here. The other pools are fetched one at a time in
							// phase 7 as each stat's animation starts, so the old values stay on
							// screen until then.
							statValues[i][0] = GameScreen.players[heroes[i].heroIndex].strPoints;
						}
					}
					if (anyLeveledUp) {
						statIndex = 0;
						statPhase = 7;
						fightAddSprite.setAnim(1);
						continue;
					}
					if (rewardTable.length == 0) {
						statPhase = 11;
						break;
					}
					statPhase = 8;
					menuHeight = 10;
					break;
				}
				// Phase 7 animates one stat at a time for every levelled hero. Each finished
				// animation moves statIndex on and loads that pool's new value; after the fourth
				// stat it opens the reward box or goes to phase 11.
				case 7:
					statSprite.update();
					fightAddSprite.update();
					if (statSprite.isAnimDone()) {
						statIndex++;
						if (statIndex < 4) {
							statSprite.setAnim(0);
							for (int i = 0; i < heroes.length; i++) {
								switch (statIndex) {
								case 1:
									statValues[i][statIndex] = GameScreen.players[heroes[i].heroIndex].agiPoints;
									break;
								case 2:
									statValues[i][statIndex] = GameScreen.players[heroes[i].heroIndex].intPoints;
									break;
								case 3:
									statValues[i][statIndex] = GameScreen.players[heroes[i].heroIndex].vitPoints;
									break;
								}
							}
							continue;
						}
						if (rewardTable.length == 0) {
							statPhase = 11;
							break;
						}
						statPhase = 8;
						menuHeight = 10;
						stepCounter = 0;
						fightAddSprite.setAnim(0);
					}
					continue;
				// Phase 8 grows menuHeight halfway toward its target each frame and finishes when
				// within 1. Example: with two rewards it goes 10, 20, 25, 27, 28, 29, then 30.
				case 8:
					menuHeight += 10 + rewardTable.length * 10 - menuHeight >> 1;
					if (menuHeight < 10 + rewardTable.length * 10
							&& 10 + rewardTable.length * 10 - menuHeight != 1) {
						continue;
					}
					menuHeight = 10 + rewardTable.length * 10;
					statPhase = 9;
					break;
				// Phases 9 and 11 wait; at exactly 15 frames the fade-out starts, using stage 7
				// for a preset battle.
				case 9:
				case 11:
					if (stepCounter == 15) {
						GameScreen.fadeStage = 0;
						if (!normalFlow) {
							normalFlow = true;
							GameScreen.fadeStage = 7;
						}
						GameScreen.fading = true;
					}
					continue;
				// Phase 10 waits 10 frames before the bonus animation of phase 2.
				case 10:
					if (stepCounter != 10) {
						continue;
					}
					statPhase = 2;
					break;
				default:
					continue;
				}
				stepCounter = 0;
				break;

			// Collapse: buttons move halfway to the centre each frame with the same snap as the
			// slide-out, then the chain returns to hero choice. The frame returns early while any
			// button is still moving.
			case 19:
				for (int n = 0; n < 5; n++) {
					if (Math.abs(GameState.centerY - buttonY[(buttonIndex + n) % 5]) <= 1
							&& Math.abs(GameState.centerX - buttonX[(buttonIndex + n) % 5]) <= 1) {
						buttonX[(buttonIndex + n) % 5] = GameState.centerX;
						buttonY[(buttonIndex + n) % 5] = GameState.centerY;
					} else {
						buttonX[(buttonIndex + n) % 5] += GameState.centerX - buttonX[(buttonIndex + n) % 5] >> 1;
						buttonY[(buttonIndex + n) % 5] += GameState.centerY - buttonY[(buttonIndex + n) % 5] >> 1;
					}
				}
				for (int n = 0; n < 5; n++) {
					if (buttonX[(buttonIndex + n) % 5] != GameState.centerX
							|| buttonY[(buttonIndex + n) % 5] != GameState.centerY) {
						return;
					}
				}
				pushAction(0, actionQueue);
				processActionQueue();
				break;

			// Dash over four frames from stepCounter 0: wind-up, halfway to 30 pixels right of the
			// enemy, arrival, then the skill effect, animation 30 and the cutscene step (action
			// 21).
			case 20:
				switch (stepCounter) {
				case 0:
					heroes[heroCursor].setAnim(1);
					break;
				case 1:
					heroes[heroCursor].x -= heroes[heroCursor].x - (enemies[enemyCursor].x + 30) >> 1;
					heroes[heroCursor].y -= (heroes[heroCursor].y - enemies[enemyCursor].y) / 2;
					heroes[heroCursor].setAnim(2);
					break;
				case 2:
					heroes[heroCursor].x = enemies[enemyCursor].x + 30;
					heroes[heroCursor].y = enemies[enemyCursor].y;
					break;
				case 3:
					flags |= 1;
					effectSprite = new Actor("/animationFile/skill01", 0);
					heroes[heroCursor].setAnim(30);
					pushAction(21, actionQueue);
					processActionQueue();
					break;
				}
				break;

			// Only a hero whose heroIndex is 0 drives the cutscene director.
			case 21:
				switch (heroes[heroCursor].heroIndex) {
				case 0:
					CutsceneDirector.update();
					break;
				}
				break;

			// After the attack, enemies at 0 HP or below start death animation 3, and action 13
			// waits for them. With none killed, the next hero's turn begins.
			case 22: {
				heroes[heroCursor].setAnim(heroes[heroCursor].actionType);
				stepCounter = -1;
				showDamage = false;
				boolean anyKilled = false;
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i].stats[0] <= 0 && enemies[i].alive) {
						enemies[i].alive = false;
						enemies[i].setAnim(3);
						anyKilled = true;
					}
				}
				if (anyKilled) {
					if (effectSprite != null) {
						effectSprite.release();
						effectSprite = null;
					}
					pushAction(13, actionQueue);
					processActionQueue();
					return;
				}
				if (advanceHeroTurn()) {
					cursorSprite.setAnim(0);
					pushAction(0, actionQueue);
					processActionQueue();
				}
				break;
			}

			// showDamage makes paintBattle show the damage numbers. During the enemy phase the hit
			// continues in action 26; otherwise the hero returns to homeX/homeY and action 22
			// resolves kills.
			case 23:
				stepCounter = -1;
				showDamage = true;
				if (enemyPhase) {
					enemies[enemyCursor].setAnim(0);
					pushAction(26, actionQueue);
					processActionQueue();
					break;
				}
				heroes[heroCursor].x = homeX;
				heroes[heroCursor].y = homeY;
				heroes[heroCursor].setAnim(heroes[heroCursor].actionType);
				pushAction(22, actionQueue);
				for (int n = 0; n < 5; n++) {
					highlighted[n] = false;
				}
				processActionQueue();
				break;

			// The enemy jumps to 20 pixels left of and 10 above the hero, and the hero plays the
			// dodge or hit animation.
			case 24:
				enemies[enemyCursor].x = heroes[heroCursor].x - 20;
				enemies[enemyCursor].y = heroes[heroCursor].y - 10;
				enemies[enemyCursor].setAnim(1);
				if (heroes[heroCursor].dodged) {
					heroes[heroCursor].setAnim(24);
				} else {
					heroes[heroCursor].setAnim(22);
				}
				pushAction(25, actionQueue);
				processActionQueue();
				break;

			// Waits for the enemy's attack animation. A defending or dodging hero goes straight to
			// the damage display of action 26. Otherwise action 23 shows the damage, which during
			// the enemy phase also leads to action 26.
			case 25:
				enemies[enemyCursor].update();
				heroes[heroCursor].update();
				if (heroes[heroCursor].isAnimDone()) {
					heroes[heroCursor].setAnim(heroes[heroCursor].actionType);
				}
				if (enemies[enemyCursor].isAnimDone()) {
					stepCounter = -1;
					if (heroes[heroCursor].canRecover) {
						showDamage = true;
						enemies[enemyCursor].setAnim(0);
						pushAction(26, actionQueue);
						processActionQueue();
						break;
					}
					if (heroes[heroCursor].dodged) {
						showDamage = true;
						enemies[enemyCursor].setAnim(0);
						pushAction(26, actionQueue);
						processActionQueue();
						break;
					}
					pushAction(23, actionQueue);
					processActionQueue();
				}
				break;

			case 26:
				// Phase 2 path: after more than 10 frames the stored damage is applied, to every
				// living hero when targetMode is 1, otherwise only to the hero under the cursor if
				// defending. The enemy is also moved 20 pixels left and up.
				if (attackPhase == 2) {
					if (stepCounter > 10) {
						stepCounter = -1;
						attackPhase = -1;
						showDamage = false;
						enemies[enemyCursor].x -= 20;
						enemies[enemyCursor].y -= 20;
						if (targetMode == 1) {
							for (int n = 0; n < heroes.length; n++) {
								if (heroes[n].alive) {
									heroes[n].applyDamage();
									heroes[n].canRecover = false;
									heroes[n].setAnim(heroes[n].actionType);
								}
							}
						} else if (heroes[heroCursor].canRecover) {
							heroes[heroCursor].applyDamage();
							heroes[heroCursor].canRecover = false;
							heroes[heroCursor].setAnim(heroes[heroCursor].actionType);
						}

						// While heroes remain, advanceEnemyTurn either names another enemy
						// (returning true, so that enemy's move starts in action 2) or has already
						// started the next round.
						if (!allDefeated(1)) {
							if (advanceEnemyTurn()) {
								stepCounter = -1;
								cursorSprite.setAnim(0);
								pushAction(2, actionQueue);
								processActionQueue();
							}
							break;
						}
						defeated = 1;
						// A party wipe in a preset battle (normalFlow false) with savedTurn[0]
						// other than 999 ends through a fade instead of the game-over screen. A
						// savedTurn that its trigger has cleared was a turn other than 999.
						if (!normalFlow && (savedTurn == null || savedTurn[0] != 999)) {
							stepCounter = 0;
							normalFlow = true;
							pushAction(-1, actionQueue);
							processActionQueue();
							GameScreen.fadeStage = 0;
							GameScreen.fadeStage = 6;
							GameScreen.fading = true;
							break;
						}
						GameScreen.fadeStage = 0;
						// Game over: the fade strip and picture are prepared, and action 16 waits
						// for confirm.
						gameOverPixels = new int[GameState.screenWidth << 4];
						for (int i = 0; i < gameOverPixels.length; i++) {
							gameOverPixels[i] = 16711680;
						}
						battleImages[1] = Dice.loadImage("/animationFile/fight/gameOver.png");
						enemyPhase = false;
						pushAction(16, actionQueue);
						processActionQueue();
					}
					break;
				}

				// Return move: the enemy is placed at home minus knockbackT times the direction
				// over 100000. Once its x is at or left of homeX it is pinned home, and after more
				// than 10 frames the damage lands.
				knockbackT -= 30;
				enemies[enemyCursor].x = homeX - knockbackT * dirX / 100000;
				enemies[enemyCursor].y = homeY - knockbackT * dirY / 100000;
				if (enemies[enemyCursor].x <= homeX) {
					attackPhase = -1;
					enemies[enemyCursor].x = homeX;
					enemies[enemyCursor].y = homeY;
					if (stepCounter > 10) {
						stepCounter = -1;
						showDamage = false;
						if (heroes[heroCursor].canRecover) {
							heroes[heroCursor].canRecover = false;
						}
						heroes[heroCursor].applyDamage();
						if (!allDefeated(1)) {
							if (advanceEnemyTurn()) {
								stepCounter = -1;
								cursorSprite.setAnim(0);
								pushAction(2, actionQueue);
								processActionQueue();
								break;
							}
							// advanceEnemyTurn returned false, so a new round has begun; tutorial
							// rounds 2 and 3 open hints 1 and 8.
							if (tutorialMode) {
								switch (turnId & 0xFFFF) {
								case 2:
									pushAction(27, actionQueue);
									GameState.hintIndex = 1;
									GameState.showHint(0);
									break;
								case 3:
									pushAction(27, actionQueue);
									GameState.hintIndex = 8;
									GameState.showHint(0);
									break;
								}
								processActionQueue();
							}
							break;
						}
						defeated = 1;
						if (!normalFlow && (savedTurn == null || savedTurn[0] != 999)) {
							stepCounter = 0;
							normalFlow = true;
							pushAction(-1, actionQueue);
							processActionQueue();
							GameScreen.fadeStage = 7;
							GameScreen.fading = true;
							break;
						}
						GameScreen.fadeStage = 0;
						gameOverPixels = new int[GameState.screenWidth << 4];
						for (int i = 0; i < gameOverPixels.length; i++) {
							gameOverPixels[i] = 16711680;
						}
						battleImages[1] = Dice.loadImage("/animationFile/fight/gameOver.png");
						enemyPhase = false;
						pushAction(16, actionQueue);
						processActionQueue();
					}
				}
				break;

			// Hint step. When the hint is done, hint 1 leads to hint 2, and hints 2 and 8 target
			// the enemy and press confirm by calling handleInput(-5), with hint 8 first switching
			// to the second combo. Hints 3 to 13 other than 8 return to returnState. Hint 14
			// leaves for map 2 on screen 4 with HP refilled.
			case 27:
				GameState.step();
				if (GameState.ready) {
					switch (GameState.hintIndex) {
					case 1:
						GameState.hintIndex = 2;
						GameState.showHint(0);
						break;
					case 2:
						pushAction(2, actionQueue);
						processActionQueue();
						handleInput(-5);
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
						pushAction(returnState, actionQueue);
						processActionQueue();
						break;
					case 8:
						comboIndex = 1;
						tutorialKeyIndex = 0;
						pushAction(2, actionQueue);
						processActionQueue();
						handleInput(-5);
						break;
					case 14:
						GameState.mapId = 2;
						GameState.mapVariant = 2;
						GameMIDlet.host.setScreen(4);
						GameScreen.players[0].hp = GameScreen.players[0].maxHp;
						break;
					}
				}
				break;
			}
		}
		// Hit effects step one frame along their offsetTable row and switch off at the end of the
		// row.
		for (int z = 0; z < enemies.length; z++) {
			if (!enemies[z].removed) {
				for (int i = 0; i < enemies[z].effectActive.length; i++) {
					if (enemies[z].effectActive[i]) {
						enemies[z].effects[i][2]++;
						if (enemies[z].effects[i][2] == Enemy.offsetTable[enemies[z].effects[i][1] << 1].length) {
							enemies[z].effectActive[i] = false;
						}
					}
				}
			}
		}
		if (++stepCounter > 100000) {
			stepCounter = 0;
		}
	}

	/**
	 * Ends the current enemy's move. It marks that enemy as having acted, clears dodge flags, and
	 * searches backwards with wrap for a living enemy that has not acted, returning true if one is
	 * found. Otherwise it ends the round: acted flags and defence are cleared, heroCursor moves to
	 * the first living hero, the round number rises with the phase bit cleared, input is
	 * re-enabled, the command menu is pushed, and it returns false.
	 */
	private static boolean advanceEnemyTurn() {
		enemies[enemyCursor].skipped = true;
		for (int l = heroes.length - 1; l >= 0; l--) {
			if (heroes[l].alive) {
				heroes[l].dodged = false;
			}
		}

		for (int l = 0; l < enemies.length; l++) {
			enemyCursor--;
			enemyCursor = enemyCursor < 0 ? (enemies.length - 1) : enemyCursor;
			if (enemies[enemyCursor] != null && enemies[enemyCursor].alive && !enemies[enemyCursor].skipped) {
				return true;
			}
		}
		for (int l = 0; l < enemies.length; l++) {
			if (enemies[l] != null && enemies[l].alive) {
				enemies[l].skipped = false;
			}
		}
		for (int l = 0; l < heroes.length; l++) {
			if (heroes[l].alive) {
				heroes[l].canRecover = false;
				heroes[l].setAnim(heroes[l].actionType);
			}
		}
		heroCursor = 0;
		for (int l = 0; l < heroes.length && (heroes[heroCursor] == null || !heroes[heroCursor].alive); l++) {
			heroCursor++;
			heroCursor = heroCursor >= heroes.length ? 0 : heroCursor;
		}

		turnId++;
		turnId &= 0xFFFF;
		stepCounter = 0;
		enemyPhase = false;
		cursorSprite.setAnim(0);
		pushAction(5, actionQueue);
		processActionQueue();
		return false;
	}

	/**
	 * Ends the current hero's action. hasActed marks heroes that have acted this turn, and the
	 * search for the next one runs backwards from heroCursor with wrap. Returns true only when
	 * another living hero is still to act. Otherwise it clears the flags, ticks isLocked counters
	 * down, and points enemyCursor at the highest-index living enemy and heroCursor at the last
	 * living hero. It then starts the enemy phase, which blocks input.
	 */
	private static boolean advanceHeroTurn() {
		heroes[heroCursor].hasActed = true;
		for (int l = 0; l < heroes.length; l++) {
			heroCursor--;
			heroCursor = heroCursor < 0 ? (heroes.length - 1) : heroCursor;
			if (heroes[heroCursor] != null && heroes[heroCursor].alive && !heroes[heroCursor].hasActed) {
				return true;
			}
		}

		for (int l = 0; l < heroes.length; l++) {
			if (heroes[l] != null && heroes[l].alive) {
				heroes[l].hasActed = false;
			}
			if (heroes[l].isLocked) {
				heroes[l].lockTurns--;
				if (heroes[l].lockTurns == 0) {
					heroes[l].isLocked = false;
				}
			}
		}
		enemyCursor = 0;
		for (int l = enemies.length - 1; l >= 0; l--) {
			enemyCursor--;
			enemyCursor = enemyCursor < 0 ? (enemies.length - 1) : enemyCursor;
			if (enemies[l].alive) {
				enemyCursor = l;
				break;
			}
		}

		heroCursor = 0;
		for (int l = 0; l < heroes.length; l++) {
			heroCursor--;
			heroCursor = heroCursor < 0 ? (heroes.length - 1) : heroCursor;
			if (heroes[heroCursor] != null && heroes[heroCursor].alive) {
				break;
			}
		}

		stepCounter = 0;
		// Bit 16 marks the enemy phase for savedTurn; the round number in the low bits is
		// unchanged.
		turnId |= 0x10000;
		enemyPhase = true;
		cursorSprite.setAnim(0);
		pushAction(2, actionQueue);
		processActionQueue();
		return false;
	}

	/**
	 * Draws each hero's panel along the bottom, 80 pixels apart: portrait, level, HP and MP bars
	 * with current and maximum values, and a brighter box for the hero under heroCursor. On
	 * screens other than 240 wide the panels are hidden during combo input (action 20 or 21),
	 * where paintButtons draws the keypad 60 pixels lower.
	 */
	private static void paintHeroPanels(Graphics graphics) {
		if (GameState.screenWidth != 240) {
			for (int i = 0; i < actionQueue.actionTypes.length; i++) {
				if (!actionQueue.disabled[i]
						&& (actionQueue.actionTypes[i] == 21 || actionQueue.actionTypes[i] == 20)) {
					return;
				}
			}
		}
		for (int i = 0; i < heroes.length; i++) {
			Dice.drawBox(graphics, 6 + i * 80, GameState.screenHeight - 58, 30, 40, 0);
			Dice.drawBox(graphics, 7 + i * 80, GameState.screenHeight - 57, 28, 38, 13784162);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			graphics.drawImage(battleImages[19 + heroes[i].heroIndex], 11 + i * 80, GameState.screenHeight - 53, 0);
			Dice.drawBox(graphics, 2 + i * 80, GameState.screenHeight - 24, 38, 17, 0);
			Dice.drawBox(graphics, 3 + i * 80, GameState.screenHeight - 23, 36, 15, 16760846);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			graphics.drawImage(battleImages[18], 21 + i * 80, GameState.screenHeight - 22, 0);
			Dice.drawDigitsRight(graphics, battleImages[22], 18 + i * 80, GameState.screenHeight - 20, 7, 10,
					Dice.digitCount(GameScreen.players[heroes[i].heroIndex].level),
					GameScreen.players[heroes[i].heroIndex].level, 6);
			Dice.drawBox(graphics, 31 + i * 80, GameState.screenHeight - 50, 49, 10, 0);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			graphics.setColor(16449433);
			graphics.drawRect(32 + i * 80, GameState.screenHeight - 49, 46, 7);
			// Each bar is drawn by clipping a full bar image to the width from Dice.barWidth: 45
			// pixels for HP and 32 for MP.
			int hpWidth = Dice.barWidth(45, GameScreen.players[heroes[i].heroIndex].hp,
					GameScreen.players[heroes[i].heroIndex].maxHp);
			graphics.setClip(33 + i * 80, GameState.screenHeight - 48, hpWidth, 30);
			graphics.drawImage(battleImages[23], 33 + i * 80, GameState.screenHeight - 48, 0);
			Dice.drawDigitsRight(graphics, battleImages[25], 50 + i * 80, GameState.screenHeight - 53, 5, 8,
					Dice.digitCount(GameScreen.players[heroes[i].heroIndex].hp),
					GameScreen.players[heroes[i].heroIndex].hp, 4);
			// A 5-pixel cell taken from 50 pixels into the digit strip is drawn between the
			// current and maximum values.
			graphics.setClip(50 + i * 80, GameState.screenHeight - 53, 5, 8);
			graphics.drawImage(battleImages[25], 50 + i * 80 - 50, GameState.screenHeight - 53, 0);
			Dice.drawDigitsSpaced(graphics, battleImages[25], 55 + i * 80, GameState.screenHeight - 53, 5, 8,
					Dice.digitCount(GameScreen.players[heroes[i].heroIndex].maxHp),
					GameScreen.players[heroes[i].heroIndex].maxHp, 4);
			Dice.drawBox(graphics, 31 + i * 80, GameState.screenHeight - 35, 34, 8, 0);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			graphics.setColor(16449433);
			graphics.drawRect(32 + i * 80, GameState.screenHeight - 34, 31, 5);
			int mpWidth = Dice.barWidth(32, GameScreen.players[heroes[i].heroIndex].mp,
					GameScreen.players[heroes[i].heroIndex].maxMp);
			graphics.setClip(33 + i * 80, GameState.screenHeight - 33, mpWidth, 30);
			graphics.drawImage(battleImages[24], 33 + i * 80, GameState.screenHeight - 33, 0);
			Dice.drawDigitsRight(graphics, battleImages[25], 50 + i * 80, GameState.screenHeight - 38, 5, 8,
					Dice.digitCount(GameScreen.players[heroes[i].heroIndex].mp),
					GameScreen.players[heroes[i].heroIndex].mp, 4);
			graphics.setClip(50 + i * 80, GameState.screenHeight - 38, 5, 8);
			graphics.drawImage(battleImages[25], 50 + i * 80 - 50, GameState.screenHeight - 38, 0);
			Dice.drawDigitsSpaced(graphics, battleImages[25], 55 + i * 80, GameState.screenHeight - 38, 5, 8,
					Dice.digitCount(GameScreen.players[heroes[i].heroIndex].maxMp),
					GameScreen.players[heroes[i].heroIndex].maxMp, 4);
			Dice.drawBox(graphics, 43 + i * 80, GameState.screenHeight - 23, 15, 15, 0);
			if (i == heroCursor) {
				Dice.drawBox(graphics, 44 + i * 80, GameState.screenHeight - 22, 13, 13, 16754744);
				graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				graphics.setColor(13776384);
			} else {
				Dice.drawBox(graphics, 44 + i * 80, GameState.screenHeight - 22, 13, 13, 8487297);
				graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				graphics.setColor(6908265);
			}
			graphics.fillRect(45 + i * 80, GameState.screenHeight - 21, 11, 11);
		}
	}

	/**
	 * Draws the list menu in a 182 by 214 panel centred on a 187 by 215 area: four rows starting
	 * at itemScroll, a description clipped to 160 by 80 and shifted by listScroll, the cursor at
	 * itemRow, and a scrollbar. Skills the hero cannot afford are grey, inventory rows show the
	 * count from the high bits of itemTable column 1, and the shop shows the gold.
	 */
	private static void paintItemMenu(Graphics graphics) {
		int offsetX = GameState.screenWidth - 187 >> 1;
		int offsetY = GameState.screenHeight - 215 >> 1;
		graphics.translate(offsetX, offsetY);
		Dice.drawBox(graphics, 0, 0, 182, 214, 16747520);
		graphics.setColor(16766312);
		graphics.fillRect(1, 2, 180, 212);
		graphics.setColor(16577962);
		graphics.fillRect(3, 4, 176, 208);
		Dice.drawBox(graphics, 8, 120, 166, 85, 16760846);
		switch (buttonIndex) {
		case 1: {
			int length = itemIndexList.length;
			for (int i = 0; i < 4 && i < length; i++) {
				if (GameScreen.players[heroes[heroCursor].heroIndex].mp < Hero.comboKeys[itemIndexList[itemScroll
						+ i]].length * mpCostPerKey) {
					graphics.setColor(11842740);
				} else {
					graphics.setColor(6629920);
				}
				graphics.drawString(Hero.skillTable[itemIndexList[itemScroll + i]][0], 15, 10 + i * 20, 0);
			}
			graphics.setColor(16759666);
			graphics.drawLine(10, 102, 167, 102);
			int size = messageList.size();
			graphics.setColor(8539974);
			graphics.setClip(15, 120, 160, 80);
			for (int j = 0; j < size; j++) {
				graphics.drawString((String) messageList.elementAt(j), 15, 120 + j * 17 + listScroll, 20);
			}
			Dice.drawCursorBox(graphics, 7222802, 16246106, 10047029, 10, 8 + itemRow * 20, 145, 24);
			Dice.drawScrollbar(graphics, 160, 20, itemIndexList.length, 60, itemScroll, 3);
			break;
		}
		case 3:
		case 4: {
			int length = itemIndexList.length;
			graphics.setColor(6629920);
			for (int i = 0; i < 4 && i < length; i++) {
				if (buttonIndex == 4) {
					graphics.drawString(GameScreen.expressionNames[itemIndexList[itemScroll + i]][0], 15,
							10 + i * 20, 0);
				} else {
					graphics.drawString(
							GameScreen.expressionNames[GameMenu.itemTable[itemIndexList[itemScroll + i]][1] & 0xFF][0],
							15, 10 + i * 20, 0);
					graphics.drawString("x", 110, 10 + i * 20, 0);
					graphics.drawString(Integer.toString(GameMenu.itemTable[itemIndexList[itemScroll + i]][1] >> 8),
							120, 10 + i * 20, 0);
				}
			}
			if (buttonIndex == 4) {
				graphics.drawString("金钱:", 88, 94, 24);
				graphics.drawString(Integer.toString(GameMenu.gold), 88, 94, 20);
				graphics.setColor(16759666);
				graphics.drawLine(10, 115, 167, 115);
			} else {
				graphics.setColor(16759666);
				graphics.drawLine(10, 102, 167, 102);
			}
			int size = messageList.size();
			graphics.setColor(8539974);
			graphics.setClip(15, 120, 160, 80);
			for (int j = 0; j < size; j++) {
				graphics.drawString((String) messageList.elementAt(j), 15, 120 + j * 17 + listScroll, 20);
			}
			Dice.drawCursorBox(graphics, 7222802, 16246106, 10047029, 10, 8 + itemRow * 20, 145, 24);
			Dice.drawScrollbar(graphics, 160, 20, itemIndexList.length, 60, itemScroll, 3);
			break;
		}
		}
		graphics.translate(-offsetX, -offsetY);
	}

	/**
	 * Returns 0 when a roll falls below enemy b's stats[4]. Otherwise the result is strength minus
	 * the enemy's stats[2], divided by a, plus nextInt() % (strength / 10), which can be negative,
	 * so the spread runs both ways. A roll below the hero's spirit level returns minus twice the
	 * value. Example: strength 80, stats[2] 30 and a of 2 give 25 plus a value from -7 to 7.
	 */
	public static int computeDamage(int a, int b) {
		critMultiplier = 1;
		if (Dice.roll(100) < enemies[b].stats[4]) {
			return 0;
		}
		int diff = GameScreen.players[heroes[heroCursor].heroIndex].strength - enemies[b].stats[2];
		int dicex = diff / a
				+ Dice.random.nextInt() % (GameScreen.players[heroes[heroCursor].heroIndex].strength / 10);
		if (Dice.roll(100) < GameScreen.players[heroes[heroCursor].heroIndex].getSpiritLevel()) {
			dicex = -dicex * 2;
		}
		return dicex;
	}

	/**
	 * Fills enteredKeys from the chosen skill's key list using the same codes as handleComboKey,
	 * adds the finishing entry of 5 plus the skill index, and charges the key count times
	 * mpCostPerKey. comboAdvanced is set, so no further keys are read. Example: a three-key skill
	 * gives comboStep 4 and costs 90 MP.
	 */
	private static void enterSkillKeys() {
		actionIndex = 0;
		comboStep = 0;
		comboAdvanced = true;
		comboTriggered = true;
		for (int j = 0; j < 6; j++) {
			enteredKeys[j] = 0;
		}
		int j;
		for (j = 0; j < Hero.comboKeys[GameScreen.players[heroCursor].slotIndexes[itemScroll
				+ itemRow]].length; j++) {
			switch (Hero.comboKeys[GameScreen.players[heroCursor].slotIndexes[itemScroll + itemRow]][j]) {
			case -4:
				enteredKeys[j] = 3;
				break;
			case -3:
				enteredKeys[j] = 2;
				break;
			case -2:
				enteredKeys[j] = 4;
				break;
			case -1:
				enteredKeys[j] = 1;
				break;
			}
		}
		comboStep = j + 1;
		enteredKeys[j] = 5 + GameScreen.players[heroCursor].slotIndexes[itemScroll + itemRow];
		GameScreen.players[heroes[heroCursor].heroIndex].mp -= Hero.comboKeys[itemIndexList[itemScroll
				+ itemRow]].length * mpCostPerKey;
	}

	/**
	 * Takes one key during combo input. In the tutorial, a wrong key shows the hint for that
	 * position (3 or 9 plus the index) and then returns to the current action, while a right key
	 * starts the next cutscene step. Outside the tutorial, each arrow costs mpCostPerKey, and
	 * running short ends input. Arrows then record their code and refresh the hints; confirm
	 * records comboSkill and ends input once a skill has matched.
	 */
	private static void handleComboKey(int key) {
		if (comboAdvanced) {
			return;
		}
		if (tutorialMode) {
			if (key != comboSequences[comboIndex][tutorialKeyIndex]) {
				pushAction(27, actionQueue);
				// Read after pushAction but before processActionQueue, so this is still the
				// current combo action.
				returnState = actionQueue.actionTypes[0];
				switch (comboIndex) {
				case 0:
					GameState.hintIndex = 3 + tutorialKeyIndex;
					break;
				case 1:
					GameState.hintIndex = 9 + tutorialKeyIndex;
					break;
				}
				GameState.showHint(0);
				processActionQueue();
				return;
			}
			if (!CutsceneDirector.running) {
				CutsceneDirector.advanceScript();
				CutsceneDirector.running = true;
			}
		} else {
			switch (key) {
			case -4:
			case -3:
			case -2:
			case -1:
				if (GameScreen.players[heroes[heroCursor].heroIndex].mp < mpCostPerKey) {
					comboAdvanced = true;
					return;
				}
				GameScreen.players[heroes[heroCursor].heroIndex].mp -= mpCostPerKey;
				break;
			}
		}
		tutorialKeyIndex++;
		switch (key) {
		case -5:
			if (comboTriggered) {
				enteredKeys[comboStep] = comboSkill;
				comboStep++;
				comboAdvanced = true;
				return;
			}
			break;
		case -4:
			enteredKeys[comboStep] = 3;
			updateComboHints(key);
			comboStep++;
			break;
		case -3:
			enteredKeys[comboStep] = 2;
			updateComboHints(key);
			comboStep++;
			break;
		case -2:
			enteredKeys[comboStep] = 4;
			updateComboHints(key);
			comboStep++;
			break;
		case -1:
			enteredKeys[comboStep] = 1;
			updateComboHints(key);
			comboStep++;
			break;
		}
		// enteredKeys holds six entries, so input ends once all are filled.
		if (comboStep == 6) {
			comboAdvanced = true;
		}
	}

	/**
	 * Draws one result card per hero, 70 pixels apart, with stat boxes, the fightAddSprite frame
	 * and a header image.
	 */
	private static void paintHeroSlot(int i, Graphics graphics) {
		graphics.setColor(16577962);
		graphics.fillRect(18 + i * 70, 20, 67, 78);
		Dice.drawBox(graphics, 21, 26, 32, 13, 13784162);
		Dice.drawBox(graphics, 21, 42, 32, 13, 13784162);
		Dice.drawBox(graphics, 53, 26, 32, 13, 13784162);
		Dice.drawBox(graphics, 53, 42, 32, 13, 13784162);
		Dice.drawBox(graphics, 21, 61, 55, 13, 13784162);
		Dice.drawBox(graphics, 21, 77, 55, 13, 13784162);
		fightAddSprite.draw(graphics, 15 + i * 70, 20);
		Dice.drawBox(graphics, 16 + i * 70, 1, 68, 18, 16747520);
		graphics.setColor(16766312);
		graphics.fillRect(17 + i * 70, 2, 66, 16);
		graphics.setColor(16577962);
		graphics.fillRect(19 + i * 70, 4, 62, 12);
		graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		graphics.drawImage(battleImages[27], 50 + i * 70, 5, 17);
	}

	/**
	 * Draws the four statValues pools of hero a in a 2 by 2 grid, 32 pixels across and 15 pixels
	 * down.
	 */
	private static void paintHeroStats(int a, Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			Dice.drawDigitsSpaced(graphics, battleImages[3], 40 + i % 2 * 32 + a * 70, 30 + i / 2 * 15, 3, 5,
					Dice.digitCount(statValues[a][i]), statValues[a][i], 4);
		}
	}

	/**
	 * Draws the combo keypad until comboAdvanced is set; on screens other than 240 wide it is
	 * shifted 60 pixels down. A glowing button uses the odd animation i * 2 + 1, with its phase
	 * cycling through stepCounter % 3.
	 */
	private static void paintButtons(Graphics graphics) {
		if (!comboAdvanced) {
			if (GameState.screenWidth != 240) {
				graphics.translate(0, 60);
			}
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			graphics.drawImage(battleImages[26], 10, GameState.screenHeight - 130, 0);
			for (int i = 0; i < 5; i++) {
				if (highlighted[i]) {
					buttonSprite.setAnim(i * 2 + 1);
					buttonSprite.setPhase(stepCounter % 3);
				} else {
					buttonSprite.setAnim(i * 2);
				}
				buttonSprite.draw(graphics, buttonPositions[i][0], buttonPositions[i][1]);
			}
			if (GameState.screenWidth != 240) {
				graphics.translate(0, -60);
			}
		}
	}

	/**
	 * Opens free combo input. With less than mpCostPerKey MP, the combo ends at once. Otherwise
	 * every skill slot becomes a candidate and the button for each skill's first key glows; the
	 * tutorial lights only the first key of its sequence.
	 */
	private static void startComboInput() {
		if (GameScreen.players[heroes[heroCursor].heroIndex].mp < mpCostPerKey) {
			comboAdvanced = true;
			return;
		}
		candidateFlags = new boolean[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes.length];
		actionIndex = 0;
		comboStep = 0;
		comboAdvanced = false;
		comboTriggered = false;
		if (tutorialMode) {
			switch (comboSequences[comboIndex][0]) {
			case -4:
				highlighted[2] = true;
				break;
			case -3:
				highlighted[1] = true;
				break;
			case -2:
				highlighted[3] = true;
				break;
			case -1:
				highlighted[0] = true;
				break;
			}
			return;
		}
		for (int i = 0; i < GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes.length; i++) {
			candidateFlags[i] = true;
			switch (Hero.comboKeys[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i]][0]) {
			case -4:
				highlighted[2] = true;
				break;
			case -3:
				highlighted[1] = true;
				break;
			case -2:
				highlighted[3] = true;
				break;
			case -1:
				highlighted[0] = true;
				break;
			}
		}
	}

	/**
	 * Called before comboStep is raised, so comboStep is the index of the key just pressed.
	 * Example: with skills {-1, -3} and {-1, -4, -2}, pressing -1 at step 0 keeps both and lights
	 * buttons 1 and 2. Pressing -3 next completes the first skill, lighting confirm with
	 * comboSkill 5 plus its index, and drops the second.
	 */
	private static void updateComboHints(int key) {
		for (int i = 0; i < 5; i++) {
			highlighted[i] = false;
		}
		if (tutorialMode) {
			// In the tutorial, confirm lights when the next position is the sequence's last one.
			// comboSkill is then 5 plus twice comboIndex, for example 7 for the second sequence.
			if (comboStep + 1 == comboSequences[comboIndex].length - 1) {
				highlighted[4] = true;
				comboSkill = 5 + comboIndex * 2;
				comboTriggered = true;
				return;
			}
			switch (comboSequences[comboIndex][comboStep + 1]) {
			case -4:
				highlighted[2] = true;
				break;
			case -3:
				highlighted[1] = true;
				break;
			case -2:
				highlighted[3] = true;
				break;
			case -1:
				highlighted[0] = true;
				break;
			}
			return;
		}
		switch (key) {
		case -4:
		case -3:
		case -2:
		case -1:
			for (int i = 0; i < GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes.length; i++) {
				if (!candidateFlags[i]) {
					continue;
				}
				if (comboStep < Hero.comboKeys[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i]].length
						&& key == Hero.comboKeys[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i]][comboStep]) {
					if (comboStep + 1 == Hero.comboKeys[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i]].length) {
						highlighted[4] = true;
						comboSkill = 5 + GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i];
						comboTriggered = true;
						continue;
					}
					switch (Hero.comboKeys[GameScreen.players[heroes[heroCursor].heroIndex].slotIndexes[i]][comboStep + 1]) {
					case -4:
						highlighted[2] = true;
						break;
					case -3:
						highlighted[1] = true;
						break;
					case -2:
						highlighted[3] = true;
						break;
					case -1:
						highlighted[0] = true;
						break;
					}
					continue;
				}
				candidateFlags[i] = false;
			}
			break;
		}
	}

	/**
	 * Appends a node of the given type at the tail reached from head and links prev back to it;
	 * actionQueue does not move until processActionQueue runs.
	 */
	public static void pushAction(int actionType, BattleAction head) {
		BattleAction last = head;
		while (last.next != null) {
			last = last.next;
		}
		last.next = new BattleAction(actionType);
		last.next.prev = last;
	}

	/**
	 * Marks the current node visited, then follows next links past visited nodes and stops on the
	 * first node not marked visited, which becomes actionQueue. At a tail with no next it descends
	 * into child nodes. When the tail is visited with nothing below, it unlinks nodes back toward
	 * the head and climbs to a parent if one exists. At the root it resets the node to a single
	 * type-0 entry left unvisited, so hero choice resumes.
	 */
	public static void processActionQueue() {
		BattleAction marked = actionQueue;
		boolean visited = true;
		outer: while (true) {
			marked.visited = visited;
			while (actionQueue != null) {
				while (actionQueue != null) {
					if (!actionQueue.visited) {
						return;
					}
					if (actionQueue.next != null) {
						actionQueue = actionQueue.next;
						continue;
					}
					if (actionQueue.child == null) {
						break;
					}
					actionQueue = actionQueue.child;
				}
				if (actionQueue.child != null && actionQueue.child.visited) {
					actionQueue = actionQueue.child;
					return;
				}
				if (actionQueue.prev == null) {
					if (actionQueue.parent != null) {
						actionQueue = actionQueue.parent;
						actionQueue.child.parent = null;
						actionQueue.child = null;
						continue;
					}
					// the root is exhausted: reset it to a single idle entry
					actionQueue.actionTypes = null;
					actionQueue.actionArgs = null;
					actionQueue.disabled = null;
					actionQueue.actionTypes = new int[1];
					actionQueue.actionTypes[0] = 0;
					actionQueue.actionArgs = new int[1];
					actionQueue.actionArgs[0] = 0;
					actionQueue.disabled = new boolean[1];
					actionQueue.disabled[0] = false;
					marked = actionQueue;
					visited = false;
					continue outer;
				}
				actionQueue = actionQueue.prev;
				actionQueue.next.prev = null;
				actionQueue.next = null;
			}
			return;
		}
	}
}
