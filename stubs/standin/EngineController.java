// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.util.ValueShifterAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** A ship's engines; what they show follows the commands the ship was given this frame. */
public class EngineController implements ShipEngineControllerAPI {
    /** One engine of a ship, on one of its hull's engine slots. */
    public static final class Engine implements ShipEngineAPI {
        private final Ship ship;
        private final HullSpec.EngineSlot slot;
        boolean disabled;

        Engine(Ship ship, HullSpec.EngineSlot slot) {
            this.ship = ship;
            this.slot = slot;
        }

        public String getStyleId() {
            return slot.styleId;
        }

        public EngineSlotAPI getEngineSlot() {
            return slot;
        }

        public Vector2f getLocation() {
            return Vector2f.add(ship.getLocation(), VectorUtils.rotate(slot.offset, ship.getFacing(), null), null);
        }

        public boolean isActive() {
            return !disabled;
        }
    }

    /**
     * This shifter takes any shift and keeps nothing, so the flame's extend fractions never change
     * in this stub; in the game, these shifters hold the extra length, width and glow that the
     * engine flames are drawn with.
     */
    private static final ValueShifterAPI FLAME_SHIFTER = amount -> {
    };

    private final Ship ship;
    private final List<ShipEngineAPI> engines = new ArrayList<>();
    boolean forceShowAccelerating;

    EngineController(Ship ship, List<HullSpec.EngineSlot> slots) {
        this.ship = ship;
        for (HullSpec.EngineSlot slot : slots) engines.add(new Engine(ship, slot));
    }

    public List<ShipEngineAPI> getShipEngines() {
        return engines;
    }

    public boolean isAccelerating() {
        return ship.commands.contains(ShipCommand.ACCELERATE) || forceShowAccelerating;
    }

    public boolean isAcceleratingBackwards() {
        return ship.commands.contains(ShipCommand.ACCELERATE_BACKWARDS);
    }

    public boolean isDecelerating() {
        return ship.commands.contains(ShipCommand.DECELERATE);
    }

    public boolean isStrafingLeft() {
        return ship.commands.contains(ShipCommand.STRAFE_LEFT);
    }

    public boolean isStrafingRight() {
        return ship.commands.contains(ShipCommand.STRAFE_RIGHT);
    }

    public boolean isTurningLeft() {
        return ship.commands.contains(ShipCommand.TURN_LEFT);
    }

    public boolean isTurningRight() {
        return ship.commands.contains(ShipCommand.TURN_RIGHT);
    }

    public void forceShowAccelerating() {
        forceShowAccelerating = true;
    }

    // How the flames look is the renderer's business: the stand-in draws none.

    public void setFlameLevel(EngineSlotAPI slot, float level) {
    }

    public void extendFlame(Object key, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction) {
    }

    public void fadeToOtherColor(Object key, Color other, Color contrailColor, float effectLevel, float maxBlend) {
    }

    public ValueShifterAPI getExtendLengthFraction() {
        return FLAME_SHIFTER;
    }

    public ValueShifterAPI getExtendWidthFraction() {
        return FLAME_SHIFTER;
    }

    public ValueShifterAPI getExtendGlowFraction() {
        return FLAME_SHIFTER;
    }
}
