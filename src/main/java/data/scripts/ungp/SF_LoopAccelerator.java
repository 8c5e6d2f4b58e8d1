/*
 * Switches a weapon bonus on player ships by the campaign calendar: on days 1 to 15 of the month,
 * ballistic and energy weapon range rise by rangeBonus percent, and from day 16 projectile speed
 * rises by projSpeedMult percent instead. updateDifficultyCache must run first to fill both
 * fields. Each call sets the active modifier and removes the other under the same buffID, and the
 * player's flagship also gets a status line naming the day and the active bonus.
 */
package data.scripts.ungp;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.util.I18nUtil;

import ungp.api.rules.UNGP_BaseRuleEffect;
import ungp.api.rules.tags.UNGP_CombatTag;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

/*
每月前15天提供弹道与能量武器射程加成，之后改为提供弹丸速度加成
 */
public class SF_LoopAccelerator extends UNGP_BaseRuleEffect implements UNGP_CombatTag {
    private float rangeBonus;
    private float projSpeedMult;

    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("unpgRules","",false);
    @Override
    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) {
        // Index 0 gives 2.5 to 5 and index 1 gives 5 to 10; both are passed to modifyPercent as
        // percents, not fractions.
        rangeBonus = getValueByDifficulty(0,difficulty);
        projSpeedMult = getValueByDifficulty(1,difficulty);
    }

    @Override
    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0){
            return difficulty.getLinearValue(2.5f,5f);
        }else if(index == 1){
            return difficulty.getLinearValue(5f,10f);
        }
        return 0;
    }

    @Override
    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0){
            return getPercentString(getValueByDifficulty(0,difficulty));
        }else if(index == 1){
            // This 15, and the one for index 3, match the day < 16 test in
            // applyPlayerShipInCombat; change them together.
            return "15";// 15天
        }
        else if(index == 2){
            return getPercentString(getValueByDifficulty(1,difficulty));
        }
        else if(index == 3){
            return "15";
        }
        return super.getDescriptionParams(index, difficulty);
    }

    @Override
    public void advanceInCombat(CombatEngineAPI engine, float amount) {

    }

    @Override
    public void applyEnemyShipInCombat(float amount, ShipAPI ship) {

    }

    @Override
    public void applyPlayerShipInCombat(float amount, CombatEngineAPI engine, ShipAPI ship) {
        MutableShipStatsAPI  stats = ship.getMutableStats();
        // Removing the inactive modifier on each call keeps a ship from holding the range and
        // speed bonuses at once.
        if(Global.getSector().getClock().getDay() < 16){
            // 15天后关闭
            stats.getBallisticWeaponRangeBonus().modifyPercent(buffID,rangeBonus);
            stats.getEnergyWeaponRangeBonus().modifyPercent(buffID,rangeBonus);
            stats.getProjectileSpeedMult().unmodify(buffID);
        }else{
            stats.getBallisticWeaponRangeBonus().unmodify(buffID);
            stats.getEnergyWeaponRangeBonus().unmodify(buffID);
            stats.getProjectileSpeedMult().modifyPercent(buffID,projSpeedMult);
        }
        // The day is read again for the status text: days 1 to 15 show the range line, later days
        // the speed line.
        int day = Global.getSector().getClock().getDay();
        if(ship == engine.getPlayerShip()){
            if(!ship.isAlive() || ship.isShuttlePod()) return;

            if(day < 16) {
                engine.maintainStatusForPlayerShip(buffID,"graphics/icons/hullsys/temporal_shell.png",
                        i18n.get("loopAcceleratorDataTitle") + " " + day + i18n.get("loopAcceleratorDay"),
                        i18n.get("loopAcceleratorRange") + " + " + getPercentString(rangeBonus),false);
            }else{
                engine.maintainStatusForPlayerShip(buffID,"graphics/icons/hullsys/temporal_shell.png",
                        i18n.get("loopAcceleratorDataTitle") + " " + day + i18n.get("loopAcceleratorDay"),
                        i18n.get("loopAcceleratorProjSpeed") + " + " + getPercentString(projSpeedMult),false);
            }
        }
    }
}
