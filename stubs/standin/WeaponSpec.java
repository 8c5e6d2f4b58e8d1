// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

/** A weapon: type, size, ammo (0: none), burst, range, arc, whether it fires missiles or shots. */
public class WeaponSpec implements WeaponSpecAPI, ProjectileSpecAPI {
    final String id;
    final WeaponType type;
    final WeaponSize size;
    final int maxAmmo;
    final int burstSize;
    final float range;
    final float arc;
    final boolean missile;
    Class<? extends EveryFrameWeaponEffectPlugin> effect;
    CollisionClass projectileCollisionClass;

    public WeaponSpec(String id, WeaponType type, WeaponSize size, int maxAmmo, int burstSize, float range, float arc,
                      boolean missile) {
        this.id = id;
        this.type = type;
        this.size = size;
        this.maxAmmo = maxAmmo;
        this.burstSize = burstSize;
        this.range = range;
        this.arc = arc;
        this.missile = missile;
    }

    /** The every-frame effect plugin each weapon of this kind runs. */
    public WeaponSpec setEffect(Class<? extends EveryFrameWeaponEffectPlugin> effect) {
        this.effect = effect;
        return this;
    }

    WeaponSpec copy() {
        WeaponSpec copy = new WeaponSpec(id, type, size, maxAmmo, burstSize, range, arc, missile);
        copy.effect = effect;
        copy.projectileCollisionClass = projectileCollisionClass;
        return copy;
    }

    public int getBurstSize() {
        return burstSize;
    }

    /** A shot weapon's projectile spec is part of the weapon spec here; a missile weapon has none. */
    public Object getProjectileSpec() {
        return missile ? null : this;
    }

    public void setCollisionClass(CollisionClass collisionClass) {
        projectileCollisionClass = collisionClass;
    }
}
