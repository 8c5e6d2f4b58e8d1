/*
 * Animates a ship's fin sprites on each combat frame. While the ship system is active, the fin
 * head and base sprites slide outward over about a second. The two tail weapons turn to follow the
 * angle between the ship's heading and its direction of travel. The first call caches the ship,
 * its system, and the fin sprites and weapons found by slot id, and later calls reuse them. Sprite
 * offsets change only on timer ticks, while tail rotation runs on every unpaused frame.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.magiclib.util.MagicAnim;

public class SF_DancingMove implements EveryFrameWeaponEffectPlugin {
    /*尾鳍尖端贴图 */
    private SpriteAPI HEAD_L;
    private SpriteAPI HEAD_R;
    /*尾鳍基部贴图 */
    private SpriteAPI MID_L;
    private SpriteAPI MID_R;
    /*尾鳍连接部贴图 */
    private SpriteAPI TAIL_L;
    private SpriteAPI TAIL_R;
    /*尾鳍基部武器控件 */
    private WeaponAPI TAIL_W_L;
    private WeaponAPI TAIL_W_R;
    /* 常用变量*/
    private ShipAPI ship;
    private ShipSystemAPI system;
    private ShipEngineControllerAPI engines;
    private static final String rsHeadLeftID = "SF_DE_RSHeadLeft";
    private static final String rsHeadRightID = "SF_DE_RSHeadRight";
    private static final String rsMidLeftID = "SF_DE_RSMidLeft";
    private static final String rsMidRightID = "SF_DE_RSMidRight";
    private static final String rsTailLeftID = "SF_DE_RSTailLeft";
    private static final String rsTailRightID = "SF_DE_RSTailRight";
    /**
     * These sizes are read from the left sprites only and are also used to place the right ones.
     */
    private float HEAD_Width;
    private float HEAD_Height;
    private float MID_Width;
    private float MID_Height;
    private float TAIL_Width;
    private float TAIL_Height;
    /*动画参数 */
    private int direction = 1;
    /**
     * Animation progress, held in 0..1. Each timer tick moves it by tic toward 1 or toward 0, as
     * direction sets.
     */
    private float level = 0.0f;
    private static final float STAGE = .5f;//阶段分割
    private static final float MAX_ANGLE = 30f;//最大转动角度
    private final float tic = 0.0333f;
    /**
     * Fires about 30 times per second, so a full sweep of level from 0 to 1 takes roughly one
     * second.
     */
    private final IntervalUtil timer = new IntervalUtil(tic, tic);
    //标记
    private boolean runOnce = false;
    private boolean closed = true;
    private boolean open = false;

    //loop
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (Global.getCombatEngine().isPaused()) return;
        //run once

        if (!runOnce || null == ship || null == system) {
            ship = weapon.getShip();
            system = ship.getSystem();
            engines =ship.getEngineController();
            List<WeaponAPI> weapons = ship.getAllWeapons();
            for (WeaponAPI w : weapons) {
                switch (w.getSlot().getId()) {
                    case rsHeadLeftID:
                        this.HEAD_L = w.getSprite();
                        HEAD_Width = w.getSprite().getWidth();
                        HEAD_Height = w.getSprite().getHeight();
                        break;
                    case rsHeadRightID:
                        this.HEAD_R = w.getSprite();
                        break;
                    case rsMidLeftID:
                        this.MID_L = w.getSprite();
                        MID_Width = w.getSprite().getWidth();
                        MID_Height = w.getSprite().getHeight();
                        break;
                    case rsMidRightID:
                        this.MID_R = w.getSprite();
                        break;
                    case rsTailLeftID:
                        this.TAIL_W_L = w;
                        this.TAIL_L = w.getSprite();

                        TAIL_Width = w.getSprite().getWidth();
                        TAIL_Height = w.getSprite().getHeight();
                        break;
                    case rsTailRightID:
                        this.TAIL_W_R = w;
                        this.TAIL_R = w.getSprite();
                        break;
                    default:
                        break;
                }
            }
            runOnce = true;
        }
        /* timer */
        timer.advance(amount);

        /* Animation */
        if (timer.intervalElapsed()) {
            // Above 0.2 system effect the fins open, otherwise they close. A change reverses from
            // wherever level currently stands.
            if (system.getEffectLevel() > 0.2) {
                direction = 1;
            } else
                direction = -1;
            level = Math.min(1, Math.max(0, level + direction * tic));
            // Splits progress into two halves. At level 0.5, stageOneLevel is 1 and stageTwoLevel
            // is 0; at level 1, both are 1.
            float stageOneLevel = MagicAnim.smoothNormalizeRange(level, 0, STAGE);
            float stageTwoLevel = MagicAnim.smoothNormalizeRange(level, STAGE, 1);
            // Moving a sprite's center shifts where it is drawn relative to its mount. Left and
            // right get mirrored horizontal offsets of up to 5 units, and both share a vertical
            // shift of up to 6.
            float HH = HEAD_Height / 2f -  MagicAnim.smoothNormalizeRange(level, 0, .8f) * 6f;
            float HL = HEAD_Width / 2f + MagicAnim.smoothNormalizeRange(level, 0, .6f)  * 5f;
            float HR = HEAD_Width / 2f - MagicAnim.smoothNormalizeRange(level, 0, .6f)  * 5f;
            HEAD_L.setCenter(HL, HH);
            HEAD_R.setCenter(HR, HH);
            // The base moves vertically first, then sideways. At level 0.5, MH is MID_Height/2 -
            // 18 and ML is MID_Width/2 + 2; at level 1 the offsets reach -21 and +20.
            float MH =  MID_Height / 2f - stageOneLevel * 18f - stageTwoLevel * 3f;
            float ML =MID_Width / 2f + stageOneLevel * 2f+ stageTwoLevel * 18f;
            float MR =MID_Width / 2f - stageOneLevel *2f -stageTwoLevel * 18f;
            MID_L.setCenter(ML, MH);
            MID_R.setCenter(MR, MH);

        }

        /* rotate */
        final float shipFacing = ship.getFacing();
        float velocityFacing = VectorUtils.getFacing(ship.getVelocity());
        float angleDiff = Math.abs(MathUtils.getShortestRotation(velocityFacing, shipFacing));
        // Maps the 0..180 degree gap between heading and velocity onto -1..1. Flying forward gives
        // -1, flying sideways gives 0, and flying straight backward gives +1.
        float rotatedLevel = MagicAnim.offsetToRange(MagicAnim.smoothNormalizeRange(angleDiff - 90, -90, 90), -1, 1);
        // The target is the ship's facing plus or minus 30 degrees scaled by rotatedLevel,
        // mirrored per side. Subtracting the shortest rotation from the current angle gives that
        // target near the current angle, so the tail snaps straight to it without wrapping through
        // 360. When moving forward, the left tail goes to facing + 30 and the right to facing -
        // 30.
        float leftNextAngle = TAIL_W_L.getCurrAngle() - MathUtils.getShortestRotation(rotatedLevel * -MAX_ANGLE + shipFacing, TAIL_W_L.getCurrAngle());
        float rightNextAngle = TAIL_W_R.getCurrAngle() - MathUtils.getShortestRotation(rotatedLevel * +MAX_ANGLE + shipFacing, TAIL_W_R.getCurrAngle());
        TAIL_W_L.setCurrAngle(leftNextAngle);
        TAIL_W_R.setCurrAngle(rightNextAngle);
    }


}
