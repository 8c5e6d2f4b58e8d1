// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.SectorAPI;

/** The campaign, as far as the clock goes. */
public class Sector implements SectorAPI, CampaignClockAPI {
    private int day = 1;

    public CampaignClockAPI getClock() {
        return this;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
