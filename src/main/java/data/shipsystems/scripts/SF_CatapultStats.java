/*
 * Drives a ship system that fires a burst of twelve four-shot volleys from two slot weapons,
 * pushing the ship backward with each volley, then grants speed and turning bonuses while the
 * system winds down. apply runs each frame and caches the two slot weapons on its first call. A
 * randomized interval timer paces the volleys, and a counter plus a fired flag stop the burst
 * after one pass. unapply clears that shared state and the stat modifiers so the next activation
 * starts a fresh burst, and getStatusData supplies two status lines.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.I18nUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class SF_CatapultStats extends BaseShipSystemScript {

    /**
     * Volleys left in the current burst. It counts down from 12, and its parity picks the slot, so
     * the burst starts on FPA.
     */
    private int fireAmount = 12;
    private boolean runOnce = false;
    /**
     * Set once the counter runs out, and it blocks further volleys until unapply clears it.
     */
    private boolean hasFired = false;

    private WeaponAPI FPA, FPB;
    /**
     * Each interval lasts a random 0.05 to 0.1 seconds, so the twelve volleys span about 0.6 to
     * 1.2 seconds.
     */
    private final IntervalUtil timer = new IntervalUtil(0.05f, 0.1f);
    /**
     * Offsets from the ship's facing for the four shots of a volley, spread symmetrically over 30
     * degrees.
     */
    private static final Map<Integer, Float> LAUNCH_ANGLE = new HashMap<>(4);

    static {
        LAUNCH_ANGLE.put(0, -15f);
        LAUNCH_ANGLE.put(1, -5f);
        LAUNCH_ANGLE.put(2, 5f);
        LAUNCH_ANGLE.put(3, 15f);
    }

    public static final float MAX_SPEED_BONUS = 75f;
    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) {
            return;
        }

        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (!ship.isAlive()) {
            return;
        }

        // The slot lookup happens once per script instance, and any slot id other than FPA or FPB
        // is ignored.
        if (!runOnce) {
            for (WeaponAPI w : ship.getAllWeapons()) {
                switch (w.getSlot().getId()) {
                    case "FPA":
                        FPA = w;
                        break;
                    case "FPB":
                        FPB = w;
                        break;
                }
            }
            runOnce = true;
        }

        float amount = engine.getElapsedInLastFrame();
        timer.advance(amount);
        if (timer.intervalElapsed()) {

            if (fireAmount > 0 && !hasFired) {
                // volleys alternate between the FPA and FPB launch slots
                if (fireAmount % 2 == 0) {

                    // At fireAmount 12 this branch fires from FPA, and at 11 the else branch fires
                    // from FPB, so each slot gets six volleys of four shots.
                    for (int i = 0; i < 4; i++) {
                        engine.spawnProjectile(ship, FPA, "SF_devastator",
                                FPA.getLocation(), ship.getFacing() + LAUNCH_ANGLE.get(i), null);
                        engine.spawnMuzzleFlashOrSmoke(ship, FPA.getSlot(), FPA.getSpec(), 0, ship.getFacing() + LAUNCH_ANGLE.get(i));
                        // Velocity is replaced, not added to, so after each volley the ship moves
                        // at speed 100 directly opposite its facing, whatever it was doing before.
                        ship.getVelocity().set(VectorUtils.rotate(new Vector2f(100f, 0f), ship.getFacing() + 180f));
                    }
                    Global.getSoundPlayer().playSound("SF_catapult_fire", 1f, 1f, FPA.getLocation(), ship.getVelocity());
                } else {

                    for (int i = 0; i < 4; i++) {
                        engine.spawnProjectile(ship, FPB, "SF_devastator",
                                FPB.getLocation(), ship.getFacing() + LAUNCH_ANGLE.get(i), null);
                        engine.spawnMuzzleFlashOrSmoke(ship, FPB.getSlot(), FPB.getSpec(), 0, ship.getFacing() + LAUNCH_ANGLE.get(i));
                        ship.getVelocity().set(VectorUtils.rotate(new Vector2f(100f, 0f), ship.getFacing() + 180f));
                    }
                    Global.getSoundPlayer().playSound("SF_catapult_fire", 1f, 1f, FPB.getLocation(), ship.getVelocity());
                }
                fireAmount--;
            } else {

                // Reached on the interval after the twelfth volley. Resetting fireAmount here does
                // not restart firing, because hasFired stays true.
                hasFired = true;
                timer.setElapsed(0f);
                fireAmount = 12;
            }
        }

        // The mobility bonuses apply only in the OUT state, each keyed by the system id so unapply
        // can remove it.
        if (state == State.OUT) {
            stats.getMaxSpeed().modifyFlat(id, MAX_SPEED_BONUS);
            stats.getAcceleration().modifyPercent(id, 200f);
            stats.getDeceleration().modifyPercent(id, 200f);
            stats.getTurnAcceleration().modifyFlat(id, 30f);
            stats.getTurnAcceleration().modifyPercent(id, 200f);
            stats.getMaxTurnRate().modifyFlat(id, 15f);
            stats.getMaxTurnRate().modifyPercent(id, 100f);
        }

        // Jitter strength follows the effect level, clamped so it never goes negative.
        ship.setJitterUnder(ship, Color.orange, Math.max(effectLevel, 0), 2, 0f, 10f);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Resetting the timer, flag and counter here is what lets the next activation fire a new
        // burst.
        timer.setElapsed(0f);
        hasFired = false;
        fireAmount = 12;
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Index 0 gives a plain label, and index 1 gives the rounded speed bonus, for example
        // "+75" followed by its label. Any other index returns null.
        if (index == 0) {
            return new StatusData(i18n.get("CatapultJetData0"), false);
        } else if (index == 1) {
            return new StatusData("+" + Math.round(MAX_SPEED_BONUS) + " " + i18n.get("CatapultJetData1"), false);
        }
        return null;
    }
}
