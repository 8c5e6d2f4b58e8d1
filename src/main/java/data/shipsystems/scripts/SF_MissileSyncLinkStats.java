/*
 * Gives the ship using this system a missile rate-of-fire percent bonus and a flat bonus on a
 * dynamic stat keyed by EFFECT_ID, and gives nearby allied ships that are not fighters or drones a
 * smaller bonus that stacks once per source ship. Each source ship's state lives in a map stored
 * in the combat engine's custom data under the system id. The first apply call for a ship only
 * creates that state; later calls apply the self bonus, add newly in-range allies, buff the allies
 * still in range and drop the ones that left. unapply strips every bonus and deletes the state, so
 * the next activation starts over.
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

public class SF_MissileSyncLinkStats extends BaseShipSystemScript {

    /** 单位系统效果ID */
    public static final String EFFECT_ID = "SF_MissileSyncLinkStats";
    /** 效果范围 */
    public static final float BASE_EFFECT_RANGE = 1200f;

    /** 对自身的导弹射速提升 */
    public static final float MISSILE_ROF_INCREASE_FOR_SELF = 25f;
    /** 对自身的导弹弹药恢复速度提升 */
    public static final float MISSILE_RECOVER_RATE_FOR_SELF = 0.2f;

    /** 增益层数上限 */
    public static final int EFFECT_FOR_ALLY_MAX_STACK = 5;
    /** 对友军的导弹射速提升 */
    public static final float MISSILE_ROF_INCREASE_FOR_ALLY_PER_STACK = 5f;
    /** 对友军的导弹弹药恢复速度提升 */
    public static final float MISSILE_RECOVER_RATE_FOR_ALLY_PER_STACK = 0.04f;

    public static final float MAX_RANGE_BONUS = 10f;
    public static final Color JITTER_COLOR = new Color(90, 165, 255, 55);
    public static final Color JITTER_UNDER_COLOR = new Color(90, 165, 255, 155);

    /**
     * The effect radius is the 1200 base scaled by the ship's system range bonus; a null ship
     * falls back to the bare base value.
     */
    public static float getRange(ShipAPI ship) {
        if (ship == null) return BASE_EFFECT_RANGE;
        return ship.getMutableStats().getSystemRangeBonus().computeEffective(BASE_EFFECT_RANGE);
    }

    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) return;

        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship == null) return;
        if (!ship.isAlive()) return;

        // One map is shared by every ship running a system with this id, created lazily on first
        // use, so a ship's key is its only separation from other users.
        if (!engine.getCustomData().containsKey(id)) engine.getCustomData().put(id, new HashMap<>());
        Map<ShipAPI, MissileSyncLinkState> shipsMap = (Map<ShipAPI, MissileSyncLinkState>) engine.getCustomData().get(id);

        // On the first call the state is only registered, so no bonuses are applied that frame;
        // the jitter below still runs.
        if (!shipsMap.containsKey(ship)) {
            // 第一次使用，设置初始状态
            shipsMap.put(ship, new MissileSyncLinkState(ship));
        } else {
            // 保持当前状态不变
            if (engine.isPaused()) return;
            MissileSyncLinkState syncState = shipsMap.get(ship);

            // 现行对自身的效果
            syncState.applyForSelf(id);

            // The range is recomputed every frame, so range changes during activation move the
            // boundary at once.
            float effectRange = getRange(ship);
            // 遍历可友军，检查是否是新的目标
            for (ShipAPI ally : AIUtils.getNearbyAllies(ship, effectRange)) {
                // 无人机和战机不受影响
                if (ally.isDrone() || ally.isFighter()) continue;
                // 将新目标添加进影响列表
                if (!syncState.affectedTargets.contains(ally)) syncState.affectedTargets.add(ally);
            }

            // 检查已作用的目标，是否失效
            for (ShipAPI target : syncState.affectedTargets) {
                // 移除已脱离范围的目标
                if (MathUtils.getDistanceSquared(ship, target) > effectRange * effectRange) {
                    // Leaving targets are queued in toRemove instead of being removed from
                    // affectedTargets here, because removing from the list being iterated would
                    // throw ConcurrentModificationException.
                    syncState.unapply(target, id);
                    syncState.toRemove.add(target);
                    continue;
                }
                // 重新施加buff
                syncState.apply(target, id);
            }

            // 仅在玩家舰船时，显示状态信息
            if (ship == engine.getPlayerShip() && !ship.isShuttlePod())
                syncState.maintainStatusForPlayerShip(engine, ship, id);

            // The queued removals are done only after the loop and the player status update, and
            // the scratch list is cleared for the next frame.
            syncState.affectedTargets.removeAll(syncState.toRemove);
            syncState.toRemove.clear();
        }

        float jitterLevel = effectLevel;
        // Squaring during OUT makes the jitter fade faster, e.g. level 0.5 becomes 0.25.
        if (state == State.OUT) jitterLevel *= jitterLevel;
        // Jitter spread grows with ship size, capped at 10: collision radius 60 gives 5, and
        // radius 200 gives 17, which is capped to 10.
        float maxRangeBonus = Math.min(Math.round(ship.getCollisionRadius() / 12f), MAX_RANGE_BONUS);
        float jitterRangeBonus = jitterLevel * maxRangeBonus;
        ship.setJitter(this, JITTER_COLOR, jitterLevel, 4, 0f, 0f + jitterRangeBonus);
        ship.setJitterUnder(this, JITTER_UNDER_COLOR, jitterLevel, 5, 0f, jitterRangeBonus * 1.5f);
    }

    /**
     * Removes the self bonus and every ally bonus, then deletes the ship's state so the next
     * activation starts again with registration only.
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();
        CombatEngineAPI engine = Global.getCombatEngine();
        if (!engine.getCustomData().containsKey(id)) engine.getCustomData().put(id, new HashMap<>());
        Map<ShipAPI, MissileSyncLinkState> shipsMap = (Map<ShipAPI, MissileSyncLinkState>) engine.getCustomData().get(id);
        if (shipsMap.containsKey(ship)) {
            MissileSyncLinkState syncState = shipsMap.get(ship);
            syncState.unapplyForSelf(id); // 取消对自身的效果
            for (ShipAPI target : syncState.affectedTargets) {
                syncState.unapply(target, id); // 取消对友军的效果
            }
            shipsMap.remove(ship);
        }
    }

    /**
     * Returning null adds no status rows to the system tooltip.
     */
    public StatusData getStatusData(int index, State state, float effectLevel) {
        return null;
    }

    /**
     * Per-source bookkeeping: affectedTargets holds the allies this ship is buffing, and toRemove
     * is a scratch list emptied each frame.
     */
    private static final class MissileSyncLinkState {
        ShipAPI source;
        List<ShipAPI> affectedTargets;
        List<ShipAPI> toRemove;

        private MissileSyncLinkState(ShipAPI source) {
            this.source = source;
            this.affectedTargets = new ArrayList<>();
            this.toRemove = new ArrayList<>();
        }

        private void applyForSelf(String id) {
            // The "_self_" prefix keeps the self modifier from starting with id, so apply's stack
            // count ignores it. The status summary uses contains(id), which still picks it up.
            String idForSelf = "_self_" + id;
            // 添加导弹射速提升
            source.getMutableStats().getMissileRoFMult().modifyPercent(idForSelf, MISSILE_ROF_INCREASE_FOR_SELF);
            // 提升导弹弹药恢复速度
            source.getMutableStats().getDynamic().getMod(EFFECT_ID).modifyFlat(idForSelf, MISSILE_RECOVER_RATE_FOR_SELF);
        }

        private void unapplyForSelf(String id) {
            String idForSelf = "_self_" + id;
            source.getMutableStats().getMissileRoFMult().unmodifyPercent(idForSelf);
            source.getMutableStats().getDynamic().getMod(EFFECT_ID).unmodifyFlat(idForSelf);
        }

        private void apply(ShipAPI target, String id) {
            // Keying by system id plus source id gives each source its own stack entry; reapplying
            // each frame overwrites that entry rather than adding another.
            String idFromSource = id + source.getId();
            // 遍历检查目标是否已经增益层数上限
            int count = 0;
            // Counts the target's percent modifiers whose key starts with id and stops at 5. Five
            // sources give an ally 5 × 5 = 25% rate of fire and 5 × 0.04 = 0.2 flat, which equals
            // the self bonus.
            for (String pId : target.getMutableStats().getMissileRoFMult().getPercentMods().keySet()) {
                if (pId.startsWith(id)) count++;
                if (count >= EFFECT_FOR_ALLY_MAX_STACK) return;
            }
            // 给目标添加导弹射速加成
            target.getMutableStats().getMissileRoFMult().modifyPercent(idFromSource, MISSILE_ROF_INCREASE_FOR_ALLY_PER_STACK);
            // 给目标添加导弹弹药恢复速率加成
            target.getMutableStats().getDynamic().getMod(EFFECT_ID).modifyFlat(idFromSource, MISSILE_RECOVER_RATE_FOR_ALLY_PER_STACK);
        }

        /**
         * Clears modifiers under the bare id as well as this source's own key on the target.
         */
        private void unapply(ShipAPI target, String id) {
            // 移除给目标添加的导弹射速加成
            target.getMutableStats().getMissileRoFMult().unmodifyPercent(id);
            // 移除给目标添加的导弹弹药恢复速率加成
            target.getMutableStats().getDynamic().getMod(EFFECT_ID).unmodifyFlat(id);
            String idFromSource = id + source.getId();
            // 移除给目标添加的导弹射速加成
            target.getMutableStats().getMissileRoFMult().unmodifyPercent(idFromSource);
            // 移除给目标添加的导弹弹药恢复速率加成
            target.getMutableStats().getDynamic().getMod(EFFECT_ID).unmodifyFlat(idFromSource);
        }

        /**
         * Sums every rate-of-fire percent and flat dynamic bonus on the player whose key contains
         * id, covering both the self bonus and all ally stacks.
         */
        private void maintainStatusForPlayerShip(CombatEngineAPI engine, ShipAPI player, String id) {
            float rofEffectCount = 0f;
            float marEffectCount = 0f;
            if (player == null || !player.isAlive()) return;
            // 遍历玩家原版状态，检查加成数值
            for (String pId : player.getMutableStats().getMissileRoFMult().getPercentMods().keySet()) {
                if (pId.contains(id)) {
                    rofEffectCount += player.getMutableStats().getMissileRoFMult().getPercentStatMod(pId).getValue();
                }
            }
            // 遍历玩家MAR状态，检查加成数值
            for (String flatId : player.getMutableStats().getDynamic().getMod(EFFECT_ID).getFlatBonuses().keySet()) {
                if (flatId.contains(id)) {
                    marEffectCount += player.getMutableStats().getDynamic().getMod(EFFECT_ID).getFlatBonus(flatId).getValue();
                }
            }

            // The status appears only while some rate-of-fire bonus is present. The flat total is
            // formatted as a percentage with a multiplier of 100, e.g. 0.2 shows as 20%.
            if (rofEffectCount > 0.0f)
                engine.maintainStatusForPlayerShip("S1", "graphics/icons/hullsys/missile_racks.png",
                        i18n.get("missileSyncLinkDataTitle"),
                        i18n.get("missileSyncLinkData0") + "+ " +
                                DescriptionParams.build(rofEffectCount).setPercentage().toString() +
                                i18n.get("missileSyncLinkData1") +
                                DescriptionParams.build(marEffectCount).setMultiplier(100f).setPercentage().toString(),
                        false);
        }
    }
}
