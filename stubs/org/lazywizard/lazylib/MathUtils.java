// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;

import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    public static float getDistance(Vector2f loc1, Vector2f loc2) {
        return Vector2f.sub(loc1, loc2, null).length();
    }

    /** Distance from the entity's edge (its collision circle) to the point. */
    public static float getDistance(CombatEntityAPI entity, Vector2f loc) {
        return Math.max(0f, getDistance(entity.getLocation(), loc) - entity.getCollisionRadius());
    }

    /** Distance between the edges of the two entities' collision circles. */
    public static float getDistance(CombatEntityAPI entity1, CombatEntityAPI entity2) {
        return Math.max(0f, getDistance(entity1.getLocation(), entity2.getLocation())
                - entity1.getCollisionRadius() - entity2.getCollisionRadius());
    }

    /** Square of the distance between the edges of the two entities' collision circles, as getDistance. */
    public static float getDistanceSquared(CombatEntityAPI entity1, CombatEntityAPI entity2) {
        float distance = getDistance(entity1, entity2);
        return distance * distance;
    }

    public static boolean isWithinRange(CombatEntityAPI entity1, CombatEntityAPI entity2, float range) {
        return getDistance(entity1, entity2) <= range;
    }

    public static boolean isWithinRange(Vector2f loc1, Vector2f loc2, float range) {
        return getDistance(loc1, loc2) <= range;
    }

    /** A new point at the given angle (degrees) and radius from the centre; a null centre is the origin. */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double rad = Math.toRadians(angle);
        Vector2f point = new Vector2f((float) Math.cos(rad) * radius, (float) Math.sin(rad) * radius);
        if (center != null) Vector2f.add(point, center, point);
        return point;
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + (float) Math.random() * (max - min);
    }

    /** Both bounds included. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + (int) (Math.random() * (max - min + 1));
    }

    /** The signed turn in (-180, 180] degrees from currAngle to destAngle. */
    public static float getShortestRotation(float currAngle, float destAngle) {
        float rotation = clampAngle(destAngle - currAngle);
        return rotation > 180f ? rotation - 360f : rotation;
    }

    /** The same angle in [0, 360). */
    public static float clampAngle(float angle) {
        float clamped = angle % 360f;
        if (clamped < 0f) clamped += 360f;
        return clamped >= 360f ? 0f : clamped;
    }

    public static float clamp(float toClamp, float min, float max) {
        return Math.max(min, Math.min(max, toClamp));
    }

    public static int clamp(int toClamp, int min, int max) {
        return Math.max(min, Math.min(max, toClamp));
    }
}
