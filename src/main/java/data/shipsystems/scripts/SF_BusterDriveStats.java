/*
 * Runs a ship system that jitters and afterimages the ship while it is on, gives one forward
 * velocity kick on the first ACTIVE frame, and then, during OUT, steers the drift back toward the
 * ship's facing. On that same first ACTIVE frame it also spawns a set of escort drones sized by
 * hull class, and each OUT frame flies them in a fan behind the ship. The runOnce flag does
 * one-time setup of engine trails and the drone list. The isBuster flag makes the kick and the
 * drone spawn happen once per activation, and unapply clears it. unapply also cuts the ship's
 * speed, removes the drones and drops the turn modifiers.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI.ShipEngineAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.util.I18nUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.plugins.MagicTrailPlugin;

public class SF_BusterDriveStats extends BaseShipSystemScript {

    /**
     * Never reset, so the engine trail IDs and the drone list built on first use are reused on
     * every later activation.
     */
    private boolean runOnce = false;
    /**
     * Set on the first ACTIVE frame and cleared in unapply. It gates the one-time burst and drone
     * spawn, and while it is set, engine trails are drawn in every state.
     */
    private boolean isBuster = false;

    /**
     * Shared vector passed as the explosion velocity, so it must never be modified.
     */
    private static final Vector2f ZERO = new Vector2f();

    /**
     * Upper bound on the jitter range computed from the collision radius.
     */
    public static final float MAX_RANGE_BONUS = 15f;

    /**
     * Hull spec id used to build each escort drone variant.
     */
    private static final String DRONE_ID = "SF_gunbarrel_drone";

    private static final Color BUSTER_COLOR = new Color(25, 16, 8, 70);
    private static final Color BUSTER_COLOR2 = new Color(255, 145, 75, 200);
    private static final Color TRAIL_COLOR = new Color(190, 254, 140);
    private static final Color DRONE_TRAIL_COLOR = new Color(80, 224, 180);

    /**
     * Both sprites are loaded once, when the class is initialised.
     */
    private static final SpriteAPI TRAIL_SPRITE = Global.getSettings().getSprite("trail", "fightertrail");
    private static final SpriteAPI SHIP_TRAIL_SPRITE = Global.getSettings().getSprite("fx", "base_trail_smooth");

    /**
     * Gives each marked engine its own MagicTrail ID, so the segments added frame by frame join
     * into one continuous trail per engine.
     */
    private final HashMap<ShipEngineAPI, Float> shiptrails = new HashMap<>();

    /**
     * Null until the first apply that passes the guards, which is why unapply checks it.
     */
    private List<GunbarrelState> gunbarrelStates;

    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Skip paused frames, non-ship entities and dead ships, so no forces or effects pile up on
        // them.
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) return;
        if (!(stats.getEntity() instanceof ShipAPI)) return;
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (!ship.isAlive()) return;

        if (!runOnce) {
            List<ShipEngineAPI> shipEngines = ship.getEngineController().getShipEngines();
            for (ShipEngineAPI e : shipEngines) {
                // Only engines whose style id is exactly "SFTRAIL" get a trail.
                if (e.getStyleId().contentEquals("SFTRAIL")) {
                    shiptrails.put(e, MagicTrailPlugin.getUniqueID());
                }
            }

            // Fixed by the hull size at the first activation and reused afterwards.
            gunbarrelStates = getDroneList(ship.getHullSize());

            runOnce = true;
        }

        // Example: collision radius 100 gives round(8.33) = 8, which is under the cap, so the
        // range is 8. A radius of 300 gives 25, which is capped to 15.
        float jitterRange = Math.min(Math.round(ship.getCollisionRadius() / 12), MAX_RANGE_BONUS);

        ship.setJitterShields(false);
        ship.setJitterUnder(ship, Color.orange, effectLevel + 0.1f, 5, 0f, jitterRange);

        // The afterimage moves opposite to the ship at half its speed times effectLevel, so it
        // falls behind the ship. Its last timing argument grows from 0.2 to 0.4 as effectLevel
        // rises.
        ship.addAfterimage(
                Color.orange,
                0, 0,
                -ship.getVelocity().x * 0.5f * effectLevel,
                -ship.getVelocity().y * 0.5f * effectLevel,
                effectLevel,
                0f,
                0f,
                0.2f + effectLevel * 0.2f,
                false,
                true,
                false);

        // Flames follow effectLevel as it ramps up during IN.
        if (state == State.IN) {
            for (ShipEngineAPI shipe : ship.getEngineController().getShipEngines()) {
                ship.getEngineController().setFlameLevel(shipe.getEngineSlot(), effectLevel);
            }
        }

        if (isBuster) {
            // Trail width is an eighth of the collision radius, for example 12.5 for a radius of
            // 100.
            float trailSize = ship.getCollisionRadius() / 8;
            Iterator<ShipEngineAPI> iter = shiptrails.keySet().iterator();
            while (iter.hasNext()) {
                ShipEngineAPI entry = iter.next();
                MagicTrailPlugin.addTrailMemberSimple(ship, shiptrails.get(entry), SHIP_TRAIL_SPRITE,
                        entry.getLocation(), 20f, 0f, trailSize, 0f, TRAIL_COLOR, 0.6f, 0f, 1.5f, 1f, false);
            }
        }

        if (state == State.ACTIVE) {

            // Animate the engines
            ship.getEngineController().getExtendLengthFraction().advance(2f);
            // Advancing all three engine fractions by 2 each frame keeps the engines drawn at full
            // extension while ACTIVE.
            ship.getEngineController().getExtendWidthFraction().advance(2f);
            ship.getEngineController().getExtendGlowFraction().advance(2f);

            // ACTIVE lasts several frames, so isBuster makes the explosions, the kick and the
            // drone spawn happen once per activation.
            if (!isBuster) {
                for (ShipEngineAPI shipe : ship.getEngineController().getShipEngines()) {
                    engine.spawnExplosion(shipe.getLocation(), ZERO, BUSTER_COLOR,
                            3f * shipe.getEngineSlot().getWidth(), 0.3f);
                    engine.spawnExplosion(shipe.getLocation(), ZERO, BUSTER_COLOR2,
                            1.5f * shipe.getEngineSlot().getWidth(), 0.15f);
                }

                Vector2f busterVel = new Vector2f(1, 0);
                // Example: a max speed of 100 gives 100*5+600 = 1100. Halved, that is 550, which
                // is rotated to the ship's facing and added to the current velocity in place.
                float busterForce = ship.getMaxSpeedWithoutBoost() * 5 + 600;
                busterVel.scale(busterForce * 0.5f);
                VectorUtils.rotate(busterVel, ship.getFacing(), busterVel);
                Vector2f.add(ship.getVelocity(), busterVel, ship.getVelocity());

                isBuster = true;

                // init also replaces any drone left over from an earlier activation.
                for (GunbarrelState gunbarrelState : gunbarrelStates) {
                    gunbarrelState.init(ship, engine);
                }
            }
        }

        if (state == State.OUT) {

            Vector2f vel = ship.getVelocity();
            float facingOfShip = ship.getFacing();
            float facingOfVel = VectorUtils.getFacing(vel);
            // A zero velocity has no direction, so the ship's facing is used instead. That makes
            // facingDiff 0 and applies only the drift force.
            if (VectorUtils.isZeroVector(vel)) {
                facingOfVel = facingOfShip;
            }

            // facingDiff runs from 0 (moving straight ahead) to 1 (moving straight backward).
            // Example: velocity 90° off the facing gives 0.5.
            final float facingDiff = Math.abs(MathUtils.getShortestRotation(facingOfShip, facingOfVel) / 180f);
            // Counter drift along the velocity and push along the facing, weighted by how far they diverge
            CombatUtils.applyForce(ship, facingOfVel, 8f * Math.max(0f, 1f - facingDiff * facingDiff) * effectLevel);
            // With facingDiff 0.5 and effectLevel 1, the force along the velocity is 8*(1-0.25) =
            // 6 and the force along the facing is 40*0.25 = 10. The bigger the divergence, the
            // more the push shifts to the facing.
            CombatUtils.applyForce(ship, facingOfShip, 40f * (facingDiff * facingDiff) * effectLevel);

            // Example: facingDiff 0.5 at full effectLevel gives a turn rate of 0.55 times base
            // plus 10, and a turn acceleration of 0.5 times base minus 50. These are all keyed by
            // id so that unapply can remove them.
            stats.getMaxTurnRate().modifyMult(id, 1f - 0.9f * facingDiff * effectLevel);
            stats.getMaxTurnRate().modifyFlat(id, 10f * effectLevel);
            stats.getTurnAcceleration().modifyMult(id, 1f - 1f * facingDiff * effectLevel);
            stats.getTurnAcceleration().modifyFlat(id, -50f * effectLevel);

            // Flames die down with effectLevel as the system winds down.
            for (ShipEngineAPI shipe : ship.getEngineController().getShipEngines()) {
                ship.getEngineController().setFlameLevel(shipe.getEngineSlot(), effectLevel);
            }

            // Drones are only steered during OUT. In other states they are left to drift.
            for (GunbarrelState gunbarrelState : gunbarrelStates) {
                gunbarrelState.advance(ship);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        final ShipAPI ship = (ShipAPI) stats.getEntity();

        // When the system ends, the ship keeps only 30% of its velocity, which cancels most of the
        // burst.
        if (ship != null)
            ship.getVelocity().scale(0.3f);

        CombatEngineAPI combatEngine = Global.getCombatEngine();

        // Each drone is removed with a small explosion. The list itself is kept so the next
        // activation can reuse it.
        if (null != gunbarrelStates) {
            for (GunbarrelState gunbarrelState : gunbarrelStates) {
                gunbarrelState.removeFxDrone(combatEngine);
            }
        }

        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);

        // Allows the next ACTIVE phase to fire the burst and spawn drones again.
        isBuster = false;
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Only one status line is shown, at index 0. A null for any other index ends the list.
        if (index == 0) {
            return new StatusData(i18n.get("busterDriveData0"), false);
        } else {
            return null;
        }
    }

    /**
     * Returns a new fixed-size list, offset from the hull edge and angle from the stern. Sizes
     * grow 1, 2, 3, 4, 6 from fighter to capital, with angles mirrored in ± pairs, and any other
     * hull size gets an empty list.
     */
    public static List<GunbarrelState> getDroneList(ShipAPI.HullSize hullSize) {
        switch (hullSize) {
            case FIGHTER:
                return Arrays.asList(
                        new GunbarrelState(20f, 0f, "SF_drone_mg")
                );
            case FRIGATE:
                return Arrays.asList(
                        new GunbarrelState(25f, 20f, "SF_drone_mg"),
                        new GunbarrelState(25f, -20f, "SF_drone_mg")
                );
            case DESTROYER:
                return Arrays.asList(
                        new GunbarrelState(30f, 20f, "SF_drone_mg"),
                        new GunbarrelState(30f, 0f, "SF_drone_mg"),
                        new GunbarrelState(30f, -20f, "SF_drone_mg")
                );
            case CRUISER:
                return Arrays.asList(
                        new GunbarrelState(40f, 20f, "SF_drone_mg"),
                        new GunbarrelState(40f, -20f, "SF_drone_mg"),
                        new GunbarrelState(40f, 40f, "SF_drone_mg"),
                        new GunbarrelState(40f, -40f, "SF_drone_mg")
                );
            case CAPITAL_SHIP:
                return Arrays.asList(
                        new GunbarrelState(50f, 20f, "SF_drone_mg"),
                        new GunbarrelState(50f, -20f, "SF_drone_mg"),
                        new GunbarrelState(50f, 40f, "SF_drone_mg"),
                        new GunbarrelState(50f, -40f, "SF_drone_mg"),
                        new GunbarrelState(50f, 60f, "SF_drone_mg"),
                        new GunbarrelState(50f, -60f, "SF_drone_mg")
                );
            default:
                return new ArrayList<>();
        }
    }

    /**
     * One escort drone slot: where it sits behind the ship, the drone entity, its weapon and its
     * trail ID.
     */
    public static class GunbarrelState {

        private String weaponID;
        private float collisionRadius;
        private float offset, angle;

        private ShipAPI fxDrone;
        private WeaponAPI droneWeapon;
        /**
         * Trail ID from MagicTrailPlugin, renewed on each init so a new drone does not continue an
         * old trail.
         */
        private float trailID;

        public GunbarrelState(float offset, float angle, String weaponID) {
            this.offset = offset;
            this.angle = angle;
            this.weaponID = weaponID;
        }

        /**
         * Replaces any existing drone, spawns a new one at the ship, and takes the ship's current
         * collision radius as the base of the formation distance.
         */
        public void init(ShipAPI shipAPI, CombatEngineAPI engine) {
            // Cleanup
            if (null != fxDrone || droneWeapon != null) {
                removeFxDrone(engine);
                droneWeapon = null;
            }

            fxDrone = createFxDrone(shipAPI);
            trailID = MagicTrailPlugin.getUniqueID();
            collisionRadius = shipAPI.getCollisionRadius();

            if (null == droneWeapon) {
                // The variant from createFxDrone has one group with one weapon, so index 0 picks
                // that weapon.
                WeaponGroupAPI weaponGroupAPI = fxDrone.getWeaponGroupsCopy().get(0);
                weaponGroupAPI.toggleOn();
                droneWeapon = weaponGroupAPI.getWeaponsCopy().get(0);

                // The spec is cloned first so that changing the projectile's collision class
                // affects only this drone's weapon.
                droneWeapon.ensureClonedSpec();
                WeaponSpecAPI spec = droneWeapon.getSpec();
                Object projectileSpec = spec.getProjectileSpec();

                // Only projectile weapons have a ProjectileSpecAPI. For them, PROJECTILE_NO_FF
                // keeps the shots from hitting friendly ships.
                if (projectileSpec instanceof ProjectileSpecAPI) {
                    ((ProjectileSpecAPI) projectileSpec).setCollisionClass(CollisionClass.PROJECTILE_NO_FF);
                }
            }
        }

        public void advance(ShipAPI systemShip) {
            if (null != fxDrone) {

                // Owner is synced every frame so the drone keeps the ship's side.
                fxDrone.setOwner(systemShip.getOwner());

                MutableShipStatsAPI fxDroneMutableStats = fxDrone.getMutableStats();

                // Lifts the flux-cost penalty added in createFxDrone, so the weapons become usable
                // only once the drone is being steered.
                fxDroneMutableStats.getBallisticWeaponFluxCostMod().unmodify("gunbarrel");
                fxDroneMutableStats.getEnergyWeaponFluxCostMod().unmodify("gunbarrel");
                fxDroneMutableStats.getMissileWeaponFluxCostMod().unmodify("gunbarrel");

                // The extra 180° puts the slot behind the ship. Example: facing 90 and angle 20
                // give 290°, at a distance of radius 100 + offset 40 = 140.
                float droneLocFacing = angle + systemShip.getFacing() + 180.0F;
                float droneOffset = collisionRadius + offset;

                Vector2f systemShipLocation = systemShip.getLocation();
                //定位到目标坐标
                Vector2f targetLoc = MathUtils.getPointOnCircumference(systemShipLocation, droneOffset, droneLocFacing);
                Vector2f targetVelocity = systemShip.getVelocity();
                float targetFacing = systemShip.getFacing();

                Vector2f nowLocation = fxDrone.getLocation();
                Vector2f nowVelocity = fxDrone.getVelocity();
                float nowFacing = fxDrone.getFacing();
                float angularVelocity = fxDrone.getAngularVelocity();

                float shortestRotation = MathUtils.getShortestRotation(nowFacing, targetFacing);
                float rotation;
                // More than 8° off target means turning toward it. Within 8°, a spin faster than
                // 2°/s is turned against; otherwise the drone nudges toward the target. Positive
                // rotation is counterclockwise, so it maps to TURN_LEFT.
                if (Math.abs(shortestRotation) > 8.0F) {
                    //正负
                    if (shortestRotation > 0.0F) {
                        rotation = 1.0F;
                    } else {
                        rotation = -1.0F;
                    }
                } else {
                    if (Math.abs(angularVelocity) > 2.0F) {
                        if (angularVelocity > 0.0F) {
                            rotation = -1.0F;
                        } else {
                            rotation = 1.0F;
                        }
                    } else {
                        if (shortestRotation > 0.0F) {
                            rotation = 1.0F;
                        } else {
                            rotation = -1.0F;
                        }
                    }
                }

                //旋转
                if (rotation > 0.0F) {
                    fxDrone.giveCommand(ShipCommand.TURN_LEFT, null, 0);
                } else {
                    fxDrone.giveCommand(ShipCommand.TURN_RIGHT, null, 0);
                }

                // Beyond 10 units the drone heads for the slot point. Closer in, it steers by the
                // velocity gap to the ship so that it moves along with the ship.
                float distance = MathUtils.getDistance(nowLocation, targetLoc);
                float directionFacing = 0.0F;
                if (distance > 10.0F) {
                    Vector2f dv = VectorUtils.getDirectionalVector(nowLocation, targetLoc);
                    directionFacing = MathUtils.getShortestRotation(fxDrone.getFacing(), VectorUtils.getFacing(dv));
                } else {
                    Vector2f dv = Vector2f.sub(targetVelocity, nowVelocity, null);
                    directionFacing = MathUtils.getShortestRotation(fxDrone.getFacing(), VectorUtils.getFacing(dv));
                }

                //控制轴向移动
                if (Math.abs(directionFacing) < 45.0F) {
                    fxDrone.giveCommand(ShipCommand.ACCELERATE, null, 0);
                } else if (Math.abs(directionFacing) > 135.0F) {
                    fxDrone.giveCommand(ShipCommand.ACCELERATE_BACKWARDS, null, 0);
                } else {
                    if (directionFacing > 0.0F) {
                        fxDrone.giveCommand(ShipCommand.STRAFE_LEFT, null, 0);
                    } else {
                        fxDrone.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
                    }
                }

                // A trail segment is added each frame, pointing out of the drone's rear.
                MagicTrailPlugin.addTrailMemberSimple(fxDrone, trailID, TRAIL_SPRITE, fxDrone.getLocation(), 50,
                        fxDrone.getFacing() + 180.0F,
                        6.0F, 3.0F, DRONE_TRAIL_COLOR,
                        .4F, .2F, .6F, .3F, false);
            }
        }

        /**
         * Builds a variant with the weapon in slot "WS 000" inside a linked group, spawns it as an
         * FX drone, and starts it at the ship's position, velocity and facing.
         */
        private ShipAPI createFxDrone(ShipAPI systemShip) {
            ShipHullSpecAPI spec = Global.getSettings().getHullSpec(DRONE_ID);
            ShipVariantAPI v = Global.getSettings().createEmptyVariant(DRONE_ID, spec);
            v.addWeapon("WS 000", weaponID);
            WeaponGroupSpec g = new WeaponGroupSpec(WeaponGroupType.LINKED);
            g.addSlot("WS 000");
            v.addWeaponGroup(g);

            ShipAPI fxDrone = Global.getCombatEngine().createFXDrone(v);
            fxDrone.setOwner(systemShip.getOwner());

            fxDrone.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);

            MutableShipStatsAPI systemShipMutableStats = systemShip.getMutableStats();
            MutableShipStatsAPI fxDroneMutableStats = fxDrone.getMutableStats();

            // The drone takes no hull damage.
            fxDroneMutableStats.getHullDamageTakenMult().modifyMult("gunbarrel", 0f);

            fxDrone.setDrone(true);
            fxDrone.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DRONE_MOTHERSHIP, 100000f, systemShip);
            // Each of the drone's energy, missile and ballistic damage multipliers takes the
            // ship's missile damage modifiers.
            fxDroneMutableStats.getEnergyWeaponDamageMult().applyMods(systemShipMutableStats.getMissileWeaponDamageMult());
            fxDroneMutableStats.getMissileWeaponDamageMult().applyMods(systemShipMutableStats.getMissileWeaponDamageMult());
            fxDroneMutableStats.getBallisticWeaponDamageMult().applyMods(systemShipMutableStats.getMissileWeaponDamageMult());
            // A collision class of NONE means the drone never collides with anything.
            fxDrone.setCollisionClass(CollisionClass.NONE);
            fxDrone.giveCommand(ShipCommand.SELECT_GROUP, null, 0);
            Global.getCombatEngine().addEntity(fxDrone);

            // A flat extra flux cost of 100000 stays on from spawn until the first advance call
            // removes it.
            fxDroneMutableStats.getBallisticWeaponFluxCostMod().modifyFlat("gunbarrel", 100000f);
            fxDroneMutableStats.getEnergyWeaponFluxCostMod().modifyFlat("gunbarrel", 100000f);
            fxDroneMutableStats.getMissileWeaponFluxCostMod().modifyFlat("gunbarrel", 100000f);

            fxDrone.getLocation().set(systemShip.getLocation());
            fxDrone.getVelocity().set(systemShip.getVelocity());
            fxDrone.setFacing(systemShip.getFacing());

            return fxDrone;
        }

        /**
         * Shows a small orange explosion at the drone, removes it from combat and nulls the
         * reference. A second call does nothing but null it again. droneWeapon is not cleared
         * here.
         */
        private void removeFxDrone(CombatEngineAPI engine) {
            if (null != fxDrone) {
                engine.spawnExplosion(fxDrone.getLocation(), fxDrone.getVelocity(), Color.ORANGE, 20.0F, 0.5F);
                Global.getCombatEngine().removeObject(fxDrone);
            }

            fxDrone = null;
        }
    }
}
