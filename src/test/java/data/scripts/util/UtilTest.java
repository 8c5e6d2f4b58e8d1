/*
 * Checks three helpers of the mod: DescriptionParams formatting numbers, strings and per-hull-size
 * maps, I18nUtil lookups in the mod's loaded strings, and SF_Misc.colorBlend. The mod loads once
 * into static settings before the first test, because the string lookups read from it.
 */
package data.scripts.util;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import static example.SFSExample.load;
import static example.SFSExample.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class UtilTest {
    @Before
    public void loadMod() throws Exception {
        if (settings == null) load();
    }

    @Test
    public void descriptionParamsFormatNumbersPercentagesHullSizeMapsAndMultipliers() {
        assertEquals("12.3", DescriptionParams.build(12.34f).toString());
        // setPercentage only appends the sign and does not scale, so 0.25 rounds to 0.3%.
        assertEquals("0.3%", DescriptionParams.build(0.25f).setPercentage().toString());
        DescriptionParams scaled = DescriptionParams.build(0.25f).setMultiplier(100f);
        // With the multiplier, 0.25 × 100 is whole and is shown without a decimal.
        assertEquals("25", scaled.toString());
        // A second toString gives the same text, so the multiplier is not applied again on each
        // call.
        assertEquals("25", scaled.toString());
        assertEquals("text%", DescriptionParams.build("text").setPercentage().toString());

        Map<HullSize, Float> bySize = new EnumMap<>(HullSize.class);
        bySize.put(HullSize.CAPITAL_SHIP, 4f);
        bySize.put(HullSize.FRIGATE, 1f);
        bySize.put(HullSize.DESTROYER, 2.5f);
        // The map is an EnumMap, so values come out in hull-size order, frigate first, whatever
        // order they were put in; the missing cruiser is skipped.
        assertEquals("1/2.5/4", DescriptionParams.build(bySize).toString());
        // Multiplier and percentage apply to each entry: 2.5 × 10 shows as 25%.
        assertEquals("10%/25%/40%", DescriptionParams.build(bySize).setMultiplier(10f).setPercentage().toString());
    }

    @Test
    public void i18nLooksUpTheModsStringsByCategoryAndPrefixedKey() {
        assertEquals("时间流速加快", new I18nUtil.I18nSection("shipSystem", "", false).get("temporalWingsData0"));
        // With the last flag false, the prefix and the key are joined directly.
        assertEquals("阻尼供弹", new I18nUtil.I18nSection("shipSystem", "damperAmmofeed", false).get("Title"));
        assertEquals("超出上限", new I18nUtil.I18nSection("unpgRules", "", true).get("GlodenRatioOOR"));
        try {
            // With the flag true the key becomes damperAmmofeed_Title, which is absent, so the
            // lookup throws JSONException.
            new I18nUtil.I18nSection("shipSystem", "damperAmmofeed", true).get("Title");
            fail("there is no damperAmmofeed_Title");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void colorBlendMixesEachChannelAndStaysWithinRange() {
        Color from = new Color(0, 100, 200, 255);
        Color to = new Color(200, 100, 0, 55);
        assertEquals(from, SF_Misc.colorBlend(from, to, 0f));
        assertEquals(to, SF_Misc.colorBlend(from, to, 1f));
        // Each channel, alpha included, moves linearly; at 0.5 alpha is (255 + 55) / 2 = 155.
        assertEquals(new Color(100, 100, 100, 155), SF_Misc.colorBlend(from, to, 0.5f));
        // Past either end the result is clamped to 0–255; at 2, red would reach 400 and alpha
        // -145.
        assertEquals(new Color(255, 100, 0, 0), SF_Misc.colorBlend(from, to, 2f));
        assertEquals(new Color(0, 100, 255, 255), SF_Misc.colorBlend(from, to, -1f));
    }
}
