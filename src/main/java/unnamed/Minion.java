/*
 * Steps an actor placed on a map tile: it either wanders around its tile or, once engaged, closes
 * in on players[0]. Its screen position is baseX/baseY, the tile centre on screen, plus
 * offsetX/offsetY. updateVisibility does one step per call. setTile places and resets the actor,
 * and after a hidden period it reappears at its tile.
 */
package unnamed;

public final class Minion extends Actor {
    
    /**
     * Decides whether nearness to the player engages it (only job 0) and which actions the
     * periodic roll can pick.
     */
    public int job = 0;
    /**
     * Displacement from baseX/baseY; wandering keeps it within ±32, but chasing does not.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * -1 idles, 0 and 1 step horizontally, 2 and 3 step vertically.
     */
    public int action = 0;
    public int timer = 0;
    public int baseX = 0;
    public int baseY = 0;
    public int stuckCount = 0;
    public boolean engaged = false;
    /**
     * Map tile; the base point is recomputed from it on each call, so the actor follows camera
     * scrolling.
     */
    public int tileX = 0;
    public int tileY = 0;

    /**
     * Starts idle with no offset; its tile and visibility come later from setTile.
     */
    public Minion(String name, int position, int job) {
        super(name, position);
        this.job = job;
        offsetX = 0;
        offsetY = 0;
        action = -1;
        timer = 0;
    }

    public final boolean updateVisibility() {
        if (visible) {
            if (engaged) {
                ++stuckCount;
                // Closes half of the screen gap plus 2 each call, so player x 100 and own x 80 add
                // 12. The >> binds looser than -, so the whole difference is halved.
                offsetX += (GameScreen.players[0].x - x >> 1) + 2;
                offsetY += (GameScreen.players[0].y - y >> 1) + 2;

                if (x >= GameScreen.players[0].x - 9 && x <= GameScreen.players[0].x + 9 && y >= GameScreen.players[0].y - 9 && y <= GameScreen.players[0].y + 9) {
                    stuckCount = 0;
                }

                // stuckCount resets whenever the minion is within 9 pixels of the player. After 5
                // calls without that, it jumps to the player's screen position: the offsets take
                // it there from its base point.
                if (stuckCount >= 5) {
                    offsetX = GameScreen.players[0].x - baseX;
                    offsetY = GameScreen.players[0].y - baseY;
                }
            } else {

                switch (job) {
                    case 0:
                        // Engages when players[0] is inside the box 50 pixels either side of
                        // baseX/baseY.
                        if (GameScreen.players[0].x >= baseX - 50 && GameScreen.players[0].x <= baseX + 50 && GameScreen.players[0].y >= baseY - 50 && GameScreen.players[0].y <= baseY + 50) {
                            engaged = true;
                        }
                        break;
                    default:
                        break;
                }
                ++timer;
                // A new action is rolled every fourth call; job 3 always idles, and unknown jobs
                // keep their previous action.
                if (timer == 4) {
                    timer = 0;
                    switch (job) {
                        case 0:
                            action = Dice.roll(4);
                            break;
                        case 1:
                            action = Dice.roll(2);
                            break;
                        case 2:
                            action = Dice.roll(2) + 2;
                            break;
                        case 3:
                            action = -1;
                            break;
                        default:
                            break;
                    }
                }

                switch (action) {
                    case -1:
                        // setAnim is called only when the kind changes.
                        if (animKind != 1) {
                            setAnim(1);
                        }
                        break;
                    case 0:
                        if (animKind != 2) {
                            setAnim(2);
                        }
                        // Steps of 4 stop at ±32: from -28 the offset goes to -32, and then -36 <
                        // -32 keeps it there.
                        offsetX -= offsetX - 4 < -32 ? 0 : 4;
                        break;
                    case 1:
                        offsetX += offsetX + 4 > 32 ? 0 : 4;
                        if (animKind != 3) {
                            setAnim(3);
                        }
                        break;
                    case 2:
                        if (animKind != 0) {
                            setAnim(0);
                        }
                        offsetY -= offsetY - 4 < -32 ? 0 : 4;
                        break;
                    case 3:
                        if (animKind != 1) {
                            setAnim(1);
                        }
                        offsetY += offsetY + 4 > 32 ? 0 : 4;
                        break;
                    default:
                        break;
                }
            }

            // Placed only if the tile lies within the camera's tile window widened by one tile on
            // each side. tileX 12, tileLeft 10 and offsetX 0 give baseX 60.
            if (tileX >= Camera.tileLeft - 1 && tileY >= Camera.tileTop - 1 && tileX <= Camera.tileLeft + Camera.tilesWide + 1 && tileY <= Camera.tileTop + Camera.tilesHigh + 1) {
                baseX = (tileX - Camera.tileLeft) * 24 + Camera.offsetX + 12;
                baseY = (tileY - Camera.tileTop) * 24 + Camera.offsetY + 12;
                x = baseX + offsetX;
                y = baseY + offsetY;
                onScreen = true;
                return true;
            }

            // Outside the window it sits at the tile centre with no offset and reports off-screen.
            placeAtTile();
        } else if (++timer >= 200) {
            // Reached after 200 calls while not visible. timer serves as both this delay and the
            // action counter, and it is cleared here.
            baseX = (tileX - Camera.tileLeft) * 24 + Camera.offsetX + 12;
            baseY = (tileY - Camera.tileTop) * 24 + Camera.offsetY + 12;
            x = baseX;
            y = baseY;
            offsetX = 0;
            offsetY = 0;
            action = -1;
            timer = 0;
            onScreen = true;
            engaged = false;
            visible = true;
        }

        onScreen = false;
        return false;
    }

    private void placeAtTile() {
        baseX = (tileX - Camera.tileLeft) * 24 + Camera.offsetX + 12;
        baseY = (tileY - Camera.tileTop) * 24 + Camera.offsetY + 12;
        x = baseX;
        y = baseY;
    }

    /**
     * Places the actor at a tile, clears wandering and chasing state, and makes it visible and
     * active. The base point uses the current camera.
     */
    public final void setTile(int tx, int ty) {
        tileX = tx;
        tileY = ty;
        baseX = (tileX - Camera.tileLeft) * 24 + Camera.offsetX + 12;
        baseY = (tileY - Camera.tileTop) * 24 + Camera.offsetY + 12;
        x = baseX;
        y = baseY;
        offsetX = 0;
        offsetY = 0;
        action = -1;
        timer = 0;
        onScreen = true;
        engaged = false;
        visible = true;
        active = true;
    }
}
