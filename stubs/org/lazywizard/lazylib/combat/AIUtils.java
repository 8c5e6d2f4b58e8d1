// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;

public class AIUtils {
    /** Side 100 is neutral: nobody's ally or enemy. */
    private static final int NEUTRAL = 100;

    public static List<ShipAPI> getNearbyAllies(CombatEntityAPI entity, float range) {
        return getNearby(entity, range, true);
    }

    public static List<ShipAPI> getNearbyEnemies(CombatEntityAPI entity, float range) {
        return getNearby(entity, range, false);
    }

    private static List<ShipAPI> getNearby(CombatEntityAPI entity, float range, boolean allies) {
        List<ShipAPI> ships = new ArrayList<>();
        for (ShipAPI ship : Global.getCombatEngine().getShips()) {
            if (ship == entity || ship.isHulk() || ship.getOwner() == NEUTRAL || entity.getOwner() == NEUTRAL) continue;
            if ((ship.getOwner() == entity.getOwner()) == allies && MathUtils.isWithinRange(entity, ship, range)) {
                ships.add(ship);
            }
        }
        return ships;
    }
}
