// Stand-in for the UNGP mod, which no registry serves; no part of the mod.
package ungp.api.rules.tags;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;

public interface UNGP_PlayerFleetTag {
    void applyPlayerFleetStats(CampaignFleetAPI fleet);

    void unapplyPlayerFleetStats(CampaignFleetAPI fleet);
}
