package unnamed;

/**
 * One node of BattleScreen's state queue. It holds the battle states that run together, and is
 * linked to the nodes queued after it (next/prev) and to a nested queue (child/parent).
 */
public final class BattleAction {
    public int[] actionTypes;
    public int[] actionArgs;
    public boolean[] disabled;
    public BattleAction next = null;
    public BattleAction prev = null;
    public BattleAction child = null;
    public BattleAction parent = null;
    // Set once processActionQueue has run this node; an unvisited node is the next state.
    public boolean visited = false;

    public BattleAction(int actionType) {
        actionTypes = new int[]{actionType};
        actionArgs = new int[]{0};
        disabled = new boolean[]{false};
    }
}
