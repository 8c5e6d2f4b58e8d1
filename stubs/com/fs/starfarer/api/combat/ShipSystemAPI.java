// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {
    enum SystemState {
        IDLE,
        IN,
        ACTIVE,
        OUT
    }

    SystemState getState();

    float getEffectLevel();

    float getChargeUpDur();

    int getAmmo();

    void setAmmo(int ammo);

    int getMaxAmmo();

    boolean isOutOfAmmo();
}
