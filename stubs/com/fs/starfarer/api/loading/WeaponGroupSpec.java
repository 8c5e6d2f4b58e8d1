// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api.loading;

import java.util.ArrayList;
import java.util.List;

public class WeaponGroupSpec {
    private final List<String> slots = new ArrayList<>();

    public WeaponGroupSpec(WeaponGroupType type) {
    }

    public void addSlot(String slotId) {
        slots.add(slotId);
    }

    public List<String> getSlots() {
        return slots;
    }
}
