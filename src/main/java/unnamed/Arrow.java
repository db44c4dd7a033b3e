package unnamed;

/**
 * A map sprite that the leader can meet: an npc or an exit arrow.
 */
public final class Arrow extends Actor {

    // 1 = collides with the leader (probeNpcs tests only these).
    public byte kind = 0;
    public boolean enabled = false;
    public boolean pressable = false;
    // Highest mission-flag value in 1..3 among tileIndices, set by updateNpcStates().
    public byte level = 0;
    // Triples (mission flag index, required value, event id), filled by the map loader.
    public int[] tileIndices = new int[0];

    public Arrow(String path, int anim) {
        super(path, anim);
        // Npcs are only drawn when visible and active, and nothing else makes them active.
        active = true;
    }

    /**
     * Returns the event id of the first triple whose mission flag has the required value, or -1
     * when none matches, which blocks the leader's step.
     */
    public int checkHit() {
        for (int k = 0; k + 2 < tileIndices.length; k += 3) {
            if (GameScreen.missionFlags[tileIndices[k]] == tileIndices[k + 1]) {
                return tileIndices[k + 2];
            }
        }
        return -1;
    }
}
