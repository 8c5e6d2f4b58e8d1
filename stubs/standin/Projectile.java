// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * A shot: it flies straight, does damage to the first enemy ship whose collision circle it enters, and fades once
 * it has flown its weapon's range. Either way it leaves the combat.
 */
public class Projectile extends Entity implements DamagingProjectileAPI {
    static final float SPEED = 500f;

    private final ShipAPI source;
    private final WeaponAPI weapon;
    WeaponSpec spec;
    private float flown;
    private boolean fading;
    private boolean didDamage;

    Projectile(ShipAPI source, WeaponAPI weapon, WeaponSpec spec, Vector2f point, float angle, Vector2f shipVelocity) {
        this.source = source;
        this.weapon = weapon;
        this.spec = spec;
        this.owner = source.getOwner();
        this.location.set(point);
        this.facing = angle;
        this.velocity.set(MathUtils.getPointOnCircumference(shipVelocity, SPEED, angle));
    }

    public ShipAPI getSource() {
        return source;
    }

    /** The weapon that fired it; null where the mod spawned it without one. */
    public WeaponAPI getWeapon() {
        return weapon;
    }

    void advance(float amount, CombatEngineAPI engine) {
        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        flown += velocity.length() * amount;
        for (ShipAPI ship : engine.getShips()) {
            if (isEnemy(ship) && CollisionUtils.isPointWithinCollisionCircle(location, ship)) {
                didDamage = true;
                engine.removeEntity(this);
                return;
            }
        }
        if (flown >= spec.range) {
            fading = true;
            engine.removeEntity(this);
        }
    }

    private boolean isEnemy(ShipAPI ship) {
        return ship.isAlive() && ship.getOwner() != owner && ship.getOwner() != 100 && owner != 100
                && ((Entity) ship).getCollisionClass() != CollisionClass.NONE;
    }

    public boolean didDamage() {
        return didDamage;
    }

    public boolean isFading() {
        return fading;
    }
}
