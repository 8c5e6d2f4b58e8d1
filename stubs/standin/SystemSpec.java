// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

/** A ship system as the game's ship_systems.csv names it: its script, timings and charges. */
public class SystemSpec {
    final String id;
    final Class<? extends ShipSystemStatsScript> script;
    final float in;
    final float active;
    final float out;
    final int charges;

    /** charges 0 means the system needs none. */
    public SystemSpec(String id, Class<? extends ShipSystemStatsScript> script, float in, float active, float out,
                      int charges) {
        this.id = id;
        this.script = script;
        this.in = in;
        this.active = active;
        this.out = out;
        this.charges = charges;
    }
}
