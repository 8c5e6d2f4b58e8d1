// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.api.rules.tags;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public interface UNGP_CombatTag {
    void advanceInCombat(CombatEngineAPI engine, float amount);

    void applyEnemyShipInCombat(float amount, ShipAPI enemy);

    void applyPlayerShipInCombat(float amount, CombatEngineAPI engine, ShipAPI ship);
}
