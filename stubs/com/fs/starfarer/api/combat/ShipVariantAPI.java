// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponGroupSpec;

public interface ShipVariantAPI {
    ShipAPI.HullSize getHullSize();

    void addWeapon(String slotId, String weaponId);

    void addWeaponGroup(WeaponGroupSpec group);
}
