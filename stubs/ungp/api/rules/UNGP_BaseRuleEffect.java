// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.api.rules;

import com.fs.starfarer.api.combat.CombatEngineAPI;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

public abstract class UNGP_BaseRuleEffect {
    /** Names the rule's modifiers, status line and per-combat data. */
    protected String buffID = "UNGP_" + getClass().getSimpleName();

    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) {
    }

    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        return 0f;
    }

    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        return null;
    }

    /** A value on the 0..100 scale, shown as a percentage. */
    protected String getPercentString(float value) {
        DecimalFormat format = new DecimalFormat("#.#");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value) + "%";
    }

    protected static <T> T getDataInEngine(CombatEngineAPI engine, String key) {
        return (T) engine.getCustomData().get(key);
    }

    protected static <T> void putDataInEngine(CombatEngineAPI engine, String key, T t) {
        engine.getCustomData().put(key, t);
    }
}
