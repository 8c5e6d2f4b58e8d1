/*
 * Checks four UNGP rules by driving them the way the game does. Each test first sets a rule's
 * difficulty cache. Then it either calls the rule's campaign hooks on a Fleet, or wraps the rule
 * in UNGP_CombatPlugin, adds it to the combat engine and advances time with run. The mod settings
 * load once into a static field that every test shares, while combat() gives each test a fresh
 * engine. Results are read back from ship stats, lost weapons and engines, the engine's status
 * lines and the rule's description parameters.
 */
package data.scripts.ungp;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI.ShipEngineAPI;

import org.junit.Before;
import org.junit.Test;

import standin.Fleet;
import standin.Sector;
import standin.Ship;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings.Difficulty;
import ungp.scripts.combat.UNGP_CombatPlugin;

import static example.SFSExample.combat;
import static example.SFSExample.engine;
import static example.SFSExample.load;
import static example.SFSExample.player;
import static example.SFSExample.run;
import static example.SFSExample.settings;
import static example.SFSExample.ship;
import static org.junit.Assert.assertEquals;

/** The UNGP rules, run as UNGP runs them: a difficulty, then the fleet in the campaign or the ships in combat. */
public class UngpRulesTest {
    @Before
    public void newCombat() throws Exception {
        // load() runs only for the first test in the JVM; later tests reuse the settings already
        // loaded.
        if (settings == null) load();
        combat();
    }

    /**
     * A weapon that is not usable or an engine that is not active counts as one lost module, so an
     * untouched ship returns 0.
     */
    private static int lostModules(ShipAPI ship) {
        int lost = ship.getAllWeapons().size() - ship.getUsableWeapons().size();
        for (ShipEngineAPI shipEngine : ship.getEngineController().getShipEngines()) if (!shipEngine.isActive()) lost++;
        return lost;
    }

    private static void deployFrigates(int count) {
        // Ships sit in rows of twenty, 50 units apart; ship 45, for example, goes to x = -250, y =
        // 100.
        for (int i = 0; i < count; i++) ship(HullSize.FRIGATE, 0, -50f * (i % 20), 50f * (i / 20), null, "WS1", "SF_drone_mg");
    }

    @Test
    public void cursedGuyBreaksOneModuleOnAtMostFiveShipsRightAfterDeployment() {
        SF_CursedGuy rule = new SF_CursedGuy();
        // Description parameters can be read before any cache is set; index 0 is the chance, which
        // rises from 5% at ALPHA to 15% at OMEGA.
        assertEquals("5%", rule.getDescriptionParams(0, Difficulty.ALPHA));
        assertEquals("2", rule.getDescriptionParams(4, Difficulty.ALPHA));
        rule.updateDifficultyCache(Difficulty.OMEGA);
        assertEquals("15%", rule.getDescriptionParams(0, Difficulty.OMEGA));
        // 200 ships at a 15% chance each
        deployFrigates(200);
        // The plugin is added after all 200 ships exist, so it first sees each of them within
        // their first seconds.
        engine.addPlugin(new UNGP_CombatPlugin(rule));
        run(3f);
        int hit = 0;
        for (ShipAPI ship : engine.getShips()) {
            int lost = lostModules(ship);
            if (lost > 0) {
                hit++;
                assertEquals(1, lost);
            }
        }
        // At 15% about 30 ships would be hit, so exactly five hit shows the cap, and each of them
        // loses just one module.
        assertEquals(5, hit);
    }

    @Test
    public void cursedGuySparesShipsDeployedMoreThanTwoSecondsAgo() {
        SF_CursedGuy rule = new SF_CursedGuy();
        rule.updateDifficultyCache(Difficulty.OMEGA);
        deployFrigates(200);
        // 2.1 seconds pass before the rule is added, so every ship is already older than the
        // two-second window when the rule first looks.
        run(2.1f);
        engine.addPlugin(new UNGP_CombatPlugin(rule));
        run(1f);
        for (ShipAPI ship : engine.getShips()) assertEquals(0, lostModules(ship));
    }

    @Test
    public void goldenRatioCutsSuppliesByHowCloseTheFleetIsToSixteenNineFourOne() {
        SF_GoldenRatio rule = new SF_GoldenRatio();
        rule.updateDifficultyCache(Difficulty.ALPHA);
        Fleet fleet = new Fleet();
        // On an empty fleet the rule still reports a 0% cut against a 20% maximum.
        rule.applyPlayerFleetStats(fleet);
        assertEquals("0%/20%", rule.getDescriptionParams(4, Difficulty.ALPHA));

        HullSize[] sizes = {HullSize.FRIGATE, HullSize.DESTROYER, HullSize.CRUISER, HullSize.CAPITAL_SHIP};
        int[] shape = {16, 9, 4, 1};
        // 16 frigates, 9 destroyers, 4 cruisers and 1 capital match the target shape exactly, so
        // the cut reaches its full 20%.
        for (int i = 0; i < 4; i++) for (int j = 0; j < shape[i]; j++) fleet.addMember(sizes[i]);
        rule.applyPlayerFleetStats(fleet);
        assertEquals("9/9", rule.getDescriptionParams(1, Difficulty.ALPHA));
        assertEquals("20%/20%", rule.getDescriptionParams(4, Difficulty.ALPHA));
        MutableShipStatsAPI stats = fleet.getMembers().get(0).getStats();
        rule.applyPlayerFleetMemberInCampaign(fleet.getMembers().get(0));
        // The full 20% cut leaves 0.8 of each supply figure.
        assertEquals(0.8f, stats.getSuppliesPerMonth().getModifiedValue(), 0.001f);
        assertEquals(0.8f, stats.getSuppliesToRecover().getModifiedValue(), 0.001f);
    }

    @Test
    public void loopAcceleratorGivesRangeUntilDayFifteenThenShotSpeed() {
        SF_LoopAccelerator rule = new SF_LoopAccelerator();
        rule.updateDifficultyCache(Difficulty.ALPHA);
        Ship ship = player(HullSize.CRUISER, null);
        engine.addPlugin(new UNGP_CombatPlugin(rule));
        ((Sector) Global.getSector()).setDay(15);
        run(0.1f);
        // Up to day 15 the rule adds 2.5% range to ballistic and energy weapons and leaves
        // projectile speed at 1.
        assertEquals(1.025f, ship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(1f), 0.0001f);
        assertEquals(1.025f, ship.getMutableStats().getEnergyWeaponRangeBonus().computeEffective(1f), 0.0001f);
        assertEquals(1f, ship.getMutableStats().getProjectileSpeedMult().getModifiedValue(), 0f);
        assertEquals("循环加速器 15日: 武器射程 + 2.5%", engine.getStatusLines().get(0));

        ((Sector) Global.getSector()).setDay(16);
        run(0.1f);
        // From day 16 the range bonus is gone and projectile speed gains 5% instead.
        assertEquals(1f, ship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(1f), 0f);
        assertEquals(1.05f, ship.getMutableStats().getProjectileSpeedMult().getModifiedValue(), 0.0001f);
    }

    @Test
    public void sensitivityCutsFluxDissipationByHullLossUpToItsCap() {
        SF_Sensitivity rule = new SF_Sensitivity();
        rule.updateDifficultyCache(Difficulty.ALPHA);
        Ship ship = player(HullSize.CRUISER, null);
        engine.addPlugin(new UNGP_CombatPlugin(rule));
        ship.setHullLevel(0.9f);
        run(0.1f);
        // The status line below puts the cut at 35% for a value of 65, so the base is 100 and 87
        // is a 13% cut for 10% of hull lost.
        assertEquals(87f, ship.getMutableStats().getFluxDissipation().getModifiedValue(), 0.01f);

        ship.setHullLevel(0.5f);
        run(0.1f);
        // Losing half the hull would pass 35% at that rate, so the cut stops at its cap.
        assertEquals(65f, ship.getMutableStats().getFluxDissipation().getModifiedValue(), 0.01f);
        assertEquals("敏感: 结构值 50%，幅能耗散 -35%", engine.getStatusLines().get(0));
    }
}
