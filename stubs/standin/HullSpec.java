// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/** A hull: its size, collision circle, mass, top speed, engine slots and system. */
public class HullSpec implements ShipHullSpecAPI {
    /** An engine slot at an offset in the ship's frame, x pointing forward. */
    static final class EngineSlot implements EngineSlotAPI {
        final String styleId;
        final float width;
        final Vector2f offset;

        EngineSlot(String styleId, float width, Vector2f offset) {
            this.styleId = styleId;
            this.width = width;
            this.offset = offset;
        }

        public float getWidth() {
            return width;
        }
    }

    final HullSize hullSize;
    final float collisionRadius;
    final float mass;
    final float maxSpeed;
    final List<EngineSlot> engines = new ArrayList<>();
    SystemSpec system;

    public HullSpec(HullSize hullSize, float collisionRadius, float mass, float maxSpeed) {
        this.hullSize = hullSize;
        this.collisionRadius = collisionRadius;
        this.mass = mass;
        this.maxSpeed = maxSpeed;
    }

    public HullSpec addEngine(String styleId, float width, float x, float y) {
        engines.add(new EngineSlot(styleId, width, new Vector2f(x, y)));
        return this;
    }

    public HullSpec setSystem(SystemSpec system) {
        this.system = system;
        return this;
    }
}
