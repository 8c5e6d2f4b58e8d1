/*
 * Gives each newly deployed player ship one roll, scaled by difficulty, to suffer critical
 * malfunctions on a few random weapons or engines. applyPlayerShipInCombat keeps a LocalData in
 * the combat engine under buffID, so all player ships in one combat share one record of who was
 * rolled and who was hit. Once hits reach MAX_AFFECTED_COUNTS, overMax ends all further rolls for
 * that combat. affectToMalfunction and randomPicker do the selection.
 */
package data.scripts.ungp;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ungp.api.rules.UNGP_BaseRuleEffect;
import ungp.api.rules.tags.UNGP_CombatTag;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

public class SF_CursedGuy extends UNGP_BaseRuleEffect implements UNGP_CombatTag{

    /**
     * Counts hit ships, not broken parts: each hit ship adds 1, so five hits end the effect
     * whatever the hull sizes.
     */
    public static final int MAX_AFFECTED_COUNTS = 5;
    private float chance;
    /**
     * Parts broken per hit, by hull size; description params 1 to 4 read this same table, so
     * editing it also changes the shown text.
     */
    private static final Map<ShipAPI.HullSize, Integer> AFFECT_AMOUNT;

    static {
        AFFECT_AMOUNT = new HashMap<>();
        AFFECT_AMOUNT.put(ShipAPI.HullSize.FRIGATE,1);
        AFFECT_AMOUNT.put(ShipAPI.HullSize.DESTROYER,1);
        AFFECT_AMOUNT.put(ShipAPI.HullSize.CRUISER,2);
        AFFECT_AMOUNT.put(ShipAPI.HullSize.CAPITAL_SHIP,2);
    }

    @Override
    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) {
        // Turns the 5 to 10 from index 0 into a probability, e.g. 5 becomes 0.05 for the
        // Math.random roll.
        this.chance = getValueByDifficulty(0,difficulty)*0.01f;
    }

    @Override
    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0){
            return difficulty.getLinearValue(5,10);
        }
        return 0;
    }

    @Override
    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if (index == 0){
            return getPercentString(getValueByDifficulty(index,difficulty));
        }else if(index == 1){
            return AFFECT_AMOUNT.get(ShipAPI.HullSize.FRIGATE).toString();
        }
        else if(index == 2){
            return AFFECT_AMOUNT.get(ShipAPI.HullSize.DESTROYER).toString();
        }else if(index == 3){
            return AFFECT_AMOUNT.get(ShipAPI.HullSize.CRUISER).toString();
        }
        else if(index == 4){
            return AFFECT_AMOUNT.get(ShipAPI.HullSize.CAPITAL_SHIP).toString();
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
        LocalData data = (LocalData) getDataInEngine(engine,buffID);
        if(data == null){
            data = new LocalData();
            putDataInEngine(engine,buffID,data);
        }

        if(engine.isPaused()){
            return;
        }

        if(data.overMax){
            return;
        }
        int affectedCount = 0;
        // Hit ships store 1 and spared ships store 0, so the running sum counts only hits and
        // stops at the cap.
        for (Integer value : data.affectedShips.values()) {
            affectedCount += value;
            if(affectedCount >= MAX_AFFECTED_COUNTS){
                data.overMax = true;
                return;
            }
        }

        if(data.affectedShips.containsKey(ship)){
            // 检查过了,不再检查
            return;
        }

        if(ship.isDrone() | ship.isFighter()){
            return;
        }
        if(ship.isShuttlePod()){
            return;
        }
        if(!ship.isAlive()){
            return;
        }
        // Time is in seconds; a ship first seen after this window is never recorded, so it returns
        // here on every later call.
        if(ship.getFullTimeDeployed() > 2){
            // 只在部署后两秒内可能触发
            return;
        }

        // Math.random is in [0,1), so with chance 0.05 about one ship in twenty is hit; either way
        // the ship is recorded and never rolled again.
        if(Math.random() < chance){
            affectToMalfunction(ship,AFFECT_AMOUNT.get(ship.getHullSize()));
            data.affectedShips.put(ship,1);
        }else{
            data.affectedShips.put(ship,0);
        }
    }


    public static void affectToMalfunction(ShipAPI ship, int times){
        // 从武器,发动机中随机选择times个,施加致命故障
        List<Object> toAffect = new ArrayList<>();
        // Up to times weapons and up to times engines form a pool, then up to times parts are
        // drawn from it: with times 2, five weapons and three engines, two of four candidates
        // fail.
        toAffect.addAll(randomPicker(ship.getAllWeapons(),times));
        toAffect.addAll(randomPicker(ship.getEngineController().getShipEngines(),times));
        List<Object> actuallyAffected = randomPicker(toAffect,times);
        for (Object o : actuallyAffected) {
            ship.applyCriticalMalfunction(o, true);
        }
    }

    public static <T> List<T>  randomPicker(List<T> from, int times){
        // Shuffles a copy so the caller's list keeps its order; an empty list gives an empty
        // result.
        List<T> picker = new ArrayList<>(from);
        Collections.shuffle(picker);
        return new ArrayList<>(picker.subList(0,Math.min(times,picker.size())));
    }

    public static final class LocalData{
        public final Map<ShipAPI,Integer> affectedShips = new HashMap<>();
        public boolean overMax = false;

    }
}
