// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import org.lwjgl.util.vector.Vector2f;

public interface WeaponAPI {
    /**
     * The game's WeaponType has more constants than these three, ENERGY among them, so a switch
     * over it here sees only these.
     */
    enum WeaponType {
        BALLISTIC,
        MISSILE,
        DECORATIVE
    }

    enum WeaponSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    String getId();

    WeaponType getType();

    WeaponSize getSize();

    WeaponSpecAPI getSpec();

    void ensureClonedSpec();

    WeaponSlotAPI getSlot();

    ShipAPI getShip();

    SpriteAPI getSprite();

    Vector2f getLocation();

    float getCurrAngle();

    void setCurrAngle(float angle);

    float getRange();

    float distanceFromArc(Vector2f target);

    boolean usesAmmo();

    int getAmmo();

    void setAmmo(int ammo);

    int getMaxAmmo();

    float getChargeLevel();

    float getCooldownRemaining();

    boolean isFiring();
}
