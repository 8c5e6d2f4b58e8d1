// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.util;

import org.lwjgl.util.vector.Vector2f;

public class Misc {
    public static float getDistance(Vector2f v1, Vector2f v2) {
        return Vector2f.sub(v1, v2, null).length();
    }

    public static Vector2f getUnitVector(Vector2f from, Vector2f to) {
        Vector2f unit = Vector2f.sub(to, from, null);
        if (unit.lengthSquared() > 0f) unit.normalise();
        return unit;
    }
}
