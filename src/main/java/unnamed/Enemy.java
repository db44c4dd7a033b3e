package unnamed;

/**
 * A battle enemy: its stats, its formation place and the damage numbers floating over it.
 */
public final class Enemy extends Actor {

    // [0] HP, [1] attack, [2] defence, [3] crit %, [4] evade %, [5..7] unused, [8] max HP.
    public int[] stats = new int[9];
    public boolean alive = true;
    // removed: the death animation has ended; skipped: has already attacked this turn.
    public boolean removed = false;
    public boolean skipped = false;
    // Formation position, where the enemy returns after being moved.
    public int homeX = 0;
    public int homeY = 0;
    // Hits taken in the current action; it picks the track of the next floating number.
    public int hitCount = 0;

    // Floating numbers: effects[i] = {value, track, step}, shown while effectActive[i]. A value
    // of 0 is a dodge, below 0 a critical. BattleScreen paints them and advances the step.
    public int[][] effects = new int[10][3];
    public boolean[] effectActive = new boolean[10];

    // Row 2t holds the x offsets and row 2t+1 the y offsets of track t, one per step, added to
    // the anchor (bottom centre). Each track starts at its own place and rises, drifting a
    // little sideways, so numbers from successive hits do not cover each other.
    public static int[][] offsetTable = {
        {0, -1, -2, -3, -4, -5, -6, -6, -7, -7},
        {-46, -52, -57, -61, -64, -66, -67, -68, -68, -68},
        {8, 9, 10, 11, 12, 13, 14, 14, 15, 15},
        {-38, -44, -49, -53, -56, -58, -59, -60, -60, -60},
        {-10, -11, -12, -13, -14, -15, -16, -16, -17, -17},
        {-30, -36, -41, -45, -48, -50, -51, -52, -52, -52},
        {12, 13, 14, 15, 16, 17, 18, 18, 19, 19},
        {-54, -60, -65, -69, -72, -74, -75, -76, -76, -76}
    };

    public Enemy(String path, int anim) {
        super(path, anim);
    }

    /**
     * Shows v as a floating number on the next track; the caller lowers the HP itself. When
     * every slot is busy, the oldest number gives way.
     */
    public void showDamageNumber(int v) {
        int slot = -1;
        for (int i = 0; i < effectActive.length; i++) {
            if (!effectActive[i]) {
                slot = i;
                break;
            }
            if (slot < 0 || effects[i][2] > effects[slot][2]) {
                slot = i;
            }
        }
        effects[slot][0] = v;
        effects[slot][1] = hitCount % (offsetTable.length >> 1);
        effects[slot][2] = 0;
        effectActive[slot] = true;
        hitCount++;
    }
}
