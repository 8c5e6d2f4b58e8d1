// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/** A hull fitted with weapons on named slots, and their groups. */
public class Variant implements ShipVariantAPI {
    final HullSpec hull;
    final Map<String, String> weapons = new LinkedHashMap<>();
    final Map<String, Vector2f> slotOffsets = new LinkedHashMap<>();
    final List<WeaponGroupSpec> groups = new ArrayList<>();

    public Variant(HullSpec hull) {
        this.hull = hull;
    }

    public HullSize getHullSize() {
        return hull.hullSize;
    }

    /** A weapon on a slot at the ship's centre. */
    public void addWeapon(String slotId, String weaponId) {
        addWeapon(slotId, weaponId, 0f, 0f);
    }

    /** A weapon on a slot at (x, y) in the ship's frame, x pointing forward. */
    public Variant addWeapon(String slotId, String weaponId, float x, float y) {
        weapons.put(slotId, weaponId);
        slotOffsets.put(slotId, new Vector2f(x, y));
        return this;
    }

    public void addWeaponGroup(WeaponGroupSpec group) {
        groups.add(group);
    }
}
