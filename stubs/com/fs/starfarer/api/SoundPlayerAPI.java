// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public interface SoundPlayerAPI {
    void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel);

    SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel);
}
