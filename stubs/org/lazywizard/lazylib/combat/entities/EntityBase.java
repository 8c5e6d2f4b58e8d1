// Stand-in for LazyLib, which no registry serves; no part of the mod.
package org.lazywizard.lazylib.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;

import org.lwjgl.util.vector.Vector2f;

/** A point-like entity that only marks a place: no owner, radius or mass of its own. */
abstract class EntityBase implements CombatEntityAPI {
    protected final Vector2f location = new Vector2f();
    protected final Vector2f velocity = new Vector2f();
    protected float facing;

    public Vector2f getLocation() {
        return location;
    }

    public Vector2f getVelocity() {
        return velocity;
    }

    public float getFacing() {
        return facing;
    }

    public void setFacing(float facing) {
        this.facing = facing;
    }

    public float getAngularVelocity() {
        return 0f;
    }

    public void setAngularVelocity(float angVel) {
    }

    public int getOwner() {
        return 100;
    }

    public void setOwner(int owner) {
    }

    public float getCollisionRadius() {
        return 0f;
    }

    public void setCollisionRadius(float radius) {
    }

    public void setCollisionClass(CollisionClass collisionClass) {
    }

    public float getMass() {
        return 0f;
    }

    public float getHullLevel() {
        return 1f;
    }
}
