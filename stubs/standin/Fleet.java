// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

/** A campaign fleet: its members, each a hull size and its stats. */
public class Fleet implements CampaignFleetAPI {
    public static final class Member implements FleetMemberAPI {
        private final HullSize hullSize;
        private final Stats stats = new Stats(null, null, 0f);

        Member(HullSize hullSize) {
            this.hullSize = hullSize;
        }

        public MutableShipStatsAPI getStats() {
            return stats;
        }
    }

    private final List<Member> members = new ArrayList<>();

    public Member addMember(HullSize hullSize) {
        Member member = new Member(hullSize);
        members.add(member);
        return member;
    }

    public List<Member> getMembers() {
        return members;
    }

    private int count(HullSize hullSize) {
        int count = 0;
        for (Member member : members) {
            if (member.hullSize == hullSize) count++;
        }
        return count;
    }

    public int getNumFrigates() {
        return count(HullSize.FRIGATE);
    }

    public int getNumDestroyers() {
        return count(HullSize.DESTROYER);
    }

    public int getNumCruisers() {
        return count(HullSize.CRUISER);
    }

    public int getNumCapitals() {
        return count(HullSize.CAPITAL_SHIP);
    }
}
