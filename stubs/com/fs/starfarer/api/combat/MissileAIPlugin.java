// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

public interface MissileAIPlugin {
    void advance(float amount);
}
