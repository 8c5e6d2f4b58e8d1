// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.combat.StatBonus;

public interface DynamicStatsAPI {
    StatBonus getMod(String id);
}
