/*
 * Runs each ship system through a whole activation in a fresh combat, from activate() through IN,
 * ACTIVE and OUT back to IDLE, and checks its effects along the way. Ships, systems and weapons
 * are built with the shared helpers. Time moves by run, runUntil or runFiring, or by single FRAME
 * steps of the engine when a value must be caught between frames. Counts of shots, drones, birds
 * and returned ammo come from the helpers, and most tests end by checking that stats are back at
 * their base values once the system is idle.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.junit.Before;
import org.junit.Test;

import standin.Ship;
import standin.SystemSpec;

import static example.SFSExample.FRAME;
import static example.SFSExample.ammoFlow;
import static example.SFSExample.birds;
import static example.SFSExample.combat;
import static example.SFSExample.drones;
import static example.SFSExample.engine;
import static example.SFSExample.load;
import static example.SFSExample.player;
import static example.SFSExample.run;
import static example.SFSExample.runFiring;
import static example.SFSExample.runUntil;
import static example.SFSExample.settings;
import static example.SFSExample.ship;
import static example.SFSExample.shots;
import static example.SFSExample.system;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One fight a ship system, as the game runs it: activated, then IN, ACTIVE, OUT and off. */
public class ShipSystemsTest {
    @Before
    public void newCombat() throws Exception {
        if (settings == null) load();
        combat();
    }

    /**
     * Advances the shared engine until the ship's system reports the given state.
     */
    static void runUntilState(Ship ship, SystemState state) {
        runUntil(() -> ship.getSystem().getState() == state);
    }

    @Test
    public void busterDriveBurstsForwardThenDronesFollowUntilTheEnd() {
        Ship ship = player(HullSize.CRUISER, system("SF_busterdrive", SF_BusterDriveStats.class, 0.5f, 1f, 2f, 0));
        ship.getSystem().activate();
        runUntilState(ship, SystemState.ACTIVE);
        // By the time the system turns ACTIVE, the burst has taken the ship to about 550 speed.
        assertEquals(550f, ship.getVelocity().length(), 3f);

        runUntilState(ship, SystemState.OUT);
        run(1f);
        // A second after OUT begins, four drones are out and every one is within 250 of the ship.
        assertEquals(4, drones().size());
        for (ShipAPI drone : drones()) {
            assertTrue(org.lazywizard.lazylib.MathUtils.getDistance(drone.getLocation(), ship.getLocation()) < 250f);
        }

        float speed = 0f;
        // Speed is read before each frame, so after the loop it holds the speed from the frame on
        // which the system went idle.
        while (ship.getSystem().getState() != SystemState.IDLE) {
            speed = ship.getVelocity().length();
            engine.advance(FRAME);
        }
        assertEquals(0, drones().size());
        // On that last frame the drones are removed and the ship keeps 30% of its speed.
        assertEquals(0.3f * speed, ship.getVelocity().length(), 0.01f);
    }

    @Test
    public void catapultFiresTwelveVolleysOfFourAlternatingSlotsWithRecoil() {
        Ship ship = player(HullSize.CRUISER, system("SF_catapult", SF_CatapultStats.class, 0.2f, 1f, 1f, 0),
                "FPA", "SF_devastator", "FPB", "SF_devastator");
        ship.getSystem().activate();
        // Waiting only for the first projectile catches the first volley alone.
        runUntil(() -> !engine.getProjectiles().isEmpty());
        assertEquals(4, shots("SF_devastator", "FPA"));
        assertEquals(0, shots("SF_devastator", "FPB"));
        // The first volley is four rounds from FPA only, and its recoil pushes the ship to -100
        // along x.
        assertEquals(-100f, ship.getVelocity().x, 0.01f);

        runUntilState(ship, SystemState.OUT);
        // When OUT begins, max speed is 175 and turn rate 105, against the base 100 and 45 that
        // return at IDLE.
        assertEquals(175f, ship.getMaxSpeed(), 0.01f);
        assertEquals(105f, ship.getMaxTurnRate(), 0.01f);

        runUntilState(ship, SystemState.IDLE);
        // Twelve volleys of four, alternating between the slots, give each slot 24 rounds.
        assertEquals(24, shots("SF_devastator", "FPA"));
        assertEquals(24, shots("SF_devastator", "FPB"));
        assertEquals(100f, ship.getMaxSpeed(), 0.01f);
        assertEquals(45f, ship.getMaxTurnRate(), 0.01f);
    }

    @Test
    public void damperAmmofeedFeedsBallisticsThenDampsAndHoldsFire() {
        Ship ship = player(HullSize.CRUISER, system("SF_damper", SF_DamperAmmofeedStats.class, 0.5f, 1f, 2f, 0),
                "WS1", "SF_drone_mg");
        ship.getSystem().activate();
        // By the time the system is ACTIVE, all three 25% feed bonuses are in place.
        runFiring(ship, () -> ship.getSystem().getState() == SystemState.ACTIVE);
        assertEquals(1.25f, ship.getMutableStats().getBallisticRoFMult().getModifiedValue(), 0.001f);
        assertEquals(1.25f, ship.getMutableStats().getProjectileSpeedMult().getModifiedValue(), 0.001f);
        assertEquals(1.25f, ship.getMutableStats().getBallisticWeaponDamageMult().getModifiedValue(), 0.001f);

        int ammo = runFiring(ship, () -> ship.getSystem().getEffectLevel() < 0.7f);
        // The same count before and after the level falls from 0.7 to 0.2 shows that no ammo is
        // spent while the damping holds.
        assertEquals(ammo, runFiring(ship, () -> ship.getSystem().getEffectLevel() < 0.2f));
        // Deep in the wind-down, hull damage taken is halved and defences are off.
        assertEquals(0.5f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0.001f);
        assertTrue(ship.isDefenseDisabled());

        runUntilState(ship, SystemState.IDLE);
        // At IDLE the damping and the feed bonuses are gone and defences are back.
        assertEquals(1f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0.001f);
        assertEquals(1f, ship.getMutableStats().getBallisticRoFMult().getModifiedValue(), 0.001f);
        assertTrue(!ship.isDefenseDisabled());
    }

    @Test
    public void dancingFiresFourPodsAndBurnsItsFuelByHowTheShipMoves() {
        SystemSpec dancing = system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3);
        Ship ahead = player(HullSize.FRIGATE, dancing, "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod");
        // The second ship sits 500 units up and moves along y while the first moves along x; both
        // target a frigate 900 away.
        Ship sideways = ship(HullSize.FRIGATE, 0, 0f, 500f, dancing, "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod");
        Ship target = ship(HullSize.FRIGATE, 1, 900f, 0f, null);
        ahead.setShipTarget(target);
        sideways.setShipTarget(target);
        ahead.getVelocity().set(80f, 0f);
        sideways.getVelocity().set(0f, 80f);
        assertTrue(ahead.getSystem().activate());
        assertTrue(sideways.getSystem().activate());

        // Both systems start together, so half a second into ACTIVE compares the two ships at the
        // same moment.
        runUntilState(ahead, SystemState.ACTIVE);
        run(0.5f);
        assertEquals("no fuel left after the charged burst", 150f, ahead.getMaxSpeed(), 0.01f);
        assertEquals("fuel left, uncharged", 400f, sideways.getMaxSpeed(), 0.01f);

        runUntilState(ahead, SystemState.IDLE);
        // two ships, two shots from each pod
        assertEquals(4, shots("SF_dacaing_pod", "SF_POD_LEFT"));
        assertEquals(4, shots("SF_dacaing_pod", "SF_POD_RIGHT"));
        // Each activation spends one of the three charges.
        assertEquals(2, ahead.getSystem().getAmmo());
    }

    @Test
    public void driftTurnsHardThenSpeedsMissilesByFluxAndReloadsThemTwice() {
        Ship ship = player(HullSize.DESTROYER, system("SF_drift", SF_DriftStats.class, 1f, 4f, 0.5f, 0),
                "WM1", "SF_devastator");
        // Flux is set to 40% before activation because the missile bonus scales with it.
        ship.setFluxLevel(0.4f);
        ship.getSystem().activate();
        run(0.5f);
        // Half a second in, the hard turn has lifted max turn rate to about 945.
        assertEquals(945f, ship.getMaxTurnRate(), 1f);

        runUntilState(ship, SystemState.ACTIVE);
        int[] flow = ammoFlow(ship, 3.5f);
        // At 40% flux, missile rate of fire is 1.82.
        assertEquals(1.82f, ship.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        assertTrue(flow[0] >= 8);
        assertEquals(4, flow[1]);

        runUntilState(ship, SystemState.IDLE);
        assertEquals(1f, ship.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
    }

    @Test
    public void missileSyncLinkSpeedsOwnAndNearbyMissilesAndGivesAmmoBack() {
        Ship ship = player(HullSize.CRUISER, system("SF_missilesync", SF_MissileSyncLinkStats.class, 0.5f, 60f, 0.5f, 0),
                "WM1", "SF_devastator");
        Ship ally = ship(HullSize.DESTROYER, 0, 300f, 300f, null);
        Ship farAlly = ship(HullSize.DESTROYER, 0, 5000f, 0f, null);
        ship.getSystem().activate();
        run(1f);
        // Own missiles gain 25%, the ally about 424 away gains 5%, and the one 5000 away gains
        // nothing.
        assertEquals(1.25f, ship.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(1.05f, ally.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(1f, farAlly.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);

        // a rack first seen idle, the chance made sure: the volley comes back as its cooldown starts
        WeaponAPI rack = ship.getAllWeapons().get(0);
        rack.setAmmo(100);
        // A flat 0.8 on top of the base 0.2 makes the chance 1, so the return is certain.
        ship.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").modifyFlat("sure", 0.8f);
        run(0.1f);
        runFiring(ship, () -> rack.getAmmo() < 100);
        run(0.1f);
        // After the volley and a short wait, the rack is full again.
        assertEquals(100, rack.getAmmo());
        // Removing the flat mod restores the base chance for the next step.
        ship.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").unmodifyFlat("sure");

        // the rest of the rack, volley by volley, at a 20% chance each
        int[] flow = ammoFlow(ship, 60f);
        assertTrue(flow[1] > 0);
        // Ammo comes back a whole volley at a time, so the total returned must be even.
        assertEquals(0, flow[1] % 2);

        runUntilState(ship, SystemState.IDLE);
        assertEquals(1f, ally.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        // At IDLE the ally's stack and the recovery-chance mod are both removed.
        assertEquals(0f, ship.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").computeEffective(0f), 0f);
    }

    @Test
    public void seaFillingCountsFriendlyEnginesInRangeAndSpawnsABirdPerTwoAndAHalf() {
        Ship ship = player(HullSize.CRUISER, system("SF_seafilling", SF_SeaFillingStats.class, 0.5f, 4f, 0.5f, 0));
        // Eight friendly cruisers stand in a column at x = -400, from y = -700 to 700; the enemy
        // at 600 and the friendly at 5000 are placed there to be left out of the count.
        for (int i = 0; i < 8; i++) ship(HullSize.CRUISER, 0, -400f, 200f * i - 700f, null);
        ship(HullSize.CRUISER, 1, 600f, 0f, null);
        ship(HullSize.CRUISER, 0, 5000f, 0f, null);
        ship.getSystem().activate();
        run(0.1f);
        // The status line shows the engine count; 36 / 2.5 = 14.4, which rounds down to 14 birds.
        assertEquals("填海系统: enginecount:36 14 15.0", engine.getStatusLines().get(0));

        runUntilState(ship, SystemState.OUT);
        // By the time OUT begins, all fourteen birds are out.
        assertEquals(14, birds().size());
    }

    @Test
    public void temporalShellSpeedsTheShipsTimeAndSlowsTheGameForThePlayer() {
        Ship ship = player(HullSize.FRIGATE, system("SF_temporal", SF_TemporalShellStats.class, 1f, 2f, 1f, 0));
        ship.getSystem().activate();
        runUntilState(ship, SystemState.ACTIVE);
        run(0.1f);
        // The ship's own time runs three times faster and, because it is the player's ship, the
        // whole engine runs at a third.
        assertEquals(3f, ship.getMutableStats().getTimeMult().getModifiedValue(), 0.001f);
        assertEquals(1f / 3f, engine.getTimeMult().getModifiedValue(), 0.001f);

        runUntilState(ship, SystemState.IDLE);
        assertEquals(1f, ship.getMutableStats().getTimeMult().getModifiedValue(), 0.001f);
        assertEquals(1f, engine.getTimeMult().getModifiedValue(), 0.001f);
    }

    @Test
    public void vortexDeviceSlowsEnemiesInRangeUntilItEnds() {
        Ship ship = player(HullSize.CRUISER, system("SF_vortex", SF_VortexDeviceStats.class, 0.5f, 2f, 0.5f, 0));
        Ship enemy = ship(HullSize.CRUISER, 1, 1500f, 0f, null);
        Ship farEnemy = ship(HullSize.CRUISER, 1, 5000f, 0f, null);
        Ship ally = ship(HullSize.CRUISER, 0, 500f, 0f, null);
        ship.getSystem().activate();
        run(1f);
        // An enemy 1500 away drops to a fifth of its acceleration, while one 5000 away and the
        // ally are untouched.
        assertEquals(20f, enemy.getMutableStats().getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(100f, farEnemy.getMutableStats().getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(100f, ally.getMutableStats().getAcceleration().getModifiedValue(), 0.01f);

        runUntilState(ship, SystemState.IDLE);
        // Once the system is idle, the enemy's acceleration is back at its base.
        assertEquals(100f, enemy.getMutableStats().getAcceleration().getModifiedValue(), 0.01f);
    }
}
