/*
 * Tests the rules the ship systems rest on, one at a time and outside a full run. These are the
 * activation checks and info text of the dancing system, the damper's effect-level threshold, the
 * stack caps of the missile sync link and vortex device, and the per-round reload of the drift's
 * ReloadState. Some tests call a stats script's apply or a nested state object directly. Others
 * place ships and advance a fresh combat so the systems find each other by range. Settings load
 * once into a static field shared by every test.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;

import org.junit.Before;
import org.junit.Test;

import standin.Ship;
import standin.SystemSpec;

import static example.SFSExample.combat;
import static example.SFSExample.engine;
import static example.SFSExample.load;
import static example.SFSExample.player;
import static example.SFSExample.run;
import static example.SFSExample.settings;
import static example.SFSExample.ship;
import static example.SFSExample.system;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the ship systems rest on: when they may start, their thresholds, stack caps and limits. */
public class ShipSystemRulesTest {
    @Before
    public void newCombat() throws Exception {
        if (settings == null) load();
        combat();
    }

    @Test
    public void dancingNeedsAChargeAndATargetWithinItsRange() {
        Ship ship = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 1));
        // With no ship target set, activation fails and the info text gives the reason.
        assertFalse(ship.getSystem().activate());
        assertEquals("未锁定目标", ship.getSystem().getInfoText());

        ship.setShipTarget(ship(HullSize.FRIGATE, 1, 3000f, 0f, null));
        // A target 3000 away is out of range while 1200 below is inside, so the range limit lies
        // between them.
        assertFalse(ship.getSystem().activate());
        assertEquals("超出系统启动距离", ship.getSystem().getInfoText());

        ship.setShipTarget(ship(HullSize.FRIGATE, 1, 1200f, 0f, null));
        assertEquals("准备就绪", ship.getSystem().getInfoText());
        assertTrue(ship.getSystem().activate());
        // Once the only charge is spent, the info text changes to the no-charge message.
        ship.getSystem().setAmmo(0);
        assertEquals("没有充能", ship.getSystem().getInfoText());
    }

    @Test
    public void damperAmmofeedDampsOnlyBelowThreeQuartersOfItsWindDown() {
        Ship frigate = ship(HullSize.FRIGATE, 0, 0f, 0f, null);
        SF_DamperAmmofeedStats damper = new SF_DamperAmmofeedStats();
        // At 0.8 in OUT the level is above three quarters, so hull damage and defences are
        // untouched and status data is still given.
        damper.apply(frigate.getMutableStats(), "damper", State.OUT, 0.8f);
        assertEquals(1f, frigate.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0f);
        assertFalse(frigate.isDefenseDisabled());
        assertNotNull(damper.getStatusData(0, State.OUT, 0.8f));

        damper.apply(frigate.getMutableStats(), "damper", State.OUT, 0.7f);
        // At 0.7, below 0.75, hull damage taken drops to about two thirds, defences are off and no
        // status data is returned.
        assertEquals(0.667f, frigate.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0.001f);
        assertTrue(frigate.isDefenseDisabled());
        assertNull(damper.getStatusData(0, State.OUT, 0.7f));
    }

    @Test
    public void missileSyncLinkStacksUpToFiveOnAnAllyAndDropsThoseOutOfRange() {
        SystemSpec sync = system("SF_missilesync", SF_MissileSyncLinkStats.class, 0.5f, 60f, 0.5f, 0);
        // Six cruisers stand in a column at x = -300, 250 apart from y = 0 to 1250, and each
        // starts a link.
        for (int i = 0; i < 6; i++) ship(HullSize.CRUISER, 0, -300f, 250f * i, sync).getSystem().activate();
        // The first cruiser becomes the player ship, whose own link feeds the status line.
        engine.setPlayerShip(engine.getShips().get(0));
        Ship ally = ship(HullSize.DESTROYER, 0, 300f, 600f, null);
        // at the first link's edge: its hull inside the range, its centre outside
        Ship edge = ship(HullSize.FRIGATE, 0, -300f, -1330f, null);
        run(1f);
        // All six links reach the ally but only five stack: 1 + 5 × 0.05 = 1.25 rate of fire and 5
        // × 0.04 = 0.2 recovery chance.
        assertEquals(1.25f, ally.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(0.2f, ally.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").computeEffective(0f), 0.001f);
        // The edge frigate is 1330 from the first link and farther from the rest, and it gets a
        // single 5% stack.
        assertEquals(1.05f, edge.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        // 50% and 40% match the player's own 25% and 20% plus five other links at 5% and 4% each.
        assertEquals("导弹同步链路: 导弹射速+ 50%，弹药恢复几率 40%", engine.getStatusLines().get(0));

        ally.getLocation().set(5000f, 5000f);
        // Moved out of range, the ally loses every stack on the next advance.
        run(0.1f);
        assertEquals(1f, ally.getMutableStats().getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(0f, ally.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").computeEffective(0f), 0.001f);
    }

    @Test
    public void vortexDevicesStackUpToFiveOnAnEnemyAndDropThoseOutOfRange() {
        SystemSpec vortex = system("SF_vortex", SF_VortexDeviceStats.class, 0.5f, 60f, 0.5f, 0);
        // Six devices stand in the same column as the links above.
        for (int i = 0; i < 6; i++) ship(HullSize.CRUISER, 0, -300f, 250f * i, vortex).getSystem().activate();
        Ship enemy = ship(HullSize.CRUISER, 1, 1500f, 600f, null);
        // at the first device's edge: its hull inside the range, its centre outside
        Ship edge = ship(HullSize.FRIGATE, 1, -300f, -2130f, null);
        run(1f);
        // All six devices reach the enemy but only five multipliers are kept, each ×0.2, leaving
        // 100 × 0.2^5 = 0.032.
        assertEquals(5, enemy.getMutableStats().getAcceleration().getMultMods().size());
        assertEquals(100f * (float) Math.pow(0.2, 5), enemy.getMutableStats().getAcceleration().getModifiedValue(), 0.0001f);
        // The edge frigate, 2130 from the first device, takes a single ×0.2, down to 20.
        assertEquals(20f, edge.getMutableStats().getAcceleration().getModifiedValue(), 0.01f);

        enemy.getLocation().set(6000f, 6000f);
        run(0.1f);
        // Moved far away, the enemy is back at its base acceleration of 100.
        assertEquals(100f, enemy.getMutableStats().getAcceleration().getModifiedValue(), 0f);
    }

    @Test
    public void driftReloadsAtMostItsReloadSizeForEachRoundOfTheWeaponSize() {
        ShipAPI ship = ship(HullSize.DESTROYER, 0, 0f, 0f, null, "WM1", "SF_devastator");
        WeaponAPI rack = ship.getAllWeapons().get(0);
        SF_DriftStats.ReloadState state = new SF_DriftStats.ReloadState(rack);
        // reset and a first advance on the full rack record its ammo before any change.
        state.reset(rack);
        state.advance(rack);
        // 200 ammo: a reload of 10, two rounds for a medium weapon
        for (int ammo : new int[]{150, 100, 50}) {
            rack.setAmmo(ammo);
            state.advance(rack);
        }
        // Each setAmmo overwrites any reload made before it, so only the last advance shows: with
        // both rounds spent at 150 and 100, nothing is added to 50.
        assertEquals("two reloads of 10, then none", 50, rack.getAmmo());
        state.reset(rack);
        state.advance(rack);
        // After reset the rounds start over, and the first advance adds just one to 50.
        assertEquals("a new activation first tops up one", 51, rack.getAmmo());
    }
}
