/*
 * Blends two colours channel by channel, including alpha, for use wherever a gradual colour change
 * is drawn.
 */
package data.scripts.util;

import java.awt.Color;

public class SF_Misc {
    private SF_Misc() {
    }

    /**
     * 线性插值颜色
     *
     * @param c1    颜色
     * @param c2    颜色
     * @param alpha 插值率
     * @return 插值后颜色
     */
    public static Color colorBlend(Color c1, Color c2, float alpha) {
        // Alpha 0 yields c1 and 1 yields c2, e.g. reds 200 and 100 at alpha 0.25 give
        // 200*0.75+100*0.25=175; clamping keeps out-of-range alpha within 0..255, and the int cast
        // truncates.
        float conjAlpha = 1 - alpha;
        return new Color(
                (int) Math.max(0, Math.min(255, (c1.getRed() * conjAlpha) + (c2.getRed() * alpha))),
                (int) Math.max(0, Math.min(255, (c1.getGreen() * conjAlpha) + (c2.getGreen() * alpha))),
                (int) Math.max(0, Math.min(255, (c1.getBlue() * conjAlpha) + (c2.getBlue() * alpha))),
                (int) Math.max(0, Math.min(255, (c1.getAlpha() * conjAlpha) + (c2.getAlpha() * alpha))));
    }
}
