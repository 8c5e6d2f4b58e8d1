// Stand-in for MagicLib, which no registry serves; no part of the mod.
package org.magiclib.plugins;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/** MagicLib's trail renderer; the stand-in draws nothing. */
public class MagicTrailPlugin {
    private static float lastID = 0f;

    /** A new trail id at each call. */
    public static float getUniqueID() {
        return ++lastID;
    }

    public static void addTrailMemberSimple(CombatEntityAPI linkedEntity, float ID, SpriteAPI sprite,
                                            Vector2f position, float speed, float angle, float startSize,
                                            float endSize, Color color, float opacity, float inDuration,
                                            float mainDuration, float outDuration, boolean additive) {
    }
}
