// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.api.rules;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public abstract class UNGP_MemberBuffRuleEffect extends UNGP_BaseRuleEffect {
    public abstract void applyPlayerFleetMemberInCampaign(FleetMemberAPI member);
}
