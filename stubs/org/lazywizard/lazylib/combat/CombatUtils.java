// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class CombatUtils {
    /** Changes the entity's velocity by force / mass along the direction. */
    public static void applyForce(CombatEntityAPI entity, Vector2f direction, float force) {
        if (VectorUtils.isZeroVector(direction)) return;
        Vector2f change = VectorUtils.resize(new Vector2f(direction), force / Math.max(1f, entity.getMass()));
        Vector2f.add(entity.getVelocity(), change, entity.getVelocity());
    }

    /** The direction in degrees. */
    public static void applyForce(CombatEntityAPI entity, float direction, float force) {
        applyForce(entity, MathUtils.getPointOnCircumference(null, 1f, direction), force);
    }

    public static List<ShipAPI> getShipsWithinRange(Vector2f location, float range) {
        List<ShipAPI> ships = new ArrayList<>();
        for (ShipAPI ship : Global.getCombatEngine().getShips()) {
            if (MathUtils.getDistance(ship, location) <= range) ships.add(ship);
        }
        return ships;
    }

    /** The stand-in game has no fog of war: whatever is in play can be seen. */
    public static boolean isVisibleToSide(CombatEntityAPI entity, int side) {
        return Global.getCombatEngine().isEntityInPlay(entity);
    }
}
