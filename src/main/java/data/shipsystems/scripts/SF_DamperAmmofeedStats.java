/*
 * Runs as a ship system that boosts ballistic weapons while active and turns the ship into a
 * damper late in its wind-down. The engine calls apply each frame with the current state and
 * effect level. apply scales rate of fire, projectile speed and ballistic damage by that level,
 * and below 0.75 in the OUT state it also cuts damage taken, blocks firing and shields, and adds
 * jitter and a looping sound. unapply clears every modifier under the same id and turns defenses
 * back on. getStatusData shows the weapon bonuses only until the damper phase begins, when apply
 * posts its own player status lines.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.util.DescriptionParams;
import data.scripts.util.I18nUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.magiclib.util.MagicAnim;

public class SF_DamperAmmofeedStats extends BaseShipSystemScript {

    /**
     * Damage-taken multipliers by hull size, so fighters and frigates take about a third less
     * damage and larger hulls take half.
     */
    private static final Map<HullSize, Float> DAMAGE_TAKEN_MULT = new HashMap<>();
    /**
     * Fixed keys let each frame's maintainStatusForPlayerShip call refresh the same four status
     * lines instead of adding new ones.
     */
    public static final Object STATUS_KEY1 = new Object();
    public static final Object STATUS_KEY2 = new Object();
    public static final Object STATUS_KEY3 = new Object();
    public static final Object STATUS_KEY4 = new Object();
    /**
     * Percent bonuses scaled by effectLevel; at a level of 0.6 each gives +15%.
     */
    public static final float ROF_BONUS = 25f;
    public static final float SOP_BONUS = 25f;
    public static final float DAMAGE_BONUS = 25f;
    public static final Color JITTER_COLOR = new Color(255, 165, 90, 55);
    public static final Color JITTER_UNDER_COLOR = new Color(255, 165, 90, 155);

    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);

    static {
    	DAMAGE_TAKEN_MULT.put(HullSize.FIGHTER, 0.667f);
    	DAMAGE_TAKEN_MULT.put(HullSize.FRIGATE, 0.667f);
    	DAMAGE_TAKEN_MULT.put(HullSize.DESTROYER, 0.5f);
    	DAMAGE_TAKEN_MULT.put(HullSize.CRUISER, 0.5f);
    	DAMAGE_TAKEN_MULT.put(HullSize.CAPITAL_SHIP, 0.5f);
    }

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // While paused, the modifiers keep their last values.
        if (engine.isPaused()) {
            return;
        }

        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (!ship.isAlive()) {
            return;
        }

        // Reusing the same id replaces the previous frame's modifier, so the bonus tracks
        // effectLevel, e.g. +12.5% at 0.5; the scaled bonuses stay on during the damper phase too.
        stats.getBallisticRoFMult().modifyPercent(id, ROF_BONUS * effectLevel);
        stats.getProjectileSpeedMult().modifyPercent(id, SOP_BONUS * effectLevel);
        stats.getBallisticWeaponDamageMult().modifyPercent(id, DAMAGE_BONUS * effectLevel);

        // late in the wind-down the ship becomes a damper: less damage taken, but no firing or shields
        if (state == State.OUT && effectLevel < 0.75f) {
            // Falls back to the cruiser value of 0.5 when the stats have no variant.
            float mult = DAMAGE_TAKEN_MULT.get(HullSize.CRUISER);
            if (stats.getVariant() != null) {
                mult = DAMAGE_TAKEN_MULT.get(stats.getVariant().getHullSize());
            }
            stats.getHullDamageTakenMult().modifyMult(id, mult);
            stats.getArmorDamageTakenMult().modifyMult(id, mult);
            stats.getEmpDamageTakenMult().modifyMult(id, mult);
            
            if (ship == engine.getPlayerShip()) {
            	ShipSystemAPI system = ship.getSystem();
            	if (system != null) {
                    // Shown reduction, e.g. a frigate's 0.667 gives 33.3, which rounds to 33.
                    float percent = (1 - mult) * 100f;
                    Global.getCombatEngine().maintainStatusForPlayerShip(STATUS_KEY1, "graphics/icons/hullsys/damper_field.png", i18n.get("damperAmmofeedTitle"), Math.round(percent) + i18n.get("damperAmmofeedEffect0"), false);
                    Global.getCombatEngine().maintainStatusForPlayerShip(STATUS_KEY2, "graphics/icons/hullsys/damper_field.png", i18n.get("damperAmmofeedTitle"), i18n.get("damperAmmofeedEffect1"), true);
                    Global.getCombatEngine().maintainStatusForPlayerShip(STATUS_KEY3, "graphics/icons/hullsys/damper_field.png", i18n.get("damperAmmofeedTitle"), i18n.get("damperAmmofeedEffect2"), true);
                    Global.getCombatEngine().maintainStatusForPlayerShip(STATUS_KEY4, "graphics/icons/hullsys/damper_field.png", i18n.get("damperAmmofeedTitle"), i18n.get("damperAmmofeedEffect3"), true);
            	}
            }

            // Jitter strength follows effectLevel within the 0 to 0.75 range where this branch
            // runs.
            float jitterLevel2 = MagicAnim.smoothReturnNormalizeRange(effectLevel, 0, 0.75f);
            ship.setJitter(id, JITTER_COLOR, 1.0F, 2, 0.0F, 9f * jitterLevel2);
            ship.setJitterUnder(id, JITTER_UNDER_COLOR, 1f, 25, 0.0F, 12f * jitterLevel2);
            
            // These one-frame blocks last only while apply keeps reaching this branch each frame.
            ship.setHoldFireOneFrame(true);
            ship.blockCommandForOneFrame(ShipCommand.FIRE);
            // Unlike the one-frame calls above, this persists until unapply clears it.
            ship.setDefenseDisabled(true);
            
            Global.getSoundPlayer().playLoop("system_damper_loop", ship, 1f, 1f,
                    ship.getLocation(), ship.getVelocity());
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();
        stats.getBallisticRoFMult().unmodify(id);
        stats.getProjectileSpeedMult().unmodify(id);
        stats.getBallisticWeaponDamageMult().unmodify(id);
        stats.getHullDamageTakenMult().unmodify(id);
        stats.getArmorDamageTakenMult().unmodify(id);
        stats.getEmpDamageTakenMult().unmodify(id);
        // Re-enables the shields that the damper phase disabled.
        ship.setDefenseDisabled(false);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // During the damper phase the weapon bonus lines are hidden, leaving the status lines from
        // apply.
        if ((state == State.OUT) && effectLevel <= 0.75f) {
            return null;
        }
        // Indices 0 to 2 map to rate of fire, projectile speed and damage; any other index returns
        // null.
        if (index == 0) {
            return new StatusData(i18n.get("damperAmmofeedData0") + " +" + DescriptionParams.build(ROF_BONUS * effectLevel).setPercentage().toString(), false);
        }
        if (index == 1) {
            return new StatusData(i18n.get("damperAmmofeedData1") + " +" + DescriptionParams.build(SOP_BONUS * effectLevel).setPercentage().toString(), false);
        }
        if (index == 2) {
            return new StatusData(i18n.get("damperAmmofeedData2") + " +" + DescriptionParams.build(DAMAGE_BONUS * effectLevel).setPercentage().toString(), false);
        }
        return null;
    }
}
