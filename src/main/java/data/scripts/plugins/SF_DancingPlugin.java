/*
 * Tracks a hit count per ship in combat and turns hits into ship system charges. It also gives
 * each ship a flat top-speed bonus that scales with its current system charges. Per-combat state
 * is a ship-to-state map kept in the engine's custom data, created on init or lazily by
 * getLocalData. Other code reports hits through addHitTarget, which creates the ship's entry on
 * first use. Each frame, advance walks the map, updates each live ship through systemStateAdvance
 * and drops entries whose ship is dead or out of play.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SF_DancingPlugin extends BaseEveryFrameCombatPlugin
{
    private static final String DATA_KEY = "SF_DancingPlugin";

    private static final String SPEED_BOOST_KEY = "SF_DancingSpeedBoots";
    private static final Float SPEED_BOOST = 25f;

    public static class LocalData
    {
        Map<ShipAPI, SystemState> shipSystemStateMap = new HashMap<>();
    }

    private CombatEngineAPI engine;

    @Override
    public void init(CombatEngineAPI engine)
    {
        this.engine = engine;
        engine.getCustomData().put(DATA_KEY, new LocalData());
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events)
    {
        // Does nothing until init has stored the engine, and stops while paused so no hits are
        // converted and no bonus is refreshed during a pause.
        if (engine == null || engine.isPaused())
            return;

        LocalData localData = getLocalData();

        if (localData.shipSystemStateMap.isEmpty())
        {
            return;
        }

        for (Iterator<Map.Entry<ShipAPI, SystemState>> iterator = localData.shipSystemStateMap.entrySet().iterator();
                iterator.hasNext(); )
        {
            Map.Entry<ShipAPI, SystemState> next = iterator.next();

            ShipAPI systemship = next.getKey();
            if (null != systemship && systemship.isAlive() && engine.isEntityInPlay(systemship))
            {
                systemStateAdvance(systemship, next.getValue());
            } else
            {
                // Removing through the iterator keeps the loop valid; a ship that dies or leaves
                // play loses its accumulated hit count.
                iterator.remove();
            }
        }
    }

    public static void systemStateAdvance(ShipAPI systemShip, SystemState systemState)
    {
        if (systemShip == null)
        {
            return;
        }
        if(systemState == null)
        {
            // Falls back to the shared map, creating an entry if this ship has none yet.
            systemState = getSystemState(systemShip);
        }

        ShipSystemAPI system = systemShip.getSystem();
        if (system == null)
            return;


        // Reapplied every call under the same key, so the bonus replaces the previous value rather
        // than stacking; with 3 charges it is 25 * 3 = 75.
        systemShip.getMutableStats().getMaxSpeed().modifyFlat(SPEED_BOOST_KEY, SPEED_BOOST * system.getAmmo());

        // every 4 hits restore one system charge
        if (systemState.targetHit >= 4)
        {
            // Resetting to zero drops any hits past four, so five stored hits become zero, not
            // one.
            systemState.targetHit = 0;
            // Adds one charge but never exceeds the maximum; at full charges the four hits are
            // consumed with no gain.
            system.setAmmo(system.getAmmo() < system.getMaxAmmo() ? system.getAmmo() + 1 : system.getMaxAmmo());
        }

        // The status line is shown only for the player's ship, and the number shown is the same
        // bonus applied above.
        if (Global.getCombatEngine().getPlayerShip() == systemShip)
        {
            Global.getCombatEngine().maintainStatusForPlayerShip(DATA_KEY,
                    "graphics/icons/hullsys/active_flare_launcher.png", "起舞系统",
                    "当前速度加成：" + (int) (SPEED_BOOST * system.getAmmo()), false);
        }
    }

    public static void addHitTarget(ShipAPI systemShip, CombatEntityAPI entity)
    {
        if (null == entity || systemShip == null || !systemShip.isAlive())
            return;

        // Creating the entry here on the first hit is how ships enter the map that advance
        // iterates.
        SystemState systemState = getSystemState(systemShip);

        systemState.addTargetHit();
    }

    public static class SystemState
    {
        private int targetHit = 0;

        public void addTargetHit()
        {
            targetHit++;
        }

        public SystemState(ShipAPI systemShip)
        {
        }
    }

    public static SystemState getSystemState(ShipAPI systemShip)
    {
        LocalData localData = getLocalData();
        SystemState systemState = localData.shipSystemStateMap.get(systemShip);
        if (null == systemState)
        {
            systemState = new SystemState(systemShip);
            localData.shipSystemStateMap.put(systemShip, systemState);
        }
        return systemState;
    }

    private static LocalData getLocalData()
    {
        // Rebuilds the store if none exists for the current engine, so these static helpers still
        // work when init has not run.
        LocalData localData = (LocalData) Global.getCombatEngine().getCustomData().get(DATA_KEY);
        if (null == localData)
        {
            localData = new LocalData();
            Global.getCombatEngine().getCustomData().put(DATA_KEY, localData);
        }
        return localData;
    }
}
