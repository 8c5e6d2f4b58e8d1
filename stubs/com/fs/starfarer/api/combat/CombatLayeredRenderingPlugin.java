// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface CombatLayeredRenderingPlugin {
    void advance(float amount);

    EnumSet<CombatEngineLayers> getActiveLayers();

    void render(CombatEngineLayers layer, ViewportAPI viewport);
}
