// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.util;

public class IntervalUtil {
    private final float minInterval;
    private final float maxInterval;
    private float interval;
    private float elapsed;
    private boolean intervalElapsed;

    public IntervalUtil(float minInterval, float maxInterval) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        pickInterval();
    }

    private void pickInterval() {
        interval = minInterval + (float) Math.random() * (maxInterval - minInterval);
    }

    public void advance(float amount) {
        elapsed += amount;
        intervalElapsed = elapsed >= interval;
        if (intervalElapsed) {
            elapsed -= interval;
            pickInterval();
        }
    }

    public boolean intervalElapsed() {
        return intervalElapsed;
    }

    public void setElapsed(float elapsed) {
        this.elapsed = elapsed;
    }
}
