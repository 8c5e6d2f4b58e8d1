// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;

public interface FleetMemberAPI {
    MutableShipStatsAPI getStats();
}
