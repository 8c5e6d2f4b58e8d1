// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.HashMap;

public class MutableStat extends StatMods {
    public static class StatMod {
        public String source;
        public float value;

        public StatMod(String source, float value) {
            this.source = source;
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    private float base;

    public MutableStat(float base) {
        this.base = base;
    }

    public void setBaseValue(float base) {
        this.base = base;
    }

    public float getModifiedValue() {
        return applyTo(base);
    }

    public HashMap<String, StatMod> getPercentMods() {
        return percentMods;
    }

    public HashMap<String, StatMod> getMultMods() {
        return multMods;
    }

    public StatMod getPercentStatMod(String source) {
        return percentMods.get(source);
    }

    public void applyMods(MutableStat other) {
        flatMods.putAll(other.flatMods);
        percentMods.putAll(other.percentMods);
        multMods.putAll(other.multMods);
    }
}
