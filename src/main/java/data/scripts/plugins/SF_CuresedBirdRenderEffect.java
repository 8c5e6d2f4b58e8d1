/*
 * A list of pending beams lives in the combat engine's custom data, so the static
 * addCurseVisualEffect can queue a beam from anywhere and the running plugin instance sees it.
 * advance ages each entry and drops it after one second. render draws every remaining entry as one
 * stretched sprite, from its recorded start point to the cursed ship's current position.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

// 诅咒鸟诅咒舰船时，从鸟的位置连向被诅咒舰船的一道渐隐光带
public class SF_CuresedBirdRenderEffect extends BaseCombatLayeredRenderingPlugin {
    private static final String DATA_KEY = "SF_CuresedBirdRenderEffect";
    private static final float DURATION = 1f;  // 光带持续时间
    private static final float WIDTH = 16f;    // 光带宽度
    /**
     * All beams share this one sprite, so render must set its angle, size and alpha in full before
     * each draw.
     */
    private static final SpriteAPI SPRITE = Global.getSettings().getSprite("fx", "base_trail_smooth");

    private static final class CurseEffect {
        final ShipAPI cursedShip;
        final Vector2f from;
        float elapsed = 0f;

        CurseEffect(ShipAPI cursedShip, Vector2f from) {
            this.cursedShip = cursedShip;
            this.from = from;
        }
    }

    public static void addCurseVisualEffect(ShipAPI cursedShip, Vector2f from, CombatEngineAPI engine) {
        // The start point is copied, so later changes to the caller's vector leave the origin in
        // place. The end point is read from the ship each frame and follows it.
        getEffects(engine).add(new CurseEffect(cursedShip, new Vector2f(from)));
    }

    private static List<CurseEffect> getEffects(CombatEngineAPI engine) {
        // Keyed in custom data rather than held in a field, the list belongs to one combat engine.
        // A new combat finds no entry and gets a fresh list here.
        List<CurseEffect> effects = (List<CurseEffect>) engine.getCustomData().get(DATA_KEY);
        if (effects == null) {
            effects = new ArrayList<>();
            engine.getCustomData().put(DATA_KEY, effects);
        }
        return effects;
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) return;
        for (Iterator<CurseEffect> iterator = getEffects(engine).iterator(); iterator.hasNext(); ) {
            CurseEffect effect = iterator.next();
            effect.elapsed += amount;
            if (effect.elapsed >= DURATION) iterator.remove();
        }
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        for (CurseEffect effect : getEffects(Global.getCombatEngine())) {
            Vector2f to = effect.cursedShip.getLocation();
            SPRITE.setAngle(VectorUtils.getAngle(effect.from, to));
            SPRITE.setSize(MathUtils.getDistance(effect.from, to), WIDTH);
            // Alpha falls linearly: at 0.25 seconds elapsed it is 0.75. advance removes an entry
            // before its alpha reaches zero.
            SPRITE.setAlphaMult(1f - effect.elapsed / DURATION);
            SPRITE.renderAtCenter((effect.from.x + to.x) / 2f, (effect.from.y + to.y) / 2f);
        }
    }
}
