/*
 * Applies one hero's pending battle changes to the shared hero record in
 * GameScreen.players[heroIndex]. Damage, HP and MP gains and experience are staged in public
 * fields and then applied by the matching method. The HP-changing methods also pick the hero's
 * animation through setAnim: 29 when HP reaches zero, and 25 when HP is below 30% of maxHp.
 */
package unnamed;

public final class HeroSkill extends Actor {
    public boolean hasActed = false;
    public boolean canRecover = false;
    // 即将受到的伤害
    public int damage = 0;
    public boolean dodged = false;
    public int chargeLevel = 0;
    // 获得的经验值
    public int gainedExp = 0;
    // 要回复的HP值
    public int hpGain = 0;
    // 要回复的MP值
    public int mpGain = 0;
    public boolean isLocked = false;
    public int lockTurns = 0;
    // 当前动作
    public int actionType = 0;
    // 当前英雄索引
    public int heroIndex = 0;
    // 是否存活
    public boolean alive;

    public HeroSkill(String resourcePath, int actionType) {
        super(resourcePath, actionType);
    }

    /**
     * 升级
     *
     * @return 是否升级
     */
    public final boolean tryLevelUp() {
        boolean leveledUp;
        // Delegates the level check to the shared hero record, and sets animation 0 only on
        // success. The result text below is built either way, and it reads the level after any
        // increase.
        if (leveledUp = GameScreen.players[this.heroIndex].tryLevelUp()) {
            this.setAnim(0);
        }

        // 设置升级提示文本
        BattleScreen.resultText = GameScreen.playerNames[this.heroIndex] + "升到" + GameScreen.players[this.heroIndex].level + "级";

        return leveledUp;
    }

    /**
     * 处理伤害
     */
    public final void applyDamage() {
        // damage is cleared after use so it is applied once.
        GameScreen.players[this.heroIndex].hp -= this.damage;
        // HP is clamped at zero, and the hero is set to action 29 and marked not alive. The 30%
        // threshold uses integer maths: with maxHp 250 it is 30*250/100 = 75, so HP 74 selects
        // action 25. Above the threshold, actionType keeps whatever value it already had.
        if (GameScreen.players[this.heroIndex].hp <= 0) {
            GameScreen.players[this.heroIndex].hp = 0;
            this.actionType = 29;
            alive = false;
        } else if (GameScreen.players[this.heroIndex].hp < 30 * GameScreen.players[this.heroIndex].maxHp / 100) {
            this.actionType = 25;
        }

        this.setAnim(this.actionType);
        this.damage = 0;
    }

    /**
     * 处理回复
     */
    public final void applyHeal() {
        GameScreen.players[this.heroIndex].hp += this.hpGain;

        if (GameScreen.players[this.heroIndex].hp > GameScreen.players[this.heroIndex].maxHp) {
            GameScreen.players[this.heroIndex].hp = GameScreen.players[this.heroIndex].maxHp;
        }

        // alive is set true in both branches, so a heal also revives a hero whose HP had reached
        // zero. Animation 25 stays until HP is back to at least 30% of maxHp.
        if (GameScreen.players[this.heroIndex].hp >= 30 * GameScreen.players[this.heroIndex].maxHp / 100) {
            this.alive = true;

            this.actionType = 0;
        } else {
            this.alive = true;

            this.actionType = 25;
        }

        this.setAnim(this.actionType);
    }

    /**
     * 回复mp
     */
    public final void applyMpGain() {
        GameScreen.players[this.heroIndex].mp += this.mpGain;
        if (GameScreen.players[this.heroIndex].mp > GameScreen.players[this.heroIndex].maxMp) {
            GameScreen.players[this.heroIndex].mp = GameScreen.players[this.heroIndex].maxMp;
        }
    }

    /**
     * 获取经验值
     *
     * @param amount 经验值
     */
    public final void addExperience(int amount) {
        // This only adds to exp, and no level check happens here; levelling goes through
        // tryLevelUp.
        this.gainedExp = amount;
        GameScreen.players[this.heroIndex].exp += this.gainedExp;
    }
}
