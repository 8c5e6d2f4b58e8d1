// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEngineAPI {
    boolean isPaused();

    float getElapsedInLastFrame();

    MutableStat getTimeMult();

    Map<String, Object> getCustomData();

    List<ShipAPI> getShips();

    ShipAPI getPlayerShip();

    CombatFleetManagerAPI getFleetManager(int owner);

    boolean isEntityInPlay(CombatEntityAPI entity);

    void addEntity(CombatEntityAPI entity);

    void removeEntity(CombatEntityAPI entity);

    void removeObject(Object object);

    ShipAPI createFXDrone(ShipVariantAPI variant);

    CombatEntityAPI addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin);

    CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                    Vector2f shipVelocity);

    void spawnMuzzleFlashOrSmoke(ShipAPI ship, WeaponSlotAPI slot, WeaponSpecAPI spec, int barrel, float targetAngle);

    void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float maxDuration);

    void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color);

    void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
                         float flashFrequency, float flashDuration);

    void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff);
}
