/*
 * Runs a ship system that fires a four-missile salvo from two fixed pod slots on activation and
 * gives a short burst of speed and turning. The burst is paid for from a fuel pool that drains
 * with motion. While the system charges in, holding the velocity heading within 30 degrees of the
 * facing, forward or backward, fills a counter. Once it is full, the active phase swaps the stat
 * bonuses for a constant push along the line of travel. Running out of fuel drops the ship into
 * weak, inertia-like handling. All per-activation state lives in instance fields, and unapply
 * resets it.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.magiclib.util.MagicAnim;

public class SF_DancingStats extends BaseShipSystemScript {

    //发射锁
    private int fireAmount = 4;
    /**
     * Both pods are found by slot id on the first live apply call and kept across activations; the
     * salvo code needs both slots to exist on the hull.
     */
    private WeaponAPI podLeft;
    private WeaponAPI podRight;
    /**
     * Makes the slot scan run once per script instance; unapply does not clear it, so the pod
     * references survive between activations.
     */
    private boolean runOnce = false;
    /**
     * Set once the salvo is done, which blocks further missiles until unapply clears it.
     */
    private boolean hasFired = false;
    private static final String leftPodID = "SF_POD_LEFT";
    private static final String rightPodID = "SF_POD_RIGHT";
    private static final String WeaponID = "SF_dacaing_pod";
    private static final String SoundID = "launch_flare_1";

    /**
     * Gap between salvo shots: the first missile leaves 0.25–0.3 s after activation, and the whole
     * salvo of four takes roughly 1–1.2 s.
     */
    private final IntervalUtil fireTimer = new IntervalUtil(0.25f, 0.3f);

    // ====== 燃料机制 ======
    private float fuel = 5000f;

    // ====== 动画计数 ======
    private float accelerationCounter = 0f;  // 加速蓄能计数器
    /**
     * Adds distance travelled plus degrees turned each frame, the same measure that drains fuel.
     */
    private float motionCounter = 0f;         // 运动残影计数器

    // ====== 常量 ======
    private static final float ACCELERATION_LIMIT = 0.3f;  // 蓄能到满的时间
    /**
     * At 500 units/s with no turning, the counter reaches 100 after 0.2 s, so one afterimage is
     * spawned about every 0.2 s.
     */
    private static final float MOTION_LIMIT = 100f;             // 残影触发阈值
    /**
     * Checked against both the angle between velocity and facing and its distance from 180, so
     * drifting forward or backward both count as aligned.
     */
    private static final float CHECK_ANGLE_DIF = 30f;           // 判断启动时的船朝向差距
    private static final float SYSTEM_RANGE = 1200f;              // 系统基础范围
    /**
     * angleDiff, angle and speed are kept only so getStatusData can display the last frame's
     * values.
     */
    private float angleDiff = 0f;
    private float angle;
    private float speed;
    /**
     * Latched true once the alignment counter passes its limit; it selects the push mode in ACTIVE
     * and is cleared only in unapply.
     */
    private boolean acceleration = false;

    /**
     * Keys are the remaining-missile count 4..1, giving offsets of +15, +5, -5 and -15 degrees
     * from the ship's facing.
     */
    private static final Map<Integer, Float> LAUNCH_ANGLE = new WeakHashMap<>(4);

    static {
        LAUNCH_ANGLE.put(1, -15f);
        LAUNCH_ANGLE.put(2, -5f);
        LAUNCH_ANGLE.put(3, 5f);
        LAUNCH_ANGLE.put(4, 15f);
    }

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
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
            //初始化武器
            if (!runOnce) {
                // Any weapon whose slot id matches neither pod id is ignored.
                for (WeaponAPI w : ship.getAllWeapons()) {
                    switch (w.getSlot().getId()) {
                        case leftPodID:
                            podLeft = w;
                            break;
                        case rightPodID:
                            podRight = w;
                            break;
                    }
                }
                runOnce = true;
            }
            // Frame time drives the salvo timer, the fuel drain, the counters and the afterimage
            // trigger together.
            float amount = engine.getElapsedInLastFrame();
            // Called before the state branches, so the salvo advances in every state while the
            // system is applied.
            fireMissileAdvance(engine, ship, amount);
            angle = ship.getFacing();
            speed = ship.getVelocity().length();
            // ====== 状态分支 ======
            if (state == State.IN) {
                //面向决定加速度
                stats.getMaxSpeed().modifyFlat(id, 100f);
                stats.getAcceleration().modifyPercent(id, 1000f);
                stats.getTurnAcceleration().modifyFlat(id, 50f);
                stats.getTurnAcceleration().modifyPercent(id, 500f);
                stats.getMaxTurnRate().modifyFlat(id, 50f);
                stats.getMaxTurnRate().modifyPercent(id, 500f);
                float velocityFacing = VectorUtils.getFacing(ship.getVelocity());
                // The gap comes out in 0..180 degrees. For example, a velocity heading of 10°
                // against a facing of 350° gives 20, which counts as aligned.
                angleDiff = Math.abs(MathUtils.getShortestRotation(velocityFacing, ship.getFacing()));
                if ((angleDiff < CHECK_ANGLE_DIF || 180 - angleDiff < CHECK_ANGLE_DIF) && !acceleration) {
                    if (accelerationCounter <= ACCELERATION_LIMIT) {
                        // The counter increases while it is at most 0.3 and the flag is set on the
                        // next aligned frame. At 60 fps that takes about 19–20 aligned frames.
                        // Fuel also drains in this phase by distance plus degrees turned this
                        // frame: 200 units/s and 30°/s over 0.1 s costs 23.
                        accelerationCounter += amount;
                    } else {
                        acceleration = true;
                    }
                }
                // 速度和角速度叠加燃料消耗
                fuel -= (ship.getVelocity().length() * amount) + (Math.abs(ship.getAngularVelocity()) * amount);
            }

            // In ACTIVE, fuel is checked every frame, and the alignment counter then decays by the
            // frame time, kept within 0..0.3, which lowers the jitter.
            if (state == State.ACTIVE) {
                // Exactly zero fuel still counts as fuelled; only a negative value switches to
                // inertia mode.
                if (fuel >= 0f) {
                    // ====== 有燃料 ======
                    if (acceleration) {
                        // 已完成出击状态
                        // 移除属性加成
                        stats.getMaxSpeed().unmodify(id);
                        stats.getAcceleration().unmodify(id);
                        stats.getTurnAcceleration().unmodify(id);
                        // With the bonuses removed, a force of 500 is applied along the current
                        // velocity heading every frame. At 30000 fuel per second, a full 5000
                        // lasts at most about 0.17 s.
                        stats.getMaxTurnRate().unmodify(id);
                        // 施加恒定力，方向与速度方向一致
                        CombatUtils.applyForce(ship, VectorUtils.getFacing(ship.getVelocity()), 500f);
                        // 持续施力时的燃料消耗
                        fuel -= (30000f) * amount;
                    } else {
                        // 未完成蓄能：提高速度与转向
                        stats.getMaxSpeed().modifyFlat(id, 300f);
                        stats.getAcceleration().modifyPercent(id, 500f);
                        stats.getTurnAcceleration().modifyFlat(id, 50f);
                        stats.getTurnAcceleration().modifyPercent(id, 500f);
                        stats.getMaxTurnRate().modifyFlat(id, 50f);
                        stats.getMaxTurnRate().modifyPercent(id, 500f);
                        // Unaligned boost: 8000 fuel per second empties a full tank in at most
                        // 0.625 s.
                        fuel -= 8000f * amount;
                    }
                } else {
                    // ====== 没燃料：惯性模式 ======
                    // 回退到最低速度上限，加速度极低，模拟纯惯性
                    stats.getMaxSpeed().modifyFlat(id, 50f);
                    // The low-value modifiers under the same id take the place of the boost values
                    // once fuel is negative.
                    stats.getAcceleration().modifyPercent(id, 100f);
                    stats.getTurnAcceleration().modifyFlat(id, 10f);
                    stats.getTurnAcceleration().modifyPercent(id, 100f);
                    stats.getMaxTurnRate().modifyFlat(id, 10f);
                    stats.getMaxTurnRate().modifyPercent(id, 100f);
                    // 不施加力，船依靠惯性飘动
                }
                // 计数器衰减
                accelerationCounter = Math.max(0f, Math.min(accelerationCounter - amount, ACCELERATION_LIMIT));
            }
            if (state == State.OUT) {
                // Every value scales with effectLevel, so the inertia-level bonuses shrink toward
                // none as the system winds down.
                stats.getMaxSpeed().modifyFlat(id, 50f * effectLevel);
                stats.getAcceleration().modifyPercent(id, 100f * effectLevel);
                stats.getTurnAcceleration().modifyFlat(id, 10f * effectLevel);
                stats.getTurnAcceleration().modifyPercent(id, 100f * effectLevel);
                stats.getMaxTurnRate().modifyFlat(id, 10f * effectLevel);
                stats.getMaxTurnRate().modifyPercent(id, 100f * effectLevel);
            }

            // ====== 动画效果 ======

            // --- 加速蓄能抖动 ---
            float jitterLevel = MagicAnim.normalizeRange(accelerationCounter, 0f, ACCELERATION_LIMIT);
            // The jitter level is the counter mapped from 0..0.3 to 0..1. Intensity is never below
            // 1, and the copy count rises from 0 to 5 as the counter fills.
            ship.setJitterUnder(ship, Color.orange,
                    Math.max(jitterLevel + 0.5f, 1f),
                    (int)(5 * jitterLevel),
                    3f, 5f * jitterLevel);

            // --- 运动残影 ---
            motionCounter += (ship.getVelocity().length() * amount) + (Math.abs(ship.getAngularVelocity()) * amount);
            // The afterimage drifts opposite to travel at 70% of the velocity, and its size
            // follows effectLevel.
            if (motionCounter >= MOTION_LIMIT) {
                ship.addAfterimage(
                        Color.orange,
                        0f, 0f,
                        -ship.getVelocity().x * 0.7f,
                        -ship.getVelocity().y * 0.7f,
                        5f * effectLevel,
                        0f, 0.1f, 0.3f,
                        false, false, false
                );
                motionCounter = 0f;
            }

            return;
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Restores every per-activation value, including a full 5000 fuel and a fresh four-missile
        // salvo, so the next activation starts from scratch.
        fireTimer.setElapsed(0f);
        // 计数器重置
        accelerationCounter = 0f;
        motionCounter = 0f;
        hasFired = false;
        acceleration = false;
        fireAmount = 4;
        fuel = 5000f;

        // 恢复属性
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
    }

    /**
     * Shows text only while the system is idle. The out-of-charges message takes priority, and any
     * other non-idle state shows nothing.
     */
    @Override
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        // ===== 状态判定 =====
        if (system.isOutOfAmmo()) {
            return "没有充能";
        }

        if (system.getState() != ShipSystemAPI.SystemState.IDLE) {
            return null;
        }

        // ===== 获取目标 =====
        ShipAPI shipTarget = ship.getShipTarget();

        // ===== 最终显示 =====
        if (shipTarget != null) {

            float dist = Misc.getDistance(
                    ship.getLocation(),
                    shipTarget.getLocation()
            );

            // The displayed range adds the ship's own collision radius to the bonus-adjusted
            // system range; isUsable does not add it.
            float max = getSystemRange(ship) + ship.getCollisionRadius();

            if (dist > max) {
                return "超出系统启动距离";
            }

            return "准备就绪";
        }

        // ===== 默认提示 =====
        return "未锁定目标";
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Indices 0–4 expose internal values for display; any other index gets null.
        if (index == 0) {
            return new StatusData(
                            "当前angleDiff：" + angleDiff,
                            false
            );
        }
        if (index == 1) {
            return new StatusData(
                    state.toString(),
                    false
            );
        }
        if (index == 2) {
            return new StatusData(
                    "当前mobile：" +  accelerationCounter,
                    false
            );
        }
        if (index == 3) {
            return new StatusData(
                    "当前fule：" +  fuel,
                    false
            );
        }
        if (index == 4) {
            return new StatusData(
                    "lastFramesAngle：" +  angle + "lastSpeed" + speed,
                    false
            );
        }
        return null;
    }

    /**
     * The system can be used only with a selected ship target within the bonus-adjusted range;
     * with no target it is always unusable.
     */
    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {

        //检查主动技能
        if (ship.getShipTarget() != null) {
            //获取范围
            float range = getSystemRange(ship);
            //检测距离
            return MathUtils.isWithinRange(ship, ship.getShipTarget(), range);
        }

        return false;
    }

    //发射管理器
    private void fireMissileAdvance(CombatEngineAPI engine, ShipAPI ship, float amount) {
        // One missile is fired per timer interval while the count is positive. Even counts use the
        // left pod and odd counts the right: 4 gives left +15°, 3 right +5°, 2 left -5°, 1 right
        // -15°.
        if (!hasFired) {
            //计时器推进
            fireTimer.advance(amount);
            //发射导弹
            if (fireAmount > 0) {
                if (fireTimer.intervalElapsed()) {
                    if (fireAmount % 2 == 0) {
                        engine.spawnProjectile(ship, podLeft, WeaponID, podLeft.getLocation(), ship.getFacing() + LAUNCH_ANGLE.get(fireAmount), null);
                        engine.spawnMuzzleFlashOrSmoke(ship, podLeft.getSlot(), podLeft.getSpec(), 0, ship.getFacing() + LAUNCH_ANGLE.get(fireAmount));
                        Global.getSoundPlayer().playSound(SoundID, 1F, 1F, podLeft.getLocation(), ship.getVelocity());
                    } else {
                        engine.spawnProjectile(ship, podRight, WeaponID, podRight.getLocation(), ship.getFacing() + LAUNCH_ANGLE.get(fireAmount), null);
                        engine.spawnMuzzleFlashOrSmoke(ship, podRight.getSlot(), podRight.getSpec(), 0, ship.getFacing() + LAUNCH_ANGLE.get(fireAmount));
                        Global.getSoundPlayer().playSound(SoundID, 1F, 1F, podRight.getLocation(), ship.getVelocity());
                    }
                    // The count only drops when a missile actually spawns, so each of the four map
                    // keys is used exactly once per salvo.
                    fireAmount--;
                }
            }//if fireamount
            else {
                // The first call after the fourth shot closes the salvo, and the timer and count
                // are primed for the next activation.
                hasFired = true;
                fireTimer.setElapsed(0f);
                fireAmount = 4;
            }
        }//if hasFired
    }//method end

    /**
     * 获取系统范围
     */
    private static float getSystemRange(ShipAPI ship) {
        // With no ship the base range of 1200 is returned unchanged.
        if (ship == null) {
            return SYSTEM_RANGE;
        } else {
            return ship.getMutableStats().getSystemRangeBonus().computeEffective(SYSTEM_RANGE);
        }
    }
}// class end
