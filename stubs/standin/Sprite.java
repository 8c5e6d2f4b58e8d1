// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.graphics.SpriteAPI;

/** A sprite is only its size and pose here: nothing is drawn. */
public class Sprite implements SpriteAPI {
    private float width = 32f;
    private float height = 32f;
    private float centerX = 16f;
    private float centerY = 16f;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setAngle(float angle) {
    }

    public void setAlphaMult(float alphaMult) {
    }

    public void renderAtCenter(float x, float y) {
    }
}
