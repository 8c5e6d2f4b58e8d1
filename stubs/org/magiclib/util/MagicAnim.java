// Stand-in for MagicLib, which no registry serves; no part of the mod.
package org.magiclib.util;

public class MagicAnim {
    /** 0 at start, 1 at end, linear between, clamped outside. */
    public static float normalizeRange(float x, float start, float end) {
        return Math.max(0f, Math.min(1f, (x - start) / (end - start)));
    }

    /** Maps a level in [0, 1] onto [min, max], clamped. */
    public static float offsetToRange(float x, float min, float max) {
        return min + Math.max(0f, Math.min(1f, x)) * (max - min);
    }

    /** Like normalizeRange, eased in and out. */
    public static float smoothNormalizeRange(float x, float start, float end) {
        return 0.5f - 0.5f * (float) Math.cos(Math.PI * normalizeRange(x, start, end));
    }

    /** Rises from 0 to 1 and back to 0 across [start, end], eased; 0 outside. */
    public static float smoothReturnNormalizeRange(float x, float start, float end) {
        return 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * normalizeRange(x, start, end));
    }
}
