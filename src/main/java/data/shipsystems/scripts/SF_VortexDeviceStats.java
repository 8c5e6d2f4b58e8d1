/*
 * While the system runs, each casting ship gathers enemies within its system range and multiplies
 * their acceleration by 0.2, under a key made of the system id plus the caster's id. Because the
 * key includes the caster, several casters can stack on one target, up to five multipliers. State
 * for each caster lives in a VortexDebuffStats held in a map, which sits in the engine's custom
 * data under the system id. The first apply call only creates that entry; later calls gather,
 * debuff and prune targets. Unapply strips the debuff from every tracked target and drops the
 * entry, and jitter visuals follow effectLevel throughout.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.util.DescriptionParams;
import data.scripts.util.I18nUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

public class SF_VortexDeviceStats extends BaseShipSystemScript {
    public static final String EFFECT_ID="SF_VortexDeviceStats";
    public static final float BASE_EFFECT_RANGE=2000f;
    public static final int EFFECT_MAX_STACK=5;
    public static final float ACCELERATE_DEBUFF_PER_STACK=0.2f;
    public static final float MAX_RANGE_BONUS = 10f;

    /**
     * With no ship the base 2000 is returned; otherwise the ship's system range bonus scales it.
     */
    public static float getRange(ShipAPI ship) {
        if (ship == null) return BASE_EFFECT_RANGE;

        return ship.getMutableStats().getSystemRangeBonus().computeEffective(BASE_EFFECT_RANGE);
    }

    public static final Color JITTER_COLOR = new Color(90,165,255,55);
    public static final Color JITTER_UNDER_COLOR = new Color(90,165,255,155);
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        final CombatEngineAPI engine = Global.getCombatEngine();

        if (engine.isPaused()) return;

        final ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship == null) return;
        if (!ship.isAlive()) return;

        // The map is created lazily and keyed by the system id, so every ship using this id shares
        // one map, with one entry per caster.
        if (!engine.getCustomData().containsKey(id)){
            engine.getCustomData().put(id,new HashMap<>());
        }
        //使用于单独实体的ShipAPI,VortexDebuffStats映射表
        final Map<ShipAPI,VortexDebuffStats> shipsMap=(Map<ShipAPI,VortexDebuffStats>) engine.getCustomData().get(id);

        //此实体如果没在该贯体的计数器映射表中，则进行初始化一个映射
        if (!shipsMap.containsKey(ship)){
            //创建此飞船的VortexDebuffStats对象
            VortexDebuffStats debuffStats=new VortexDebuffStats(ship);
            // On the first frame the entry is only created; debuffs begin on the next frame.
            shipsMap.put(ship,debuffStats);
        } else {


            if (engine.isPaused()) {
                return;
            }


            //从映射表中取得专属于此实体的VortexDebuffStats对象
            VortexDebuffStats debuffStats=shipsMap.get(ship);
            float effectRange=getRange(ship);

            //读取飞船附近的目标，只有一定范围内的敌方飞船才可以受到DEBUFF
            for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, effectRange)) {
                if (!debuffStats.affectedTargets.contains(enemy)) {
                    debuffStats.affectedTargets.add(enemy);
                }
            }

            for (ShipAPI target : debuffStats.affectedTargets){
                //判定已经在debuff列表中的目标与飞船的距离，使用距离平方判定
                if (MathUtils.getDistanceSquared(ship, target)>effectRange*effectRange){
                    //清除该目标的debuff
                    debuffStats.unapply(target,id);
                    //将需要清除的目标放入删除队列
                    debuffStats.toRemove.add(target);

                }
                else{
                    //DEBUFF叠加失败时，什么都不发生
                    //给予目标加速度DEBUFF
                    debuffStats.apply(target,id);
                }
            }
            //如果启动该技能的飞船是玩家的主控飞船
            if (ship==engine.getPlayerShip()&& !ship.isShuttlePod()){
                // Shuttle pods are excluded from the player status display.
                debuffStats.maintainStatusForPlayerShip(engine,ship,id);
            }

            //最后从debuff目标列表中删除需要删除的目标
            debuffStats.affectedTargets.removeAll(debuffStats.toRemove);
            //清空删除列表
            debuffStats.toRemove.clear();
        }


        




        float jitterLevel = effectLevel;
        if (state == State.OUT) {
            // Squaring makes the glow fade faster during wind-down: 0.5 becomes 0.25.
            jitterLevel *= jitterLevel;
        }
        float maxRangeBonus = Math.min(Math.round(ship.getCollisionRadius()/12.0F), MAX_RANGE_BONUS);
        float jitterRangeBonus = jitterLevel * maxRangeBonus;

        ship.setJitter(this, JITTER_COLOR, jitterLevel, 4, 0f, 0 + jitterRangeBonus);
        // The under-glow spreads 1.5 times as far as the top jitter.
        ship.setJitterUnder(this, JITTER_UNDER_COLOR, jitterLevel, 5, 0f, 0 + jitterRangeBonus * 1.5f);

    }

    public void unapply(MutableShipStatsAPI stats, String id) {
        final ShipAPI ship= (ShipAPI) stats.getEntity();
        final CombatEngineAPI engine = Global.getCombatEngine();
        if (!engine.getCustomData().containsKey(id)){
            engine.getCustomData().put(id,new HashMap<>());
        }
        //使用于单独实体的ShipAPI,VortexDebuffStats映射表
        final Map<ShipAPI,VortexDebuffStats> shipsMap=(Map<ShipAPI,VortexDebuffStats>) engine.getCustomData().get(id);

        if (shipsMap.containsKey(ship)){
            VortexDebuffStats debuffStats=shipsMap.get(ship);
            for (ShipAPI target : debuffStats.affectedTargets){
                debuffStats.unapply(target,id);
            }
            // Removing the entry means the next activation starts with a fresh target list and
            // again spends one frame creating it.
            shipsMap.remove(ship);
        }
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Both branches return null, so no status line is shown.
        if (index == 0) {

            return null;
        }
        return null;
    }

    //这个是应该运算在ship上的，而不是运算在stats上的对象
    private static final class VortexDebuffStats{
        /**
         * The caster; its id makes each debuff key unique to it.
         */
        ShipAPI source;
        /**
         * Enemies currently debuffed by this caster.
         */
        List<ShipAPI> affectedTargets;
        /**
         * Targets to drop from affectedTargets once the loop over it ends.
         */
        List<ShipAPI> toRemove;

        private VortexDebuffStats(ShipAPI source) {
            this.source = source;
            this.affectedTargets=new ArrayList<>();
            this.toRemove=new ArrayList<>();
        }

        private void apply(ShipAPI target, String id){
            // A key unique to this system and caster, so modifyMult from the same caster replaces
            // its own multiplier instead of adding another.
            String fromSource = id+source.getId();

            int count = 0;
            // Counts acceleration multipliers whose key starts with the system id, stopping at
            // five. Two stacks give 0.2 × 0.2 = 0.04 of normal acceleration.
            for (String pId:target.getMutableStats().getAcceleration().getMultMods().keySet()){
                if (pId.startsWith(id)){
                    count+=1;
                }
                if (count>=EFFECT_MAX_STACK){
                    break;
                }
            }
            // At five stacks nothing is added; this caster's key, if already present, keeps its
            // earlier value.
            if (count<EFFECT_MAX_STACK){
                target.getMutableStats().getAcceleration().modifyMult(
                        fromSource,
                        ACCELERATE_DEBUFF_PER_STACK);
            }
        }

        private void unapply(ShipAPI target,String id){
            target.getMutableStats().getAcceleration().unmodify(id+source.getId());
            // Also clears a flat modifier keyed by the bare id on the dynamic stat named
            // EFFECT_ID.
            target.getMutableStats().getDynamic().getMod(EFFECT_ID).unmodifyFlat(id);
        }

        /**
         * Sums the flat bonuses on the player ship's dynamic EFFECT_ID stat whose keys start with
         * the id, and shows a status entry only when the sum is positive, formatted as a
         * percentage.
         */
        private void maintainStatusForPlayerShip(CombatEngineAPI engine, ShipAPI player, String id){
            float effectCount=0f;
            if (player!=null&&player.isAlive()){
                for (String pId:player.getMutableStats().getDynamic().getMod(EFFECT_ID).getFlatBonuses().keySet()){
                    if (pId.startsWith(id)){
                        effectCount+=player.getMutableStats().getDynamic().getMod(EFFECT_ID).getFlatBonus(pId).getValue();
                    }
                }
                if (effectCount>0){
                    engine.maintainStatusForPlayerShip(
                            "S1",
                            "graphics/icons/hullsys/missile_racks.png",
                            i18n.get("missileSyncLinkDataTitle"),
                            i18n.get("missileSyncLinkData0")
                                    +"+ "+ DescriptionParams.build(effectCount).setPercentage()
                                    +i18n.get("missileSyncLinkData1"),
                            false);
                }
            }
        }
    }


    /**
     * Looks up localized text in the shipSystem section.
     */
    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);
}
