// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.plugins;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;

public interface ShipSystemStatsScript {
    /**
     * Unlike this stub, the game's State also has COOLDOWN and IDLE, so code written against it
     * sees only three states here.
     */
    enum State {
        IN,
        ACTIVE,
        OUT
    }

    class StatusData {
        public String text;
        public boolean isDebuff;

        public StatusData(String text, boolean isDebuff) {
            this.text = text;
            this.isDebuff = isDebuff;
        }
    }

    void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel);

    void unapply(MutableShipStatsAPI stats, String id);

    StatusData getStatusData(int index, State state, float effectLevel);

    boolean isUsable(ShipSystemAPI system, ShipAPI ship);

    String getInfoText(ShipSystemAPI system, ShipAPI ship);
}
