// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.CollisionClass;

public interface ProjectileSpecAPI {
    void setCollisionClass(CollisionClass collisionClass);
}
