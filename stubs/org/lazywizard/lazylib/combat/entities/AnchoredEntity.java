// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib.combat.entities;

import com.fs.starfarer.api.combat.CombatEntityAPI;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** A point fixed to another entity: it moves and turns with its anchor. */
public class AnchoredEntity extends EntityBase {
    private final CombatEntityAPI anchor;
    private final Vector2f offset;

    public AnchoredEntity(CombatEntityAPI anchor, Vector2f location) {
        this.anchor = anchor;
        this.offset = VectorUtils.rotate(Vector2f.sub(location, anchor.getLocation(), null), -anchor.getFacing());
    }

    @Override
    public Vector2f getLocation() {
        VectorUtils.rotate(offset, anchor.getFacing(), location);
        return Vector2f.add(location, anchor.getLocation(), location);
    }

    @Override
    public Vector2f getVelocity() {
        return anchor.getVelocity();
    }
}
