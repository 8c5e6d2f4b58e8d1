/*
 * Cuts the player fleet's supply use in proportion to how closely its counts of frigates,
 * destroyers, cruisers and capitals match a 16:9:4:1 mix, measured as cosine similarity.
 * applyPlayerFleetStats records the counts and computes the reduction percent.
 * applyPlayerFleetMemberInCampaign turns that percent into a multiplier on each member.
 * getDescriptionParams reports the counts and percent from the same shared state.
 */
package data.scripts.ungp;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import data.scripts.util.I18nUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ungp.api.rules.UNGP_MemberBuffRuleEffect;
import ungp.api.rules.tags.UNGP_PlayerFleetTag;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

// 按护卫舰/驱逐舰/巡洋舰/主力舰数量与 16:9:4:1 的相似度（余弦相似度）降低补给消耗
public class SF_GoldenRatio extends UNGP_MemberBuffRuleEffect implements UNGP_PlayerFleetTag {
    private float curSuppliesPenalty; // 当前补给减免（百分比）
    /**
     * Ceiling on the reduction percent, cached by updateDifficultyCache; the similarity ratio is
     * multiplied by it.
     */
    private float maxCurSupplies;

    private final static I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("unpgRules","",false);
    /**
     * Keys 0 to 3 are frigate, destroyer, cruiser and capital, the same keys actualCount and
     * getDescriptionParams use.
     */
    private static final Map<Integer,Integer> expectedCount;
    /**
     * Static, so all instances share the last counts written; the zeros let the description render
     * before any fleet update.
     */
    private static Map<Integer,Integer> actualCount;
    private final Logger log = Global.getLogger(this.getClass());

    static {
        expectedCount = new HashMap<>();
        expectedCount.put(0,16);
        expectedCount.put(1,9);
        expectedCount.put(2,4);
        expectedCount.put(3,1);
        actualCount = new HashMap<>(); // 给默认值
        actualCount.put(0,0);
        actualCount.put(1,0);
        actualCount.put(2,0);
        actualCount.put(3,0);
    }
    @Override
    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) {
        maxCurSupplies = getValueByDifficulty(0,difficulty);
    }

    @Override
    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0) {
            return difficulty.getLinearValue(20f, 20f);
        }
        return 0;
    }

    @Override
    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) {
        if(index == 0) {
            // Indices 0 to 3 show actual/expected for one hull size, e.g. "2/16".
            return actualCount.get(0).toString() + "/"+ expectedCount.get(0).toString();
        }
        else if(index == 1){
            return actualCount.get(1).toString() + "/"+ expectedCount.get(1).toString();
        }
        else if (index == 2){
            return actualCount.get(2).toString() + "/"+ expectedCount.get(2).toString();
        }else if (index == 3){
            return  actualCount.get(3).toString() + "/"+ expectedCount.get(3).toString();
        }
        else if(index == 4){
            // Shows the localized text for the key GlodenRatioOOR instead of a percent when the
            // current reduction exceeds the difficulty maximum.
            return (curSuppliesPenalty > getValueByDifficulty(0,difficulty)?i18n.get("GlodenRatioOOR"):
                    getPercentString(curSuppliesPenalty)) + "/"+getPercentString(getValueByDifficulty(0,difficulty));
        }
        return super.getDescriptionParams(index, difficulty);
    }

    @Override
    public void applyPlayerFleetMemberInCampaign(FleetMemberAPI member) {
        // A reduction of 20 gives 0.8 on both monthly supplies and recovery supplies.
        float effect = 1 - curSuppliesPenalty * 0.01f;
        member.getStats().getSuppliesPerMonth().modifyMult(buffID,effect);
        member.getStats().getSuppliesToRecover().modifyMult(buffID,effect);
    }

    @Override
    public void applyPlayerFleetStats(CampaignFleetAPI playerFleet) {
        actualCount.put(0,playerFleet.getNumFrigates());
        actualCount.put(1,playerFleet.getNumDestroyers());
        actualCount.put(2,playerFleet.getNumCruisers());
        actualCount.put(3,playerFleet.getNumCapitals());
        int weighted = 0;
        int expectedSquares = 0;
        int actualSquares = 0;
        for(int i = 0;i < 4;i++ ){
            weighted += expectedCount.get(i) * actualCount.get(i);
            expectedSquares += expectedCount.get(i) * expectedCount.get(i);
            actualSquares += actualCount.get(i) * actualCount.get(i);
        }
        // weighted is 0 only when none of the four classes is present, which also makes
        // actualSquares 0 and would divide by zero.
        if(weighted > 0f){
            // expectedSquares is always 354. Two frigates alone give 32 / sqrt(354 × 4) ≈ 0.85,
            // and an exact 16:9:4:1 fleet gives 1.
            float ratio = (float) (weighted /(Math.pow(expectedSquares * actualSquares,0.5)));
            curSuppliesPenalty = ratio * maxCurSupplies;
        }else {
            curSuppliesPenalty = 0f;
        }
    }

    @Override
    public void unapplyPlayerFleetStats(CampaignFleetAPI playerFleet) {

    }
}
