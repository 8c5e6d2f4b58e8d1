// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface WeaponGroupAPI {
    List<WeaponAPI> getWeaponsCopy();

    void toggleOn();
}
