// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;

import org.lwjgl.util.vector.Vector2f;

/** Anything with a place in the combat. */
public class Entity implements CombatEntityAPI {
    protected final Vector2f location = new Vector2f();
    protected final Vector2f velocity = new Vector2f();
    protected float facing;
    protected float angularVelocity;
    protected int owner;
    protected float collisionRadius;
    protected float mass;
    protected float hullLevel = 1f;
    protected CollisionClass collisionClass;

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
        return angularVelocity;
    }

    public void setAngularVelocity(float angVel) {
        this.angularVelocity = angVel;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public float getCollisionRadius() {
        return collisionRadius;
    }

    public void setCollisionRadius(float radius) {
        this.collisionRadius = radius;
    }

    public void setCollisionClass(CollisionClass collisionClass) {
        this.collisionClass = collisionClass;
    }

    public CollisionClass getCollisionClass() {
        return collisionClass;
    }

    public float getMass() {
        return mass;
    }

    public float getHullLevel() {
        return hullLevel;
    }
}
