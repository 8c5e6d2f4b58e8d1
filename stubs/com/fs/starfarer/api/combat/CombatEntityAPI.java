// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {
    Vector2f getLocation();

    Vector2f getVelocity();

    float getFacing();

    void setFacing(float facing);

    float getAngularVelocity();

    void setAngularVelocity(float angVel);

    int getOwner();

    void setOwner(int owner);

    float getCollisionRadius();

    void setCollisionRadius(float radius);

    void setCollisionClass(CollisionClass collisionClass);

    float getMass();

    float getHullLevel();
}
