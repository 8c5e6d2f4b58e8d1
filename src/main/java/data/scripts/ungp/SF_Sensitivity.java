/*
 * Cuts a player ship's flux dissipation in proportion to the hull it has lost, up to a cap set by
 * difficulty. Each unpaused call recomputes the cut from the current hull level and overwrites one
 * multiplier under buffID, so repairs or new damage show on the next call. The flagship also gets
 * a status line with its hull level and the current cut.
 */
package data.scripts.ungp;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.util.I18nUtil;

import ungp.api.rules.UNGP_BaseRuleEffect;
import ungp.api.rules.tags.UNGP_CombatTag;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

/*
舰体损失越多，幅能耗散降低越多，降低量有上限
 */
public class SF_Sensitivity extends UNGP_BaseRuleEffect implements UNGP_CombatTag{

    private float dividedFactor;
    private float maxDecrease;
    private final static I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("unpgRules","",false);


    @Override
    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) {
        dividedFactor = getValueByDifficulty(0,difficulty);
        // maxDecrease turns the 35 to 10 from index 1 into the fractions 0.35 to 0.10.
        maxDecrease = getValueByDifficulty(1,difficulty) * 0.01f;
    }

    @Override
    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0) {
            return difficulty.getLinearValue(1.3f, -0.2f);
        }
        else if(index == 1){
            return difficulty.getLinearValue(35f,10f);
        }
        return 0;
    }

    @Override
    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0){
            return getPercentString(getValueByDifficulty(index,difficulty));
        }
        else if (index == 1 ){
            return getPercentString(1f);
        }
        else if(index == 2){
            return getPercentString(getValueByDifficulty(1,difficulty));
        }
        return super.getDescriptionParams(index, difficulty);
    }

    @Override
    public void advanceInCombat(CombatEngineAPI engine, float amount) {

    }

    @Override
    public void applyEnemyShipInCombat(float amount, ShipAPI enemy) {

    }

    @Override
    public void applyPlayerShipInCombat(float amount, CombatEngineAPI engine, ShipAPI ship) {
        // While paused, and for dead ships, fighters, drones and pods, the return leaves the last
        // multiplier on the stats unchanged.
        if(engine.isPaused()) {
            return;
        }

        if(!ship.isAlive()) {
            return;
        }
        if(ship.isFighter()) {
            return;
        }
        if(ship.isDrone()) {
            return;
        }

        if(ship.isShuttlePod()) {
            return;
        }

        float decreasedHullLevel = 1.0f - ship.getHullLevel();
        float effectLevel = decreasedHullLevel * dividedFactor;
        MutableShipStatsAPI stats = ship.getMutableStats();
        // Only an upper cap is applied. At 60 percent hull with factor 1.3: 0.4 × 1.3 = 0.52,
        // capped to 0.35, so dissipation is multiplied by 0.65; at 90 percent hull, 0.1 × 1.3 =
        // 0.13 gives 0.87.
        effectLevel = Math.min(effectLevel, maxDecrease);
        stats.getFluxDissipation().modifyMult(buffID,1 - effectLevel);
        if(ship == engine.getPlayerShip()){
            if(!ship.isAlive() || ship.isShuttlePod()) return;
            // Hull level and effect are fractions, so both are scaled by 100 before
            // getPercentString; the final true marks the status as a debuff.
            engine.maintainStatusForPlayerShip(buffID,"graphics/icons/hullsys/entropy_amplifier.png",
                    i18n.get("sensitivityDataTitle"),i18n.get("sensitivityHullLevel") + " " + getPercentString(ship.getHullLevel()*100)
                    + i18n.get("sensitivityEffectLevel") + " -" + getPercentString(effectLevel*100),true);
        }
    }
}
