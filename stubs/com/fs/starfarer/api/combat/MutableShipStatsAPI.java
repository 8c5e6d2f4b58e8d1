// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.util.DynamicStatsAPI;

public interface MutableShipStatsAPI {
    CombatEntityAPI getEntity();

    ShipVariantAPI getVariant();

    MutableStat getMaxSpeed();

    MutableStat getAcceleration();

    MutableStat getDeceleration();

    MutableStat getMaxTurnRate();

    MutableStat getTurnAcceleration();

    MutableStat getTimeMult();

    MutableStat getFluxDissipation();

    MutableStat getBallisticRoFMult();

    MutableStat getMissileRoFMult();

    MutableStat getProjectileSpeedMult();

    MutableStat getBallisticWeaponDamageMult();

    MutableStat getEnergyWeaponDamageMult();

    MutableStat getMissileWeaponDamageMult();

    MutableStat getHullDamageTakenMult();

    MutableStat getArmorDamageTakenMult();

    MutableStat getEmpDamageTakenMult();

    MutableStat getSuppliesPerMonth();

    MutableStat getSuppliesToRecover();

    StatBonus getBallisticWeaponFluxCostMod();

    StatBonus getEnergyWeaponFluxCostMod();

    StatBonus getMissileWeaponFluxCostMod();

    StatBonus getBallisticWeaponRangeBonus();

    StatBonus getEnergyWeaponRangeBonus();

    StatBonus getSystemRangeBonus();

    StatBonus getSightRadiusMod();

    DynamicStatsAPI getDynamic();
}
