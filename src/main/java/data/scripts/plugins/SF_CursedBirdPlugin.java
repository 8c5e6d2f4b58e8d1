/*
 * Runs per-combat state for a ship system that spawns cursed-bird ships, light motes and a
 * stacking debuff on targets. All of this state sits in one LocalData object in the engine's
 * custom data. The object holds three maps keyed by the ship using the system. The static getters
 * create an entry the first time a ship asks for one. Each frame, advance walks all three maps,
 * advances every entry and drops the entries that have flagged themselves for removal. A target
 * that collects enough distinct live birds is pushed away from the system ship for ten seconds
 * while it jitters.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.ai.SF_CuresedBirdAI;
import data.scripts.ai.SF_CuresedBirdMoteAI;
import org.magiclib.util.MagicAnim;
import data.shipsystems.scripts.SF_SeaFillingStats;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class SF_CursedBirdPlugin extends BaseEveryFrameCombatPlugin {
    /**
     * Custom-data key shared by init, advance and the three static getters, so all of them reach
     * the same LocalData instance.
     */
    private static final String DATA_KEY = "SF_CursedBirdPlugin";
    private static final String RENDER_DATA_KEY = "SF_CuresedBirdRenderEffect";
    private static final Vector2f BASE_VELOCITY = new Vector2f(20, 0);

    /**
     * Radius within which a fully debuffed ship is pushed. It is also the length used to normalise
     * distance in the push-force formula.
     */
    private static final Float PUSH_RANGE = 1800f;
    private CombatEngineAPI engine;
    private final IntervalUtil inter = new IntervalUtil(0.5f, 1f);
    /**
     * Number of distinct live birds a target must carry before its debuff switches from stacking
     * to pushing; for example, 4 on a destroyer.
     */
    private static final Map<ShipAPI.HullSize, Integer> CURSE_BIRD_MAX_EFFECT = new HashMap<>();
    /**
     * Per-hull-size multiplier on the push force, applied on top of the target's own mass.
     */
    private static final Map<ShipAPI.HullSize, Float> CURSE_BIRD_DEBUFF_MASS_MULT = new HashMap<>();

    static {
        CURSE_BIRD_MAX_EFFECT.put(ShipAPI.HullSize.FRIGATE,2);
        CURSE_BIRD_MAX_EFFECT.put(ShipAPI.HullSize.DESTROYER,4);
        CURSE_BIRD_MAX_EFFECT.put(ShipAPI.HullSize.CRUISER,6);
        CURSE_BIRD_MAX_EFFECT.put(ShipAPI.HullSize.CAPITAL_SHIP,8);

        CURSE_BIRD_DEBUFF_MASS_MULT.put(ShipAPI.HullSize.FRIGATE,0.5f);
        CURSE_BIRD_DEBUFF_MASS_MULT.put(ShipAPI.HullSize.DESTROYER,0.4f);
        CURSE_BIRD_DEBUFF_MASS_MULT.put(ShipAPI.HullSize.CRUISER,0.3f);
        CURSE_BIRD_DEBUFF_MASS_MULT.put(ShipAPI.HullSize.CAPITAL_SHIP,0.2f);
    }
    /**
     * Colours for the two jitter layers drawn on a ship while it is being pushed.
     */
    public static final Color JITTER_COLOR = new Color(113, 187, 255, 71);
    public static final Color JITTER_UNDER_COLOR = new Color(50, 216, 255, 155);


    @Override
    public void init(CombatEngineAPI engine) {
        // Fresh per-combat storage. The getters would also create it lazily if init had not yet
        // stored it.
        engine.getCustomData().put(DATA_KEY, new LocalData());
        engine.addLayeredRenderingPlugin(new SF_CuresedBirdRenderEffect());
        this.engine = engine;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // The engine field is only set in init, and paused frames are skipped so that no debuff or
        // status timers run down during a pause.
        if(engine == null || engine.isPaused()) return;
        inter.advance(amount);

        LocalData data = (LocalData) engine.getCustomData().get(DATA_KEY);
        final Map<ShipAPI, CurseBirdState> curseBirdStateMap = data.curseBirdStateMap;
        final Map<ShipAPI, CursedBirdMoteAIData> cursedBirdMoteAIDataMap = data.cursedBirdMoteAIDataMap;
        final Map<ShipAPI, CureseBirdDebuffState> cureseBirdDebuffStateMap = data.cureseBirdDebuffStateMap;


        // Explicit iterators let an entry that reports shouldBeRemoved be dropped during the walk
        // without a ConcurrentModificationException. The same pattern is repeated for the mote and
        // debuff maps below.
        if (!curseBirdStateMap.isEmpty()) {
            for (Iterator<Map.Entry<ShipAPI, CurseBirdState>> stateIter = curseBirdStateMap.entrySet().iterator(); stateIter.hasNext(); ) {
                Map.Entry<ShipAPI, CurseBirdState> entry = stateIter.next();
                CurseBirdState curseBirdState = entry.getValue();
                curseBirdState.advance(amount, engine);
                if (curseBirdState.shouldBeRemoved()) {
                    stateIter.remove();
                }
            }
        }
        if (!cursedBirdMoteAIDataMap.isEmpty()) {
            for (Iterator<Map.Entry<ShipAPI, CursedBirdMoteAIData>> dataIter = cursedBirdMoteAIDataMap.entrySet().iterator(); dataIter.hasNext(); ) {
                Map.Entry<ShipAPI, CursedBirdMoteAIData> entry = dataIter.next();
                CursedBirdMoteAIData cursedBirdMoteAIData = entry.getValue();
                cursedBirdMoteAIData.advance(amount, engine);
                if (cursedBirdMoteAIData.shouldBeRemoved()) {
                    dataIter.remove();
                }
            }
        }
        if (!cureseBirdDebuffStateMap.isEmpty()) {
            for (Iterator<Map.Entry<ShipAPI, CureseBirdDebuffState>> debuffIter = cureseBirdDebuffStateMap.entrySet().iterator(); debuffIter.hasNext(); ) {
                Map.Entry<ShipAPI, CureseBirdDebuffState> entry = debuffIter.next();
                CureseBirdDebuffState debuffState = entry.getValue();
                debuffState.advance(amount, engine);
                if (debuffState.shouldBeRemoved()) {
                    debuffIter.remove();
                }
            }
        }
    }

    /**
     * Returns the bird state for a system ship, creating LocalData and the map entry if they are
     * absent. Repeated calls for the same ship return the same instance until advance removes it.
     */
    public static CurseBirdState getCurseBirdState(ShipAPI systemShip) {
        LocalData data = (LocalData) Global.getCombatEngine().getCustomData().get(DATA_KEY);
        if (data == null) {
            data = new LocalData();
            data.curseBirdStateMap.put(systemShip, new CurseBirdState(systemShip));
            Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
        } else {
            if (data.curseBirdStateMap.get(systemShip) == null) {
                data.curseBirdStateMap.put(systemShip, new CurseBirdState(systemShip));
                Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
            }
        }

        return data.curseBirdStateMap.get(systemShip);
    }

    /**
     * Same lazy get-or-create as getCurseBirdState, but for the ship's mote tracking.
     */
    public static CursedBirdMoteAIData getMoteData(ShipAPI systemShip) {
        LocalData data = (LocalData) Global.getCombatEngine().getCustomData().get(DATA_KEY);
        if (data == null) {
            data = new LocalData();
            data.cursedBirdMoteAIDataMap.put(systemShip, new CursedBirdMoteAIData(systemShip));
            Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
        } else {
            if (data.cursedBirdMoteAIDataMap.get(systemShip) == null) {
                data.cursedBirdMoteAIDataMap.put(systemShip, new CursedBirdMoteAIData(systemShip));
                Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
            }
        }

        return data.cursedBirdMoteAIDataMap.get(systemShip);
    }

    /**
     * Same lazy get-or-create, for the table of targets debuffed by this system ship.
     */
    public static CureseBirdDebuffState getSystemDebuffData(ShipAPI systemShip) {
        LocalData data = (LocalData) Global.getCombatEngine().getCustomData().get(DATA_KEY);
        if (data == null) {
            data = new LocalData();
            data.cureseBirdDebuffStateMap.put(systemShip, new CureseBirdDebuffState(systemShip));
            Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
        } else {
            if (data.cureseBirdDebuffStateMap.get(systemShip) == null) {
                data.cureseBirdDebuffStateMap.put(systemShip, new CureseBirdDebuffState(systemShip));
                Global.getCombatEngine().getCustomData().put(DATA_KEY, data);
            }
        }
        return data.cureseBirdDebuffStateMap.get(systemShip);
    }

    /**
     * One instance per combat engine. Each map holds at most one state per system ship, and
     * entries leave only through the removal flags checked in advance.
     */
    private static final class LocalData {
        Map<ShipAPI, CurseBirdState> curseBirdStateMap = new HashMap<>();
        Map<ShipAPI, CursedBirdMoteAIData> cursedBirdMoteAIDataMap = new HashMap<>();
        Map<ShipAPI, CureseBirdDebuffState> cureseBirdDebuffStateMap = new HashMap<>();
    }

    // 用以维持、管理添加的实体
    public static class CurseBirdState {
        private ShipAPI systemship;
        /**
         * Taken from the system ship's original owner, so birds are spawned through that side's
         * fleet manager.
         */
        private CombatFleetManagerAPI fleetManager;
        private List<ShipAPI> curseBirdList;
        private static final String KEY = "CurseBirdState";
        private boolean canBeRemoved = false;
        /**
         * Refilled to 20 on every frame with a live bird. The status readout stays while the timer
         * is above 15, so it lingers for about 5 seconds after the last bird is gone.
         */
        private float timer = 20f;


        public CurseBirdState(ShipAPI systemship) {
            this.systemship = systemship;
            this.fleetManager = Global.getCombatEngine().getFleetManager(systemship.getOriginalOwner());
            this.curseBirdList = new ArrayList<>(40);
        }

        /**
         * Spawns one bird ship and sets it up so it cannot collide or see, with its speed cap and
         * AI taken from cbd. The new bird is added to the tracked list.
         */
        public void spawnCurseBird(Vector2f spawnloc, float facing, float duration, boolean clockWise, SF_SeaFillingStats.CursedBirdData cbd, CombatEngineAPI engine) {
            ShipAPI cursebird = null;

            // If deployment messages are already suppressed, the ship is spawned directly.
            // Otherwise suppression is turned on just for this spawn and then restored, so the
            // side's own setting is left unchanged.
            if (fleetManager.isSuppressDeploymentMessages()) {
                cursebird = fleetManager.spawnShipOrWing("SF_cursebird_System", spawnloc, facing);
            } else {
                fleetManager.setSuppressDeploymentMessages(true);
                cursebird = fleetManager.spawnShipOrWing("SF_cursebird_System", spawnloc, facing);
                fleetManager.setSuppressDeploymentMessages(false);
            }

            // A null result gets one more spawn attempt under whatever message setting is now in
            // place.
            if (cursebird == null) {
                cursebird = fleetManager.spawnShipOrWing("SF_cursebird_System", spawnloc, facing);
            }
            // A collision class of NONE and a 1-unit collision radius keep the bird from
            // physically touching other entities.
            cursebird.setCollisionClass(CollisionClass.NONE);
            cursebird.setOwner(100);
            cursebird.setCollisionRadius(1f);
            cursebird.getMutableStats().getMaxSpeed().setBaseValue(cbd.getMaxSpeed());
            cursebird.getMutableStats().getSightRadiusMod().modifyMult(DATA_KEY, 0f);
            cursebird.setCurrentCR(0.5f);
            // Starts the bird drifting at 20 units per second along its facing, before its AI
            // takes over steering.
            cursebird.getVelocity().set(VectorUtils.rotate(new Vector2f(20f, 0f), facing));
            // The AI receives radius, force and max speed from cbd, plus the system ship, the bird
            // itself and the lifetime passed in by the caller.
            SF_CuresedBirdAI curesedBirdAI = new SF_CuresedBirdAI(cbd.getRadius(), cbd.getForce(), cbd.getMaxSpeed(),systemship,cursebird,engine,duration);
            cursebird.setShipAI(curesedBirdAI);
            curseBirdList.add(cursebird);

        }

        // 删除实体逻辑
        public void advance(float amount, CombatEngineAPI engine) {
            int count = 0;
            if (!curseBirdList.isEmpty()) {
                for (Iterator<ShipAPI> listIter = curseBirdList.iterator(); listIter.hasNext(); ) {
                    ShipAPI fighter = listIter.next();
                    // A bird counts only while it is both in play and alive. Every other bird is
                    // dropped from the list here.
                    if (engine.isEntityInPlay(fighter) && fighter != null && fighter.isAlive()) {
                        count++;
                        timer=20f;
                    } else {
                        listIter.remove();
                    }
                }
            }
            // Example: the last bird dies, so the timer is left at 20. It drops below 15 after 5
            // seconds, and from then on the status is hidden while the count is 0.
            timer -= amount;
            if ((timer > 15f || count > 0) && systemship == engine.getPlayerShip()) {
                engine.maintainStatusForPlayerShip(
                        KEY,
                        "graphics/icons/hullsys/reserve_deployment.png",
                        "诅咒鸟数据",
                        "诅咒鸟数量：" + count,
                        false
                );
            }

            // Once the flag is set, the plugin's advance removes this entry in the same pass that
            // called this method.
            if (!systemship.isAlive() || !engine.isEntityInPlay(systemship)) {
                removeCurseBirdState();
            }

        }

        public boolean shouldBeRemoved() {
            return canBeRemoved;
        }

        /**
         * Only drops the references. Nothing here takes the bird ships out of combat.
         */
        private void removeCurseBirdState() {
            canBeRemoved = true;
            if (!this.curseBirdList.isEmpty()) {
                this.curseBirdList.clear();
            }
        }
    }

    /**
     * Tracks two things for one system ship: the mote missiles it owns, and the seed projectiles
     * that turn into motes when they hit something or start to fade.
     */
    public static class CursedBirdMoteAIData {
        private ShipAPI systemship;
        /**
         * Counts up by frame time and wraps back to 0 once it passes 360 seconds.
         */
        public float timer = 0;

        public List<MissileAPI> motes;
        public List<DamagingProjectileAPI> moteProjs;
        private static final String KEY = "CursedBirdMoteData";
        private boolean canBeRemoved = false;

        public CursedBirdMoteAIData(ShipAPI systemship) {
            this.systemship = systemship;
            this.motes = new ArrayList<>(40);
            this.moteProjs = new ArrayList<>(40);
        }

        /**
         * Spawns a mote as a missile from the motelauncher weapon id and gives it the mote AI. It
         * removes the missile from the friendly-fire indicator layer, sets a very high EMP
         * resistance and tracks it.
         */
        public void spawnCursedBirdMote(Vector2f spawnloc, float facing, CombatEngineAPI engine) {
            final MissileAPI mote = (MissileAPI) engine.spawnProjectile(systemship, null, "motelauncher", spawnloc, facing, null);
            mote.setWeaponSpec("motelauncher");
            mote.setMissileAI(new SF_CuresedBirdMoteAI(mote, systemship));
            mote.getActiveLayers().remove(CombatEngineLayers.FF_INDICATORS_LAYER);
            mote.setEmpResistance(10000);
            motes.add(mote);

        }

        /**
         * Spawns a seed projectile. It becomes a mote in advance once it has dealt damage or begun
         * fading.
         */
        public void spawnMoteProjectile(Vector2f spawnloc, float facing, CombatEngineAPI engine) {
            CombatEntityAPI projectile = engine.spawnProjectile(systemship, null, "SF_flarelauncher", spawnloc, facing, null);
            moteProjs.add((DamagingProjectileAPI)projectile);
        }

        public void advance(float amount, CombatEngineAPI engine) {
            int count = 0;
            if (!motes.isEmpty()) {
                for (Iterator<MissileAPI> listIter = motes.iterator(); listIter.hasNext(); ) {
                    MissileAPI missileAPI = listIter.next();
                    // Motes are only counted while in play. Any mote no longer in play is removed
                    // from the list.
                    if (engine.isEntityInPlay(missileAPI) && missileAPI != null) {
                        count++;
                    } else {
                        listIter.remove();
                    }
                }
            }
            if (!moteProjs.isEmpty()) {
                Iterator<DamagingProjectileAPI> iterator = moteProjs.iterator();
                while (iterator.hasNext()){
                    DamagingProjectileAPI d = iterator.next();
                    // Example: a seed flying at facing 30 fades out. A mote is spawned at the
                    // seed's position facing 210, back along the way it came, and the seed stops
                    // being tracked.
                    if(d.didDamage() || d.isFading()){
                        spawnCursedBirdMote(d.getLocation(),d.getFacing()+180,engine);
                        iterator.remove();
                    }else {
                        // A seed that leaves play without dealing damage or fading is simply
                        // dropped, and no mote is spawned.
                        if (!engine.isEntityInPlay(d)) {
                            iterator.remove();
                        }
                    }
                }
            }

            timer += amount;
            if (timer > 360) {
                timer = 0;
            }

            // The mote count is shown only when at least one mote exists and the system ship is
            // the player's ship.
            if (count > 0  && systemship == engine.getPlayerShip()) {
                engine.maintainStatusForPlayerShip(
                        KEY,
                        "graphics/icons/hullsys/reserve_deployment.png",
                        "光尘数据",
                        "光尘数量：" + count,
                        false
                );
            }
            // A dead or removed system ship flags this data for removal. Its motes are then
            // forgotten by removeCursedBirdMoteAIData.
            if (!systemship.isAlive() || !engine.isEntityInPlay(systemship)) {
                removeCursedBirdMoteAIData();
            }
        }

        public boolean shouldBeRemoved() {
            return canBeRemoved;
        }

        private void removeCursedBirdMoteAIData() {
            canBeRemoved = true;
            if (!this.motes.isEmpty()) {
                this.motes.clear();
            }
        }
    }

    /**
     *      可叠加的减益效果
     */

    public static class CureseBirdDebuffState {
        ShipAPI systemship;
        /**
         * Debuff stack per target ship. A target appears at most once, however many birds reach
         * it.
         */
        Map<ShipAPI, DebuffShipStete> systemshipDebuffShipSteteMap = new HashMap<>();
        private boolean canBeRemoved = false;
        public CureseBirdDebuffState(ShipAPI systemship) {
            this.systemship = systemship;
        }

        /**
         * The first bird to reach a target creates its entry with a 30-second timer and plays the
         * curse visual. Later birds are appended only when they are new to the list and the stack
         * is below maxCount, and each one refreshes the timer to 30.
         */
        public void addDebuff(ShipAPI debuffShip,ShipAPI curseBird, CombatEngineAPI engine) {
            if(!systemshipDebuffShipSteteMap.containsKey(debuffShip)){
                DebuffShipStete debuffShipStete = new DebuffShipStete(debuffShip);
                debuffShipStete.timer=30f;
                systemshipDebuffShipSteteMap.put(debuffShip,debuffShipStete);
                SF_CuresedBirdRenderEffect.addCurseVisualEffect(debuffShip,curseBird.getLocation(),engine);
            }else {
                DebuffShipStete debuffShipStete = systemshipDebuffShipSteteMap.get(debuffShip);
                // The count checked here is the one recorded at the previous advance, so it can
                // lag the list by one frame.
                if(debuffShipStete.count<debuffShipStete.maxCount && !debuffShipStete.curseBirdList.contains(curseBird)){
                debuffShipStete.curseBirdList.add(curseBird);
                SF_CuresedBirdRenderEffect.addCurseVisualEffect(debuffShip,curseBird.getLocation(),engine);
                debuffShipStete.timer=30f;
                systemshipDebuffShipSteteMap.put(debuffShip,debuffShipStete);
                }
            }
        }

        /**
         * Advances each target's stack. For stacks in the push phase it also counts the timer down
         * and applies one push per frame. A stack is dropped once it reports removal.
         */
        public void advance(float amount, CombatEngineAPI engine) {
            if (!systemshipDebuffShipSteteMap.isEmpty()) {
                for (Iterator<Map.Entry<ShipAPI, DebuffShipStete>> iterator = systemshipDebuffShipSteteMap.entrySet().iterator(); iterator.hasNext(); ) {
                    DebuffShipStete debuffShipStete = iterator.next().getValue();
                    debuffShipStete.advance(amount, engine);
                    if (debuffShipStete.push) {
                        // The push-phase countdown happens only here, because
                        // DebuffShipStete.advance lowers its timer only while still stacking.
                        debuffShipStete.timer -= amount;
                        pushDebuffShip(systemship, debuffShipStete.debuffShip, debuffShipStete.mass);
                    }
                    if (debuffShipStete.shouldBeRemoved()) {
                        iterator.remove();
                    }

                }
            }

            // When the system ship dies, every target's stack is cleared at once.
            if (!systemship.isAlive() || !engine.isEntityInPlay(systemship)) {
                removeCureseBirdDebuffState();
            }
        }

        /**
         * Pushes the target straight away from the system ship, and only when both ships are alive
         * and within PUSH_RANGE. The force is (distance/PUSH_RANGE)² × mass × hull multiplier, so
         * it grows with distance. Example: a cruiser of mass 1000 at 900 units gets 0.25 × 1000 ×
         * 0.3 = 75.
         */
        private static void pushDebuffShip(ShipAPI systemship, ShipAPI debuffShip, float mass) {
            if (systemship.isAlive() && debuffShip.isAlive()) {
                if (MathUtils.isWithinRange(systemship, debuffShip, PUSH_RANGE)) {
                    float distanceSquared = MathUtils.getDistanceSquared(systemship, debuffShip);
                    CombatUtils.applyForce(
                            debuffShip,
                            Misc.getUnitVector(systemship.getLocation(), debuffShip.getLocation()),
                            (distanceSquared / PUSH_RANGE / PUSH_RANGE) * mass * CURSE_BIRD_DEBUFF_MASS_MULT.get(debuffShip.getHullSize())
                    );
                }
            }
        }

        private static void pustSpawnMine(ShipAPI debuffShip, CombatEngineAPI engine){
        }


        /**
         * Empties every stack's bird list and the target map, then flags this state so the plugin
         * drops it.
         */
        private void removeCureseBirdDebuffState() {
            if(!systemshipDebuffShipSteteMap.isEmpty()){
                for (Iterator<Map.Entry<ShipAPI, DebuffShipStete>> iterator = systemshipDebuffShipSteteMap.entrySet().iterator(); iterator.hasNext(); ) {
                    DebuffShipStete debuffShipStete = iterator.next().getValue();
                    debuffShipStete.curseBirdList.clear();
                    iterator.remove();
                }
                systemshipDebuffShipSteteMap.clear();
            }
            canBeRemoved = true;
        }

        public boolean shouldBeRemoved() {
            return canBeRemoved;
        }

        /**
         * Stack state for one target. It starts in a stacking phase and moves to a push phase when
         * enough live birds are recorded; either phase ends when the timer runs out or the target
         * dies.
         */
        static class DebuffShipStete{
            ShipAPI debuffShip;
            List<ShipAPI> curseBirdList = new ArrayList<>();
            /**
             * In the stacking phase this is the time left before the stack expires. When pushing
             * begins it is reset to 10, which sets the length of the push.
             */
            float timer=30;
            int maxCount;
            int count;
            float mass;
            boolean push = false;
            boolean removebuff = false;
            IntervalUtil inter = new IntervalUtil(0.1f,0.2f);

            DebuffShipStete(ShipAPI debuffShip) {
                this.count=0;
                this.debuffShip = debuffShip;
                // Mass is captured once, when the stack is created, and that value is used for
                // every push after it.
                this.mass= debuffShip.getMass();
                // Only frigate, destroyer, cruiser and capital sizes have entries in
                // CURSE_BIRD_MAX_EFFECT.
                this.maxCount = CURSE_BIRD_MAX_EFFECT.get(debuffShip.getHullSize());
            }

            public void advance(float amount, CombatEngineAPI engine) {
                if(push) {
                    // Jitter strength comes from the remaining push time over the 0–10 range. The
                    // jitter's range bonus of up to 25 scales with that strength.
                    float jitterLevel = MagicAnim.smoothReturnNormalizeRange(this.timer,0,10);
                    float maxRangeBonus = 25f;
                    float jitterRangeBonus = jitterLevel * maxRangeBonus;

                    debuffShip.setJitterUnder(
                            this, JITTER_UNDER_COLOR,
                            jitterLevel,
                            11,
                            0f,
                            3f + jitterRangeBonus
                    );
                    debuffShip.setJitter(
                            this, JITTER_COLOR,
                            jitterLevel,
                            4,
                            0f,
                            0f + jitterRangeBonus
                    );
                }else {
                    // Stacking phase: the timer counts down, dead or out-of-play birds are pruned,
                    // and the live count becomes this stack's count.
                    timer-=amount;
                    int count = 0;
                    if(!curseBirdList.isEmpty()){
                        for (Iterator<ShipAPI> listIter = curseBirdList.iterator(); listIter.hasNext(); ) {
                            ShipAPI fighter = listIter.next();
                            if ( engine.isEntityInPlay(fighter) && fighter != null && fighter.isAlive()){
                                count++;
                            }else {
                                listIter.remove();
                            }
                        }
                    }
                    this.count=count;
                    // Shows the current stack count above the target every frame while it is
                    // stacking.
                    engine.addFloatingText(debuffShip.getLocation(),"count"+count,10,Color.white,debuffShip,0,0.5f);
                    // Example: for a destroyer (maxCount 4), four live recorded birds switch the
                    // stack to push mode for 10 seconds. After that it stops counting birds.
                    if(this.count>=this.maxCount){
                        push=true;
                        timer=10f;
                    }
                }
                // The stack ends when the target dies or the timer reaches 0. While stacking, that
                // means 30 seconds without a new bird; while pushing, it means the 10-second push
                // is over.
                if(!debuffShip.isAlive() || timer<=0) removeCurseDebuff();

            }
            public boolean shouldBeRemoved() {
                return removebuff;
            }

            private void removeCurseDebuff() {
                removebuff = true;
                if (!this.curseBirdList.isEmpty()) {
                    curseBirdList.clear();
                }
            }
        }

    }
}
