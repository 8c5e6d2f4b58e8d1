// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatFleetManagerAPI {
    boolean isSuppressDeploymentMessages();

    void setSuppressDeploymentMessages(boolean suppressDeploymentMessages);

    ShipAPI spawnShipOrWing(String specId, Vector2f location, float facing);
}
