// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;

import org.lwjgl.util.vector.Vector2f;

public class CollisionUtils {
    public static boolean isPointWithinCollisionCircle(Vector2f point, CombatEntityAPI entity) {
        return MathUtils.getDistance(point, entity.getLocation()) <= entity.getCollisionRadius();
    }

    /** The stand-in game gives ships no bounds polygons: their bounds are their collision circles. */
    public static boolean isPointWithinBounds(Vector2f point, CombatEntityAPI entity) {
        // Unlike LazyLib, which tests the entity's bounds polygon where it has one, this stub
        // always tests the collision circle.
        return isPointWithinCollisionCircle(point, entity);
    }
}
