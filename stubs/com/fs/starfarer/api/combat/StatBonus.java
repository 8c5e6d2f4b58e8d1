// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.HashMap;

public class StatBonus extends StatMods {
    public float computeEffective(float baseValue) {
        return applyTo(baseValue);
    }

    public HashMap<String, MutableStat.StatMod> getFlatBonuses() {
        return flatMods;
    }

    public MutableStat.StatMod getFlatBonus(String source) {
        return flatMods.get(source);
    }
}
