// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;

/** A ship's system: IN, then ACTIVE, then OUT, then idle again, run by its stats script. */
public class ShipSystem implements ShipSystemAPI {
    private final SystemSpec spec;
    private final Ship ship;
    private final ShipSystemStatsScript script;
    private State state;
    private float elapsed;
    private int ammo;

    ShipSystem(SystemSpec spec, Ship ship) {
        this.spec = spec;
        this.ship = ship;
        this.ammo = spec.charges;
        try {
            this.script = spec.script.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public ShipSystemStatsScript getScript() {
        return script;
    }

    /** Turns the system on, if it is idle, has a charge left (where it uses them) and its script allows it. */
    public boolean activate() {
        if (state != null || isOutOfAmmo() || !script.isUsable(this, ship)) return false;
        if (spec.charges > 0) ammo--;
        state = State.IN;
        elapsed = 0f;
        return true;
    }

    /** What the system's UI would show. */
    public String getInfoText() {
        return script.getInfoText(this, ship);
    }

    public State getScriptState() {
        return state;
    }

    void advance(float amount) {
        if (state == null) return;
        elapsed += amount;
        if (state == State.IN && elapsed >= spec.in) {
            state = State.ACTIVE;
            elapsed -= spec.in;
        }
        if (state == State.ACTIVE && elapsed >= spec.active) {
            state = State.OUT;
            elapsed -= spec.active;
        }
        if (state == State.OUT && elapsed >= spec.out) {
            state = null;
            script.unapply(ship.getMutableStats(), spec.id);
            return;
        }
        script.apply(ship.getMutableStats(), spec.id, state, getEffectLevel());
    }

    public SystemState getState() {
        return state == null ? SystemState.IDLE : SystemState.valueOf(state.name());
    }

    public float getEffectLevel() {
        if (state == State.IN) return elapsed / spec.in;
        if (state == State.OUT) return 1f - elapsed / spec.out;
        return state == State.ACTIVE ? 1f : 0f;
    }

    public float getChargeUpDur() {
        return spec.in;
    }

    public int getAmmo() {
        return ammo;
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
    }

    public int getMaxAmmo() {
        return spec.charges;
    }

    public boolean isOutOfAmmo() {
        return spec.charges > 0 && ammo <= 0;
    }
}
