/*
 * Ship system that, on its first charge-up frame of an activation, scans living friendly
 * non-fighter ships within range and counts their active engines. During that scan it launches
 * trail effects from engine positions toward the ship. The engine count sets how many "cursed
 * birds" will be spawned and how long they last. While active, a 0.1 to 0.2 second timer spawns
 * one bird per tick from launch offsets that rotate through four positions, using a randomly
 * weighted size profile, and hands it to SF_CursedBirdPlugin. unapply resets the counters so the
 * next activation rescans.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.plugins.SF_CursedBirdPlugin;
import data.scripts.plugins.SF_TrailPlugin;
import data.scripts.util.SF_Misc;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class SF_SeaFillingStats extends BaseShipSystemScript {
    /**
     * An immutable set of radius, max speed and force, passed along with each spawned bird.
     */
    public static class CursedBirdData {
        final float radius;
        final float maxSpeed;
        final float force;

        public CursedBirdData(float radius, float maxSpeed, float force) {
            this.radius = radius;
            this.maxSpeed = maxSpeed;
            this.force = force;
        }

        public float getForce() {
            return force;
        }

        public float getRadius() {
            return radius;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }
    }

    private WeightedRandomPicker<CursedBirdData> cursedBirds = new WeightedRandomPicker<>();

    {
        // The weights total 15, so the large profile is picked 40% of the time, the medium one
        // about 33% and the small one about 27%.
        cursedBirds.add(new CursedBirdData(1000, 150, 1000), 6);
        cursedBirds.add(new CursedBirdData(600, 100, 600), 5);
        cursedBirds.add(new CursedBirdData(200, 50, 400), 4);
    }

    public static class MoteData {
        public Color jitterColor;
        public Color empColor;
        public int maxMotes;

        public float antiFighterDamage;
        public String impactSound;
        public String loopSound;
    }

    private static MoteData MOTE_DATA = new MoteData();
    private static final float MAX_SYSTEM_RANGE = 1500f;
    /**
     * ZERO is passed as the destination of Vector2f.add, so after the first spawn it holds the
     * last spawn location rather than zero, and every spawnloc is this same object.
     */
    private Vector2f ZERO = new Vector2f();
    //拖尾运动速度
    private static final float SYSTEM_TRAIL_SPEED = 1500;
    private static SpriteAPI SYSTEM_TRAIL_SPRITE;
    private static final Color COLOR1 = new Color(99, 125, 255, 255);
    private static final Color COLOR2 = new Color(157, 215, 255, 255);
    private static final Color SOLID_LIGHT_BLUE_0 = new Color(196, 208, 255, 255);

    static {
        MOTE_DATA.jitterColor = new Color(100, 165, 255, 175);
        MOTE_DATA.empColor = new Color(100, 165, 255, 255);
        MOTE_DATA.maxMotes = 40;
        MOTE_DATA.antiFighterDamage = 200;
        MOTE_DATA.impactSound = "mote_attractor_impact_normal";
        MOTE_DATA.loopSound = "mote_attractor_loop";
        // Loaded once for all instances; apply reloads it if it is null.
        SYSTEM_TRAIL_SPRITE = Global.getSettings().getSprite("trail", "systemtrail");
    }

    private static float getRange(ShipAPI ship) {
        if (ship == null) return MAX_SYSTEM_RANGE;
        return ship.getMutableStats().getSystemRangeBonus().computeEffective(MAX_SYSTEM_RANGE);
    }

    /**
     * Spawn cadence: the timer fires once every 0.1 to 0.2 seconds of combat time while active.
     */
    private final IntervalUtil timer = new IntervalUtil(0.1F, 0.2F);

    /**
     * Ensures the engine scan and count derivation run once per activation; unapply clears it.
     */
    private boolean engineChecked = false;

    private boolean runOnce = false;

    int engineCount = 0;
    int fighterCount = 0;
    float duration = 0f;
    /**
     * Current launch angle relative to facing; it must always be one of the LAUNCH_POSITION keys,
     * cycling 45 → 135 → 225 → 315 → 45.
     */
    float angle = 45f;
    // 键为发射角度，取值与 MathUtils.clampAngle 的 [0, 360) 结果一致
    private static final Map<Float, Vector2f> LAUNCH_POSITION = new HashMap<>(4);

    static {
        // These offsets are added unrotated to the ship location, so they are world-frame offsets
        // regardless of facing.
        LAUNCH_POSITION.put(45f, new Vector2f(65f, -70f));
        LAUNCH_POSITION.put(135f, new Vector2f(65f, -135f));
        LAUNCH_POSITION.put(225f, new Vector2f(-65f, -135f));
        LAUNCH_POSITION.put(315f, new Vector2f(-65f, -70f));
    }

    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) return;

        //初始化贴图
        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            if (!ship.isAlive()) return;
            if (state == State.IN && !engineChecked) {
                if (SYSTEM_TRAIL_SPRITE == null) {
                    SYSTEM_TRAIL_SPRITE = Global.getSettings().getSprite("trail", "systemtrail");
                }
                // Starts at the ship's location. A trail is launched only when an engine is more
                // than 20 units from the previous trail's engine, so the result depends on engine
                // order.
                Vector2f engineLocationCheck = ship.getLocation();
                List<ShipAPI> shipsWithinRange = CombatUtils.getShipsWithinRange(ship.getLocation(), getRange(ship));
                for (ShipAPI s : shipsWithinRange) {

                    if (s.isAlive() && !s.isFighter() && s.getOwner() == ship.getOwner() && !s.isHulk()) {

                        ShipEngineControllerAPI seca = s.getEngineController();

                        for (ShipEngineControllerAPI.ShipEngineAPI se : seca.getShipEngines()) {
                            // Every active engine is counted, including those too close to the
                            // last one to get a trail.
                            if (se.isActive()) {
                                engineCount++;
                                if (!MathUtils.isWithinRange(engineLocationCheck, se.getLocation(), 20)) {
                                    engineLocationCheck = se.getLocation();
                                    // Each trail runs from the engine toward the ship, heading
                                    // along that line turned by up to 90 degrees either way, with
                                    // randomized size, timing and a random blend of the two color
                                    // pairs.
                                    SF_TrailPlugin.SystemTrail systemTrail = new SF_TrailPlugin.SystemTrail(
                                            ship,
                                            engineLocationCheck,
                                            ship.getLocation(),
                                            SYSTEM_TRAIL_SPEED,
                                            MathUtils.getRandomNumberInRange(210f, 360f),
                                            VectorUtils.getAngle(engineLocationCheck, ship.getLocation()) + MathUtils.getRandomNumberInRange(-90f, 90f),
                                            SYSTEM_TRAIL_SPRITE,
                                            0f,
                                            MathUtils.getRandomNumberInRange(0.4f, 0.6f),
                                            MathUtils.getRandomNumberInRange(0.3f, 0.6f),
                                            MathUtils.getRandomNumberInRange(20f, 30f),
                                            MathUtils.getRandomNumberInRange(10f, 20f),
                                            SF_Misc.colorBlend(COLOR2, COLOR1, MathUtils.getRandomNumberInRange(0f, 1f)),
                                            SF_Misc.colorBlend(SOLID_LIGHT_BLUE_0, Color.white, MathUtils.getRandomNumberInRange(0f, 1f))
                                    );
                                    // The trail is removed once its entity is farther from the
                                    // start point than the end point is, i.e. once it has
                                    // overshot.
                                    systemTrail.setRemoveChecker(new SF_TrailPlugin.SystemTrailChecker() {
                                        public boolean shouldRemove(SF_TrailPlugin.SystemTrail trail) {
                                            return MathUtils.getDistance(trail.getStartPoint(), trail.getEndPoint())
                                                    < MathUtils.getDistance(trail.getStartPoint(), trail.getTrailEntity().getLocation());
                                        }
                                    });
                                    SF_TrailPlugin.addSystemTrail(systemTrail);
                                }
                            }
                        }
                    }
                }
                // Engine count is clamped to 25..200. Duration is count/100 × 30 held within
                // 15..60, and birds are count/2.5: 25 engines give 15 s and 10 birds, 60 give 18 s
                // and 24, 200 give 60 s and 80.
                engineCount = MathUtils.clamp(engineCount, 25, 200);
                duration = Math.max(15f, Math.min(engineCount / 100f * 30f,60f));
                fighterCount = (int) (engineCount / 2.5f);

                engineChecked = true;
            }
            if (state == State.ACTIVE) {
                timer.advance(engine.getElapsedInLastFrame());
                // At most one bird spawns per elapsed interval, until the budget set at scan time
                // runs out.
                if (fighterCount > 0 && timer.intervalElapsed()) {
                    Vector2f spawnloc = Vector2f.add(ship.getLocation(), LAUNCH_POSITION.get(angle), ZERO);
                    // The bird faces along the launch angle plus up to 30 degrees of random
                    // spread. The sign of that spread picks the clockwise flag.
                    float facing = ship.getFacing() + angle;
                    angle = MathUtils.clampAngle(angle + 90f);
                    float randomFacing = MathUtils.getRandomNumberInRange(-30f, 30f);
                    facing += randomFacing;
                    boolean clockwise = randomFacing > 0f;
                    CursedBirdData cbd = cursedBirds.pick();
                    SF_CursedBirdPlugin.CurseBirdState curseBirdState = SF_CursedBirdPlugin.getCurseBirdState(ship);
                    if (curseBirdState == null) curseBirdState = SF_CursedBirdPlugin.getCurseBirdState(ship);
                    curseBirdState.spawnCurseBird(spawnloc, facing, duration, clockwise, cbd, engine);
                    fighterCount--;
                }


            }
            // Debug-style status for the player: engine count, birds left to spawn and their
            // duration.
            if (ship == engine.getPlayerShip())
                engine.maintainStatusForPlayerShip("SF_SeaFillingStats", "graphics/icons/hullsys/damper_field.png", "填海系统", "enginecount:" + engineCount + " " + fighterCount + " " + duration, false);
       }
    }

    /**
     * angle and timer are not reset, so the launch rotation continues where the last activation
     * stopped.
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
        engineChecked = false;
        engineCount = 0;
        fighterCount = 0;
        duration = 0f;
    }

    /**
     * Defers to the base script's status rows.
     */
    public StatusData getStatusData(int index, State state, float effectLevel) {
        return super.getStatusData(index, state, effectLevel);
    }
}
