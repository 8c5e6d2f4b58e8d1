// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.scripts.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.ArrayList;
import java.util.List;

import ungp.api.rules.tags.UNGP_CombatTag;

/** Runs the chosen combat rules in each frame of a combat: the player's side is side 0. */
public class UNGP_CombatPlugin extends BaseEveryFrameCombatPlugin {
    private final UNGP_CombatTag[] rules;

    public UNGP_CombatPlugin(UNGP_CombatTag... rules) {
        this.rules = rules;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        CombatEngineAPI engine = Global.getCombatEngine();
        for (UNGP_CombatTag rule : rules) {
            rule.advanceInCombat(engine, amount);
            for (ShipAPI ship : new ArrayList<>(engine.getShips())) {
                if (ship.getOwner() == 0) rule.applyPlayerShipInCombat(amount, engine, ship);
                else rule.applyEnemyShipInCombat(amount, ship);
            }
        }
    }
}
