// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * A weapon on a ship's slot. While its trigger is held it charges up, fires a burst along its current angle
 * (spending ammo, where it uses ammo), then cools down.
 */
public class Weapon implements WeaponAPI {
    /**
     * Every weapon charges for 0.1 s and cools down for 0.5 s in this stub, whereas in Starsector
     * the charge-up and cooldown times come from each weapon's own spec.
     */
    static final float CHARGE_UP = 0.1f;
    static final float COOLDOWN = 0.5f;

    private final Ship ship;
    private final WeaponSlotAPI slot;
    private final Vector2f offset;
    private final Sprite sprite = new Sprite();
    private final EveryFrameWeaponEffectPlugin effect;
    private WeaponSpec spec;
    private int ammo;
    private float currAngle;
    private float chargeLevel;
    private float cooldownRemaining;
    private boolean firing;
    boolean disabled;
    boolean autofire;

    Weapon(Ship ship, final String slotId, Vector2f offset, WeaponSpec spec) {
        this.ship = ship;
        this.slot = () -> slotId;
        this.offset = offset;
        this.spec = spec;
        this.ammo = spec.maxAmmo;
        this.currAngle = ship.getFacing();
        try {
            this.effect = spec.effect == null ? null : spec.effect.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** trigger: whether the weapon is told to fire this frame. */
    void advance(float amount, boolean trigger) {
        if (effect != null) effect.advance(amount, Global.getCombatEngine(), this);
        if (cooldownRemaining > 0f) {
            cooldownRemaining = Math.max(0f, cooldownRemaining - amount);
            chargeLevel = cooldownRemaining / COOLDOWN;
            firing = cooldownRemaining > 0f;
        } else if (trigger && !disabled && (!usesAmmo() || ammo > 0)) {
            firing = true;
            chargeLevel = Math.min(1f, chargeLevel + amount / CHARGE_UP);
            if (chargeLevel >= 1f) fire();
        } else {
            firing = false;
            chargeLevel = 0f;
        }
    }

    private void fire() {
        // The whole burst spawns in a single frame at one angle here, while Starsector spaces the
        // shots of a burst out over time.
        for (int i = 0; i < spec.burstSize; i++) {
            Global.getCombatEngine().spawnProjectile(ship, this, spec.id, getLocation(), currAngle, null);
        }
        if (usesAmmo()) ammo = Math.max(0, ammo - spec.burstSize);
        cooldownRemaining = COOLDOWN;
    }

    public String getId() {
        return spec.id;
    }

    public WeaponType getType() {
        return spec.type;
    }

    public WeaponSize getSize() {
        return spec.size;
    }

    public WeaponSpecAPI getSpec() {
        return spec;
    }

    public void ensureClonedSpec() {
        spec = spec.copy();
    }

    public WeaponSlotAPI getSlot() {
        return slot;
    }

    public ShipAPI getShip() {
        return ship;
    }

    public SpriteAPI getSprite() {
        return sprite;
    }

    public Vector2f getLocation() {
        return Vector2f.add(ship.getLocation(), VectorUtils.rotate(offset, ship.getFacing(), null), null);
    }

    public float getCurrAngle() {
        return currAngle;
    }

    public void setCurrAngle(float angle) {
        currAngle = angle;
    }

    public float getRange() {
        return spec.range;
    }

    /** Degrees by which the target lies outside the weapon's arc, centred on the ship's facing; 0 inside. */
    public float distanceFromArc(Vector2f target) {
        // The arc is centred on the ship's facing in this stub, whereas in Starsector it is
        // centred on the angle of the weapon's slot.
        float off = Math.abs(MathUtils.getShortestRotation(ship.getFacing(), VectorUtils.getAngle(getLocation(), target)));
        return Math.max(0f, off - spec.arc / 2f);
    }

    public boolean usesAmmo() {
        return spec.maxAmmo > 0;
    }

    public int getAmmo() {
        return ammo;
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
    }

    public int getMaxAmmo() {
        return spec.maxAmmo;
    }

    public float getChargeLevel() {
        return chargeLevel;
    }

    public float getCooldownRemaining() {
        return cooldownRemaining;
    }

    public boolean isFiring() {
        return firing;
    }
}
