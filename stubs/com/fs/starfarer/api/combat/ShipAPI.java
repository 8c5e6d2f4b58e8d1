// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import java.util.List;

public interface ShipAPI extends CombatEntityAPI {
    /**
     * Unlike this stub, the game's HullSize also has DEFAULT as its first constant, so each
     * ordinal here is one lower than in the game.
     */
    enum HullSize {
        FIGHTER,
        FRIGATE,
        DESTROYER,
        CRUISER,
        CAPITAL_SHIP
    }

    String getId();

    HullSize getHullSize();

    int getOriginalOwner();

    boolean isAlive();

    boolean isHulk();

    boolean isFighter();

    boolean isDrone();

    void setDrone(boolean isDrone);

    boolean isShuttlePod();

    float getFluxLevel();

    float getFullTimeDeployed();

    float getMaxSpeed();

    float getMaxSpeedWithoutBoost();

    float getMaxTurnRate();

    MutableShipStatsAPI getMutableStats();

    ShipSystemAPI getSystem();

    ShipEngineControllerAPI getEngineController();

    List<WeaponAPI> getAllWeapons();

    List<WeaponAPI> getUsableWeapons();

    List<WeaponGroupAPI> getWeaponGroupsCopy();

    ShipAPI getShipTarget();

    ShipwideAIFlags getAIFlags();

    void setShipAI(ShipAIPlugin ai);

    void resetDefaultAI();

    void giveCommand(ShipCommand command, Object param, int groupNumber);

    void blockCommandForOneFrame(ShipCommand command);

    void setHoldFireOneFrame(boolean holdFireOneFrame);

    void setDefenseDisabled(boolean defenseDisabled);

    void applyCriticalMalfunction(Object module, boolean permanent);

    void setCurrentCR(float cr);

    void setLayer(CombatEngineLayers layer);

    void setJitter(Object source, Color color, float intensity, int copies, float range);

    void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range);

    void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range);

    void setJitterShields(boolean jitterShields);

    void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in,
                       float dur, float out, boolean additive, boolean combineWithSpriteColor, boolean aboveShip);
}
