// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface MissileAPI extends DamagingProjectileAPI {
    EnumSet<CombatEngineLayers> getActiveLayers();

    void setEmpResistance(int empResistance);

    void setMissileAI(MissileAIPlugin ai);

    void setWeaponSpec(String weaponId);

    void giveCommand(ShipCommand command);
}
