package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map being walked: its tile grid, loaded with everything else the map file holds, and the view
 * that scrolls over it. The view is drawn into backdrop, a screen-sized image that paint shows.
 * Tiles are 24 pixels. A tile's high byte is its graphic in the map image, drawn over sprites when
 * its top bit is set; its low byte is what the tile does (see checkTile).
 */
public final class Camera {
    public static short[][] tileMap = null;
    // Pixels per walking step, which is also how far ahead checkTile is asked.
    public static int scrollStep = 6;
    // The largest world position the leader may reach.
    public static int maxX = 0;
    public static int maxY = 0;
    // First tile in view, how many tiles the screen spans, and the pixel offset (0 or less) of
    // that first tile on the screen.
    public static int tileLeft = 0;
    public static int tileTop = 0;
    public static int tilesWide = 0;
    public static int tilesHigh = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static Image mapImage = null;
    // The map image is "/scene/map" + mapSuffix.
    public static String mapSuffix = "";
    public static Image backdrop = null;
    public static Graphics screen = null;
    // The world pixel at the top-left corner of the screen.
    private static int viewX = 0;
    private static int viewY = 0;

    /**
     * Reads the map file of GameState.mapId, "/scene/map" + mapId + ".bin":
     *   UTF   place name (GameState.stageName)
     *   byte  music number (GameState.stage)
     *   UTF   map image suffix (mapSuffix)
     *   byte  columns, byte rows, then rows x columns shorts: the tiles, row by row
     *   byte  entries; each short x, short y (world pixels of the leader's feet), byte facing
     *   byte  exits; each byte n and n shorts, a GameState.stageMap row: map id, entry, then
     *         (flag, value, event) triples
     *   byte  encounters; each byte look, byte monster type, byte reward chance in percent
     *   byte  reward items; each short item id (GameState.rewardItemIds)
     *   byte  npcs; each UTF animation, short x, short y, byte facing, byte kind, byte n and n
     *         shorts of (flag, value, event) triples
     *   byte  events; each short n and n bytes of commands, run by GameState
     *   byte  the event that starts when the map is entered, 0 for none
     * The party leader is put at entry GameState.mapVariant, or after a load (-1) keeps his saved
     * position, the view is restored from GameState.savedViewX and savedViewY and no event starts.
     */
    public static void loadMap() {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/map" + GameState.mapId + ".bin"));
            GameState.stageName = in.readUTF();
            GameState.stage = in.readByte();
            mapSuffix = in.readUTF();
            mapImage = Image.createImage("/scene/map" + mapSuffix);
            int columns = in.readByte();
            int rows = in.readByte();
            int monsters = 0;
            tileMap = new short[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    tileMap[row][column] = in.readShort();
                    if ((tileMap[row][column] & 0xFF) >= 221 && (tileMap[row][column] & 0xFF) <= 230) {
                        monsters++;
                    }
                }
            }
            GameScreen.monsters = monsters == 0 ? null : new Minion[monsters];
            maxX = columns * 24 - 12;
            maxY = rows * 24 - 4;
            int[] entry = new int[3];
            for (int i = 0, count = in.readByte(); i < count; i++) {
                int[] read = {in.readShort(), in.readShort(), in.readByte()};
                if (i == GameState.mapVariant) {
                    entry = read;
                }
            }
            GameState.stageMap = new int[in.readByte()][];
            for (int i = 0; i < GameState.stageMap.length; i++) {
                GameState.stageMap[i] = readShorts(in, in.readByte());
            }
            GameState.spawnTable = new byte[in.readByte() * 3];
            in.readFully(GameState.spawnTable);
            GameState.rewardItemIds = readShorts(in, in.readByte());
            GameScreen.npcs = new Arrow[in.readByte()];
            for (int i = 0; i < GameScreen.npcs.length; i++) {
                Arrow npc = new Arrow(in.readUTF(), 0);
                npc.setPosition(in.readShort(), in.readShort());
                npc.setAnim(in.readByte());
                npc.kind = in.readByte();
                npc.tileIndices = readShorts(in, in.readByte());
                npc.enabled = true;
                npc.pressable = true;
                npc.sortKey = 100 + i;
                GameScreen.npcs[i] = npc;
            }
            GameState.events = new byte[in.readByte()][];
            for (int i = 0; i < GameState.events.length; i++) {
                GameState.events[i] = new byte[in.readShort()];
                in.readFully(GameState.events[i]);
            }
            int startEvent = in.readByte();
            in.close();
            if (backdrop == null) {
                backdrop = Image.createImage(GameState.screenWidth, GameState.screenHeight);
                screen = backdrop.getGraphics();
            }
            tilesWide = GameState.screenWidth / 24 + 1;
            tilesHigh = GameState.screenHeight / 24 + 1;
            if (GameState.mapVariant == -1) {
                setView(GameState.savedViewX, GameState.savedViewY);
            } else {
                GameScreen.players[0].setPosition(entry[0], entry[1]);
                GameScreen.players[0].setAnim(entry[2]);
                setView(entry[0] - GameState.centerX, entry[1] - GameState.centerY);
                if (startEvent != 0) {
                    GameState.enterTrigger(startEvent);
                    GameScreen.scene = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int[] readShorts(DataInputStream in, int count) throws java.io.IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Puts the view's top-left corner at world pixel (x, y), kept on the map, and draws it.
     */
    private static void setView(int x, int y) {
        viewX = Math.max(0, Math.min(x, tileMap[0].length * 24 - GameState.screenWidth));
        viewY = Math.max(0, Math.min(y, tileMap.length * 24 - GameState.screenHeight));
        tileLeft = viewX / 24;
        tileTop = viewY / 24;
        offsetX = -(viewX % 24);
        offsetY = -(viewY % 24);
        resetView();
    }

    /**
     * What the tile under world pixel (x, y) does: 0 free, 1 wall, 11 to 20 exit k - 11 of
     * GameState.stageMap, 50 and up an event. Outside the map it is 0.
     */
    public static int checkTile(int x, int y) {
        if (x < 0 || y < 0 || y >= tileMap.length * 24 || x >= tileMap[0].length * 24) {
            return 0;
        }
        return tileMap[y / 24][x / 24] & 0xFF;
    }

    /**
     * Moves the view one step: 0 up, 1 down, 2 left, 3 right. It stops at the map's edges.
     */
    public static void scroll(int direction) {
        switch (direction) {
            case 0:
                setView(viewX, viewY - scrollStep);
                break;
            case 1:
                setView(viewX, viewY + scrollStep);
                break;
            case 2:
                setView(viewX - scrollStep, viewY);
                break;
            case 3:
                setView(viewX + scrollStep, viewY);
                break;
        }
    }

    public static void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws again, over a sprite whose feet are at screen point (x, y), the tiles in its 24 x 32
     * box that are drawn over sprites.
     */
    public static void drawSprite(Graphics graphics, int x, int y) {
        for (int row = Math.max(0, (y - 32 + viewY) / 24); row <= (y - 1 + viewY) / 24 && row < tileMap.length; row++) {
            for (int column = Math.max(0, (x - 12 + viewX) / 24); column <= (x + 11 + viewX) / 24 && column < tileMap[0].length; column++) {
                if ((tileMap[row][column] & 0x8000) != 0) {
                    drawTile(graphics, row, column);
                }
            }
        }
    }

    private static void drawTile(Graphics graphics, int row, int column) {
        if (mapImage == null) {
            return;
        }
        int cell = tileMap[row][column] >> 8 & 0x7F;
        int cells = mapImage.getWidth() / 24;
        int x = column * 24 - viewX;
        int y = row * 24 - viewY;
        graphics.setClip(x, y, 24, 24);
        graphics.drawImage(mapImage, x - cell % cells * 24, y - cell / cells * 24, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the view into backdrop again, as after a battle has drawn over it.
     */
    public static void resetView() {
        screen.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        screen.setColor(0);
        screen.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        for (int row = tileTop; row <= tileTop + tilesHigh && row < tileMap.length; row++) {
            for (int column = tileLeft; column <= tileLeft + tilesWide && column < tileMap[0].length; column++) {
                drawTile(screen, row, column);
            }
        }
    }

    public static void releaseMap() {
        tileMap = null;
        mapImage = null;
    }

    public static int getScrollX() {
        return viewX;
    }

    public static int getScrollY() {
        return viewY;
    }
}
