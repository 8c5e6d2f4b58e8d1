/*
 * Swings a weapon each frame to an offset from the ship's facing, chosen from what the ship's
 * engines are doing. The engine controller is looked up once and cached, and the offset in
 * curAngle carries over between frames so it can ease toward its target.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;

public class SF_FoxtailMove implements EveryFrameWeaponEffectPlugin {
    private ShipAPI ship;
    private ShipEngineControllerAPI engines;
    /**
     * Offset from the ship's facing in degrees, kept across frames.
     */
    private float curAngle;
    private final float maxRotate = 22.5f;
    //标记
    private boolean runOnce = false;
    private float timer = 0f;
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        if (Global.getCombatEngine().isPaused()) return;
        //run once

        if (!runOnce || null == ship) {
            // Caches the ship and its engine controller on the first unpaused frame, and again
            // whenever ship is null.
            ship = weapon.getShip();
            engines = ship.getEngineController();
            if (null == weapon)
                return;
            runOnce = true;
        }

        if (!ship.isAlive()) return;

        float angleTarget = 0;
        if (engines.isAccelerating()) {
            angleTarget = 0;
        } else if (engines.isDecelerating() || engines.isAcceleratingBackwards()) {
            // When braking or reversing, the base offset is pushed fully to the side the offset
            // already leans toward; at exactly 0 it goes to -22.5.
            angleTarget = curAngle > 0 ? maxRotate : -maxRotate;
        }
        // Strafing and turning each add or subtract a further 22.5, so the target can reach ±67.5,
        // e.g. braking while leaning right, strafing right and turning right gives 67.5.
        if (engines.isStrafingLeft()) {
            angleTarget -= maxRotate;
        } else if (engines.isStrafingRight()) {
            angleTarget += maxRotate;
        }
        if (engines.isTurningLeft()) {
            angleTarget -= maxRotate;
        } else if (engines.isTurningRight()) {
            angleTarget += maxRotate;
        }
        float da = MathUtils.getShortestRotation(curAngle, angleTarget);
        // Within half a degree it snaps to the target, which stops it from stepping back and forth
        // across the target.
        if (Math.abs(da) < 0.5f) {
            curAngle = angleTarget;
        } else if (da > 0) {
            // Moves 5 degrees per unit of amount, so a frame with amount 0.02 shifts it by 0.1.
            curAngle += 5f * amount;
        } else {
            curAngle -= 5f * amount;
        }

        float facing = ship.getFacing();
        // setCurrAngle takes an absolute angle, so the ship's facing is added to the relative
        // offset.
        weapon.setCurrAngle(facing + curAngle);
    }
}
