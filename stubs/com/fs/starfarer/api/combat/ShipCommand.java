// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

public enum ShipCommand {
    ACCELERATE,
    ACCELERATE_BACKWARDS,
    DECELERATE,
    STRAFE_LEFT,
    STRAFE_RIGHT,
    TURN_LEFT,
    TURN_RIGHT,
    FIRE,
    SELECT_GROUP
}
