// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib.combat.entities;

import org.lwjgl.util.vector.Vector2f;

public class SimpleEntity extends EntityBase {
    public SimpleEntity(Vector2f location) {
        this.location.set(location);
    }
}
