package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: a strip of cells from one image, played as numbered animations.
 */
public class Actor {

    // Drawn anchor (bottom centre) in screen pixels. On the map updateVisibility() computes it;
    // battle and world-map code write it directly.
    public int x = 0;
    public int y = 0;

    // World position in map pixels, turned into the anchor by updateVisibility().
    public int posX = 0;
    public int posY = 0;

    // Current animation and the frame within it.
    public int animKind = 0;
    public int frame = 0;

    public boolean visible = false;
    public boolean active = false;
    public boolean onScreen = false;
    public boolean showShadow = true;

    // Ties on the same y sort the larger key first; 300 and up are monsters.
    public int sortKey = 0;

    // frames[a] lists the cell indices of animation a; null while not loaded.
    public byte[][] frames = null;

    private String path;
    private Image image = null;
    private int cellWidth = 0;
    private int cellHeight = 0;
    // Set when the last update() wrapped to frame 0, cleared by setAnim().
    private boolean done = false;

    public Actor(String path, int anim) {
        this.path = path;
        animKind = anim;
        frame = 0;
        reload();
    }

    /**
     * Loads the animation file at the stored path. The file is read with DataInputStream:
     *   UTF   image resource path (a PNG, e.g. "/animationFile/huomiao.png")
     *   short cell width, short cell height
     *   byte  animation count
     *   per animation: byte frame count, then that many bytes, each a cell index into the image
     *         (cells left to right, then top to bottom)
     * A missing or broken file is printed and leaves the actor unloaded: it draws nothing and
     * update() returns false.
     */
    public void reload() {
        release();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(path);
            DataInputStream data = new DataInputStream(in);
            String imagePath = data.readUTF();
            int w = data.readShort();
            int h = data.readShort();
            int count = data.readUnsignedByte();
            byte[][] cells = new byte[count][];
            for (int a = 0; a < count; a++) {
                cells[a] = new byte[data.readUnsignedByte()];
                data.readFully(cells[a]);
            }
            image = Image.createImage(imagePath);
            cellWidth = w;
            cellHeight = h;
            frames = cells;
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
            frames = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Frees the image and the frame lists; reload() brings them back. */
    public void release() {
        image = null;
        frames = null;
    }

    /** Starts animation n from frame 0, even when it is already playing. */
    public void setAnim(int n) {
        animKind = n;
        frame = 0;
        done = false;
    }

    public void setPhase(int n) {
        frame = n;
    }

    // Frames of the current animation; none while unloaded.
    private int frameCount() {
        if (frames == null) {
            return 0;
        }
        return frames[animKind].length;
    }

    /**
     * Advances exactly one frame. After the last frame it wraps to 0, marks the animation done
     * and returns true; an empty animation wraps on every call. Returns false while unloaded.
     */
    public boolean update() {
        if (frames == null) {
            return false;
        }
        frame++;
        if (frame >= frameCount()) {
            frame = 0;
            done = true;
            return true;
        }
        return false;
    }

    /** True when the last update() wrapped; never advances. */
    public boolean isAnimDone() {
        return done;
    }

    /** Draws the current frame's cell with its bottom centre at (x, y); never advances. */
    public void draw(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        int cell = frames[animKind][frame] & 0xFF;
        int columns = image.getWidth() / cellWidth;
        int cellX = (cell % columns) * cellWidth;
        int cellY = (cell / columns) * cellHeight;
        // Like Dice's cell drawers it sets the clip to the cell and leaves it there.
        int left = x - cellWidth / 2;
        int top = y - cellHeight;
        g.setClip(left, top, cellWidth, cellHeight);
        g.drawImage(image, left - cellX, top - cellY, Graphics.TOP | Graphics.LEFT);
    }

    public void paint(Graphics g) {
        draw(g, x, y);
    }

    /**
     * Turns the world position into the anchor (24-pixel tiles) and tells whether it lies within
     * 2 pixels of the screen. Only visible actors are placed; the others are off screen.
     */
    public boolean updateVisibility() {
        if (visible) {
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

    public void setPosition(int px, int py) {
        posX = px;
        posY = py;
    }

    /** Moves the world position: 0 up, 1 down, 2 left, 3 right; other directions do nothing. */
    public void shiftPosition(int dir, int n) {
        switch (dir) {
            case 0:
                posY -= n;
                break;
            case 1:
                posY += n;
                break;
            case 2:
                posX -= n;
                break;
            case 3:
                posX += n;
                break;
            default:
                break;
        }
    }

    /**
     * Is (px, py) inside the tile this actor stands on: 24 pixels wide and 24 high above the
     * anchor, plus 4 below it. Map sprites stand at the bottom centre of their tile, and the
     * leader's probe points reach 12 to the sides and 8 up / 4 down from its feet, so two
     * sprites side by side stop a tile apart.
     */
    public boolean hitTest(int px, int py) {
        return px > x - 12 && px < x + 12 && py > y - 24 && py <= y + 4;
    }
}
