/*
 * The mote keeps no target of its own: each frame advance asks getDestination for a point, turns
 * toward it and picks thrust or braking from the heading error left over. A new nearest enemy, or
 * the death of the old one, therefore redirects the mote on the very next frame.
 */
package data.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

// 诅咒鸟与其照明弹留下的光尘：飞向索敌范围内最近的敌舰并撞上去，没有敌舰时绕源舰盘旋；偏离目标方向过大时先减速再转向
public class SF_CuresedBirdMoteAI implements MissileAIPlugin {
    private static final float SEEK_RANGE = 1500f;  // 索敌范围
    private static final float ORBIT_RANGE = 300f;  // 盘旋时离源舰边缘的距离
    private static final float ORBIT_LEAD = 30f;    // 盘旋时瞄准点超前的角度
    private static final float AIM_TOLERANCE = 2f;  // 小于此角度差时不再转向
    private static final float THRUST_ANGLE = 45f;  // 大于此角度差时先减速转向

    private final MissileAPI mote;
    private final ShipAPI source;

    public SF_CuresedBirdMoteAI(MissileAPI mote, ShipAPI source) {
        this.mote = mote;
        this.source = source;
    }

    @Override
    public void advance(float amount) {
        if (Global.getCombatEngine().isPaused()) return;

        Vector2f destination = getDestination();
        float aimAngle = VectorUtils.getAngle(mote.getLocation(), destination);
        // The result is signed and lies in -180 to 180, with positive meaning counter-clockwise,
        // which is why a positive value selects TURN_LEFT. For example, facing 350 with an aim of
        // 10 gives +20, a short left turn rather than a 340-degree right one.
        float rotation = MathUtils.getShortestRotation(mote.getFacing(), aimAngle);
        if (rotation > AIM_TOLERANCE) {
            mote.giveCommand(ShipCommand.TURN_LEFT);
        } else if (rotation < -AIM_TOLERANCE) {
            mote.giveCommand(ShipCommand.TURN_RIGHT);
        }
        // Thrust is chosen separately from the turn. At 44 degrees off, the mote accelerates while
        // turning; at 45 or more it brakes, so an overshoot tightens the turn instead of widening
        // the arc.
        mote.giveCommand(Math.abs(rotation) < THRUST_ANGLE ? ShipCommand.ACCELERATE : ShipCommand.DECELERATE);
    }

    private Vector2f getDestination() {
        ShipAPI nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (ShipAPI enemy : AIUtils.getNearbyEnemies(mote, SEEK_RANGE)) {
            if (!enemy.isAlive()) continue;
            float distance = MathUtils.getDistance(enemy, mote.getLocation());
            if (distance < nearestDistance) {
                nearest = enemy;
                nearestDistance = distance;
            }
        }
        if (nearest != null) return nearest.getLocation();

        // The aim point sits 30 degrees ahead of the mote's bearing from the source. A mote due
        // east of the source (bearing 0) aims at bearing 30 on the ring, and chasing a point that
        // keeps moving ahead makes it circle counter-clockwise.
        float orbitAngle = VectorUtils.getAngle(source.getLocation(), mote.getLocation()) + ORBIT_LEAD;
        return MathUtils.getPointOnCircumference(source.getLocation(), source.getCollisionRadius() + ORBIT_RANGE, orbitAngle);
    }
}
