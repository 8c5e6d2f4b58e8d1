// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.EnumSet;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** A missile: a shot that its AI steers, each frame, by accelerating, decelerating and turning; it flies where it points. */
public class Missile extends Projectile implements MissileAPI {
    /**
     * Every missile here accelerates at a fixed 600 and turns at 180 degrees a second, whatever
     * its spec, and a turn rotates its velocity along with its facing. In the game these rates
     * come from the missile's own engine data.
     */
    static final float ACCELERATION = 600f;
    static final float TURN_RATE = 180f;

    private final EnumSet<CombatEngineLayers> activeLayers = EnumSet.allOf(CombatEngineLayers.class);
    private final EnumSet<ShipCommand> commands = EnumSet.noneOf(ShipCommand.class);
    private MissileAIPlugin ai;

    Missile(ShipAPI source, WeaponAPI weapon, WeaponSpec spec, Vector2f point, float angle, Vector2f shipVelocity) {
        super(source, weapon, spec, point, angle, shipVelocity);
    }

    public MissileAIPlugin getMissileAI() {
        return ai;
    }

    @Override
    void advance(float amount, CombatEngineAPI engine) {
        float turn = 0f;
        if (commands.contains(ShipCommand.TURN_LEFT)) turn += TURN_RATE * amount;
        if (commands.contains(ShipCommand.TURN_RIGHT)) turn -= TURN_RATE * amount;
        facing = MathUtils.clampAngle(facing + turn);
        VectorUtils.rotate(velocity, turn);
        if (commands.contains(ShipCommand.ACCELERATE)) {
            Vector2f.add(velocity, MathUtils.getPointOnCircumference(null, ACCELERATION * amount, facing), velocity);
            VectorUtils.clampLength(velocity, SPEED);
        } else if (commands.contains(ShipCommand.DECELERATE)) {
            VectorUtils.clampLength(velocity, Math.max(0f, velocity.length() - ACCELERATION * amount));
        }
        commands.clear();
        super.advance(amount, engine);
    }

    public void giveCommand(ShipCommand command) {
        commands.add(command);
    }

    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return activeLayers;
    }

    /**
     * The body is empty and the value is dropped, while the game keeps it on the missile.
     */
    public void setEmpResistance(int empResistance) {
    }

    public void setMissileAI(MissileAIPlugin ai) {
        this.ai = ai;
    }

    public void setWeaponSpec(String weaponId) {
        spec = ((Settings) Global.getSettings()).getWeaponSpec(weaponId);
    }
}
