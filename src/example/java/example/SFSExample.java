/*
 * Drives the mod through a scripted demonstration and prints what its code computed. load
 * registers weapon, hull and variant specs in the shared settings and loads the mod plugin. Each
 * section of main then calls combat(title) for a fresh CombatEngine, spawns a player ship with one
 * ship system and some weapons, advances the engine in fixed 1/60 frames and prints stats, states
 * and status lines read back from the ships. The static settings and engine fields are shared with
 * the tests, which import these helpers. load must run before ship or player, because ship
 * registers every new variant in settings, and a combat must exist before spawning, because ship
 * always spawns into the current engine.
 */
package example;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI.ShipEngineAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.SFSModPlugin;
import data.scripts.plugins.SF_CursedBirdPlugin;
import data.scripts.plugins.SF_DancingPlugin;
import data.scripts.ungp.SF_CursedGuy;
import data.scripts.ungp.SF_GoldenRatio;
import data.scripts.ungp.SF_LoopAccelerator;
import data.scripts.ungp.SF_Sensitivity;
import data.scripts.weapons.SF_DancingMove;
import data.scripts.weapons.SF_FoxtailMove;
import data.shipsystems.scripts.SF_BusterDriveStats;
import data.shipsystems.scripts.SF_CatapultStats;
import data.shipsystems.scripts.SF_DamperAmmofeedStats;
import data.shipsystems.scripts.SF_DancingStats;
import data.shipsystems.scripts.SF_DriftStats;
import data.shipsystems.scripts.SF_MissileSyncLinkStats;
import data.shipsystems.scripts.SF_SeaFillingStats;
import data.shipsystems.scripts.SF_TemporalShellStats;
import data.shipsystems.scripts.SF_VortexDeviceStats;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import standin.CombatEngine;
import standin.Fleet;
import standin.Game;
import standin.HullSpec;
import standin.Projectile;
import standin.Sector;
import standin.Settings;
import standin.Ship;
import standin.Sprite;
import standin.SystemSpec;
import standin.Variant;
import standin.WeaponSpec;
import ungp.api.rules.tags.UNGP_CombatTag;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings.Difficulty;
import ungp.scripts.combat.UNGP_CombatPlugin;

/**
 * Plays the game's part: loads the mod, then for each part of the mod sets up a small fight around the player's ship,
 * runs it frame by frame and prints what the mod's code computed.
 */
public class SFSExample {
    /**
     * Length of one simulated frame. run and the frame loops advance the engine by exactly this
     * step, so run(1f) is 60 frames and 60 * 25 frames is 25 seconds.
     */
    public static final float FRAME = 1f / 60f;
    /**
     * Created by load and grown by ship, which adds each generated variant to it. It must
     * therefore be non-null before ship is called, and it keeps every variant and mod flag for the
     * rest of the run.
     */
    public static Settings settings;
    /**
     * The combat currently being driven. combat() replaces it, and every helper (run, ship,
     * drones, shots, trails) reads this field, so they only ever act on the latest combat.
     */
    public static CombatEngine engine;
    /**
     * Source of unique variant ids (variant1, variant2, ...). It is never reset, so ids stay
     * unique across combats that share the same settings.
     */
    static int variants;

    /**
     * Each section starts with combat(title), so ships from earlier sections are left in the old
     * engine and no longer advance. The only state that carries over is settings, including the
     * nexerelin flag set below, and the variant counter.
     */
    public static void main(String[] args) throws Exception {
        BaseModPlugin mod = load();
        System.out.println("== mod loaded: " + mod.getClass().getName() + ", files read " + settings.getLoadedFiles());
        System.out.println("isExerelin: " + SFSModPlugin.isExerelin());
        // The first check runs with nexerelin off and the second with it on, so the two lines show
        // both answers. The flag then stays on in settings for the rest of main.
        settings.setModEnabled("nexerelin", true);
        System.out.println("isExerelin with nexerelin enabled: " + SFSModPlugin.isExerelin());
        // Both arguments are null. The printed label reads the result as leaving the choice to the
        // game's own AI.
        System.out.println("pickShipAI: " + mod.pickShipAI(null, null) + " (the game's own AI)");

        combat("SF_BusterDriveStats: forward burst, gunbarrel drones");
        // The numbers after the script class are the in, active and out durations followed by the
        // charge count (see system), so here 0.5, 1 and 2 with no charges.
        Ship buster = player(HullSize.CRUISER, system("SF_busterdrive", SF_BusterDriveStats.class, 0.5f, 1f, 2f, 0));
        buster.getSystem().activate();
        // runUntil stops on the first frame whose state reads ACTIVE, so the speeds printed next
        // are sampled at the very start of the active phase.
        runUntil(() -> buster.getSystem().getState() == SystemState.ACTIVE);
        print("burst: speed %.0f, top speed %.0f", buster.getVelocity().length(), buster.getMaxSpeed());
        runUntil(() -> buster.getSystem().getState() == SystemState.OUT);
        // The extra second after OUT begins means the drone count and distance describe drones
        // that have been in play for a while, not the first OUT frame.
        run(1f);
        print("OUT: %d gunbarrel drones in play, farthest %.0f from the ship", drones().size(), farthest(buster, drones()));
        status();
        // before is overwritten on every frame with the speed just before advancing. When the loop
        // ends, it therefore holds the last speed before the system reached IDLE, which the print
        // compares with the speed after.
        float before = 0f;
        while (buster.getSystem().getState() != SystemState.IDLE) {
            before = buster.getVelocity().length();
            engine.advance(FRAME);
        }
        print("off: speed %.0f -> %.0f, drones in play %d", before, buster.getVelocity().length(), drones().size());

        combat("SF_CatapultStats: 12 volleys of 4 from FPA and FPB");
        // The arguments after the system are slot id and weapon id pairs, so slots FPA and FPB
        // each get an SF_devastator.
        Ship catapult = player(HullSize.CRUISER, system("SF_catapult", SF_CatapultStats.class, 0.2f, 1f, 1f, 0),
                "FPA", "SF_devastator", "FPB", "SF_devastator");
        catapult.getSystem().activate();
        // Waits for the first projectile to exist, so the recoil is read on the frame the first
        // volley appears.
        runUntil(() -> !engine.getProjectiles().isEmpty());
        // The ship was spawned facing 0, so a push along or against its facing shows up in the x
        // component.
        print("recoil: velocity (%.0f, %.0f) with the ship facing 0", catapult.getVelocity().x, catapult.getVelocity().y);
        runUntil(() -> catapult.getSystem().getState() == SystemState.OUT);
        print("OUT: top speed %.0f, turn rate %.0f", catapult.getMaxSpeed(), catapult.getMaxTurnRate());
        status();
        runUntil(() -> catapult.getSystem().getState() == SystemState.IDLE);
        // shots counts only projectiles still in the engine when it is called. The numbers are
        // what remains alive at IDLE, not a running total of everything fired.
        print("shots: %d SF_devastator from FPA, %d from FPB; off: top speed %.0f, turn rate %.0f",
                shots("SF_devastator", "FPA"), shots("SF_devastator", "FPB"), catapult.getMaxSpeed(), catapult.getMaxTurnRate());

        combat("SF_DamperAmmofeedStats: ballistic feed, then the damper");
        // WS1 carries SF_drone_mg, a ballistic weapon registered in load, so the ballistic
        // multipliers read below apply to the ship's only weapon.
        Ship damper = player(HullSize.CRUISER, system("SF_damper", SF_DamperAmmofeedStats.class, 0.5f, 1f, 2f, 0),
                "WS1", "SF_drone_mg");
        damper.getSystem().activate();
        // runFiring gives the FIRE command on every frame until the state is ACTIVE, so the weapon
        // is firing while the multipliers are read.
        runFiring(damper, () -> damper.getSystem().getState() == SystemState.ACTIVE);
        print("ACTIVE: ballistic RoF x%.2f, shot speed x%.2f, ballistic damage x%.2f",
                damper.getMutableStats().getBallisticRoFMult().getModifiedValue(),
                damper.getMutableStats().getProjectileSpeedMult().getModifiedValue(),
                damper.getMutableStats().getBallisticWeaponDamageMult().getModifiedValue());
        status();
        // Keeps firing through the start of OUT and stops on the first frame where the effect
        // level is under 0.75.
        runFiring(damper, () -> damper.getSystem().getEffectLevel() < 0.75f && damper.getSystem().getState() == SystemState.OUT);
        // Ammo of the first weapon is sampled before the half-second wait and before the second
        // firing run, so the difference printed below covers both.
        int ammo = damper.getAllWeapons().get(0).getAmmo();
        run(0.5f);
        // Java evaluates the arguments left to right, so the hull damage multiplier and the
        // defence flag are read first. Only then does runFiring advance the engine with the
        // trigger held until the effect level drops under 0.2, and the shot count is the sampled
        // ammo minus what it returns. For example, 900 sampled and 880 returned prints 20.
        print("OUT below 0.75: hull damage taken x%.2f, defence off %s, shots fired with the trigger held %d",
                damper.getMutableStats().getHullDamageTakenMult().getModifiedValue(), damper.isDefenseDisabled(),
                ammo - runFiring(damper, () -> damper.getSystem().getEffectLevel() < 0.2f));
        status();
        runUntil(() -> damper.getSystem().getState() == SystemState.IDLE);
        print("off: hull damage taken x%.2f, ballistic RoF x%.2f, defence off %s",
                damper.getMutableStats().getHullDamageTakenMult().getModifiedValue(),
                damper.getMutableStats().getBallisticRoFMult().getModifiedValue(), damper.isDefenseDisabled());

        combat("SF_DancingStats: target checks, pods, fuel");
        // The dancing system gets 3 charges, and both pod slots carry SF_dacaing_pod.
        Ship dancer = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3),
                "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod");
        // An enemy (owner 1) placed 3000 ahead along the facing and given no system.
        Ship far = ship(HullSize.FRIGATE, 1, 3000f, 0f, null);
        // activate's return value is printed as usable, and the info text is read after each
        // attempt. This shows the system's response with no target, with a far target and with a
        // near one.
        print("no target: usable %s, info '%s'", dancer.getSystem().activate(), dancer.getSystem().getInfoText());
        dancer.setShipTarget(far);
        print("target 3000 away: usable %s, info '%s'", dancer.getSystem().activate(), dancer.getSystem().getInfoText());
        dancer.setShipTarget(ship(HullSize.FRIGATE, 1, 900f, 0f, null));
        // Here the info text is read before activate, because arguments evaluate left to right, so
        // it shows the text for the new 900-away target before the system is triggered.
        print("target 900 away: info '%s', usable %s", dancer.getSystem().getInfoText(), dancer.getSystem().activate());
        // Gives the ship a speed of 80 along its facing before the system becomes active.
        dancer.getVelocity().set(80f, 0f);
        runUntil(() -> dancer.getSystem().getState() == SystemState.ACTIVE);
        status();
        run(0.5f);
        print("ACTIVE: top speed %.0f, turn rate %.0f", dancer.getMaxSpeed(), dancer.getMaxTurnRate());
        status();
        runUntil(() -> dancer.getSystem().getState() == SystemState.IDLE);
        // After IDLE, the pod shots still in the engine are counted per slot, and the remaining
        // system charges show how many of the 3 were used.
        print("shots: %d SF_dacaing_pod from SF_POD_LEFT, %d from SF_POD_RIGHT; charges left %d",
                shots("SF_dacaing_pod", "SF_POD_LEFT"), shots("SF_dacaing_pod", "SF_POD_RIGHT"), dancer.getSystem().getAmmo());

        combat("SF_DriftStats: manoeuvre, then missile RoF and reloads");
        Ship drifter = player(HullSize.DESTROYER, system("SF_drift", SF_DriftStats.class, 1f, 4f, 0.5f, 0),
                "WM1", "SF_devastator");
        // Flux is set to 40% before activation, and the active-phase line labels its missile RoF
        // with that flux level.
        drifter.setFluxLevel(0.4f);
        drifter.getSystem().activate();
        run(0.5f);
        print("IN: turn rate %.0f, turn acceleration %.0f, top speed %.0f", drifter.getMaxTurnRate(),
                drifter.getMutableStats().getTurnAcceleration().getModifiedValue(), drifter.getMaxSpeed());
        status();
        runUntil(() -> drifter.getSystem().getState() == SystemState.ACTIVE);
        // ammoFlow holds the trigger for 3.5 and splits the first weapon's ammo changes into
        // rounds spent (index 0) and rounds regained (index 1).
        int[] drift = ammoFlow(drifter, 3.5f);
        print("ACTIVE at flux 40%%: missile RoF x%.2f; missiles fired %d, reloaded %d",
                drifter.getMutableStats().getMissileRoFMult().getModifiedValue(), drift[0], drift[1]);
        status();

        combat("SF_MissileSyncLinkStats with SF_MissileSyncLinkPlugin: stacks and ammo given back");
        // One spec is shared by the player and the five helpers, so all six ships run the same
        // SF_MissileSyncLinkStats script.
        SystemSpec sync = system("SF_missilesync", SF_MissileSyncLinkStats.class, 0.5f, 60f, 0.5f, 0);
        Ship linker = player(HullSize.CRUISER, sync, "WM1", "SF_devastator");
        // Five allied cruisers stand at x -300 with y = 250 * (i - 2), which places them at -500,
        // -250, 0, 250 and 500. Each has its system activated as soon as it spawns.
        for (int i = 0; i < 5; i++) ship(HullSize.CRUISER, 0, -300f, 250f * (i - 2), sync).getSystem().activate();
        // ally has no system of its own and sits near the group. farAlly is placed 5000 away to
        // show what happens to a ship out of reach.
        Ship ally = ship(HullSize.DESTROYER, 0, 300f, 300f, null);
        Ship farAlly = ship(HullSize.DESTROYER, 0, 5000f, 0f, null);
        linker.getSystem().activate();
        run(1f);
        // rof reads the missile RoF multiplier of each ship. The label spells out the stacking the
        // demonstration expects for the player, the nearby ally and the far ally.
        print("own missile RoF x%.2f (+25%% own, +5%% from each of 5 other links); ally x%.2f (6 links, 5 stacks); far ally x%.2f",
                rof(linker), rof(ally), rof(farAlly));
        status();
        // Moving the ally far away and running a few frames shows whether its bonus is withdrawn
        // once it leaves range.
        ally.getLocation().set(5000f, 5000f);
        run(0.1f);
        print("ally moved out of range: missile RoF x%.2f", rof(ally));
        int[] sync1 = ammoFlow(linker, 30f);
        print("30 s firing: missiles fired %d, ammo given back %d (chance %.0f%% a volley)", sync1[0], sync1[1],
                100f * linker.getMutableStats().getDynamic().getMod("SF_MissileSyncLinkStats").computeEffective(0f));

        combat("SF_SeaFillingStats: trails, cursed birds, motes and curses");
        Ship sea = player(HullSize.CRUISER, system("SF_seafilling", SF_SeaFillingStats.class, 0.5f, 3f, 0.5f, 0));
        // Two allied cruisers are placed behind the player so the system has more ships around it
        // than just its own.
        ship(HullSize.CRUISER, 0, -400f, 300f, null);
        ship(HullSize.CRUISER, 0, -400f, -300f, null);
        // An enemy frigate close to the player, used to watch the curse push it away.
        Ship cursed = ship(HullSize.FRIGATE, 1, 100f, -150f, null);
        // Distance from the player at the origin, about 180: the square root of 100 squared plus
        // 150 squared.
        float cursedDistance = MathUtils.getDistance(sea.getLocation(), cursed.getLocation());
        sea.getSystem().activate();
        run(0.1f);
        // trails() reads the trail plugin's list through reflection, so it needs the plugin's data
        // to be in the engine's custom data by now.
        print("engines counted: %s; trails flying in %d", engine.getStatusLines(), trails());
        run(1f);
        print("trails flying in after 1 s: %d", trails());
        // A set, because the same mote appears in the plugin's mote list on many frames and each
        // should be counted once.
        Set<MissileAPI> motes = new HashSet<>();
        int maxBirds = 0, maxEffects = 0;
        // 1500 frames, 25 in all. The maxima record the peak number of birds and curse effects at
        // any one frame.
        for (int i = 0; i < 60 * 25; i++) {
            engine.advance(FRAME);
            motes.addAll(SF_CursedBirdPlugin.getMoteData(sea).motes);
            maxBirds = Math.max(maxBirds, birds().size());
            maxEffects = Math.max(maxEffects, curseEffects());
            // Frame index 300 is the frame that completes the first five seconds, so the 5 s
            // snapshot of birds and status lines is taken once, mid-loop.
            if (i == 60 * 5) {
                print("after 5 s: %d birds circling, %.0f to %.0f from the ship", birds().size(),
                        nearest(sea, birds()), farthest(sea, birds()));
                status();
            }
        }
        // A mote counts as a hit if didDamage is true for it at the end; motes already gone are
        // still checked through the set.
        int hits = 0;
        for (MissileAPI mote : motes) if (mote.didDamage()) hits++;
        print("birds spawned %d, birds left %d; motes %d, of which flew into an enemy %d", maxBirds, birds().size(),
                motes.size(), hits);
        print("curse effects: at most %d at once, %d left; cursed frigate pushed from %.0f to %.0f away from the ship",
                maxEffects, curseEffects(), cursedDistance, MathUtils.getDistance(sea.getLocation(), cursed.getLocation()));

        combat("SF_TemporalShellStats: time mult");
        Ship shell = player(HullSize.FRIGATE, system("SF_temporal", SF_TemporalShellStats.class, 1f, 2f, 1f, 0));
        shell.getSystem().activate();
        // Half a second into an in phase of length 1, so the effect level and both time
        // multipliers are read partway through the ramp.
        run(0.5f);
        // Prints the ship's own time multiplier next to the engine's global one, so any slowing of
        // the rest of the battle shows beside the ship's speed-up.
        print("IN at level %.2f: ship time x%.2f, engine time x%.2f", shell.getSystem().getEffectLevel(),
                shell.getMutableStats().getTimeMult().getModifiedValue(), engine.getTimeMult().getModifiedValue());
        runUntil(() -> shell.getSystem().getState() == SystemState.ACTIVE);
        print("ACTIVE: ship time x%.2f, engine time x%.2f", shell.getMutableStats().getTimeMult().getModifiedValue(),
                engine.getTimeMult().getModifiedValue());
        status();
        runUntil(() -> shell.getSystem().getState() == SystemState.IDLE);
        print("off: ship time x%.2f, engine time x%.2f", shell.getMutableStats().getTimeMult().getModifiedValue(),
                engine.getTimeMult().getModifiedValue());

        combat("SF_VortexDeviceStats: enemies slowed");
        // One spec shared by the player and five allies, so six devices of the same kind are
        // active at once.
        SystemSpec vortexSystem = system("SF_vortex", SF_VortexDeviceStats.class, 0.5f, 3f, 0.5f, 0);
        Ship vortex = player(HullSize.CRUISER, vortexSystem);
        for (int i = 0; i < 5; i++) ship(HullSize.CRUISER, 0, -300f, 250f * (i - 2), vortexSystem).getSystem().activate();
        // slowed and leaving start 1500 away, and farEnemy is 5000 away as a ship expected to stay
        // untouched.
        Ship slowed = ship(HullSize.CRUISER, 1, 1500f, 0f, null);
        Ship leaving = ship(HullSize.CRUISER, 1, 1500f, 600f, null);
        Ship farEnemy = ship(HullSize.CRUISER, 1, 5000f, 0f, null);
        vortex.getSystem().activate();
        run(1f);
        // stacks counts the multiplicative modifiers on acceleration, so each device that affects
        // the ship adds one. The label expects one per device.
        print("enemy in range: %d stacks (6 devices), acceleration %.4f; far enemy %.0f", stacks(slowed),
                slowed.getMutableStats().getAcceleration().getModifiedValue(),
                farEnemy.getMutableStats().getAcceleration().getModifiedValue());
        // Moved far away so the next reading shows whether the stacks are removed once an enemy
        // leaves the range.
        leaving.getLocation().set(6000f, 6000f);
        run(0.1f);
        print("enemy that left the range: %d stacks, acceleration %.0f", stacks(leaving),
                leaving.getMutableStats().getAcceleration().getModifiedValue());
        runUntil(() -> vortex.getSystem().getState() == SystemState.IDLE);
        print("devices off: %d stacks left", stacks(slowed));

        combat("SF_DancingPlugin: speed by charges, a charge back every 4 hits");
        Ship dancing = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3),
                "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod");
        Ship target = ship(HullSize.FRIGATE, 1, 600f, 0f, null);
        // Registers one hit on the target directly, without any shot being fired, so the speed
        // line reflects a single hit and the starting charges.
        SF_DancingPlugin.addHitTarget(dancing, target);
        run(0.1f);
        print("1 hit, %d charges: top speed %.0f", dancing.getSystem().getAmmo(), dancing.getMaxSpeed());
        dancing.setShipTarget(target);
        dancing.getSystem().activate();
        // The extra tenth of a second after IDLE lets the plugin update the speed for the new
        // charge count before it is printed.
        runUntil(() -> dancing.getSystem().getState() == SystemState.IDLE);
        run(0.1f);
        print("one charge used, %d charges: top speed %.0f", dancing.getSystem().getAmmo(), dancing.getMaxSpeed());
        // Three more hits bring the total to four, the point at which the section title says a
        // charge comes back.
        for (int i = 0; i < 3; i++) SF_DancingPlugin.addHitTarget(dancing, target);
        run(0.1f);
        print("4 hits: %d charges, top speed %.0f", dancing.getSystem().getAmmo(), dancing.getMaxSpeed());
        status();

        combat("SF_DancingMove and SF_FoxtailMove: fins and tail");
        // Six SF_fin slots (head, mid and tail on each side) carry the SF_DancingMove effect, and
        // TAIL carries SF_foxtail with the SF_FoxtailMove effect, as registered in load.
        Ship finned = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3),
                "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod",
                "SF_DE_RSHeadLeft", "SF_fin", "SF_DE_RSHeadRight", "SF_fin", "SF_DE_RSMidLeft", "SF_fin",
                "SF_DE_RSMidRight", "SF_fin", "SF_DE_RSTailLeft", "SF_fin", "SF_DE_RSTailRight", "SF_fin",
                "TAIL", "SF_foxtail");
        finned.setShipTarget(ship(HullSize.FRIGATE, 1, 600f, 0f, null));
        // Moving ahead along the facing with a target set and the system off gives the baseline
        // fin positions.
        finned.getVelocity().set(80f, 0f);
        run(0.5f);
        print("closed, moving ahead: %s", fins(finned));
        finned.getSystem().activate();
        run(1f);
        print("system on: %s", fins(finned));
        // Velocity across the facing, to show how the fins react to sideways movement.
        finned.getVelocity().set(0f, 80f);
        run(0.1f);
        print("moving sideways: %s", fins(finned));
        // 120 frames of TURN_LEFT is two seconds of turning. The tail angle is then printed
        // relative to the facing as a signed shortest rotation.
        for (int i = 0; i < 120; i++) {
            finned.giveCommand(ShipCommand.TURN_LEFT, null, 0);
            engine.advance(FRAME);
        }
        print("after 2 s turning left: fox tail at %.1f from the facing",
                MathUtils.getShortestRotation(finned.getFacing(), weapon(finned, "TAIL").getCurrAngle()));

        combat("UNGP rules at two difficulties");
        SF_CursedGuy cursedGuy = new SF_CursedGuy();
        SF_GoldenRatio goldenRatio = new SF_GoldenRatio();
        SF_LoopAccelerator loopAccelerator = new SF_LoopAccelerator();
        SF_Sensitivity sensitivity = new SF_Sensitivity();
        Fleet fleet = new Fleet();
        // 16 frigates, 9 destroyers, 4 cruisers and 1 capital, added in that order. The fleet has
        // 30 members and member 0 is a frigate.
        int[] shape = {16, 9, 4, 1};
        HullSize[] sizes = {HullSize.FRIGATE, HullSize.DESTROYER, HullSize.CRUISER, HullSize.CAPITAL_SHIP};
        for (int i = 0; i < 4; i++) for (int j = 0; j < shape[i]; j++) fleet.addMember(sizes[i]);
        for (Difficulty difficulty : new Difficulty[]{Difficulty.ALPHA, Difficulty.OMEGA}) {
            // Each rule caches its difficulty values here, which must happen before the stats are
            // applied or the parameters are read for this difficulty.
            cursedGuy.updateDifficultyCache(difficulty);
            goldenRatio.updateDifficultyCache(difficulty);
            loopAccelerator.updateDifficultyCache(difficulty);
            sensitivity.updateDifficultyCache(difficulty);
            // The fleet-wide pass runs before the per-member pass, and only member 0 is given
            // member stats, which is the one whose supplies are printed.
            goldenRatio.applyPlayerFleetStats(fleet);
            goldenRatio.applyPlayerFleetMemberInCampaign(fleet.getMembers().get(0));
            print("%s: SF_CursedGuy %s; SF_GoldenRatio %s; SF_LoopAccelerator %s; SF_Sensitivity %s", difficulty,
                    params(cursedGuy, difficulty), params(goldenRatio, difficulty), params(loopAccelerator, difficulty),
                    params(sensitivity, difficulty));
            print("  SF_GoldenRatio, 16:9:4:1 fleet: supplies a month x%.2f",
                    fleet.getMembers().get(0).getStats().getSuppliesPerMonth().getModifiedValue());
            // A fresh fleet of four capitals shows the same rule on a fleet without the 16:9:4:1
            // shape.
            Fleet capitals = new Fleet();
            for (int i = 0; i < 4; i++) capitals.addMember(HullSize.CAPITAL_SHIP);
            goldenRatio.applyPlayerFleetStats(capitals);
            goldenRatio.applyPlayerFleetMemberInCampaign(capitals.getMembers().get(0));
            print("  SF_GoldenRatio, 4 capitals: supplies a month x%.2f",
                    capitals.getMembers().get(0).getStats().getSuppliesPerMonth().getModifiedValue());

            combat("UNGP combat rules at " + difficulty);
            // A cruiser with one ballistic weapon and no system, so only the UNGP rules change its
            // stats.
            Ship flagship = player(HullSize.CRUISER, null, "WS1", "SF_drone_mg");
            // 200 allied frigates in rows of 20: x = -1000 - 50 * (i % 20), y = 50 * (i / 20). i =
            // 0 sits at (-1000, 0) and i = 199 at (-1950, 450).
            for (int i = 0; i < 200; i++) ship(HullSize.FRIGATE, 0, -1000f - 50f * (i % 20), 50f * (i / 20), null, "WS1", "SF_drone_mg");
            // The plugin is added after every ship has spawned, with these three rules.
            // SF_GoldenRatio is only used in the campaign calls above.
            engine.addPlugin(new UNGP_CombatPlugin(new UNGP_CombatTag[]{cursedGuy, loopAccelerator, sensitivity}));
            flagship.setHullLevel(0.5f);
            ((Sector) Global.getSector()).setDay(10);
            run(3f);
            int hit = 0, broken = 0;
            for (ShipAPI ship : engine.getShips()) {
                // Damage is counted as weapons that are no longer usable plus engines that are
                // inactive. A ship with any of these counts once in hit, and every lost part is
                // added to broken.
                int modules = ship.getAllWeapons().size() - ship.getUsableWeapons().size();
                for (ShipEngineAPI shipEngine : ship.getEngineController().getShipEngines()) if (!shipEngine.isActive()) modules++;
                if (modules > 0) hit++;
                broken += modules;
            }
            // 201 is the 200 frigates plus the flagship, the only ships in this combat.
            print("  SF_CursedGuy: %d of 201 ships malfunctioned at deployment, %d weapons or engines lost", hit, broken);
            print("  day 10: ballistic range x%.3f, shot speed x%.2f; flagship at 50%% hull: flux dissipation %.0f",
                    flagship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(1f),
                    flagship.getMutableStats().getProjectileSpeedMult().getModifiedValue(),
                    flagship.getMutableStats().getFluxDissipation().getModifiedValue());
            ((Sector) Global.getSector()).setDay(16);
            // A short run after moving the sector to day 16 lets the day-based bonuses update
            // before they are read again.
            run(0.1f);
            print("  day 16: ballistic range x%.3f, shot speed x%.2f",
                    flagship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(1f),
                    flagship.getMutableStats().getProjectileSpeedMult().getModifiedValue());
            status();
        }
    }

    /** Registers the weapons, hulls and wings the mod's parts use, then loads the mod as the game does. */
    public static BaseModPlugin load() throws Exception {
        // A new Settings rooted at the current directory. Calling load again discards all earlier
        // variants, mod flags and the loaded-file list.
        settings = new Settings(new File("."));
        // Each WeaponSpec is registered under the id that the demonstration and the mod's scripts
        // ask for. The slot pairs given to ship refer to these ids.
        settings.addWeapon(new WeaponSpec("SF_devastator", WeaponType.MISSILE, WeaponSize.MEDIUM, 200, 2, 1500f, 30f, true));
        settings.addWeapon(new WeaponSpec("SF_dacaing_pod", WeaponType.MISSILE, WeaponSize.SMALL, 0, 1, 1200f, 30f, true));
        settings.addWeapon(new WeaponSpec("SF_drone_mg", WeaponType.BALLISTIC, WeaponSize.SMALL, 1000, 1, 600f, 20f, false));
        settings.addWeapon(new WeaponSpec("SF_flarelauncher", WeaponType.MISSILE, WeaponSize.SMALL, 0, 1, 600f, 360f, false));
        settings.addWeapon(new WeaponSpec("motelauncher", WeaponType.MISSILE, WeaponSize.SMALL, 0, 1, 4000f, 360f, true));
        // The two decorative weapons carry an effect class, SF_DancingMove for fins and
        // SF_FoxtailMove for the tail, which is what moves them during combat.
        settings.addWeapon(new WeaponSpec("SF_fin", WeaponType.DECORATIVE, WeaponSize.SMALL, 0, 1, 0f, 0f, false)
                .setEffect(SF_DancingMove.class));
        settings.addWeapon(new WeaponSpec("SF_foxtail", WeaponType.DECORATIVE, WeaponSize.SMALL, 0, 1, 0f, 0f, false)
                .setEffect(SF_FoxtailMove.class));
        settings.addHull("SF_gunbarrel_drone", new HullSpec(HullSize.FIGHTER, 10f, 20f, 300f));
        // A fighter variant with SF_flarelauncher in slot WS 001, registered as
        // SF_cursebird_System, the id the tests spawn as birds.
        Variant curseBird = new Variant(new HullSpec(HullSize.FIGHTER, 15f, 10f, 150f));
        curseBird.addWeapon("WS 001", "SF_flarelauncher");
        settings.addVariant("SF_cursebird_System", curseBird);
        // Mod loading comes after all registrations, so anything the mod reads while loading
        // already exists.
        return Game.loadMod(settings);
    }

    /** A new combat, with the mod's combat plugins, as the game starts it. */
    public static CombatEngine combat() throws Exception {
        // Assigns and returns in one step, so the shared engine field and the caller see the same
        // combat.
        return engine = Game.newCombat();
    }

    static void combat(String title) throws Exception {
        // Prints a blank line and the title before the new combat is created, separating each
        // section in the output.
        System.out.println();
        System.out.println("== " + title);
        combat();
    }

    /**
     * in, active and out are the three phase durations and charges the charge count, passed
     * straight to SystemSpec. 0 charges is used for systems without charges.
     */
    public static SystemSpec system(String id, Class<? extends ShipSystemStatsScript> script, float in, float active,
                                    float out, int charges) {
        return new SystemSpec(id, script, in, active, out, charges);
    }

    /** A ship of that size for the side, facing 0, four engines at the back, its weapons given as slot, weapon id. */
    public static Ship ship(HullSize size, int owner, float x, float y, SystemSpec system, String... slotsAndWeapons) {
        // The radius grows by 20 per HullSize ordinal, so a size with ordinal 2 gets 70, and it
        // sets both the hull spec and the engine and weapon positions.
        float radius = 30f + 20f * size.ordinal();
        HullSpec hull = new HullSpec(size, radius, radius * 10f, 100f).setSystem(system);
        // Four SFTRAIL engines at x = -radius (the back), with y at -15, -5, 5 and 15.
        for (int i = 0; i < 4; i++) hull.addEngine("SFTRAIL", 8f, -radius, 10f * i - 15f);
        Variant variant = new Variant(hull);
        // The varargs are read in pairs, so an odd count makes slotsAndWeapons[i + 1] throw
        // ArrayIndexOutOfBoundsException. Weapons sit at x = radius / 2 with y = 5 * i - 10, so
        // the first three land at -10, 0 and 10.
        for (int i = 0; i < slotsAndWeapons.length; i += 2) {
            variant.addWeapon(slotsAndWeapons[i], slotsAndWeapons[i + 1], radius / 2f, 5f * i - 10f);
        }
        // Pre-increment, so the first id is variant1 and no id is reused within a run.
        String id = "variant" + ++variants;
        settings.addVariant(id, variant);
        // Spawns through the side's fleet manager at (x, y) with facing 0.
        return engine.getFleetManager(owner).spawnShipOrWing(id, new Vector2f(x, y), 0f);
    }

    public static Ship player(HullSize size, SystemSpec system, String... slotsAndWeapons) {
        Ship ship = ship(size, 0, 0f, 0f, system, slotsAndWeapons);
        // Also marks the ship as the player's, which is how engine-side code can find it.
        engine.setPlayerShip(ship);
        return ship;
    }

    public static void run(float seconds) {
        // Math.round guards against float error in seconds / FRAME, so 1f gives 60 frames even if
        // the quotient is 59.999. For example, 0.1f gives 6 and 0.5f gives 30.
        for (int i = 0; i < Math.round(seconds / FRAME); i++) engine.advance(FRAME);
    }

    public static void runUntil(BooleanSupplier done) {
        // The condition is checked before each frame, so nothing runs if it already holds. The
        // loop gives up silently after 3600 frames (60 seconds).
        for (int i = 0; i < 60 * 60 && !done.getAsBoolean(); i++) engine.advance(FRAME);
    }

    /** Runs with the ship's trigger held until done; returns the ammo of its first weapon. */
    public static int runFiring(Ship ship, BooleanSupplier done) {
        // Same 3600-frame cap as runUntil. The FIRE command is given again on every frame, since
        // one command covers one frame.
        for (int i = 0; i < 60 * 60 && !done.getAsBoolean(); i++) {
            ship.giveCommand(ShipCommand.FIRE, null, 0);
            engine.advance(FRAME);
        }
        // Needs at least one weapon on the ship, or get(0) throws IndexOutOfBoundsException.
        return ship.getAllWeapons().get(0).getAmmo();
    }

    /** Runs with the trigger held; returns the ammo the first weapon spent and the ammo it got back. */
    public static int[] ammoFlow(Ship ship, float seconds) {
        int[] flow = new int[2];
        WeaponAPI weapon = ship.getAllWeapons().get(0);
        // Ammo is compared frame by frame: 10 to 9 adds 1 to flow[0], and 9 to 10 adds 1 to
        // flow[1]. A frame that both spends and reloads only records the net change, and an
        // unchanged frame adds 0.
        for (int i = 0; i < Math.round(seconds / FRAME); i++) {
            int ammo = weapon.getAmmo();
            ship.giveCommand(ShipCommand.FIRE, null, 0);
            engine.advance(FRAME);
            if (weapon.getAmmo() < ammo) flow[0] += ammo - weapon.getAmmo();
            else flow[1] += weapon.getAmmo() - ammo;
        }
        return flow;
    }

    static void print(String format, Object... args) {
        System.out.println(String.format(format, args));
    }

    static void status() {
        for (String line : engine.getStatusLines()) System.out.println("  status | " + line);
    }

    public static List<ShipAPI> drones() {
        return filter(ship -> ship.isDrone());
    }

    public static List<ShipAPI> birds() {
        return filter(ship -> ship.isFighter() && ship.getOwner() == 100);
    }

    static List<ShipAPI> filter(java.util.function.Predicate<ShipAPI> test) {
        // Copies the engine's ship list, so removeIf never changes the engine's own list. Negating
        // the test removes every ship that does not match.
        List<ShipAPI> ships = new java.util.ArrayList<>(engine.getShips());
        ships.removeIf(test.negate());
        return ships;
    }

    static float farthest(ShipAPI from, List<ShipAPI> ships) {
        // Returns 0 for an empty list.
        float distance = 0f;
        for (ShipAPI ship : ships) distance = Math.max(distance, MathUtils.getDistance(from.getLocation(), ship.getLocation()));
        return distance;
    }

    static float nearest(ShipAPI from, List<ShipAPI> ships) {
        // Returns Float.MAX_VALUE for an empty list.
        float distance = Float.MAX_VALUE;
        for (ShipAPI ship : ships) distance = Math.min(distance, MathUtils.getDistance(from.getLocation(), ship.getLocation()));
        return distance;
    }

    public static int shots(String weaponId, String slotId) {
        int shots = 0;
        for (Projectile projectile : engine.getProjectiles()) {
            WeaponAPI weapon = projectile.getWeapon();
            // Projectiles without a weapon are skipped, and both the weapon id and the slot id
            // must match.
            if (weapon != null && weapon.getId().equals(weaponId) && weapon.getSlot().getId().equals(slotId)) shots++;
        }
        return shots;
    }

    static float rof(ShipAPI ship) {
        return ship.getMutableStats().getMissileRoFMult().getModifiedValue();
    }

    static int stacks(ShipAPI ship) {
        // Each multiplicative modifier on acceleration is counted as one stack, so unrelated mult
        // mods on that stat would also be counted.
        return ship.getMutableStats().getAcceleration().getMultMods().size();
    }

    public static WeaponAPI weapon(ShipAPI ship, String slotId) {
        // Returns null when no slot matches, so callers such as fins need a ship with those slots.
        for (WeaponAPI weapon : ship.getAllWeapons()) if (weapon.getSlot().getId().equals(slotId)) return weapon;
        return null;
    }

    static String fins(ShipAPI ship) {
        // The fin sprites' centres are read as pivots and the tail fins' angles relative to the
        // facing. This needs the fin slots set up in the demo's fin section.
        Sprite head = (Sprite) weapon(ship, "SF_DE_RSHeadLeft").getSprite();
        Sprite mid = (Sprite) weapon(ship, "SF_DE_RSMidLeft").getSprite();
        return String.format("head fin pivot (%.1f, %.1f), mid fin pivot (%.1f, %.1f), tails at %.0f / %.0f from the facing",
                head.getCenterX(), head.getCenterY(), mid.getCenterX(), mid.getCenterY(),
                MathUtils.getShortestRotation(ship.getFacing(), weapon(ship, "SF_DE_RSTailLeft").getCurrAngle()),
                MathUtils.getShortestRotation(ship.getFacing(), weapon(ship, "SF_DE_RSTailRight").getCurrAngle()));
    }

    static String params(Object rule, Difficulty difficulty) {
        StringBuilder params = new StringBuilder();
        // Asks for parameters 0 to 4 and skips null ones. Every rule passed in must be a
        // UNGP_BaseRuleEffect, or the cast throws ClassCastException.
        for (int i = 0; i < 5; i++) {
            String param = ((ungp.api.rules.UNGP_BaseRuleEffect) rule).getDescriptionParams(i, difficulty);
            if (param != null) params.append(i == 0 ? "" : ", ").append(param);
        }
        return params.toString();
    }

    /** The trails SF_TrailPlugin is flying this combat. */
    static int trails() throws ReflectiveOperationException {
        // The list is a private field, so it is read through reflection after setAccessible. This
        // needs the trail plugin to have stored its data under SF_TrailPlugin, otherwise data is
        // null.
        Object data = engine.getCustomData().get("SF_TrailPlugin");
        Field list = data.getClass().getDeclaredField("systemTrailList");
        list.setAccessible(true);
        return ((List<?>) list.get(data)).size();
    }

    /** The curse effects SF_CuresedBirdRenderEffect is drawing this combat. */
    static int curseEffects() {
        // A missing entry counts as 0 effects.
        List<?> effects = (List<?>) engine.getCustomData().get("SF_CuresedBirdRenderEffect");
        return effects == null ? 0 : effects.size();
    }
}
