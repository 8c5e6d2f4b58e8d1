/*
 * Gives each ship with a nonzero sync-link effect a chance to refund missile ammo after each shot
 * from its ammo-limited missile weapons. Each frame it reads the ship's effect value from its
 * dynamic stats. It keeps, per weapon, the charge level and cooldown seen on the previous frame,
 * in a map held in engine custom data. A rise in charge, or full charge while firing, arms the
 * weapon's state. The next frame that shows neither disarms it and rolls once against the effect
 * value, adding one burst's worth of ammo on success.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.shipsystems.scripts.SF_MissileSyncLinkStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SF_MissileSyncLinkPlugin extends BaseEveryFrameCombatPlugin
{
    private static final class LocalData
    {
        Map<WeaponAPI, WeaponState> weaponStateMap = new HashMap<>();
    }

    /**
     * Per-weapon memory of the last charge level and cooldown, plus a flag meaning a shot has
     * started and has not yet been rolled for.
     */
    private static final class WeaponState
    {
        float lastChargeLevel;
        float lastCooldown;
        boolean canCheckForAmmoRecover;

        private WeaponState(WeaponAPI weapon)
        {
            lastChargeLevel = weapon.getChargeLevel();
            lastCooldown = weapon.getCooldownRemaining();
            canCheckForAmmoRecover = false;
        }
    }

    private static final String DATA_KEY = "SF_MissileSyncLinkPlugin";

    private CombatEngineAPI engine;

    @Override
    public void init(CombatEngineAPI engine)
    {
        engine.getCustomData().put(DATA_KEY, new LocalData());
        this.engine = engine;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events)
    {
        if (engine == null || engine.isPaused())
            return;

        LocalData localData = (LocalData) engine.getCustomData().get(DATA_KEY);

        Map<WeaponAPI, WeaponState> weaponStateMap = localData.weaponStateMap;

        for (ShipAPI ship : engine.getShips())
        {
            if (!ship.isAlive() || ship.isDrone() || ship.isFighter())
                continue;

            // A base of 0 means only modifiers under the effect id count. The result is then used
            // as a probability, so 0.3 gives a 30% refund chance per shot.
            float effect = ship.getMutableStats().getDynamic().getMod(SF_MissileSyncLinkStats.EFFECT_ID)
                    .computeEffective(0f);

            if (effect == 0f)
                continue;

            for (WeaponAPI weapon : ship.getUsableWeapons())
            {
                // Weapons at full ammo are skipped without touching their state, so stored values
                // remain from the last frame they were below full.
                if (weapon.getType() != WeaponAPI.WeaponType.MISSILE || !weapon.usesAmmo() ||
                        weapon.getAmmo() >= weapon.getMaxAmmo())
                    continue;

                if (!weaponStateMap.containsKey(weapon))
                {
                    // The first sighting only records a baseline, so no refund can happen for this
                    // weapon until the next frame.
                    weaponStateMap.put(weapon, new WeaponState(weapon));
                    continue;
                }

                WeaponState state = weaponStateMap.get(weapon);
                float chargeLevel = weapon.getChargeLevel();
                float cooldown = weapon.getCooldownRemaining();

                // Charge rising from the previous frame marks the start of a shot.
                if (chargeLevel > state.lastChargeLevel && chargeLevel > 0)
                {
                    state.canCheckForAmmoRecover = true;
                } else if (chargeLevel == 1 && weapon.isFiring())
                {
                    state.canCheckForAmmoRecover = true;
                } else if (cooldown < state.lastCooldown)
                {
                    if (state.canCheckForAmmoRecover)
                    {
                        state.canCheckForAmmoRecover = false;
                        // Math.random returns values in [0, 1), so an effect of 1 or more always
                        // refunds and 0 or less never does.
                        if (Math.random() < effect)
                            weapon.setAmmo(weapon.getAmmo() + weapon.getSpec().getBurstSize());
                    }
                } else
                {
                    if (state.canCheckForAmmoRecover)
                    {
                        state.canCheckForAmmoRecover = false;
                        if (Math.random() < effect)
                            weapon.setAmmo(weapon.getAmmo() + weapon.getSpec().getBurstSize());
                    }
                }
                // Stored every frame so the next comparison is against this frame's values.
                state.lastChargeLevel = chargeLevel;
                state.lastCooldown = cooldown;
            }
        }
    }
}
