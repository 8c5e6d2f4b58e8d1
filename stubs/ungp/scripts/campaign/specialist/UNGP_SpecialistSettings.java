// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.scripts.campaign.specialist;

public final class UNGP_SpecialistSettings {
    /** The difficulty levels, easiest first. */
    public enum Difficulty {
        ALPHA,
        BETA,
        GAMMA,
        DELTA,
        OMEGA;

        /** base at the easiest level, base + fullExtraValue at the hardest, linear between. */
        public float getLinearValue(float base, float fullExtraValue) {
            return base + fullExtraValue * ordinal() / (values().length - 1);
        }
    }
}
