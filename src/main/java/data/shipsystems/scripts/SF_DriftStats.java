/*
 * Runs a ship system with two phases. Charging in gives large, rising maneuver bonuses with jitter
 * and afterimages. The active phase drops those bonuses and instead speeds up missile fire by an
 * amount set by the flux level captured at activation. It also caps speed and spin, and tops up
 * the ammo of each ammo-using missile weapon within a fixed budget per activation. Each such
 * weapon has a ReloadState that apply creates, resets at every activation and advances every
 * ACTIVE frame. unapply removes all modifiers and ends the activation.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.DescriptionParams;
import data.scripts.util.I18nUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.VectorUtils;
import org.magiclib.util.MagicAnim;

public class SF_DriftStats extends BaseShipSystemScript {

    /**
     * Percent bonuses. The turn and top-speed values are scaled by the charge effect; acceleration
     * and deceleration are applied at full value.
     */
    private final Integer TURN_ACC_BUFF = 4000;
    private final Integer TURN_RATE_BUFF = 2000;
    private final Integer ACCEL_BUFF = 3000;
    private final Integer DECEL_BUFF = 1200;
    private final Integer SPEED_BUFF = 1000;
    /**
     * Sets how often the charge-up afterimages are spawned, once every 0.2–0.3 s.
     */
    private final IntervalUtil effectTimer = new IntervalUtil(0.2f, 0.3f);
    public static final float MISSILE_ROF_INCREASE = 100f;
    private static final Color COLOR_IMAGE = new Color(255, 165, 95, 120);

    /**
     * True from the first apply call of an activation until unapply; the flux capture and reload
     * reset run only when it is false.
     */
    private boolean systemActive = false;
    /**
     * Nothing in the shown code sets this, so the weapon scan runs on every apply call.
     */
    private boolean runOnce = false;
    /**
     * The flux level sampled at activation; it sets the missile fire-rate bonus for the rest of
     * the activation.
     */
    private float flux = 0f;
    private float missileRofIncrease = 0f;

    private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);

    /**
     * The number of refills each weapon may receive per activation, by mount size.
     */
    private static final Map<WeaponSize, Integer> RELOAD_LIMIT_MAP = new HashMap<>();

    static {
        RELOAD_LIMIT_MAP.put(WeaponSize.SMALL, 2);
        RELOAD_LIMIT_MAP.put(WeaponSize.MEDIUM, 2);
        RELOAD_LIMIT_MAP.put(WeaponSize.LARGE, 1);
    }

    /**
     * Ammo divisor in the reload-rate formula; larger mounts need more ammo for the same rate.
     */
    private static final Map<WeaponSize, Integer> AMMO_FACTOR_MAP = new HashMap<>();

    static {
        AMMO_FACTOR_MAP.put(WeaponSize.SMALL, 4);
        AMMO_FACTOR_MAP.put(WeaponSize.MEDIUM, 12);
        AMMO_FACTOR_MAP.put(WeaponSize.LARGE, 20);
    }

    /**
     * Burst-size divisor in the same reload-rate formula.
     */
    private static final Map<WeaponSize, Integer> BURST_FACTOR_MAP = new HashMap<>();

    static {
        BURST_FACTOR_MAP.put(WeaponSize.SMALL, 2);
        BURST_FACTOR_MAP.put(WeaponSize.MEDIUM, 4);
        BURST_FACTOR_MAP.put(WeaponSize.LARGE, 8);
    }

    /**
     * One reload tracker per weapon. The map is cleared only in unapply when the engine or ship is
     * gone.
     */
    private Map<WeaponAPI, ReloadState> reloadStateMap = new HashMap<>();


    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        ShipAPI ship = null;
        //游戏暂停时不更新
        if (engine.isPaused()) {
            return;
        }
        //赋值
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
            if (!ship.isAlive()) {
                return;
            }
            //初始化统计
            if (!runOnce) {
                // Only missile weapons that use ammo are tracked. The containsKey check keeps one
                // ReloadState per weapon even though the scan repeats.
                for (WeaponAPI weapon : ship.getAllWeapons()) {
                    // 导弹武器
                    if (weapon.getType() == WeaponType.MISSILE) {
                        //首先要允许存在备弹
                        if (!weapon.usesAmmo()) {
                            continue;
                        }
                        //没有就添加
                        if (!reloadStateMap.containsKey(weapon)) {
                            reloadStateMap.put(weapon, new ReloadState(weapon));
                        }
                    }//if导弹
                }//for 结束
            }//if 初始化统计结束

            //这里与激活方法区分开
            if (!systemActive) {
                //添加当前flux作为参数
                flux = ship.getFluxLevel();
                // Resetting here restores each weapon's reload budget before any ACTIVE frame of
                // this activation can spend it.
                if (!reloadStateMap.isEmpty()) {
                    for (Map.Entry<WeaponAPI, ReloadState> entry : reloadStateMap.entrySet()) {
                        //重置计数器
                        entry.getValue().reset(entry.getKey());
                    }
                }
                systemActive = true;
            }
            //计时器更新
            effectTimer.advance(Global.getCombatEngine().getElapsedInLastFrame());
            if (state == State.IN) {
                // The curve's output is clamped to 0..1 before it scales the bonuses and effects.
                float effect = Math.min(1f, Math.max(0f, MagicAnim.smoothReturnNormalizeRange(effectLevel, 0f, 1f)));
                ship.setJitterUnder(ship, Color.orange, 0.5f * effect, 5, 5f + 5f * effect, 5f + 10f * effect);
                // Three afterimages drift opposite to travel at 40%, 50% and 60% of the velocity,
                // with longer durations for the farther ones.
                if (effectTimer.intervalElapsed()) {
                    ship.addAfterimage(COLOR_IMAGE, 0f, 0f, -ship.getVelocity().x * 0.4f, -ship.getVelocity().y * 0.4f, 5f + 15f * effect, 0f, 0f, 0.5f, false, false, false);
                    ship.addAfterimage(COLOR_IMAGE, 0f, 0f, -ship.getVelocity().x * 0.5f, -ship.getVelocity().y * 0.5f, 5f + 15f * effect, 0f, 0f, 0.7f, false, false, false);
                    ship.addAfterimage(COLOR_IMAGE, 0f, 0f, -ship.getVelocity().x * 0.6f, -ship.getVelocity().y * 0.6f, 5f + 15f * effect, 0f, 0f, 0.8f, false, false, false);
                }
                stats.getTurnAcceleration().modifyPercent(id, TURN_ACC_BUFF * effect);
                stats.getMaxTurnRate().modifyPercent(id, TURN_RATE_BUFF * effect);
                stats.getMaxSpeed().modifyPercent(id, SPEED_BUFF * effect);
                stats.getAcceleration().modifyPercent(id, ACCEL_BUFF);
                stats.getDeceleration().modifyPercent(id, DECEL_BUFF);
            }//if state in结束
            // Every ACTIVE frame advances all reload trackers, then replaces the maneuver bonuses
            // with the missile fire-rate bonus and the caps.
            if (state == State.ACTIVE) {
                if (!reloadStateMap.isEmpty()) {
                    for (Map.Entry<WeaponAPI, ReloadState> entry : reloadStateMap.entrySet()) {
                        //加弹药
                        entry.getValue().advance(entry.getKey());
                    }
                }
                // The charge-phase bonuses are removed here, so ACTIVE runs on the hull's own
                // maneuvering stats.
                stats.getMaxTurnRate().unmodify(id);
                stats.getTurnAcceleration().unmodify(id);
                stats.getMaxSpeed().unmodify(id);
                stats.getAcceleration().unmodify(id);
                stats.getDeceleration().unmodify(id);
                //应该在最后的时候重置flux
                //计算导弹加速
                missileRofIncrease = 10f + (MagicAnim.normalizeRange(flux, 0f, 0.5f) * 90f);
                // The bonus is 10% plus up to 90% over flux 0..0.5. Flux 0 gives 10%, 0.25 gives
                // 55% and 0.5 gives 100%.
                stats.getMissileRoFMult().modifyPercent(id, missileRofIncrease);
                // 限制速度上限与角速度
                VectorUtils.clampLength(ship.getVelocity(), ship.getMaxSpeed() + 20f);
                // Each frame, speed is held to the max speed plus 20 and spin to ±10 degrees per
                // second.
                float angularVelocity = ship.getAngularVelocity();
                ship.setAngularVelocity(angularVelocity > 0 ? Math.min(angularVelocity, 10f) : Math.max(angularVelocity, -10f));
            }//if state active 结束

        }//ship结束
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Without an engine, or with a dead or missing ship, the trackers are dropped so a later
        // use rebuilds them from the current weapons.
        CombatEngineAPI engine = Global.getCombatEngine();
        // 没有engine了防止加到上次数据
        if (null == engine) {
            reloadStateMap.clear();
        }
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (null == ship || !ship.isAlive()) {
            reloadStateMap.clear();
        }
        if (null != ship) {
            // Leftover velocity is clamped before the modifiers are removed, so the clamp uses the
            // max speed as it stands at this moment.
            VectorUtils.clampLength(ship.getVelocity(), ship.getMaxSpeed() + 20f);
            float angularVelocity = ship.getAngularVelocity();
            ship.setAngularVelocity(angularVelocity > 0 ? Math.min(angularVelocity, ship.getMaxTurnRate()) : Math.max(angularVelocity, -ship.getMaxTurnRate()));
        }
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getMissileRoFMult().unmodify(id);
        //关闭系统状况，flux归零
        systemActive = false;
        // Clearing the flag makes the next apply call recapture flux and reset every reload
        // budget.
        flux = 0f;
    }//结束

    //记次数类
    static class ReloadState {
        //恢复率
        private float recoverRate;
        //最大回复
        private int maxReloadSize;
        /**
         * Whether the one-time opening refill of this activation has been done.
         */
        private boolean firstReload;
        /**
         * The last ammo count seen; a drop below it triggers a refill.
         */
        private int curAmmo;
        private int reloadSize;

        /**
         * The rate uses the ammo held at construction. For a small mount with 40 ammo and burst 1:
         * rate = 40/4·1/2·0.5 = 2.5, reload size = max(1, 2) = 2, and cap = min(2·2·2, max(2, 4))
         * = 4. reset replaces this cap at the start of each activation.
         */
        public ReloadState(WeaponAPI weapon) {
            // 得到武器的每次开火消耗的弹药数
            int burstSize = weapon.getSpec().getBurstSize();
            // 武器当前弹药量
            float ammo = weapon.getAmmo();

            WeaponSize size = weapon.getSize();
            //换算法
            recoverRate = ammo / AMMO_FACTOR_MAP.get(size) * burstSize / BURST_FACTOR_MAP.get(size) * 0.5f;

            //需要首次回复的都一样
            firstReload = false;
            //多少填充量
            reloadSize = (int) Math.max(burstSize, ammo * 0.05f);
            //回复限制
            Integer rounds = RELOAD_LIMIT_MAP.get(size);
            //最大回复量
            maxReloadSize = Math.min(reloadSize * rounds * (int) recoverRate, Math.max(rounds * burstSize, rounds * reloadSize));
        }

        public void advance(WeaponAPI w) {
            // A spent budget, or a zero cap, makes this a no-op.
            if (maxReloadSize <= 0) {
                return;
            }
            //第一下做什么
            if (!firstReload) {
                // A rate above 1 always grants one round. A lower rate grants it with that chance;
                // for example, a rate of 0.5 succeeds about half the time. This opening round does
                // not reduce the budget.
                if (recoverRate > 1) {
                    reloadOnce(w, 1);
                } else if (Math.random() < recoverRate) {
                    reloadOnce(w, 1);
                }
                curAmmo = w.getAmmo();
                firstReload = true;
                return;
            }

            // 后续填充
            // 弹药减少时补充一次，直到用完最大回复量
            int ammo = w.getAmmo();
            // A rise in ammo from any source only moves the baseline. A drop refills up to the
            // reload size. With a cap of 4 and a size of 2, two shots earn +2 each and then the
            // budget is spent.
            if (ammo > curAmmo) {
                curAmmo = ammo;
            } else if (curAmmo - ammo >= 1 && maxReloadSize > 0) {
                // The final refill is cut to whatever budget remains.
                int toReload = Math.min(maxReloadSize, reloadSize);
                reloadOnce(w, toReload);
                maxReloadSize -= toReload;
                curAmmo = w.getAmmo();
            }
        }

        /**
         * The budget becomes reload size times the size's refill count, for example 2·2 = 4 for a
         * small or medium mount.
         */
        public void reset(WeaponAPI weapon) {
            firstReload = false;
            maxReloadSize = reloadSize * RELOAD_LIMIT_MAP.get(weapon.getSize());
        }

        public static void reloadOnce(WeaponAPI w, int num) {
            // Nothing is added at full ammo, and the sum is clamped at the weapon's maximum.
            if (w.getAmmo() < w.getMaxAmmo()) {
                int currentAmmo = w.getAmmo();
                currentAmmo += num;
                w.setAmmo(Math.min(w.getMaxAmmo(), currentAmmo));
            }
        }

    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Only index 0 is used: during IN it shows the captured flux as a percent, otherwise the
        // current missile fire-rate bonus.
        if (state == State.IN) {
            if (index == 0) {
                return new StatusData(i18n.get("driftStats0") + DescriptionParams.build(flux * 100f).setPercentage().toString(), false);
            }
        } else {
            if (index == 0) {
                return new StatusData(i18n.get("driftStats1") + DescriptionParams.build(missileRofIncrease).setPercentage().toString(), false);
            }
        }
        return null;
    }
}
