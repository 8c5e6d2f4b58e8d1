// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship (or fighter) built from a variant. Each frame it fires the weapons whose trigger is held, then moves by
 * the commands it was given: accelerating, strafing and turning within its stats. Above its top speed it slows
 * down at its deceleration until it is back at its top speed.
 */
public class Ship extends Entity implements ShipAPI {
    private static int lastId = 0;

    private final String id = "ship_" + ++lastId;
    private final Variant variant;
    private final int originalOwner;
    private final Stats stats;
    private final EngineController engineController;
    private final List<WeaponAPI> weapons = new ArrayList<>();
    private final ShipSystem system;
    private final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    final EnumSet<ShipCommand> commands = EnumSet.noneOf(ShipCommand.class);
    private final EnumSet<ShipCommand> blocked = EnumSet.noneOf(ShipCommand.class);
    private ShipAIPlugin ai;
    private ShipAPI shipTarget;
    private boolean alive = true;
    private boolean drone;
    private boolean holdFire;
    private boolean defenseDisabled;
    private float fluxLevel;
    private float fullTimeDeployed;

    Ship(Variant variant, int owner, Vector2f location, float facing) {
        this.variant = variant;
        this.owner = owner;
        this.originalOwner = owner;
        this.location.set(location);
        this.facing = facing;
        this.collisionRadius = variant.hull.collisionRadius;
        this.mass = variant.hull.mass;
        this.stats = new Stats(this, variant, variant.hull.maxSpeed);
        this.engineController = new EngineController(this, variant.hull.engines);
        for (Map.Entry<String, String> weapon : variant.weapons.entrySet()) {
            WeaponSpec spec = ((Settings) Global.getSettings()).getWeaponSpec(weapon.getValue());
            weapons.add(new Weapon(this, weapon.getKey(), variant.slotOffsets.get(weapon.getKey()), spec));
        }
        this.system = variant.hull.system == null ? null : new ShipSystem(variant.hull.system, this);
    }

    void advance(float amount) {
        boolean trigger = commands.contains(ShipCommand.FIRE) && !holdFire;
        for (WeaponAPI weapon : weapons) {
            ((Weapon) weapon).advance(amount, !holdFire && (trigger || ((Weapon) weapon).autofire));
        }
        move(amount);
        fullTimeDeployed += amount;
        commands.clear();
        blocked.clear();
        holdFire = false;
        engineController.forceShowAccelerating = false;
    }

    private void move(float amount) {
        float accel = stats.getAcceleration().getModifiedValue() * amount;
        float decel = stats.getDeceleration().getModifiedValue() * amount;
        if (commands.contains(ShipCommand.ACCELERATE)) push(facing, accel);
        if (commands.contains(ShipCommand.ACCELERATE_BACKWARDS)) push(facing + 180f, decel);
        if (commands.contains(ShipCommand.STRAFE_LEFT)) push(facing + 90f, accel);
        if (commands.contains(ShipCommand.STRAFE_RIGHT)) push(facing - 90f, accel);
        if (commands.contains(ShipCommand.DECELERATE)) {
            VectorUtils.clampLength(velocity, Math.max(0f, velocity.length() - decel));
        }

        float turnAccel = stats.getTurnAcceleration().getModifiedValue() * amount;
        if (commands.contains(ShipCommand.TURN_LEFT)) {
            angularVelocity += turnAccel;
        } else if (commands.contains(ShipCommand.TURN_RIGHT)) {
            angularVelocity -= turnAccel;
        } else {
            angularVelocity -= Math.signum(angularVelocity) * Math.min(Math.abs(angularVelocity), turnAccel);
        }
        float maxTurnRate = Math.max(0f, getMaxTurnRate());
        angularVelocity = MathUtils.clamp(angularVelocity, -maxTurnRate, maxTurnRate);
        float turn = angularVelocity * amount;
        facing = MathUtils.clampAngle(facing + turn);
        for (WeaponAPI weapon : weapons) weapon.setCurrAngle(weapon.getCurrAngle() + turn);

        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        float maxSpeed = Math.max(0f, getMaxSpeed());
        if (velocity.length() > maxSpeed) VectorUtils.clampLength(velocity, Math.max(maxSpeed, velocity.length() - decel));
    }

    private void push(float direction, float speed) {
        Vector2f.add(velocity, MathUtils.getPointOnCircumference(null, speed, direction), velocity);
    }

    public ShipAIPlugin getShipAI() {
        return ai;
    }

    public void setShipTarget(ShipAPI shipTarget) {
        this.shipTarget = shipTarget;
    }

    public void setFluxLevel(float fluxLevel) {
        this.fluxLevel = fluxLevel;
    }

    /** A hull level of 0 or less leaves a dead hulk. */
    public void setHullLevel(float hullLevel) {
        this.hullLevel = hullLevel;
        if (hullLevel <= 0f) alive = false;
    }

    public boolean isDefenseDisabled() {
        return defenseDisabled;
    }

    public String getId() {
        return id;
    }

    public HullSize getHullSize() {
        return variant.getHullSize();
    }

    public int getOriginalOwner() {
        return originalOwner;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isHulk() {
        return !alive;
    }

    public boolean isFighter() {
        return getHullSize() == HullSize.FIGHTER;
    }

    public boolean isDrone() {
        return drone;
    }

    public void setDrone(boolean isDrone) {
        this.drone = isDrone;
    }

    /**
     * This always returns false, whereas the game reports true for shuttle pod hulls.
     */
    public boolean isShuttlePod() {
        return false;
    }

    public float getFluxLevel() {
        return fluxLevel;
    }

    public float getFullTimeDeployed() {
        return fullTimeDeployed;
    }

    public float getMaxSpeed() {
        return stats.getMaxSpeed().getModifiedValue();
    }

    /**
     * This equals getMaxSpeed here, while the game leaves out speed boosts such as the zero-flux
     * boost.
     */
    public float getMaxSpeedWithoutBoost() {
        return getMaxSpeed();
    }

    public float getMaxTurnRate() {
        return stats.getMaxTurnRate().getModifiedValue();
    }

    public MutableShipStatsAPI getMutableStats() {
        return stats;
    }

    public ShipSystem getSystem() {
        return system;
    }

    public ShipEngineControllerAPI getEngineController() {
        return engineController;
    }

    public List<WeaponAPI> getAllWeapons() {
        return weapons;
    }

    public List<WeaponAPI> getUsableWeapons() {
        List<WeaponAPI> usable = new ArrayList<>();
        for (WeaponAPI weapon : weapons) {
            if (!((Weapon) weapon).disabled) usable.add(weapon);
        }
        return usable;
    }

    public List<WeaponGroupAPI> getWeaponGroupsCopy() {
        List<WeaponGroupAPI> groups = new ArrayList<>();
        for (WeaponGroupSpec spec : variant.groups) {
            final List<WeaponAPI> members = new ArrayList<>();
            for (WeaponAPI weapon : weapons) {
                if (spec.getSlots().contains(weapon.getSlot().getId())) members.add(weapon);
            }
            groups.add(new WeaponGroupAPI() {
                public List<WeaponAPI> getWeaponsCopy() {
                    return new ArrayList<>(members);
                }

                public void toggleOn() {
                    for (WeaponAPI weapon : members) ((Weapon) weapon).autofire = true;
                }
            });
        }
        return groups;
    }

    public ShipAPI getShipTarget() {
        return shipTarget;
    }

    public ShipwideAIFlags getAIFlags() {
        return aiFlags;
    }

    public void setShipAI(ShipAIPlugin ai) {
        this.ai = ai;
    }

    /** The stand-in game has no AI of its own: without the mod's AI the ship only follows given commands. */
    public void resetDefaultAI() {
        this.ai = null;
    }

    /**
     * The param and group number are ignored, though the game uses them for commands aimed at a
     * point or at a weapon group. A command already blocked this frame is dropped.
     */
    public void giveCommand(ShipCommand command, Object param, int groupNumber) {
        if (!blocked.contains(command)) commands.add(command);
    }

    public void blockCommandForOneFrame(ShipCommand command) {
        blocked.add(command);
        commands.remove(command);
    }

    public void setHoldFireOneFrame(boolean holdFireOneFrame) {
        this.holdFire = holdFireOneFrame;
    }

    public void setDefenseDisabled(boolean defenseDisabled) {
        this.defenseDisabled = defenseDisabled;
    }

    /** Disables the weapon or engine for good. */
    public void applyCriticalMalfunction(Object module, boolean permanent) {
        // The permanent flag is ignored, so here even a non-permanent malfunction never recovers,
        // unlike the game, where it is temporary. A module of any other type is left unchanged.
        if (module instanceof Weapon) ((Weapon) module).disabled = true;
        if (module instanceof EngineController.Engine) ((EngineController.Engine) module).disabled = true;
    }

    // Combat readiness, draw layer, jitter and afterimages only change how the ship is drawn: the stand-in draws nothing.

    public void setCurrentCR(float cr) {
    }

    public void setLayer(CombatEngineLayers layer) {
    }

    public void setJitter(Object source, Color color, float intensity, int copies, float range) {
    }

    public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) {
    }

    public void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range) {
    }

    public void setJitterShields(boolean jitterShields) {
    }

    public void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in,
                              float dur, float out, boolean additive, boolean combineWithSpriteColor,
                              boolean aboveShip) {
    }
}
