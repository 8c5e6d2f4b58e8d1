// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.util.ValueShifterAPI;

import java.awt.Color;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public interface ShipEngineControllerAPI {
    interface ShipEngineAPI {
        String getStyleId();

        EngineSlotAPI getEngineSlot();

        Vector2f getLocation();

        boolean isActive();
    }

    List<ShipEngineAPI> getShipEngines();

    boolean isAccelerating();

    boolean isAcceleratingBackwards();

    boolean isDecelerating();

    boolean isStrafingLeft();

    boolean isStrafingRight();

    boolean isTurningLeft();

    boolean isTurningRight();

    void forceShowAccelerating();

    void setFlameLevel(EngineSlotAPI slot, float level);

    void extendFlame(Object key, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction);

    void fadeToOtherColor(Object key, Color other, Color contrailColor, float effectLevel, float maxBlend);

    ValueShifterAPI getExtendLengthFraction();

    ValueShifterAPI getExtendWidthFraction();

    ValueShifterAPI getExtendGlowFraction();
}
