// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.HashMap;

/** The modifier arithmetic that MutableStat and StatBonus share. */
abstract class StatMods {
    final HashMap<String, MutableStat.StatMod> flatMods = new HashMap<>();
    final HashMap<String, MutableStat.StatMod> percentMods = new HashMap<>();
    final HashMap<String, MutableStat.StatMod> multMods = new HashMap<>();

    public void modifyFlat(String source, float value) {
        flatMods.put(source, new MutableStat.StatMod(source, value));
    }

    public void modifyPercent(String source, float value) {
        percentMods.put(source, new MutableStat.StatMod(source, value));
    }

    public void modifyMult(String source, float value) {
        multMods.put(source, new MutableStat.StatMod(source, value));
    }

    public void unmodify(String source) {
        flatMods.remove(source);
        percentMods.remove(source);
        multMods.remove(source);
    }

    public void unmodifyFlat(String source) {
        flatMods.remove(source);
    }

    public void unmodifyPercent(String source) {
        percentMods.remove(source);
    }

    /** (base + base * percent / 100 + flat) * mult, percents and flats summed, mults multiplied. */
    float applyTo(float base) {
        float flat = 0f, percent = 0f, mult = 1f;
        for (MutableStat.StatMod mod : flatMods.values()) flat += mod.value;
        for (MutableStat.StatMod mod : percentMods.values()) percent += mod.value;
        for (MutableStat.StatMod mod : multMods.values()) mult *= mod.value;
        return (base + base * percent / 100f + flat) * mult;
    }
}
