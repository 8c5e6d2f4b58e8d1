// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class BaseModPlugin {
    public void onApplicationLoad() throws Exception {
    }

    public PluginPick<ShipAIPlugin> pickShipAI(FleetMemberAPI member, ShipAPI ship) {
        return null;
    }
}
