/*
 * Drives a summoned fighter that orbits the ship owning the system, fires motes and eventually
 * burns out. Each frame, advance runs the weapon cooldown, checks on interval ticks whether the
 * fighter sits inside an enemy's hull, and if so switches orbit to that enemy and applies a debuff
 * through SF_CursedBirdPlugin. When the owner dies or the duration runs out, fading counts down,
 * then the fighter spawns a final mote and is removed on the next frame. IntervalUtil inter gates
 * enemy checks, firing and smoke together.
 */
package data.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import org.magiclib.plugins.MagicTrailPlugin;
import data.scripts.plugins.SF_CursedBirdPlugin;
import org.magiclib.util.MagicAnim;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class SF_CuresedBirdAI implements ShipAIPlugin {
    public static final Color JITTER_COLOR = new Color(100, 165, 255, 155);
    public static final Color SPAWN_JITTER_COLOR = new Color(7,7,52,155);
    public static final Color SMOKE_COLOR=new Color(31, 52, 88, 231);
    private float RADIUS;
    private float BASE_FORCE;
    private float MAX_SPEED;
    private static final Vector2f ZERO = new Vector2f();
    private ShipAPI systemShip;
    private ShipAPI circlingTarget=null;
    private final ShipAPI fighter;
    private WeaponAPI systemWeapon;
    private CombatEngineAPI engine;
    private float timer = 0;
    /**
     * Starts at the 15-second cooldown so the first interval tick may fire at once.
     */
    private float weaponTimer = 15;
    private float duration;
    /**
     * Randomised per fighter: fade delay, spawn-phase length and orbit ramp-up time in seconds.
     */
    private float timeToFade=MathUtils.getRandomNumberInRange(0.3f,1.2f);
    private float timeToSpawn=MathUtils.getRandomNumberInRange(1.5f,2.5f);
    private float timeToCircling=MathUtils.getRandomNumberInRange(2.5f,7.5f);
    /**
     * Set by fading; removal happens on the following advance call, not the same frame.
     */
    private boolean shouldBeRemoved=false;
    private boolean readyToFire=true;
    /**
     * True while latched onto an enemy; it stops further enemy scans until that enemy dies or
     * becomes a hulk.
     */
    private boolean targetChange=false;
    private final IntervalUtil inter =new IntervalUtil(0.05F,0.1F);
    /**
     * One trail ID per fighter so MagicTrailPlugin joins its segments into a single trail.
     */
    private final float TrailID = MagicTrailPlugin.getUniqueID();
    private static final SpriteAPI TRAIL_SPRITE = Global.getSettings().getSprite("trail","fightertrail");
    private final ShipwideAIFlags flags=new ShipwideAIFlags();
    private final ShipAIConfig config=new ShipAIConfig();

    public SF_CuresedBirdAI(float radius, float force, float maxspeed,ShipAPI systemship, ShipAPI fighter, CombatEngineAPI engine, float duration) {
        this.RADIUS = radius;
        this.systemShip=systemship;
        this.fighter = fighter;
        this.engine = engine;
        this.duration = duration;
        this.BASE_FORCE = force;
        this.circlingTarget=systemship;
        this.MAX_SPEED=maxspeed;
        // Keeps the last weapon with this ID; getNearestEnemyInArc uses its arc and range.
        for(WeaponAPI w :fighter.getAllWeapons()){
            if(w.getId().equals("SF_flarelauncher")) systemWeapon=w;
        }
    }

    @Override
    public void advance(float amount) {
        // Refetches the engine and skips the frame while paused or before an engine is set.
        if(engine==null||engine.isPaused()||fighter==null) {
            engine=Global.getCombatEngine();
            return;
        }
        if(shouldBeRemoved){
            // Restores the default AI before the entity leaves combat.
            fighter.resetDefaultAI();
            engine.removeEntity(fighter);
            return;
        }
        timer+=amount;
        inter.advance(amount);
        weaponControl(amount);
        // Only one enemy is taken per scan; break stops at the first whose bounds contain the
        // fighter.
        if(inter.intervalElapsed()&&!targetChange){
            List<ShipAPI> nearbyEnemies=getNearbyEnemies(fighter,systemShip.getOriginalOwner(),500f);
            if(!nearbyEnemies.isEmpty()){
                for(ShipAPI enemy: nearbyEnemies){
                    if(CollisionUtils.isPointWithinBounds(fighter.getLocation(),enemy)){
                        targetChange=true;
                        // Slows the fighter to 50 so it stays on the enemy it has latched onto.
                        fighter.getMutableStats().getMaxSpeed().setBaseValue(50);
                        circlingTarget=enemy;
                        SF_CursedBirdPlugin.CureseBirdDebuffState data=SF_CursedBirdPlugin.getSystemDebuffData(systemShip);
                        data.addDebuff(enemy,fighter,engine);
                        engine.addFloatingText(fighter.getLocation(), "adddebuff", 20, Color.white, fighter, 0, 1);
                        break;
                    }
                }
            }
        }else if(!circlingTarget.isAlive()||circlingTarget.isHulk()||circlingTarget==null){
            // Reached on non-tick frames too; it drops the enemy once it is dead or a hulk,
            // restoring the owner orbit and the constructor's speed.
            circlingTarget=systemShip;
            fighter.getMutableStats().getMaxSpeed().setBaseValue(MAX_SPEED);
            targetChange=false;
        }
        // Fading runs alongside orbiting, so the fighter keeps moving while it burns out.
        if (systemShip == null||!systemShip.isAlive()||timer >= duration) {
            fading(amount);
        }
        if(!targetChange){
            circling(amount,circlingTarget,RADIUS,BASE_FORCE);
        }else{
            // Enemy orbits use a fixed radius of 200 and force of 400 instead of the constructor
            // values.
            circling(amount,circlingTarget,200f,400f);
        }
        visualControl(amount);
    }
    
    private void visualControl(float amount){
    // Jitter strength falls from 1 toward 0 as timer approaches 2 seconds.
    if(timer<timeToSpawn) {
    fighter.setJitter(this, SPAWN_JITTER_COLOR, 1 - MagicAnim.normalizeRange(timer, 0, 2), 3, 5f);
    }
    // Trail is laid behind the fighter (facing plus 180) on every frame.
    MagicTrailPlugin.addTrailMemberSimple(fighter, TrailID, TRAIL_SPRITE,
        fighter.getLocation(), 50, fighter.getFacing()+180f, 10f, 5f, JITTER_COLOR, 0.8F, 0.1f, 0.2F, 0.1F, false);
    }
    
    private void weaponControl(float amount){
    weaponTimer+=amount;
    if(weaponTimer>=15){
    readyToFire=true;
    }
        // Firing is checked only on interval ticks, so the cooldown resolves to the next tick
        // after 15 seconds.
        if(readyToFire&&inter.intervalElapsed()){
        // During the spawn phase the fighter fires without needing a target.
        if(timer<=timeToSpawn){
        readyToFire=false;
        weaponTimer=0;
        SF_CursedBirdPlugin.CursedBirdMoteAIData data=SF_CursedBirdPlugin.getMoteData(systemShip);
        // Motes launch perpendicular to the fighter's facing.
        data.spawnMoteProjectile(fighter.getLocation(),fighter.getFacing()+90f,engine);
        }else{
        // After spawning, a shot needs an enemy inside the flare launcher's arc and range;
        // otherwise readyToFire stays true and it retries each tick.
        if(getNearestEnemyInArc(fighter,systemWeapon,systemShip.getOriginalOwner())!=null){
        SF_CursedBirdPlugin.CursedBirdMoteAIData data=SF_CursedBirdPlugin.getMoteData(systemShip);
        data.spawnMoteProjectile(fighter.getLocation(),fighter.getFacing()+90f,engine);
        readyToFire=false;
        weaponTimer=0;
        }
        }
        }
        
    }

    
    private void fading(float amount){
    // With timeToFade 0.5 and 60 fps frames, about 31 frames of smoke and jitter pass before the
    // burst.
    if(timeToFade<0){
    SF_CursedBirdPlugin.CursedBirdMoteAIData data=SF_CursedBirdPlugin.getMoteData(systemShip);
    data.spawnCursedBirdMote(fighter.getLocation(),fighter.getFacing(),engine);
    engine.spawnExplosion(fighter.getLocation(), fighter.getVelocity(), JITTER_COLOR, 20f, 0.5f);
    weaponTimer=0;
    shouldBeRemoved=true;
    }else{
        if (inter.intervalElapsed()) {
            // Smoke is thrown backward at 200 units per second.
            Vector2f smokevec = VectorUtils.rotate(new Vector2f(200f, 0), fighter.getFacing() + 180f);
            engine.addSmokeParticle(fighter.getLocation(), smokevec, 20f, MathUtils.getRandomNumberInRange(0.8f, 1), MathUtils.getRandomNumberInRange(0.2F, 0.4F), SMOKE_COLOR);
        }
        fighter.setJitter(this, JITTER_COLOR,1, 3, 5f);
        timeToFade-=amount;
    }
    }
    
    
    
    
    /**
     * Always accelerates and points along its velocity, so the fighter travels in its motion
     * direction; it pulls only when it is outside the target radius.
     */
    private void circling(float amount, ShipAPI circlingTarget,float radius,float force){
        fighter.giveCommand(ShipCommand.ACCELERATE, null, 0);
        fighter.setFacing(VectorUtils.getFacing(fighter.getVelocity()));
        fighter.getEngineController().forceShowAccelerating(); 
        float distance = MathUtils.getDistance(circlingTarget.getLocation(), fighter.getLocation());
        // orbit radius grows from zero during the first seconds
        float targetRadius=radius;
        // With radius 400 and timeToCircling 5, timer 2.5 gives 200; the ramp is capped at 300
        // whatever the radius.
        if(timer<timeToCircling) targetRadius=Math.min(timer/timeToCircling*radius,300f);
        if (distance > targetRadius) {
            Vector2f addedVel = VectorUtils.getDirectionalVector(fighter.getLocation(), circlingTarget.getLocation());
            // Random ±30 degree spread keeps orbits from collapsing onto a straight line.
            VectorUtils.rotate(addedVel,MathUtils.getRandomNumberInRange(-30,30));
            // Pull grows with distance: distance 300, force 400, 1/60 s frame adds (1200 + 400)/60
            // ≈ 26.7 units per second.
            addedVel.scale((distance *4+force) * amount);
            Vector2f.add(fighter.getVelocity(), addedVel, fighter.getVelocity());
        } 
    }
    
    @Override
    public void forceCircumstanceEvaluation() {
    }

    @Override
    public boolean needsRefit() {
        // Never asks for refit.
        return false;
    }

    @Override
    public ShipwideAIFlags getAIFlags() {
        return this.flags;
    }

    @Override
    public void cancelCurrentManeuver() {
    }

    @Override
    public ShipAIConfig getConfig() {
        return config;
    }
    
    @Nullable
    public static ShipAPI getNearestEnemyInArc(ShipAPI shipAPI,WeaponAPI weapon ,int owner) {
    ShipAPI closest = null;
    ShipAPI tmp;
    float distance;
    float closestDistance = Float.MAX_VALUE;
    Iterator<ShipAPI> iter = Global.getCombatEngine().getShips().iterator();
    while (iter.hasNext()) {
        tmp = iter.next();
        if (tmp.getOwner() == owner) {
            continue;
        }
        // A positive arc distance means the target lies outside the firing arc.
        if(weapon.distanceFromArc(tmp.getLocation())>0){
            continue;
        }
        distance = MathUtils.getDistance(tmp,weapon.getLocation());
        if (distance > weapon.getRange()) {
            continue;
        }
        if (distance < closestDistance) {
            closest = tmp;
            closestDistance = distance;
        }
    }
    return closest;
    }
    
    @Nullable
    public static List<ShipAPI> getNearbyEnemies(ShipAPI ship, int owner, float range) {
    List<ShipAPI> inCollision=new ArrayList<>();
    
    List<ShipAPI> ships = Global.getCombatEngine().getShips();
    List<ShipAPI> enemies = new ArrayList<>(ships.size() / 2 + 1);
    for (ShipAPI tmp : ships) {
        // Visibility is judged for owner's side, so ships hidden from that side are never
        // returned.
        if (tmp.getOwner() != owner && !tmp.isHulk() && !tmp.isShuttlePod() && !tmp.isFighter() && CombatUtils.isVisibleToSide(tmp, owner)) {
            enemies.add(tmp);
        }
    }
    for(ShipAPI tmp: enemies){
        // Advance then narrows this coarse circle check down to the exact hull bounds.
        if(CollisionUtils.isPointWithinCollisionCircle(ship.getLocation(),tmp)){
        inCollision.add(tmp);
        }
    }
    return inCollision;
    }
    
    @Override
    public void setDoNotFireDelay(float amount) {
    }
}
