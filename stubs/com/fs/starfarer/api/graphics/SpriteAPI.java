// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.graphics;

public interface SpriteAPI {
    float getWidth();

    float getHeight();

    void setCenter(float x, float y);

    void setSize(float width, float height);

    void setAngle(float angle);

    void setAlphaMult(float alphaMult);

    void renderAtCenter(float x, float y);
}
