// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.util.DynamicStatsAPI;

import java.util.HashMap;
import java.util.Map;

/** A ship's (or fleet member's) stats: each one its base value and its modifiers. */
public class Stats implements MutableShipStatsAPI, DynamicStatsAPI {
    private final CombatEntityAPI entity;
    private final ShipVariantAPI variant;
    private final MutableStat maxSpeed;
    private final MutableStat acceleration;
    private final MutableStat deceleration;
    /**
     * Turn rate, turn acceleration, flux dissipation and every other stat below start at one fixed
     * value for every ship in this stub, and acceleration and deceleration simply copy the top
     * speed, whereas in Starsector a ship's base values come from its hull spec. Code that reads
     * these stats sees the same numbers for every hull here, so a result that depends on the hull
     * cannot be checked against this stub.
     */
    private final MutableStat maxTurnRate = new MutableStat(45f);
    private final MutableStat turnAcceleration = new MutableStat(90f);
    private final MutableStat timeMult = new MutableStat(1f);
    private final MutableStat fluxDissipation = new MutableStat(100f);
    private final MutableStat ballisticRoFMult = new MutableStat(1f);
    private final MutableStat missileRoFMult = new MutableStat(1f);
    private final MutableStat projectileSpeedMult = new MutableStat(1f);
    private final MutableStat ballisticWeaponDamageMult = new MutableStat(1f);
    private final MutableStat energyWeaponDamageMult = new MutableStat(1f);
    private final MutableStat missileWeaponDamageMult = new MutableStat(1f);
    private final MutableStat hullDamageTakenMult = new MutableStat(1f);
    private final MutableStat armorDamageTakenMult = new MutableStat(1f);
    private final MutableStat empDamageTakenMult = new MutableStat(1f);
    private final MutableStat suppliesPerMonth = new MutableStat(1f);
    private final MutableStat suppliesToRecover = new MutableStat(1f);
    private final StatBonus ballisticWeaponFluxCostMod = new StatBonus();
    private final StatBonus energyWeaponFluxCostMod = new StatBonus();
    private final StatBonus missileWeaponFluxCostMod = new StatBonus();
    private final StatBonus ballisticWeaponRangeBonus = new StatBonus();
    private final StatBonus energyWeaponRangeBonus = new StatBonus();
    private final StatBonus systemRangeBonus = new StatBonus();
    private final StatBonus sightRadiusMod = new StatBonus();
    private final Map<String, StatBonus> dynamic = new HashMap<>();

    /** Acceleration and deceleration start equal to the top speed. */
    public Stats(CombatEntityAPI entity, ShipVariantAPI variant, float maxSpeed) {
        this.entity = entity;
        this.variant = variant;
        this.maxSpeed = new MutableStat(maxSpeed);
        this.acceleration = new MutableStat(maxSpeed);
        this.deceleration = new MutableStat(maxSpeed);
    }

    public CombatEntityAPI getEntity() {
        return entity;
    }

    public ShipVariantAPI getVariant() {
        return variant;
    }

    public MutableStat getMaxSpeed() {
        return maxSpeed;
    }

    public MutableStat getAcceleration() {
        return acceleration;
    }

    public MutableStat getDeceleration() {
        return deceleration;
    }

    public MutableStat getMaxTurnRate() {
        return maxTurnRate;
    }

    public MutableStat getTurnAcceleration() {
        return turnAcceleration;
    }

    public MutableStat getTimeMult() {
        return timeMult;
    }

    public MutableStat getFluxDissipation() {
        return fluxDissipation;
    }

    public MutableStat getBallisticRoFMult() {
        return ballisticRoFMult;
    }

    public MutableStat getMissileRoFMult() {
        return missileRoFMult;
    }

    public MutableStat getProjectileSpeedMult() {
        return projectileSpeedMult;
    }

    public MutableStat getBallisticWeaponDamageMult() {
        return ballisticWeaponDamageMult;
    }

    public MutableStat getEnergyWeaponDamageMult() {
        return energyWeaponDamageMult;
    }

    public MutableStat getMissileWeaponDamageMult() {
        return missileWeaponDamageMult;
    }

    public MutableStat getHullDamageTakenMult() {
        return hullDamageTakenMult;
    }

    public MutableStat getArmorDamageTakenMult() {
        return armorDamageTakenMult;
    }

    public MutableStat getEmpDamageTakenMult() {
        return empDamageTakenMult;
    }

    public MutableStat getSuppliesPerMonth() {
        return suppliesPerMonth;
    }

    public MutableStat getSuppliesToRecover() {
        return suppliesToRecover;
    }

    public StatBonus getBallisticWeaponFluxCostMod() {
        return ballisticWeaponFluxCostMod;
    }

    public StatBonus getEnergyWeaponFluxCostMod() {
        return energyWeaponFluxCostMod;
    }

    public StatBonus getMissileWeaponFluxCostMod() {
        return missileWeaponFluxCostMod;
    }

    public StatBonus getBallisticWeaponRangeBonus() {
        return ballisticWeaponRangeBonus;
    }

    public StatBonus getEnergyWeaponRangeBonus() {
        return energyWeaponRangeBonus;
    }

    public StatBonus getSystemRangeBonus() {
        return systemRangeBonus;
    }

    public StatBonus getSightRadiusMod() {
        return sightRadiusMod;
    }

    public DynamicStatsAPI getDynamic() {
        return this;
    }

    public StatBonus getMod(String id) {
        StatBonus mod = dynamic.get(id);
        if (mod == null) dynamic.put(id, mod = new StatBonus());
        return mod;
    }
}
