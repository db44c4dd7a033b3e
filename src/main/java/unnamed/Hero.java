/*
 * Holds one party member's stats, experience, equipment grid and world position, plus the static
 * combo, skill and forge tables. load and save stream the same fields in the same order, so a
 * change to one must be mirrored in the other; expToNext is not stored but rebuilt from level.
 * initStats seeds a new hero and addStat applies typed gains. Experience gains go through
 * tryLevelUp, which grants point pools and adds stats scaled from GameMenu.skillBonus. World
 * coordinates posX/posY become screen coordinates x/y only in updateVisibility, using Camera's
 * tile origin and pixel offset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Hero extends Actor {

    /**
     * hp and mp are refilled to these maxima by initStats and on each level-up.
     */
    public int maxHp = 0;
    public int maxMp = 0;

    public int level = 0;
    /**
     * Exp the hero must reach to gain a level; always derived from level through expForLevel and
     * never saved.
     */
    public int expToNext = 0;

    public int strength = 0;
    public int agility = 0;
    public int intelligence = 0;
    public int spirit = 0;

    public int hp = 0;
    public int mp = 0;
    /**
     * After a level-up the old threshold is subtracted, so this holds the surplus toward the next
     * level.
     */
    public int exp = 0;

    // 装备栏 [部位][槽位]
    public short[][] equipSlots = new short[5][8];

    /**
     * Set once four moves have filled moveHistory; load clears it.
     */
    public boolean moveRecorded = false;
    /**
     * Index 0..3 of the next {moveX, moveY, direction} triple that recordMove writes.
     */
    public int comboStep = 0;
    /**
     * Four triples of three ints each, 4 × 3 = 12.
     */
    public int[] moveHistory = new int[12];
    /**
     * Each row is a direction sequence in normalizeKey codes (-1 up, -2 down, -3 left, -4 right).
     * It matches the same-index skillTable entry's key list without the closing center key, e.g.
     * row 0 is right-up-left-up.
     */
    public static int[][] comboKeys;
    /**
     * Rows of {skill name, description}.
     */
    public static String[][] skillTable;
    // Forge recipes {product id, material count, material id, quantity, material id, quantity}
    // and the forge panel's hint for each.
    public static int[][] forgeRecipes;
    public static String[] forgeHints;

    public int[] slotIndexes = {0, 1, 2, 3, 4};

    public int nextMember = -1;
    public int prevMember = -1;
    /**
     * Point pools raised by tryLevelUp and addStat; applyEquipBonus multiplies skillBonus rows by
     * the first four of them.
     */
    public int strPoints = 0;
    public int agiPoints = 0;
    public int intPoints = 0;

    public int vitPoints = 0;
    public int spiritPoints = 0;
    /**
     * Selects the initStats branch; set from the constructor's heroClass.
     */
    public int playerIndex = 0;

    static {
        String[][] skillInfo = {
                {"天外来客", "防御+20,闪避+1%"},
                {"特种兵", "攻击+25,暴击+1%"}
        };

        comboKeys = new int[][]{
                {-4, -1, -3, -1},
                {-1, -3, -3, -4},
                {-2, -4, -1, -4},
                {-3, -1, -4, -2},
                {-2, -4, -1}
        };

        skillTable = new String[][]{
                {"风林火山斩", "“其疾如风，其徐如林，侵掠如火，不动如山”，手动释放按键：右-上-左-上-中"},
                {"旋风斩", "剑圣武田信玄遗世之绝代剑法，蕴藏风雷之力，释放时有几率获得雷神之力，手动释放按键：上-左-左-右-中"},
                {"瞬杀", "武林前辈“夜一”所创神术，据说长期使用可以获得猫魂之守护，手动释放按键：下-右-上-右-中"},
                {"龙吟", "龙吟 引动九天真气，剑做龙吟之声，流星般对敌造成强烈伤害，手动释放按键：左-上-右-下-中"},
                {"三国杀", "王二郎夜观三国领悟连技，手动释放按键：下-右-上-中"},
        };

        boolean[] flags = {true, true};

        forgeRecipes = new int[][]{
                {0, 2, 12, 5, 13, 6},
                {56, 2, 6, 3, 7, 5},
                {32, 2, 12, 9, 13, 11},
                {80, 2, 6, 6, 7, 9},
                {44, 2, 12, 7, 13, 9},
                {68, 2, 6, 4, 7, 7}
        };

        forgeHints = new String[]{
                "合成青铜刃需要铁矿5个，铜矿6个",
                "合成布帽需要兔皮3张，鹿皮5张",
                "合成蓝绸甲需要铁矿9个，铜矿11个",
                "合成护腕需要兔皮6张，鹿皮9张",
                "合成蓝绸护腿需要铁矿7个，铜矿9个",
                "合成布鞋需要兔皮4张，鹿皮7张"
        };
    }

    /**
     * Reads exactly the layout save writes: 20 ints, then 5 × 8 = 40 shorts, then 2 ints. A
     * mismatch in order shifts every later value.
     */
    public final void load(final DataInputStream inputStream) throws Exception {
        posX = inputStream.readInt();
        posY = inputStream.readInt();
        // Restores the values save wrote from animKind and frame.
        this.setAnim(inputStream.readInt());
        this.setPhase(inputStream.readInt());
        hp = inputStream.readInt();
        mp = inputStream.readInt();
        level = inputStream.readInt();
        exp = inputStream.readInt();
        // save does not write the threshold, so it is rebuilt here and needs level to have been
        // read first.
        expToNext = expForLevel(level);
        maxHp = inputStream.readInt();
        maxMp = inputStream.readInt();
        strength = inputStream.readInt();
        // 保留字段，读出后丢弃
        inputStream.readInt();
        agility = inputStream.readInt();
        intelligence = inputStream.readInt();
        spirit = inputStream.readInt();
        strPoints = inputStream.readInt();
        agiPoints = inputStream.readInt();
        intPoints = inputStream.readInt();
        vitPoints = inputStream.readInt();
        spiritPoints = inputStream.readInt();
        for (int part = 0; part < 5; ++part) {
            for (int slot = 0; slot < 8; ++slot) {
                equipSlots[part][slot] = inputStream.readShort();
            }
        }

        nextMember = inputStream.readInt();
        prevMember = inputStream.readInt();
        // Any stored prevMember other than -1 marks the hero as visible and active, and moves
        // GameScreen.partySize on by one on each load.
        if (prevMember != -1) {
            visible = true;
            active = true;
            ++GameScreen.partySize;
        }

        // The followers' move history starts over after a load.
        moveRecorded = false;
        comboStep = 0;
        // Recomputes x, y and onScreen so they match the loaded position and the current camera.
        updateVisibility();
        return;
    }

    public final void save(final DataOutputStream outputStream) throws Exception {
        outputStream.writeInt(this.posX);
        outputStream.writeInt(this.posY);
        outputStream.writeInt(this.animKind);
        outputStream.writeInt(this.frame);
        outputStream.writeInt(this.hp);
        outputStream.writeInt(this.mp);
        outputStream.writeInt(this.level);
        outputStream.writeInt(this.exp);
        outputStream.writeInt(this.maxHp);
        outputStream.writeInt(this.maxMp);
        outputStream.writeInt(this.strength);
        // Placeholder for the int that load reads and discards, keeping both layouts the same
        // length.
        outputStream.writeInt(0);
        outputStream.writeInt(this.agility);
        outputStream.writeInt(this.intelligence);
        outputStream.writeInt(this.spirit);
        outputStream.writeInt(this.strPoints);
        outputStream.writeInt(this.agiPoints);
        outputStream.writeInt(this.intPoints);
        outputStream.writeInt(this.vitPoints);
        outputStream.writeInt(this.spiritPoints);

        for (int part = 0; part < 5; ++part) {
            for (int slot = 0; slot < 8; ++slot) {
                outputStream.writeShort(this.equipSlots[part][slot]);
            }
        }

        outputStream.writeInt(this.nextMember);
        outputStream.writeInt(this.prevMember);
        return;
    }

    /**
     * heroClass is kept as playerIndex; stats stay zero until initStats or load fills them.
     */
    public Hero(String name, int position, int heroClass) {
        super(name, position);
        this.playerIndex = heroClass;
        visible = true;
        sortKey = 0;
    }

    /**
     * Starts at level 1, so expToNext = expForLevel(1) = 50. Slot 0 of each of the five equipment
     * parts is set to -1.
     */
    public final void initStats() {
        level = 1;
        exp = 0;
        expToNext = expForLevel(level);

        equipSlots[0][0] = -1;
        equipSlots[1][0] = -1;
        equipSlots[2][0] = -1;
        equipSlots[3][0] = -1;
        equipSlots[4][0] = -1;

        // Only class 0 gets starting stats. Classes 1 and 2 return here, skipping the bonus and
        // the hp/mp refill; other values keep whatever stats are already set.
        switch (playerIndex) {
            case 0:
                strPoints = 0;
                agiPoints = 0;
                intPoints = 0;
                vitPoints = 0;
                spiritPoints = 0;

                maxHp = 500;
                maxMp = 200;
                strength = 120;
                agility = 5;
                intelligence = 400;
                spirit = 300;
                break;
            case 1:
            case 2:
                return;
            default:
                break;
        }

        // For class 0 every point pool is 0, so applyEquipBonus adds nothing here, and hp and mp
        // then start full at 500 and 200.
        applyEquipBonus();
        hp = maxHp;
        mp = maxMp;
    }


    /**
     * Adds value to the stat chosen by a negative type code; negative values subtract the same
     * way. -10 and codes not listed do nothing.
     */
    public final void addStat(int type, int value) {
        switch (type) {
            case -15:
                spiritPoints += value;
                return;
            case -14:
                vitPoints += value;
                return;
            case -13:
                intPoints += value;
                return;
            case -12:
                agiPoints += value;
                return;
            case -11:
                strPoints += value;
                return;
            case -10:
                return;
            case -9:
                maxMp += value;
                return;
            case -8:
                maxHp += value;
                return;
            case -7:
                level += value;
                return;
            case -6:
                spirit += value;
                return;
            case -5:
                intelligence += value;
                return;
            case -4:
                agility += value;
                return;
            case -3:
                strength += value;
                return;
            case -2:
                exp += value;
                // A gain can cross several thresholds, so tryLevelUp repeats until exp is below
                // expToNext. Level 1 with exp 0 gaining 120: 120 ≥ 50 gives level 2 with exp 70
                // and expToNext 70; then level 3 with exp 0 and expToNext 90.
                while(tryLevelUp()){
                }
                return;
            case -1:
                // Gold lives in shared GameMenu state, not in this hero.
                GameMenu.gold += value;
                return;
        }
    }

    /**
     * Gains at most one level per call and returns whether it did, so callers can loop.
     */
    public final boolean tryLevelUp() {
        if (exp < expToNext)
            return false;

        ++level;

        // Spirit points grow with the new level: reaching level 10 gives 10/10 + 3 = 4, and
        // reaching level 9 gives 3.
        spiritPoints += level / 10 + 3;
        strPoints += 3;
        agiPoints += 1;
        intPoints += 2;
        vitPoints += 1;

        // expForLevel returns the flat 399000 for level 80 and above, so the capped level keeps
        // that threshold.
        if (level > 99) {
            level = 99;
        }

        // The old threshold is subtracted before expToNext is replaced, so surplus exp carries
        // into the new level.
        exp -= expToNext;
        expToNext = expForLevel(level);
        // Stats are added before the refill so that hp and mp start full at the new maxima.
        applyBuffBonus();
        hp = maxHp;
        mp = maxMp;
        return true;
    }

    // 升级时按固定倍数(3/2/1/2)累加各组属性加成
    private void applyBuffBonus() {
        // skillBonus columns map to strength, agility, intelligence, spirit, maxHp and maxMp; e.g.
        // skillBonus[0][4] = 10 raises maxHp by 30 per level.
        strength += GameMenu.skillBonus[0][0] * 3;
        agility += GameMenu.skillBonus[0][1] * 3;
        intelligence += GameMenu.skillBonus[0][2] * 3;
        spirit += GameMenu.skillBonus[0][3] * 3;
        maxHp += GameMenu.skillBonus[0][4] * 3;
        maxMp += GameMenu.skillBonus[0][5] * 3;

        strength += GameMenu.skillBonus[1][0] * 2;
        agility += GameMenu.skillBonus[1][1] * 2;
        intelligence += GameMenu.skillBonus[1][2] * 2;
        spirit += GameMenu.skillBonus[1][3] * 2;
        maxHp += GameMenu.skillBonus[1][4] * 2;
        maxMp += GameMenu.skillBonus[1][5] * 2;

        strength += GameMenu.skillBonus[2][0] * 1;
        agility += GameMenu.skillBonus[2][1] * 1;
        intelligence += GameMenu.skillBonus[2][2] * 1;
        spirit += GameMenu.skillBonus[2][3] * 1;
        maxHp += GameMenu.skillBonus[2][4] * 1;
        maxMp += GameMenu.skillBonus[2][5] * 1;

        strength += GameMenu.skillBonus[3][0] * 2;
        agility += GameMenu.skillBonus[3][1] * 2;
        intelligence += GameMenu.skillBonus[3][2] * 2;
        spirit += GameMenu.skillBonus[3][3] * 2;
        maxHp += GameMenu.skillBonus[3][4] * 2;
        maxMp += GameMenu.skillBonus[3][5] * 2;
    }

    /**
     * Gives the exp needed to leave the given level, using the bracket of level + 1. Level 1 →
     * 2·20+10 = 50; level 10 → 11·30+200 = 530; level 60 → 61·1000+100000 = 161000.
     */
    private static int expForLevel(int level) {

        ++level;
        if (level <= 10)
            return level * 20 + 10;
        if (level <= 20)
            return level * 30 + 200;
        if (level <= 30)
            return level * 50 + 300;
        if (level <= 40)
            return level * 100 + 500;
        if (level <= 50)
            return level * 200 + 1000;
        if (level <= 60)
            return level * 1000;
        if (level <= 70)
            return level * 1000 + 100000;
        if (level <= 80)
            return level * 1000 + 300000;

        return 399000;
    }

    /**
     * Sets the world position only; x and y stay stale until updateVisibility runs.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Converts world to screen coordinates with 24-pixel tiles: posX 300, tileLeft 10 and offsetX
     * 0 give x = 60. The hero counts as on screen within a 2-pixel margin beyond each edge, and
     * inactive heroes are always off. Sets onScreen and returns the same value.
     */
    public final boolean updateVisibility() {
        if (active) {
            x = posX + Camera.offsetX - Camera.tileLeft * 24;
            y = posY + Camera.offsetY - Camera.tileTop * 24;

            if (x > -2 && x < GameState.screenWidth + 2 && y > -2 && y < GameState.screenHeight + 2) {
                onScreen = true;
                return true;
            }
        }

        onScreen = false;
        return false;
    }

    /**
     * Direction 0 lowers posY, 1 raises it, 2 lowers posX and 3 raises it; other values change
     * nothing.
     */
    public final void shiftPosition(int direction, int amount) {

        switch (direction) {
            default:
                return;
            case 0:
                posY -= amount;
                return;
            case 1:
                posY += amount;
                return;
            case 2:
                posX -= amount;
                return;
            case 3:
                posX += amount;
                break;
        }
    }

    /**
     * Only an active hero moves. After the fourth call comboStep wraps to 0 and moveRecorded turns
     * true, and later calls overwrite the history from its start.
     */
    public final void recordMove(int moveX, int moveY, int direction) {

        if (active) {
            posX += moveX;
            posY += moveY;
            moveHistory[comboStep * 3] = moveX;
            moveHistory[comboStep * 3 + 1] = moveY;
            moveHistory[comboStep * 3 + 2] = direction;

            ++comboStep;
            if (comboStep >= 4) {
                comboStep = 0;
                moveRecorded = true;
            }
        }
    }

    /**
     * Integer division: spirit 300 gives 3, and 99 gives 0.
     */
    public final int getSpiritLevel() {
        return spirit / 100;
    }

    /**
     * Intelligence 400 gives 4; anything below 100 gives 0.
     */
    public final int getIntelligenceLevel() {
        return intelligence / 100;
    }

    /**
     * Row 0 of GameMenu.skillBonus is scaled by strPoints, row 1 by agiPoints, row 2 by intPoints
     * and row 3 by vitPoints; spiritPoints takes no part. E.g. skillBonus[1][1] = 2 with agiPoints
     * 5 adds 10 agility. Nothing is reset first, so each call adds again.
     */
    private void applyEquipBonus() {

        strength += GameMenu.skillBonus[0][0] * strPoints;
        agility += GameMenu.skillBonus[0][1] * strPoints;
        intelligence += GameMenu.skillBonus[0][2] * strPoints;
        spirit += GameMenu.skillBonus[0][3] * strPoints;
        maxHp += GameMenu.skillBonus[0][4] * strPoints;
        maxMp += GameMenu.skillBonus[0][5] * strPoints;

        strength += GameMenu.skillBonus[1][0] * agiPoints;
        agility += GameMenu.skillBonus[1][1] * agiPoints;
        intelligence += GameMenu.skillBonus[1][2] * agiPoints;
        spirit += GameMenu.skillBonus[1][3] * agiPoints;
        maxHp += GameMenu.skillBonus[1][4] * agiPoints;
        maxMp += GameMenu.skillBonus[1][5] * agiPoints;

        strength += GameMenu.skillBonus[2][0] * intPoints;
        agility += GameMenu.skillBonus[2][1] * intPoints;
        intelligence += GameMenu.skillBonus[2][2] * intPoints;
        spirit += GameMenu.skillBonus[2][3] * intPoints;
        maxHp += GameMenu.skillBonus[2][4] * intPoints;
        maxMp += GameMenu.skillBonus[2][5] * intPoints;

        strength += GameMenu.skillBonus[3][0] * vitPoints;
        agility += GameMenu.skillBonus[3][1] * vitPoints;
        intelligence += GameMenu.skillBonus[3][2] * vitPoints;
        spirit += GameMenu.skillBonus[3][3] * vitPoints;
        maxHp += GameMenu.skillBonus[3][4] * vitPoints;
        maxMp += GameMenu.skillBonus[3][5] * vitPoints;
    }
}
