// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    public static boolean isZeroVector(Vector2f vector) {
        return vector.x == 0f && vector.y == 0f;
    }

    /** Degrees in [0, 360); 0 for a zero vector. */
    public static float getFacing(Vector2f vector) {
        if (isZeroVector(vector)) return 0f;
        return MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(vector.y, vector.x)));
    }

    public static float getAngle(Vector2f from, Vector2f to) {
        return getFacing(Vector2f.sub(to, from, null));
    }

    /** A new unit vector pointing from source to destination. */
    public static Vector2f getDirectionalVector(Vector2f source, Vector2f destination) {
        return resize(Vector2f.sub(destination, source, null), 1f);
    }

    /** Scales the vector in place to the given length; a zero vector stays zero. */
    public static Vector2f resize(Vector2f vector, float length) {
        if (isZeroVector(vector)) return vector;
        vector.scale(length / vector.length());
        return vector;
    }

    /** Shortens the vector in place to at most maxLength. */
    public static Vector2f clampLength(Vector2f toClamp, float maxLength) {
        if (toClamp.lengthSquared() > maxLength * maxLength) resize(toClamp, maxLength);
        return toClamp;
    }

    /** Rotates the vector in place by angle degrees, counter-clockwise. */
    public static Vector2f rotate(Vector2f toRotate, float angle) {
        return rotate(toRotate, angle, toRotate);
    }

    public static Vector2f rotate(Vector2f toRotate, float angle, Vector2f dest) {
        if (dest == null) dest = new Vector2f();
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        dest.set(toRotate.x * cos - toRotate.y * sin, toRotate.x * sin + toRotate.y * cos);
        return dest;
    }
}
