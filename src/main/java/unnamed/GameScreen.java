/*
 * Runs the field map, the world map and the hand-off into and out of battle. processLoadStep
 * builds a map over repeated calls, then updateScene and drawScene run each frame, while
 * handleKeyPress and handleKeyRelease route input by the shared scene value. Nearly all state is
 * static and shared with GameState, Camera, GameMenu, BattleScreen and MenuScreen, and
 * releaseImages clears it when the screen is left. Scene changes go through a fade: setting fading
 * and a fadeStage makes drawScene paint black frames and advance the stage, while updateScene does
 * the swap (battle start or end, world map load) at the stage it waits for. A static initializer
 * loads the expression, mission-list and bugbear tables from resources once, on first use of the
 * class.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画面（游戏中的主场景也就是地图场景）和战斗画面的主要功能部分
 */
public final class GameScreen extends GameScreen2 {

    /**
     * One row of seven shorts per expression entry, filled by loadExpressions; the low byte of
     * column 0 decides how getExpressionStats maps columns 2 to 4 into stat slots.
     */
    public static short[][] expressions = null;
    /**
     * Indexed like expressions: column 0 holds the name and column 1 the description, which
     * loadExpressions ends with "。" and buildStatText extends with bonuses.
     */
    public static String[][] expressionNames = null;
    /**
     * One byte per flag, read by npc tile data, stage exit rules and the world map (city i uses
     * index i + 11); replaced wholesale by loadMissions or by step 7 of a save load.
     */
    public static byte[] missionFlags = null;
    /**
     * Flat array holding six strings per mission, as loadMissionList reads them.
     */
    public static String[] missionList = null;
    /**
     * Rows of ten values: column 0 comes from an int in the resource, the other nine from shorts.
     */
    public static int[][] bugbearData = null;
    public static String[] bugbearNames = null;
    public static String[] playerNames = {"胡一哥", "张宇真", "史青"};
    /**
     * Set by every key press or release outside a fade; the world-map walk clears it when it
     * reapplies the walking animation, so the animation restarts only after input changes.
     */
    private static boolean directionChanged = false;
    /**
     * Players, then npcs, then monsters, built at load step 15; sortSprites reorders it by y every
     * frame, so an index does not stay tied to one actor.
     */
    public static Actor[] allSprites = null;
    /**
     * Snapshot of allSprites taken at step 15, before any sorting.
     */
    public static Actor[] drawOrder = null;
    public static Hero[] players = null;
    public static Arrow[] npcs = null;  //npc
    public static Minion[] monsters = null;
    public static Actor[] exitArrows = null;
    public static boolean battleEnabled = true;
    /**
     * Values this class acts on: 0 field walking, 1 GameState event handling, 3 game menu, 4
     * battle, 5 world map, 7 MenuScreen panel.
     */
    public static int scene = 0; //游戏场景
    /**
     * Picks the painter in drawScene: 0 field, 4 battle, 5 world map; it can differ from scene, as
     * fade stage 5 swaps it between 0 and 4 while scene stays 1.
     */
    public static int drawState = 0;  //绘画时所依据的状态
    public static boolean fading = false;  //判断是否正在转换场景
    /**
     * Stages 0, 4, 7, 8 and 10 are advanced by drawScene, stages 2, 3, 5, 6 and 11 by updateScene,
     * and stage 1 is the last black frame before fading ends; monster contact runs 0, 4, 2 (battle
     * set up), 1.
     */
    public static int fadeStage = 0;
    /**
     * Counts banner paints since load step 16; drawScene drops cityBanner once it passes 30.
     */
    public static int titleFrames = 0; //显示地图名时的过度
    public static Image cityBanner = null;
    public static Image shadowImage = null;
    /**
     * Length of the party chain, recounted at load step 13.
     */
    public static int partySize = 1;
    public static int loadedValue = 0;
    public static boolean showTitle = false;

    /**
     * Drawn at (120, 20) while showTitle is set; updateScene moves it from animation 0 to 1 when
     * its first run ends.
     */
    public static Actor titleAnim = new Actor("/animationFile/newmission", 0);

    //加载存储
    private DataInputStream saveStream = null;
    /**
     * Whole save record, held only while a pending load is parsed.
     */
    private byte[] saveBytes = null;

    static {
        // The three loaders run once when the class is initialised; on failure each prints an
        // error and leaves its tables as far as they got.
        loadExpressions();
        loadMissionList();
        loadBugbears();
    }

    public static GameScreen instance = null;
    /**
     * When true, GameMenu is updated in updateScene and painted over whatever drawState shows.
     */
    public static boolean overlayVisible = false;
    /**
     * A non-empty value shows a message box on the world map; the next key press in scene 5 clears
     * it.
     */
    public static String message = "";
    /**
     * The world-map actors and images here are created by loadMapAssets and freed by
     * releaseWorldMap.
     */
    public static Actor alertIcon = null;
    public static Actor hero = null;
    public static Image[] mapImages = null;
    /**
     * World-map cells by row then column, 24 pixels square; a cell value of 1 blocks the world-map
     * hero.
     */
    private static byte[][] walkMap = null;
    /**
     * Index into cityRects, cityCoords and cityMapIds, or -1 while the world-map hero stands over
     * no city.
     */
    public static int selectedCity = 0;
    /**
     * x,y pairs where each city's name label is drawn: city i uses entries 2i and 2i+1, so city 1
     * is labelled at (178, 220).
     */
    public static int[] cityCoords = {206, 149, 178, 220, 66, 230, 52, 115, 135, 123, 69, 56, 35, 7, 102, 0, 127, 53, 184, 1};
    /**
     * Rows of {x, y, width, height, mapId, mapVariant}: the first four give the city's hit box and
     * the hero's start point at its centre, the last two the map entered; row 0 centres at
     * (165+24, 165+13) = (189, 178).
     */
    public static int[][] cityRects = {{165, 165, 48, 27, 1, 2}, {135, 217, 72, 80, 5, 1}, {9, 232, 75, 60, 31, 1},
            {6, 133, 63, 64, 43, 1}, {107, 138, 31, 45, 53, 1}, {16, 70, 71, 54, 64, 1}, {14, 19, 24, 36, 71, 1},
            {120, 0, 24, 19, 76, 1}, {107, 60, 22, 28, 81, 1}, {203, 0, 32, 64, 91, 1}};
    /**
     * Field map ids per city, searched by loadMapAssets to put the hero at the city holding
     * GameState.lastMapId.
     */
    public static int[][] cityMapIds = {{1}, {5, 6}, {31, 33}, {43}, {51, 53}, {62, 64}, {71}, {76}, {81, 83}, {91}};
    /**
     * Incremented once per non-fading update and wrapped to 0 past one million.
     */
    public static int frameCounter = 0;
    /**
     * Which side a blocked move sidesteps to next; shared by moveHero on the field and by the
     * world-map walk.
     */
    private static boolean moveToggle = false;
    /**
     * Four (dx, dy) points tested by isHeroBlocked: x at -4 and +4, y at -4 and 0 around the hero.
     */
    private static byte[] collisionOffsets = {-4, -4, 4, -4, -4, 0, 4, 0};
    /**
     * Six (dx, dy) probe points that probeNpcs tests against each npc: the corners at x ±12
     * and y -8/+4, plus the centre column.
     */
    private static byte[] probeOffsets = {-12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4};

    /**
     * Stores itself in the static instance so the static code can reach it.
     */
    public GameScreen(GameCanvasHost host) {
        this.host = host;
        instance = this;
    }

    /**
     * Performs one loading step per call, using the inherited step counter, and returns true only
     * after step 16. Steps with no case still advance the counter. When a save is pending, steps
     * 0-10 read its fields in this fixed order: mapId, savedViewX, savedViewY, loadedValue byte,
     * stage byte, the players, the item table and gold, the mission flags, then the task ids. This
     * order must match whatever wrote the record. An exception is printed and the step still
     * advances.
     */
    public final boolean processLoadStep() {
        // A non-zero pendingLoad is the record id of a save to restore; case 10 clears it, so
        // steps 11 to 16 run on the shared path only.
        if (GameState.pendingLoad != 0) {

            try {
                switch (step) {
                    case 0:
                        GameScreen.scene = 0;
                        // Step 0 pulls the whole record into memory; steps 3 to 9 parse it in
                        // order.
                        this.saveBytes = RecordStore.readRecord(GameState.pendingLoad);
                        this.saveStream = new DataInputStream(new ByteArrayInputStream(this.saveBytes));
                        break;
                    case 3:
                        GameState.mapId = this.saveStream.readInt();
                        GameState.mapVariant = -1;
                        GameState.resetState();
                        GameState.savedViewX = this.saveStream.readInt();
                        GameState.savedViewY = this.saveStream.readInt();
                        loadedValue = this.saveStream.readByte();
                        GameState.stage = this.saveStream.readByte();
                        break;
                    case 5:
                        // Cleared here and recounted from the party chain at step 13.
                        partySize = 0;
                        for (int i2 = 0; i2 < players.length; i2++) {
                            players[i2].load(this.saveStream);
                            // Only player 0 stays active after a load; step 13 reactivates whoever
                            // is on the nextMember chain.
                            if (i2 != 0) {
                                players[i2].visible = false;
                                players[i2].active = false;
                            }
                        }
                        break;
                    case 6:
                        GameMenu.itemCount = this.saveStream.readShort();
                        GameMenu.passiveCount = this.saveStream.readShort();
                        GameMenu.itemTable = null;
                        // itemCount rows of eight shorts each, so a count of 3 reads 24 shorts
                        // before the int gold.
                        GameMenu.itemTable = new short[GameMenu.itemCount][8];
                        for (int i2 = 0; i2 < GameMenu.itemCount; i2++) {
                            for (int i3 = 0; i3 < 8; i3++) {
                                GameMenu.itemTable[i2][i3] = this.saveStream.readShort();
                            }
                        }
                        GameMenu.gold = this.saveStream.readInt();
                        break;
                    case 7:
                        short i4 = this.saveStream.readShort();
                        missionFlags = null;
                        // The flag count comes from the save, so this table replaces the one
                        // loadMissions built.
                        missionFlags = new byte[i4];
                        for (int i5 = 0; i5 < i4; i5++) {
                            missionFlags[i5] = this.saveStream.readByte();
                        }
                        break;
                    case 9:
                        GameMenu.taskCount = this.saveStream.readByte();
                        GameMenu.taskIds = null;
                        GameMenu.taskIds = new byte[GameMenu.taskCount];
                        for (int i2 = 0; i2 < GameMenu.taskCount; i2++) {
                            GameMenu.taskIds[i2] = this.saveStream.readByte();
                        }
                        break;
                    case 10:
                        // Nothing follows case 10, so the missing break has no effect.
                        GameState.pendingLoad = 0;

                }
            } catch (Exception localException) {
                localException.printStackTrace();
            } finally {
                // Runs after every step of a pending load, including steps that read nothing;
                // later steps read only through saveStream, so dropping saveBytes here does not
                // affect them.
                try {
                    if (this.saveStream != null) {
                        this.saveBytes = null;
                        this.saveStream.close();
                    }
                } catch (IOException localIOException3) {
                    localIOException3.printStackTrace();
                }
            }
        } else {

            // Without a save only steps 0 and 1 do work; steps 2 to 10 just advance the counter.
            switch (step) {
                case 0:
                    GameScreen.scene = 0;
                    break;
                case 1:
                    GameState.resetState();
                    break;
            }
        }

        // Steps 11 to 16 run for both a new game and a restored save.
        switch (step) {
            case 11:
                Camera.loadMap();
                break;
            case 12:
                // Uses missionFlags, which the save path has already replaced at step 7.
                updateNpcStates();
                break;
            case 13:
                partySize = 0;
                // Walks the party chain through nextMember, starting at player 0 and stopping at -1.
                // Each member is stacked on the leader's position and facing, and partySize ends
                // up as the chain length.
                for (int n1 = 0; n1 != -1; n1 = players[n1].nextMember) {
                    players[n1].moveRecorded = false;
                    players[n1].comboStep = 0;
                    players[n1].setPosition(players[0].posX, players[0].posY);
                    players[n1].setAnim(players[0].animKind);
                    players[n1].setPhase(players[0].frame);
                    players[n1].active = true;
                    players[n1].visible = true;
                    players[n1].updateVisibility();
                    partySize += 1;
                }
                break;
            case 14:
                int j = 0;
                int j1 = 0;
                int i1 = 0;
                // One arrow slot per stageMap entry; arrow tiles beyond that count are left in the
                // map unchanged.
                exitArrows = new Actor[GameState.stageMap.length];
                for (int i2 = 0; i2 < Camera.tileMap.length; i2++) {
                    for (int i3 = 0; i3 < Camera.tileMap[i2].length; i3++) {
                        // The low byte of a tile marks spawns: 221 to 230 place a monster of type
                        // j - 221, so 223 gives type 2; the monster count is capped by the
                        // monsters array.
                        if (((j = Camera.tileMap[i2][i3] & 0xFF) >= 221) && (j <= 230)) {
                            if ((monsters != null) && (j1 < monsters.length)) {
                                monsters[j1] = new Minion("/animationFile/guai", 0, j - 221);
                                monsters[j1].setTile(i3, i2);
                                // Sort keys of 300 and above mark monsters. drawScene hides those
                                // while scene is 1, and on equal y, sortSprites places the
                                // larger key first.
                                monsters[j1].sortKey = (300 + j1);
                                // Keeps the high byte and clears the marker byte, so the map no
                                // longer holds the spawn code.
                                Camera.tileMap[i2][i3] &= 65280;
                                j1++;
                            }
                        } else if ((j >= 231) && (j <= 238)) {
                            // 231 to 238 place an exit arrow whose animation is j - 231.
                            int i4 = j - 231;
                            if (i1 < exitArrows.length) {
                                exitArrows[i1] = new Arrow("/animationFile/exitArrow", 0);
                                exitArrows[i1].showShadow = false;
                                exitArrows[i1].setAnim(i4);
                                exitArrows[i1].visible = true;
                                // Tiles are 24 pixels, so the arrow sits at the tile's horizontal
                                // centre and bottom edge; column 3, row 2 gives (84, 72).
                                exitArrows[i1].setPosition(i3 * 24 + 12, i2 * 24 + 24);
                                Camera.tileMap[i2][i3] &= 65280;
                                i1++;
                            }
                        }
                    }
                }

                break;
            case 15:
                // Zero is used for any array that is null so the combined arrays can still be
                // built.
                int i2 = players == null ? 0 : players.length;
                int i3 = monsters == null ? 0 : monsters.length;
                int i4 = npcs == null ? 0 : npcs.length;
                allSprites = new Actor[i2 + i3 + i4];
                drawOrder = new Actor[i2 + i3 + i4];
                int i5 = 0;
                if (i2 != 0) {
                    for (int i6 = 0; i6 < players.length; i6++) {
                        allSprites[i6] = players[i6];
                    }
                    i5 = 0 + i2;
                }
                if (i4 != 0) {
                    System.arraycopy(npcs, 0, allSprites, i5, npcs.length);
                    i5 += i4;
                }
                if (i3 != 0) {
                    System.arraycopy(monsters, 0, allSprites, i5, monsters.length);
                }
                // drawOrder keeps this unsorted order; only allSprites is reordered later.
                System.arraycopy(allSprites, 0, drawOrder, 0, drawOrder.length);
                for (int i6 = 0; i6 < allSprites.length; i6++) {
                    allSprites[i6].updateVisibility();
                }

                break;
            case 16:
                // Sorting here means the first frame is painted in depth order.
                sortSprites();
                titleFrames = 0;
                cityBanner = Dice.loadImage("/scene/sceneNameBack.png");
                shadowImage = Dice.loadImage("/scene/yingzi.png");
                // The track name is the stage number plus ".mid", so stage 2 plays "2.mid".
                GameState.soundPlayer.musicName = (GameState.stage + ".mid");
                GameState.mode = 0;
                if (GameState.soundOn) {
                    GameState.soundPlayer.stop();
                    GameState.soundPlayer.play(-1);
                    GameState.soundPlayer.start();
                }
                // Returns before the counter moves, so step stays at 16 and further calls rerun
                // this step.
                return true;
        }

        step += 1;
        return false;
    }

    /**
     * For each npc, scans tileIndices in strides of three using the first value of each triple as
     * a missionFlags index: a flag of 5 hides the npc and ends the scan, otherwise level becomes
     * the largest flag in 0 to 3. Flags 2 then 5 leave the npc hidden with level 2; flags 1 then 3
     * leave it visible with level 3.
     */
    public static void updateNpcStates()

    {
        int k = 0;
        int m = 0;
        for (int n = 0; n < npcs.length; n++) {
            int i1 = npcs[n].tileIndices.length;
            npcs[n].visible = true;

            npcs[n].level = 0;
            for (k = 0; k < i1; k += 3) {
                if ((m = missionFlags[npcs[n].tileIndices[k]]) == 5) {
                    npcs[n].visible = false;
                    break;
                }
                if ((m >= 0) && (m <= 3) && (m > npcs[n].level))
                    npcs[n].level = ((byte) m);
            }
        }
    }

    /**
     * Normalizes the key and routes it by scene; while a fade is running every press is ignored.
     */
    public final void handleKeyPress(int paramInt) {
        paramInt = KeyInput.normalizeKey(paramInt);

        if (!fading) {
            directionChanged = true;
            switch (scene) {
                case 0:
                    switch (paramInt) {
                        // This key code in the field scene opens the game menu at sub-state 0 and
                        // shows it as an overlay.
                        case -6:
                            GameMenu.subState = 0;
                            GameMenu.init();
                            scene = 3;
                            overlayVisible = true;
                            break;
                    }
                    break;
                case 1:
                    GameState.handleKey(paramInt);
                    break;
                case 3:
                    GameMenu.handleKey(paramInt);
                    break;
                case 4:
                    BattleScreen.handleInput(paramInt);
                    break;
                case 5:
                    // The key is normalized a second time before the world-map switch.
                    switch (KeyInput.normalizeKey(paramInt)) {
                        case -5:
                            if (selectedCity != -1) {
                                // A first confirm on a locked city (flag 0) sets the message and
                                // returns so it stays up; the next press reaches the clear below.
                                // A flag of 1 or more enters the city using columns 4 and 5 of its
                                // cityRects row.
                                if ((message.equals("")) && (missionFlags[(selectedCity + 11)] == 0)) {
                                    message = "不可以进入";
                                    return;
                                }
                                if (missionFlags[(selectedCity + 11)] >= 1) {
                                    GameState.mapId = cityRects[selectedCity][4];
                                    GameState.mapVariant = cityRects[selectedCity][5];
                                    host.setScreen(4);
                                }
                            }
                            break;
                    }
                    message = "";
                    break;
                case 7:
                    MenuScreen.handleKey(paramInt);
            }

        }
    }

    /**
     * Only scene 1 receives key releases.
     */
    public final void handleKeyRelease(int paramInt) {
        if (!fading) {
            directionChanged = true;
            switch (scene) {
                case 1:
                    GameState.handleKeyRelease(paramInt);
            }

        }
    }

    public final void drawScene(Graphics paramGraphics) {
        try {
            switch (drawState) {
                case 0:
                    // shakeValues[3] counts shaking frames; odd counts are drawn offset by
                    // shakeValues[0] and [1] and even ones are not, which makes the screen jitter
                    // until the count reaches shakeValues[2].
                    if ((GameState.shaking) && (++GameState.shakeValues[3] % 2 != 0)) {
                        paramGraphics.translate(GameState.shakeValues[0], GameState.shakeValues[1]);
                    }
                    Camera.paint(paramGraphics);
                    // Exit arrows are hidden while an event scene runs.
                    if ((scene != 1) && (exitArrows != null)) {
                        for (int k = 0; k < exitArrows.length; k++) {
                            if (exitArrows[k] != null) {
                                exitArrows[k].update();
                                exitArrows[k].updateVisibility();
                                exitArrows[k].paint(paramGraphics);
                            }
                        }
                    }
                    for (int k = 0; k < allSprites.length; k++) {
                        if ((allSprites[k].visible) && (allSprites[k].active)) {
                            // Sort keys of 300 and above come from load step 14's monsters; only
                            // they are skipped in scene 1.
                            if ((allSprites[k].sortKey < 300) || (scene != 1)) {
                                paramGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                                if (allSprites[k].showShadow) {
                                    // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, centring
                                    // the shadow above the sprite's foot point.
                                    paramGraphics.drawImage(shadowImage, allSprites[k].x, allSprites[k].y, 33);
                                }
                                allSprites[k].paint(paramGraphics);
                                Camera.drawSprite(paramGraphics, allSprites[k].x, allSprites[k].y);
                            }
                        }
                    }
                    if (cityBanner != null) {
                        // The banner is clipped to the band from y 40 to 78.
                        paramGraphics.setClip(0, 40, GameState.screenWidth, 39);
                        paramGraphics.drawImage(cityBanner, GameState.centerX, 40, 17);
                        paramGraphics.setColor(16638384);
                        paramGraphics.drawString(GameState.stageName, GameState.centerX, 50, 17);
                        titleFrames += 1;
                        // Starting from 0 at load step 16, the banner is painted 31 times before
                        // titleFrames reaches 31 and it is dropped.
                        if (titleFrames > 30) {
                            cityBanner = null;
                        }
                    }
                    if (showTitle) {
                        titleAnim.draw(paramGraphics, 120, 20);
                    }
                    if (GameState.shaking) {
                        // Undoes the whole translation, whether or not this frame was offset.
                        paramGraphics.translate(-paramGraphics.getTranslateX(), -paramGraphics.getTranslateY());
                        if (GameState.shakeValues[2] <= GameState.shakeValues[3]) {
                            GameState.shaking = false;
                        }

                    }

                    break;
                case 4:
                    BattleScreen.paintBattle(paramGraphics);
                    break;
                case 5:
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the world map image fills from
                    // the origin.
                    paramGraphics.drawImage(mapImages[0], 0, 0, 20);
                    if (selectedCity != -1) {
                        Dice.drawLabel(paramGraphics, mapImages[1], selectedCity, cityCoords[(selectedCity << 1)], cityCoords[((selectedCity << 1) + 1)], 18, 64);
                    }
                    hero.paint(paramGraphics);
                    for (int k = 0; k < 10; k++) {
                        // Only a flag of exactly 1 gets the alert mark, at the centre of the
                        // city's rectangle; cities with higher flags can be entered without it.
                        if (missionFlags[(k + 11)] == 1) {
                            alertIcon.draw(paramGraphics, cityRects[k][0] + (cityRects[k][2] >> 1), cityRects[k][1] + (cityRects[k][3] >> 1));
                        }
                    }

                    alertIcon.update();
                    if (!message.equals("")) {
                        Dice.drawMessageBox(paramGraphics, 3612693, 7222802, 16774789, 10047029, GameState.centerX - 80, GameState.centerY - 20, 160, 30);
                        paramGraphics.setColor(16777215);
                        paramGraphics.drawString(message, GameState.centerX, GameState.centerY - 14, 17);
                    }
                    break;
            }
            // The menu overlay is drawn after the scene, and the event or MenuScreen layers after
            // that.
            if (overlayVisible) {
                GameMenu.paint(paramGraphics);
            }
            switch (scene) {
                case 1:
                    GameState.paint(paramGraphics);
                    break;
                case 7:
                    // Centres a 187 by 215 panel; on a 240 by 320 screen the offset is (26, 52).
                    paramGraphics.translate(GameState.screenWidth - 187 >> 1, GameState.screenHeight - 215 >> 1);
                    MenuScreen.paint(paramGraphics);
                    paramGraphics.translate(-(GameState.screenWidth - 187 >> 1), -(GameState.screenHeight - 215 >> 1));
            }
            paramGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (!fading) {
                return;
            }
            // Each fade stage paints a full black frame, so nothing of the scene shows while
            // assets change.
            switch (fadeStage) {
                case 0:
                case 7:
                case 10:
                    paramGraphics.setColor(0);
                    paramGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // Advances 7 to 8, 0 to 4 and 10 to 11, one stage per paint.
                    if (fadeStage == 7) {
                        fadeStage = 8;
                    } else if (fadeStage == 0) {
                        fadeStage = 4;
                    } else if (fadeStage == 10) {
                        fadeStage = 11;
                    }
                    break;
                case 1:
                    paramGraphics.setColor(0);
                    paramGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // The last black frame ends the fade and restores normal updates and key
                    // input.
                    fadeStage = 0;
                    fading = false;
                    break;
                case 8:
                    paramGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    paramGraphics.setColor(0);
                    paramGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // Stage 6 lets updateScene end the battle and return to event scene 1.
                    fadeStage = 6;
                    break;
                case 4:
                    paramGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    paramGraphics.setColor(0);
                    paramGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // The next stage depends on scene: from battle (4) go to 3 to return to the
                    // field, from events (1) go to 5 to swap painters, from the field (0) go to 2
                    // to start a battle. Other scenes leave the stage at 4.
                    if (scene == 4) {
                        fadeStage = 3;
                    } else if (scene == 1) {
                        fadeStage = 5;
                    } else if (scene == 0) {
                        fadeStage = 2;
                    }

                    break;
                case 11:
                    paramGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    paramGraphics.setColor(0);
                    paramGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // Stage 11 keeps painting black until updateScene has loaded the world map.
                    break;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Drops the world-map images, walk cells and actors built by loadMapAssets.
     */
    private static void releaseWorldMap() {
        walkMap = null;
        for (int i = 0; (mapImages != null) && (i < mapImages.length); i++) {
            mapImages[i] = null;
        }
        mapImages = null;
        if (alertIcon != null) {
            alertIcon.release();
            alertIcon = null;
        }
        if (hero != null) {
            hero.release();
            hero = null;
        }
    }

    /**
     * Loads both world-map images and the walk cells, picks the city that holds lastMapId and puts
     * the hero at that city's centre.
     */
    private static void loadMapAssets() {
        mapImages = new Image[2];
        mapImages[0] = Dice.loadImage("/scene/worldMap.png");
        mapImages[1] = Dice.loadImage("/scene/cityName.png");
        try {
            DataInputStream localDataInputStream;
            // The resource starts with a width byte and a height byte, then height rows of width
            // cell bytes.
            byte width = (localDataInputStream = new DataInputStream("".getClass().getResourceAsStream("/scene/world0.bin"))).readByte();
            byte h = localDataInputStream.readByte();
            walkMap = new byte[h][width];
            for (int i1 = 0; i1 < h; i1++) {
                for (int i2 = 0; i2 < width; i2++) {
                    walkMap[i1][i2] = localDataInputStream.readByte();
                }
            }
            localDataInputStream.close();
            System.out.println("-------------------------World Map load over!------------------------->>>OK");
        } catch (Exception localException2) {
            System.out.println("WoldMap data init Error");
        }

        // 查找上一张地图所属的城市
        search:
        for (int i = 0; i < cityMapIds.length; i++) {
            for (int j = 0; j < cityMapIds[i].length; j++) {
                if (GameState.lastMapId != cityMapIds[i][j])
                    continue;
                selectedCity = i;
                break search;
            }
        }
        alertIcon = new Actor("/animationFile/tanhao", 0);
        hero = new Actor("/animationFile/hero01", 0);
        hero.setAnim(1);
        // For city 4 the hero starts at (107 + 15, 138 + 22) = (122, 160).
        hero.x = (cityRects[selectedCity][0] + (cityRects[selectedCity][2] >> 1));
        hero.y = (cityRects[selectedCity][1] + (cityRects[selectedCity][3] >> 1));
    }

    public final void updateScene() {
        try {
            if (!fading) {
                // Keeps the counter in a bounded range.
                if (++frameCounter > 1000000) {
                    frameCounter = 0;
                }

                if (overlayVisible) GameMenu.update();

                int i = -1;
                switch (scene) {
                    case 0:
                        // Sidesteps are allowed for the field move; sortSprites then may start a
                        // battle fade on monster contact.
                        moveHero(KeyInput.pressedKeys, true);
                        sortSprites();
                        // After the first run of animation 0 finishes, the title switches to
                        // animation 1.
                        if ((showTitle) && (titleAnim.update()) && (titleAnim.animKind == 0)) {
                            titleAnim.setAnim(1);
                        }
                        break;
                    case 1:
                        GameState.update();
                        break;
                    case 4:
                        BattleScreen.updateBattle();
                        break;
                    case 5:
                        // The world-map hero moves 4 pixels per frame in one direction only,
                        // checked in the order up, right, down, left; a blocked move is undone and
                        // tryHeroStep tries a sideways step instead.
                        if ((KeyInput.pressedKeys & 0x1) != 0) {
                            i = 0;
                            hero.y -= 4;
                            if (isHeroBlocked()) {
                                hero.y += 4;
                                // Moving up while blocked with moveToggle false tries right; if
                                // right is also blocked moveToggle turns true, so the next frame
                                // tries left.
                                if (moveToggle)
                                    moveToggle = (!tryHeroStep(4));
                                else
                                    moveToggle = tryHeroStep(8);
                            }
                        } else if ((KeyInput.pressedKeys & 0x8) != 0) {
                            i = 3;
                            hero.x += 4;
                            if (isHeroBlocked()) {
                                hero.x -= 4;
                                if (moveToggle) {
                                    if (tryHeroStep(1))
                                        moveToggle = false;
                                } else if (tryHeroStep(2)) {
                                    moveToggle = true;
                                }
                            }
                        } else if ((KeyInput.pressedKeys & 0x2) != 0) {
                            i = 1;
                            hero.y += 4;
                            if (isHeroBlocked()) {
                                hero.y -= 4;
                                if (moveToggle) {
                                    if (tryHeroStep(4))
                                        moveToggle = false;
                                } else if (tryHeroStep(8)) {
                                    moveToggle = true;
                                }
                            }
                        } else if ((KeyInput.pressedKeys & 0x4) != 0) {
                            i = 2;
                            hero.x -= 4;
                            if (isHeroBlocked()) {
                                hero.x += 4;
                                if (moveToggle) {
                                    if (tryHeroStep(1))
                                        moveToggle = false;
                                } else if (tryHeroStep(2)) {
                                    moveToggle = true;
                                }
                            }
                        }

                        // i stays -1 when no direction key is held, which leaves the hero's
                        // animation still.
                        if (i != -1) {
                            if (directionChanged) {
                                directionChanged = false;
                                hero.setAnim(i);
                            }
                            hero.update();
                        }
                        // selectedCity is recomputed each frame from the hero's x + 8 against a
                        // rectangle's x range and y against its y range; the first matching row
                        // wins.
                        selectedCity = -1;
                        for (int j = 0; j < 10; j++) {
                            if ((hero.x + 8 < cityRects[j][0]) || (hero.x + 8 > cityRects[j][0] + cityRects[j][2]) || (hero.y < cityRects[j][1]) || (hero.y > cityRects[j][1] + cityRects[j][3]))
                                continue;
                            selectedCity = j;
                            break;
                        }

                        break;
                }

            } else {
                // During a fade only these stage swaps run; any other stage waits for drawScene to
                // move it.
                switch (fadeStage) {
                    case 5:
                        // Stage 5 swaps between the field and battle painters while scene stays 1.
                        if (drawState == 0) {
                            // Frees actor and map images before the battle loads; reloadSprites
                            // brings them back on return.
                            releaseBattleImages();
                            BattleScreen.initBattle();
                            drawState = 4;
                            fadeStage = 1;
                        } else if (drawState == 4) {
                            reloadSprites();
                            drawState = 0;
                            fadeStage = 1;
                        }

                        break;
                    case 2:
                        // The battle started by monster contact begins here.
                        releaseBattleImages();
                        BattleScreen.normalFlow = true;
                        BattleScreen.allowInstant = true;
                        BattleScreen.initBattle();
                        drawState = 4;
                        scene = 4;
                        fadeStage = 1;
                        break;
                    case 3:
                        // Return from battle to the field: the battle is torn down, images
                        // reloaded and the stage music restarted.
                        BattleScreen.resetBattle();
                        reloadSprites();
                        System.gc();
                        GameState.soundPlayer.musicName = (GameState.stage + ".mid");
                        if (GameState.soundOn) {
                            GameState.soundPlayer.stop();
                            GameState.soundPlayer.play(-1);
                            GameState.soundPlayer.start();
                        }

                        Camera.resetView();
                        drawState = 0;
                        scene = 0;
                        fadeStage = 1;

                        break;
                    // Return from battle to event scene 1, without restarting the music.
                    case 6:
                        BattleScreen.resetBattle();
                        reloadSprites();
                        System.gc();
                        Camera.resetView();
                        drawState = 0;
                        scene = 1;
                        fadeStage = 1;
                        break;
                    case 11:
                        // Stage 11 is reached through stage 10, which moveHero sets when an exit
                        // leads to map 0.
                        loadMapAssets();
                        GameState.soundPlayer.musicName = "5.mid";
                        if (GameState.soundOn) {
                            GameState.soundPlayer.stop();
                            GameState.soundPlayer.play(-1);
                            GameState.soundPlayer.start();
                        }
                        drawState = 5;
                        scene = 5;
                        fadeStage = 1;
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the leader one scrollStep in the first direction set in paramInt (bit 1 up, 2 down, 4
     * left, 8 right), drags the followers along and acts on the tile code k. checkTile gives k: 1
     * blocks, 0 lets npcs be probed and their checkHit result replace k, and -1 from an npc
     * blocks; 11 to 20 are exits and 50 or more are triggers.
     */
    public static void moveHero(int paramInt, boolean paramBoolean) {
        int k = 0;
        int m;
        int i = -1;

        if ((paramInt & 0x1) != 0) {
            i = 0;
            // When blocked, it tries one sideways step through one nested call that goes no deeper
            // (paramBoolean false). If that is also blocked, moveToggle flips so the next attempt
            // tries the other side.
            if (((k = Camera.checkTile(players[0].posX, players[0].posY - Camera.scrollStep)) == 1) || ((k == 0) && ((k = probeNpcs(players[0].x, players[0].y - Camera.scrollStep, 4, 1)) == -1))) {
                if (paramBoolean) {
                    moveHero(moveToggle ? 8 : 4, false);
                } else {
                    moveToggle = (!moveToggle);
                }
                return;
            }
            // At the map edge a zero-length move is still recorded with the direction, so the
            // leader turns and followers receive an entry.
            if (k == 0) {
                if (players[0].posY > 0)
                    players[0].recordMove(0, -Camera.scrollStep, 0);
                else
                    players[0].recordMove(0, 0, 0);
                // The camera scrolls only while the leader is on the side of centre it is moving
                // toward.
                if (players[0].y < GameState.centerY)
                    Camera.scroll(0);
            }
        } else if ((paramInt & 0x2) != 0) {
            i = 1;
            // The leader takes standing pose 5 and the npc pose 0 so they face each other; the
            // other directions pair 4 with 1, 6 with 3 and 7 with 2.
            if (((k = Camera.checkTile(players[0].posX, players[0].posY + Camera.scrollStep)) == 1) || ((k == 0) && ((k = probeNpcs(players[0].x, players[0].y + Camera.scrollStep, 5, 0)) == -1))) {
                if (paramBoolean) {
                    moveHero(moveToggle ? 8 : 4, false);
                } else {
                    moveToggle = (!moveToggle);
                }
                return;
            }
            if (k == 0) {
                if (players[0].posY < Camera.maxY)
                    players[0].recordMove(0, Camera.scrollStep, 1);
                else
                    players[0].recordMove(0, 0, 1);
                if (players[0].y > GameState.centerY)
                    Camera.scroll(1);
            }
        } else if ((paramInt & 0x4) != 0) {
            i = 2;
            if (((k = Camera.checkTile(players[0].posX - Camera.scrollStep, players[0].posY)) == 1) || ((k == 0) && ((k = probeNpcs(players[0].x - Camera.scrollStep, players[0].y, 6, 3)) == -1))) {
                if (paramBoolean) {
                    moveHero(moveToggle ? 1 : 2, false);
                } else {
                    moveToggle = (!moveToggle);
                }
                return;
            }
            if (k == 0) {
                if (players[0].posX > 0)
                    players[0].recordMove(-Camera.scrollStep, 0, 2);
                else
                    players[0].recordMove(0, 0, 2);
                if (players[0].x < GameState.centerX)
                    Camera.scroll(2);
            }
        } else if ((paramInt & 0x8) != 0) {
            i = 3;
            if (((k = Camera.checkTile(players[0].posX + Camera.scrollStep, players[0].posY)) == 1) || ((k == 0) && ((k = probeNpcs(players[0].x + Camera.scrollStep, players[0].y, 7, 2)) == -1))) {
                if (paramBoolean) {
                    moveHero(moveToggle ? 1 : 2, false);
                } else {
                    moveToggle = (!moveToggle);
                }
                return;
            }
            if (k == 0) {
                if (players[0].posX < Camera.maxX)
                    players[0].recordMove(Camera.scrollStep, 0, 3);
                else
                    players[0].recordMove(0, 0, 3);
                if (players[0].x > GameState.centerX)
                    Camera.scroll(3);
            }
        }
        // Followers move only after a step that was not blocked.
        if ((i >= 0) && (k == 0)) {
            m = 0;
            // Walks the chain with m as the member in front and n as the one behind; each follower
            // replays the (dx, dy, direction) entry its predecessor stored at comboStep * 3, which
            // keeps the party in a trailing line. The walk stops at a predecessor that has not
            // recorded a move yet.
            for (int n = 0; (n = players[n].nextMember) != -1; m = n) {
                if (!players[m].moveRecorded) {
                    break;
                }

                if (players[n].animKind != players[m].moveHistory[(players[m].comboStep * 3 + 2)])
                    players[n].setAnim(players[m].moveHistory[(players[m].comboStep * 3 + 2)]);
                players[n].recordMove(players[m].moveHistory[(players[m].comboStep * 3)], players[m].moveHistory[(players[m].comboStep * 3 + 1)], players[m].moveHistory[(players[m].comboStep * 3 + 2)]);

                players[n].update();
            }

            if (players[0].animKind != i)
                players[0].setAnim(i);
        } else if ((i == -1) && (players[0].animKind < 4)) {
            players[0].setAnim(players[0].animKind + 4);
        }
        // Codes 11 to 20 pick stageMap row k - 11: map id, variant, then triples of flag index,
        // required value and trigger.
        if ((k >= 11) && (k <= 20)) {
            int i1;
            // Row {5, 1, 20, 3, 7} enters trigger 7 instead of changing map when missionFlags[20]
            // equals 3; the first matching triple wins.
            if ((i1 = GameState.stageMap[(k - 11)].length) > 2) {
                for (int n = 2; n < i1; n += 3) {
                    if (missionFlags[GameState.stageMap[(k - 11)][n]] != GameState.stageMap[(k - 11)][(n + 1)])
                        continue;
                    GameState.triggerValue = GameState.stageMap[(k - 11)][(n + 2)];
                    GameState.enterTrigger(k);
                    scene = 1;
                    return;
                }

            }
            GameState.lastMapId = GameState.mapId;
            GameState.mapId = GameState.stageMap[(k - 11)][0];
            GameState.mapVariant = GameState.stageMap[(k - 11)][1];
            // Map id 0 means the world map, reached through fade stage 10.
            if (GameState.mapId == 0) {
                fading = true;
                fadeStage = 10;
                return;
            }

            GameMIDlet.host.setScreen(4);

        } else if (k >= 50) {
            GameState.enterTrigger(k);
            scene = 1;
        }
    }

    /**
     * Tries one 4-pixel step for the world-map hero: 1 up, 2 down, 4 left, 8 right, as in the key
     * masks. Returns true when blocked, after undoing the step; any other code moves nothing and
     * returns false.
     */
    private static final boolean tryHeroStep(int paramInt) {
        if (paramInt == 1) {
            hero.y -= 4;
            if (isHeroBlocked()) {
                hero.y += 4;
                return true;
            }
        } else if (paramInt == 8) {
            hero.x += 4;
            if (isHeroBlocked()) {
                hero.x -= 4;
                return true;
            }
        } else if (paramInt == 2) {
            hero.y += 4;
            if (isHeroBlocked()) {
                hero.y -= 4;
                return true;
            }
        } else if (paramInt == 4) {
            hero.x -= 4;
            if (isHeroBlocked()) {
                hero.x += 4;
                return true;
            }
        }

        return false;
    }

    /**
     * Blocks within 8 pixels of the top, left and right edges and 4 of the bottom, then tests the
     * four collisionOffsets points against walkMap.
     */
    private static boolean isHeroBlocked() {
        if ((hero.y + 4 > GameState.screenHeight) || (hero.y < 8) || (hero.x + 8 > GameState.screenWidth) || (hero.x < 8)) {
            return true;
        }

        int j = 0;
        int n = 0;
        int i1 = 0;
        int i2 = 0;
        for (int m = 0; m < walkMap.length; m++) {
            for (n = 0; n < walkMap[0].length; n++) {
                for (i1 = 0; i1 < 4; i1++) {
                    // i2 and j are the cell column and row of probe point i1; at hero (50, 30) the
                    // points fall in columns 1 and 2 of row 1.
                    i2 = (hero.x + collisionOffsets[(i1 << 1)]) / 24;
                    if (walkMap[((j = (hero.y + collisionOffsets[((i1 << 1) + 1)]) / 24))][i2] != 1)
                        continue;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Animates the sprites, then insertion-sorts allSprites by y ascending so that lower
     * sprites are painted later and appear in front.
     */
    public static final void sortSprites() {
        // Each actor is animated first, so the sort uses this frame's y values.
        for (int m = 0; m < allSprites.length; m++) {
            allSprites[m].updateVisibility();
            if (allSprites[m].frames != null) {
                allSprites[m].update();
            }
        }
        for (int m = 1; m < allSprites.length; m++) {
            int n = m;
            int i1 = m - 1;
            while ((allSprites[n].y < allSprites[i1].y) || ((allSprites[n].y == allSprites[i1].y) && (allSprites[n].sortKey > allSprites[i1].sortKey))) {
                Actor localObject1 = allSprites[n];
                allSprites[n] = allSprites[i1];
                allSprites[i1] = localObject1;
                if (--i1 < 0 || --n < 0)
                    break;
            }

        }

        // Contact is checked only in the field scene; the first visible monster touching the
        // leader is hidden and starts fade stage 0, which leads into battle.
        if ((monsters != null) && (scene == 0)) {
            for (int m = 0; m < monsters.length; m++) {
                if (monsters[m].visible) {
                    monsters[m].update();
                    monsters[m].shiftPosition(0, 0);
                    if ((battleEnabled) && (monsters[m].hitTest(players[0].x, players[0].y))) {
                        monsters[m].visible = false;
                        monsters[m].updateVisibility();
                        fading = true;
                        fadeStage = 0;
                        return;
                    }
                }
            }

        }
    }

    /**
     * Tests the six probeOffsets points around (paramInt1, paramInt2) against each npc of kind 1
     * that is enabled, pressable and visible. The first hit turns both actors and returns the
     * npc's checkHit value; 0 means no npc there and the caller treats the step as free.
     */
    private static int probeNpcs(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        for (int j = 0; j < npcs.length; j++) {
            for (int k = 0; k < 12; k += 2) {
                if ((npcs[j].kind == (byte) 1) && (npcs[j].enabled) && (npcs[j].pressable) && (npcs[j].visible) && (npcs[j].hitTest(paramInt1 + probeOffsets[k], paramInt2 + probeOffsets[(k + 1)]))) {
                    players[0].setAnim(paramInt3);
                    npcs[j].setAnim(paramInt4);
                    return npcs[j].checkHit();
                }
            }
        }
        return 0;
    }

    /**
     * Frees frames of every actor and the map image before a battle; the actors are kept so
     * reloadSprites can restore them.
     */
    private static void releaseBattleImages() {
        int i = 0;
        for (i = 0; (npcs != null) && (i < npcs.length); i++) {
            npcs[i].release();
        }
        for (i = 0; (monsters != null) && (i < monsters.length); i++) {
            monsters[i].release();
        }
        for (i = 0; (players != null) && (i < players.length); i++) {
            players[i].release();
        }
        Camera.mapImage = null;
        System.gc();
    }

    /**
     * Reverses releaseBattleImages, rebuilding the map image path from "/scene/map" and
     * Camera.mapSuffix.
     */
    private static void reloadSprites() {
        int i = 0;
        for (i = 0; (npcs != null) && (i < npcs.length); i++) {
            npcs[i].reload();
        }
        for (i = 0; (monsters != null) && (i < monsters.length); i++) {
            monsters[i].reload();
        }
        for (i = 0; (players != null) && (i < players.length); i++) {
            players[i].reload();
        }

        try {
            Camera.mapImage = Image.createImage(new StringBuffer().append("/scene/map").append(Camera.mapSuffix).toString());
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    /**
     * Tears down the field before the screen is left and puts the shared flags back to their start
     * values.
     */
    public final void releaseImages() {
        int i = 0;
        for (i = 0; (npcs != null) && (i < npcs.length); i++) {
            npcs[i].release();
            npcs[i] = null;
        }

        npcs = null;
        for (i = 0; (monsters != null) && (i < monsters.length); i++) {
            monsters[i].release();
            monsters[i] = null;
        }

        monsters = null;
        for (i = 0; (allSprites != null) && (i < allSprites.length); i++) {
            allSprites[i] = null;
        }

        allSprites = null;
        // Stops at the first null entry.
        for (i = 0; (drawOrder != null) && (i < drawOrder.length) && (drawOrder[i] != null); i++) {
            drawOrder[i] = null;
        }

        drawOrder = null;
        Camera.releaseMap();
        // drawState 4 means the screen is being left from battle.
        if (drawState == 4) {
            BattleScreen.resetBattle();
            // The battle released the heroes' frames; they walk on into the next screen.
            for (i = 0; i < players.length; i++) {
                players[i].reload();
            }
        }
        GameState.releaseState();
        GameMenu.releaseImages();
        MenuScreen.releaseImages();
        releaseWorldMap();
        GameState.soundPlayer.stop();
        directionChanged = false;
        battleEnabled = true;
        scene = 0;
        drawState = 0;
        fading = false;
        fadeStage = 0;
        partySize = 0;
        loadedValue = 0;
        titleFrames = 0;
        cityBanner = null;
        overlayVisible = false;
    }

    /**
     * Reads a short count, then for each entry two UTF strings and seven shorts, in that order.
     */
    private static void loadExpressions() {
        Object localObject = null;
        // "".getClass() only provides a class to resolve the absolute resource path.
        localObject = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));
        try {
            short n = ((DataInputStream) localObject).readShort();
            expressions = null;
            expressionNames = null;
            expressions = new short[n][7];
            expressionNames = new String[n][2];
            for (int i = 0; i < expressions.length; i++) {
                expressionNames[i][0] = ((DataInputStream) localObject).readUTF();
                expressionNames[i][1] = new StringBuffer().append(((DataInputStream) localObject).readUTF()).append("。").toString();
                expressions[i][0] = ((DataInputStream) localObject).readShort();
                expressions[i][1] = ((DataInputStream) localObject).readShort();
                expressions[i][2] = ((DataInputStream) localObject).readShort();
                expressions[i][3] = ((DataInputStream) localObject).readShort();
                expressions[i][4] = ((DataInputStream) localObject).readShort();
                expressions[i][5] = ((DataInputStream) localObject).readShort();
                expressions[i][6] = ((DataInputStream) localObject).readShort();
            }
            System.out.println("-------------------------Expression load over!------------------------->>>OK");
        } catch (Exception localException) {
            System.out.println("Expression init Error:at GameScreen static block");
        } finally {
            try {
                ((DataInputStream) localObject).close();
            } catch (Exception localIOException2) {
                System.out.println("Expression init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Refills missionFlags from the mission resource; it is public and not part of the static
     * initializer.
     */
    public static void loadMissions() {
        Object localObject = null;
        localObject = new DataInputStream("".getClass().getResourceAsStream("/scene/XMission.sys"));
        try {
            // The resource must start with the UTF string "MissionB"; otherwise the flags stay as
            // they are and the host switches to screen 3.
            if (((DataInputStream) localObject).readUTF().equals("MissionB")) {
                short s = ((DataInputStream) localObject).readShort();
                missionFlags = null;
                missionFlags = new byte[s];
                for (int i = 0; i < s; i++) {
                    missionFlags[i] = ((DataInputStream) localObject).readByte();
                }
                System.out.println("-------------------------Mission load over!-------------------->>>OK");
            } else {
                GameMIDlet.host.setScreen(3);
            }
        } catch (Exception localException) {
            System.out.println("Mission init Error:at GameScreen static block");
        } finally {
            try {
                ((DataInputStream) localObject).close();
            } catch (Exception localIOException2) {
                System.out.println("Mission init Error:at GameScreen static block");
            }
        }
    }

    private static void loadMissionList() {
        Object localObject = null;

        // Returns at once when the list is already loaded, so repeated calls do not reread it.
        if (missionList != null)
            return;
        localObject = new DataInputStream("".getClass().getResourceAsStream("/scene/XMissionList.sys"));
        try {
            // The stored count is of missions, six strings each, so 10 gives 60 strings.
            int i = ((DataInputStream) localObject).readShort() * 6;
            missionList = new String[i];
            for (int j = 0; j < i; j++)
                missionList[j] = ((DataInputStream) localObject).readUTF();
            System.out.println("-------------------------MissionList load over!-------------------->>>OK");
        } catch (Exception localException) {
            System.out.println("MissionList init Error:at GameScreen static block");
        } finally {
            try {
                ((DataInputStream) localObject).close();
            } catch (Exception localIOException2) {
                System.out.println("MissionList init Error:at GameScreen static block");
            }
        }

    }

    private static void loadBugbears() {
        Object localObject = null;
        // Like loadMissionList, this loads only once.
        if (bugbearData != null)
            return;
        localObject = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));
        try {
            short s1 = ((DataInputStream) localObject).readShort();
            short s2 = ((DataInputStream) localObject).readShort();
            int i2 = 0;
            int i3 = 0;
            bugbearNames = new String[s1];
            // Names and data rows have their own counts, read in that order.
            bugbearData = new int[s2][10];
            for (int i = 0; i < s1; i++)
                bugbearNames[i] = ((DataInputStream) localObject).readUTF();
            for (i2 = 0; i2 < s2; i2++) {
                for (i3 = 0; i3 < 10; i3++)
                    bugbearData[i2][i3] = (i3 == 0 ? ((DataInputStream) localObject).readInt() : ((DataInputStream) localObject).readShort());
            }
            System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
        } catch (Exception localException) {
            System.out.println("Bugbear init Error:at GameScreen static block");
            System.out.println(localException);
        } finally {
            try {
                ((DataInputStream) localObject).close();
            } catch (Exception localIOException2) {
                System.out.println("Bugbear init Error:at GameScreen static block");
                System.out.println(localIOException2);
            }
        }
    }

    /**
     * Starts from the description of expression paramInt1 and appends each non-zero bonus in the
     * order attack, defense, dodge (paramInt5), crit (paramInt4), 生命 and 精气.
     */
    public static String buildStatText(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
        int i = 0;
        String str = expressionNames[paramInt1][1];
        if (paramInt2 != 0) {
            str = new StringBuffer().append(str).append("攻击+").append(paramInt2).toString();
            i = 1;
        }
        if (paramInt3 != 0) {
            str = new StringBuffer().append(str).append("防御+").append(paramInt3).toString();
            i = 1;
        }
        // Dodge and crit are kept per hundred and shown as whole units: 250 shows as +2, while 99
        // gives 0 and is left out.
        if (paramInt5 / 100 != 0) {
            str = new StringBuffer().append(str).append("闪避+").append(paramInt5 / 100).toString();
            i = 1;
        }
        if (paramInt4 / 100 != 0) {
            str = new StringBuffer().append(str).append("爆击+").append(paramInt4 / 100).toString();
            i = 1;
        }
        if (paramInt6 != 0) {
            str = new StringBuffer().append(str).append("生命+").append(paramInt6).toString();
            i = 1;
        }
        if (paramInt7 != 0) {
            str = new StringBuffer().append(str).append("精气+").append(paramInt7).toString();
            i = 1;
        }
        // The closing "。" is added only when at least one bonus was appended.
        if (i != 0) {
            str = new StringBuffer().append(str).append("。").toString();
        }
        return str;
    }

    /**
     * Returns six stat slots for one expression entry; -1 and unknown types give all zeros.
     */
    public static int[] getExpressionStats(int paramInt) {
        int[] arrayOfInt = new int[6];
        if (paramInt == -1)
            return arrayOfInt;
        // The type byte decides placement: types 0 to 3 put column 2 in slot 0, types 4 and 5 put
        // it in slot 1, type 6 also puts column 3 in slot 3. Type 7 fills slots 4, 5 and 1 from
        // columns 2, 3 and 4, and type 8 fills slots 0, 2 and 3 from the same columns.
        switch (expressions[paramInt][0] & 0xFF) {
            case 0:
            case 1:
            case 2:
            case 3:
                arrayOfInt[0] = expressions[paramInt][2];
                break;
            case 4:
            case 5:
                arrayOfInt[1] = expressions[paramInt][2];
                break;
            case 6:
                arrayOfInt[3] = expressions[paramInt][3];
                arrayOfInt[1] = expressions[paramInt][2];
                break;
            case 7:
                arrayOfInt[1] = expressions[paramInt][4];
                arrayOfInt[5] = expressions[paramInt][3];
                arrayOfInt[4] = expressions[paramInt][2];
                break;
            case 8:
                arrayOfInt[3] = expressions[paramInt][4];
                arrayOfInt[2] = expressions[paramInt][3];
                arrayOfInt[0] = expressions[paramInt][2];
        }

        return arrayOfInt;
    }
}
