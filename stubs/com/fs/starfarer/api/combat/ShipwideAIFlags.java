// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags {
        DRONE_MOTHERSHIP
    }

    private final Map<AIFlags, Object> flags = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag, float duration, Object custom) {
        flags.put(flag, custom);
    }
}
