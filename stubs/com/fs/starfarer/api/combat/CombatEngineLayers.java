// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

public enum CombatEngineLayers {
    ABOVE_SHIPS_AND_MISSILES_LAYER,
    FF_INDICATORS_LAYER
}
