/*
 * Tests the mod's combat plugins through the example's shared helpers. Each test starts from a
 * fresh combat created in newCombat, spawns ships with ship and player, and feeds the plugins
 * directly through addHitTarget, spawnCurseBird, addDebuff, spawnCursedBirdMote or addSystemTrail.
 * It then advances frames and checks ship stats, the plugins' per-ship state and the lists the
 * render effect keeps in the engine's custom data. Settings is loaded once and reused, so variants
 * registered by one test stay registered for later ones.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import data.shipsystems.scripts.SF_DancingStats;
import data.shipsystems.scripts.SF_SeaFillingStats;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import standin.Ship;
import standin.Sprite;

import static example.SFSExample.FRAME;
import static example.SFSExample.birds;
import static example.SFSExample.combat;
import static example.SFSExample.engine;
import static example.SFSExample.load;
import static example.SFSExample.player;
import static example.SFSExample.run;
import static example.SFSExample.runUntil;
import static example.SFSExample.settings;
import static example.SFSExample.ship;
import static example.SFSExample.system;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The mod's combat plugins, as the game adds them to each combat, and the AIs they hand ships and motes. */
public class CombatPluginsTest {
    @Before
    public void newCombat() throws Exception {
        // load only runs the first time, because settings is static and keeps its variants. Every
        // test still gets a fresh engine.
        if (settings == null) load();
        combat();
    }

    private static int curseEffects() {
        // A missing entry counts as 0 effects.
        List<?> effects = (List<?>) engine.getCustomData().get("SF_CuresedBirdRenderEffect");
        return effects == null ? 0 : effects.size();
    }

    /** What the plugin keeps on a ship the source's birds cursed. */
    private static SF_CursedBirdPlugin.CureseBirdDebuffState.DebuffShipStete debuff(ShipAPI source, ShipAPI cursed) {
        // Returns null once the curse on that ship has been lifted, which is what the push test
        // checks for at the end.
        return SF_CursedBirdPlugin.getSystemDebuffData(source).systemshipDebuffShipSteteMap.get(cursed);
    }

    @Test
    public void dancingSpeedFollowsChargesAndEveryFourthHitGivesOneBack() {
        Ship ship = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3));
        Ship target = ship(HullSize.FRIGATE, 1, 600f, 0f, null);
        // One hit with the charges set to 1, after which the top speed is expected to be exactly
        // 125.
        SF_DancingPlugin.addHitTarget(ship, target);
        ship.getSystem().setAmmo(1);
        run(0.1f);
        assertEquals(125f, ship.getMaxSpeed(), 0.01f);

        // Hits two and three leave the charges at 1, and the fourth raises them to 2 along with
        // the top speed.
        SF_DancingPlugin.addHitTarget(ship, target);
        SF_DancingPlugin.addHitTarget(ship, target);
        run(0.1f);
        assertEquals(1, ship.getSystem().getAmmo());
        SF_DancingPlugin.addHitTarget(ship, target);
        run(0.1f);
        assertEquals(2, ship.getSystem().getAmmo());
        assertEquals(150f, ship.getMaxSpeed(), 0.01f);
        // The first status line is compared exactly, so any change to its wording fails this
        // check.
        assertEquals("起舞系统: 当前速度加成：50", engine.getStatusLines().get(0));
    }

    @Test
    public void cursedBirdsCurseTheEnemyTheyFlyIntoThenFadeIntoMotesThatFlyIntoIt() {
        Ship ship = player(HullSize.CRUISER, null);
        Ship enemy = ship(HullSize.FRIGATE, 1, 600f, 0f, null);
        SF_CursedBirdPlugin.CurseBirdState birdState = SF_CursedBirdPlugin.getCurseBirdState(ship);
        // Three birds aimed at the enemy's location with headings 0, 90 and 180.
        for (int i = 0; i < 3; i++) {
            birdState.spawnCurseBird(new Vector2f(enemy.getLocation()), 90f * i, 3f, true,
                    new SF_SeaFillingStats.CursedBirdData(200f, 150f, 400f), engine);
        }
        assertEquals(3, birds().size());
        run(0.5f);
        // One curse effect per bird, and the enemy's state shows it is being pushed.
        assertEquals(3, curseEffects());
        assertTrue(debuff(ship, enemy).push);
        run(1f);
        // All effects end by 1.5 into the test.
        assertEquals(0, curseEffects());

        Set<MissileAPI> motes = new HashSet<>();
        // 6 more seconds, long enough for the birds to fade and their motes to reach the enemy.
        // Each mote is collected once in the set.
        for (int i = 0; i < 60 * 6; i++) {
            engine.advance(FRAME);
            motes.addAll(SF_CursedBirdPlugin.getMoteData(ship).motes);
        }
        assertTrue(birds().isEmpty());
        assertTrue(motes.size() >= 3);
        for (MissileAPI mote : motes) assertTrue(mote.didDamage());
        // The enemy started 600 away, so more than 620 means it was pushed at least 20.
        assertTrue(MathUtils.getDistance(ship.getLocation(), enemy.getLocation()) > 620f);
    }

    @Test
    public void aMoteWithNoEnemyInRangeCirclesItsShip() {
        Ship ship = player(HullSize.CRUISER, null);
        ship(HullSize.FRIGATE, 1, 5000f, 0f, null);
        // The only enemy is 5000 away, so the mote has nothing to fly into.
        SF_CursedBirdPlugin.getMoteData(ship).spawnCursedBirdMote(new Vector2f(600f, 0f), 0f, engine);
        MissileAPI mote = SF_CursedBirdPlugin.getMoteData(ship).motes.get(0);
        for (int i = 0; i < 60 * 6; i++) {
            engine.advance(FRAME);
            // Checked on every frame, so the mote must stay within 900 of its ship the whole time.
            assertTrue(MathUtils.getDistance(mote.getLocation(), ship.getLocation()) < 900f);
        }
        assertFalse(mote.didDamage());
    }

    @Test
    public void theCurseLimitBySizeDecidesWhichShipIsPushedAway() {
        Ship ship = player(HullSize.CRUISER, null);
        Ship frigate = ship(HullSize.FRIGATE, 1, 600f, 0f, null);
        Ship destroyer = ship(HullSize.DESTROYER, 1, 0f, 600f, null);
        SF_CursedBirdPlugin.CureseBirdDebuffState debuffs = SF_CursedBirdPlugin.getSystemDebuffData(ship);
        for (int i = 0; i < 3; i++) {
            // The same bird curses both ships three times, so any difference between them comes
            // from their hull size.
            ShipAPI bird = engine.getFleetManager(0).spawnShipOrWing("SF_cursebird_System", new Vector2f(-500f, 0f), 0f);
            debuffs.addDebuff(frigate, bird, engine);
            debuffs.addDebuff(destroyer, bird, engine);
        }
        run(2f);
        // Three curses were added but only 2 are counted on the frigate, and only the frigate is
        // pushed.
        assertEquals(2, debuff(ship, frigate).count);
        assertTrue(debuff(ship, frigate).push);
        assertFalse(debuff(ship, destroyer).push);
        assertTrue(frigate.getVelocity().x > 0f);
        // The destroyer must not move at all, so the tolerance is 0.
        assertEquals(0f, destroyer.getVelocity().length(), 0f);

        // the push lasts 10 s, then the curse is lifted
        run(9f);
        assertNull(debuff(ship, frigate));
        assertFalse(debuff(ship, destroyer).push);
    }

    @Test
    public void birdsOfAShipOnTheOtherSideCurseItsEnemiesNotItsAllies() {
        // The birds' owner is on side 1, so ally is on the same side and enemy is on side 0.
        Ship ship = ship(HullSize.CRUISER, 1, 0f, 0f, null);
        Ship ally = ship(HullSize.FRIGATE, 1, 600f, 0f, null);
        Ship enemy = ship(HullSize.FRIGATE, 0, -600f, 0f, null);
        SF_CursedBirdPlugin.CurseBirdState birdState = SF_CursedBirdPlugin.getCurseBirdState(ship);
        for (Ship at : new Ship[]{ally, enemy}) {
            birdState.spawnCurseBird(new Vector2f(at.getLocation()), 0f, 3f, true,
                    new SF_SeaFillingStats.CursedBirdData(200f, 150f, 400f), engine);
        }
        run(0.5f);
        assertNull(debuff(ship, ally));
        assertNotNull(debuff(ship, enemy));
    }

    @Test
    public void aSystemTrailFliesInToItsShipAndEnds() {
        Ship ship = player(HullSize.CRUISER, null);
        // A trail starting 500 behind the ship, flying to where the ship is now.
        SF_TrailPlugin.SystemTrail trail = new SF_TrailPlugin.SystemTrail(ship, new Vector2f(-500f, 0f),
                new Vector2f(ship.getLocation()), 1500f, 300f, 60f, new Sprite(), 0f, 0.5f, 0.5f, 20f, 10f,
                Color.white, Color.blue);
        SF_TrailPlugin.addSystemTrail(trail);
        run(0.1f);
        assertFalse(trail.shouldBeRemoved());
        // runUntil stops after 60 seconds even if the trail never ends, so the next assertion is
        // the real check.
        runUntil(trail::shouldBeRemoved);
        assertTrue(trail.shouldBeRemoved());
        // The trail's entity must end within 60 of the ship.
        assertTrue(MathUtils.getDistance(trail.getTrailEntity().getLocation(), ship.getLocation()) < 60f);
    }
}
