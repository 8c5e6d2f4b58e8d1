// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.StatusData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * One combat, advanced frame by frame: its plugins, the ships' AIs, the missiles' AIs, the ship systems, the weapons
 * and the movement of everything in play, in that order.
 */
public class CombatEngine implements CombatEngineAPI {
    private static final ViewportAPI VIEWPORT = new ViewportAPI() {
    };
    private static final List<InputEventAPI> NO_INPUT = Collections.emptyList();

    private final List<BaseEveryFrameCombatPlugin> plugins = new ArrayList<>();
    private final List<CombatLayeredRenderingPlugin> layeredPlugins = new ArrayList<>();
    private final List<ShipAPI> ships = new ArrayList<>();
    private final List<Projectile> projectiles = new ArrayList<>();
    private final Set<CombatEntityAPI> otherEntities = new HashSet<>();
    private final Map<String, Object> customData = new HashMap<>();
    private final Map<Integer, FleetManager> fleetManagers = new HashMap<>();
    private final Map<Object, String> status = new LinkedHashMap<>();
    private final MutableStat timeMult = new MutableStat(1f);
    private ShipAPI playerShip;
    private float elapsedInLastFrame;

    public class FleetManager implements CombatFleetManagerAPI {
        private final int owner;
        private boolean suppressDeploymentMessages;

        FleetManager(int owner) {
            this.owner = owner;
        }

        public boolean isSuppressDeploymentMessages() {
            return suppressDeploymentMessages;
        }

        public void setSuppressDeploymentMessages(boolean suppressDeploymentMessages) {
            this.suppressDeploymentMessages = suppressDeploymentMessages;
        }

        /** Deploys the registered variant (or wing) of that id for this side. */
        public Ship spawnShipOrWing(String specId, Vector2f location, float facing) {
            Ship ship = new Ship(((Settings) Global.getSettings()).getVariant(specId), owner, location, facing);
            addEntity(ship);
            return ship;
        }
    }

    /** Adds a combat plugin and initialises it for this combat. */
    public void addPlugin(BaseEveryFrameCombatPlugin plugin) {
        plugins.add(plugin);
        plugin.init(this);
    }

    public void advance(float amount) {
        elapsedInLastFrame = amount;
        status.clear();
        // Each layered plugin is rendered inside advance with an empty viewport, right after its
        // own advance, whereas the game renders in a separate draw pass.
        for (BaseEveryFrameCombatPlugin plugin : new ArrayList<>(plugins)) plugin.advance(amount, NO_INPUT);
        for (CombatLayeredRenderingPlugin plugin : new ArrayList<>(layeredPlugins)) {
            plugin.advance(amount);
            for (CombatEngineLayers layer : plugin.getActiveLayers()) plugin.render(layer, VIEWPORT);
        }
        for (ShipAPI ship : new ArrayList<>(ships)) {
            if (((Ship) ship).getShipAI() != null) ((Ship) ship).getShipAI().advance(amount);
        }
        for (Projectile projectile : new ArrayList<>(projectiles)) {
            if (projectile instanceof Missile && ((Missile) projectile).getMissileAI() != null) {
                ((Missile) projectile).getMissileAI().advance(amount);
            }
        }
        for (ShipAPI ship : new ArrayList<>(ships)) {
            if (ship.getSystem() != null) ((Ship) ship).getSystem().advance(amount);
        }
        for (ShipAPI ship : new ArrayList<>(ships)) ((Ship) ship).advance(amount);
        for (Projectile projectile : new ArrayList<>(projectiles)) projectile.advance(amount, this);
        if (playerShip != null && ((Ship) playerShip).getSystem() != null) {
            ShipSystem system = ((Ship) playerShip).getSystem();
            for (int i = 0; system.getScriptState() != null && i < 10; i++) {
                StatusData data = system.getScript().getStatusData(i, system.getScriptState(), system.getEffectLevel());
                if (data != null) status.put(i, data.text);
            }
        }
    }

    /** The player's status lines this frame. */
    public List<String> getStatusLines() {
        return new ArrayList<>(status.values());
    }

    public List<Projectile> getProjectiles() {
        return projectiles;
    }

    public void setPlayerShip(ShipAPI playerShip) {
        this.playerShip = playerShip;
    }

    /**
     * This always returns false, unlike the game, where it reports whether combat is paused. The
     * pause checks in the mod's AI and render plugin therefore never return early here.
     */
    public boolean isPaused() {
        return false;
    }

    public float getElapsedInLastFrame() {
        return elapsedInLastFrame;
    }

    public MutableStat getTimeMult() {
        return timeMult;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public List<ShipAPI> getShips() {
        return ships;
    }

    public ShipAPI getPlayerShip() {
        return playerShip;
    }

    public FleetManager getFleetManager(int owner) {
        FleetManager manager = fleetManagers.get(owner);
        if (manager == null) fleetManagers.put(owner, manager = new FleetManager(owner));
        return manager;
    }

    public boolean isEntityInPlay(CombatEntityAPI entity) {
        return ships.contains(entity) || projectiles.contains(entity) || otherEntities.contains(entity);
    }

    public void addEntity(CombatEntityAPI entity) {
        if (entity instanceof ShipAPI) ships.add((ShipAPI) entity);
        else if (entity instanceof Projectile) projectiles.add((Projectile) entity);
        else otherEntities.add(entity);
    }

    public void removeEntity(CombatEntityAPI entity) {
        removeObject(entity);
    }

    public void removeObject(Object object) {
        ships.remove(object);
        projectiles.remove(object);
        otherEntities.remove(object);
    }

    /** A ship built from the variant, not yet in play. */
    public ShipAPI createFXDrone(ShipVariantAPI variant) {
        return new Ship((Variant) variant, 0, new Vector2f(), 0f);
    }

    public CombatEntityAPI addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) {
        layeredPlugins.add(plugin);
        Entity entity = new Entity();
        addEntity(entity);
        return entity;
    }

    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point,
                                           float angle, Vector2f shipVelocity) {
        WeaponSpec spec = ((Settings) Global.getSettings()).getWeaponSpec(weaponId);
        Projectile projectile = spec.missile ? new Missile(ship, weapon, spec, point, angle, shipVelocity)
                : new Projectile(ship, weapon, spec, point, angle, shipVelocity);
        addEntity(projectile);
        return projectile;
    }

    /**
     * Only the text is kept, as "title: data" under the key. The sprite name and debuff flag are
     * ignored, while the game uses them for the status entry's icon and debuff styling.
     */
    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data,
                                            boolean isDebuff) {
        status.put(key, title + ": " + data);
    }

    // Flashes, explosions, smoke and floating texts are the renderer's: the stand-in draws none.

    public void spawnMuzzleFlashOrSmoke(ShipAPI ship, WeaponSlotAPI slot, WeaponSpecAPI spec, int barrel,
                                        float targetAngle) {
    }

    public void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float maxDuration) {
    }

    public void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color) {
    }

    public void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
                                float flashFrequency, float flashDuration) {
    }
}
