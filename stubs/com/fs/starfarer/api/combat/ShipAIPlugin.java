// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
    void advance(float amount);

    void setDoNotFireDelay(float amount);

    void forceCircumstanceEvaluation();

    boolean needsRefit();

    ShipwideAIFlags getAIFlags();

    void cancelCurrentManeuver();

    ShipAIConfig getConfig();
}
