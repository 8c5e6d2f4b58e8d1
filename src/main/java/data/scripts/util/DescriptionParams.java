/*
 * Turns one value into description text: a number, a map keyed by hull size, or a string. Callers
 * start from a build method or copy, chain setMultiplier and setPercentage, then read the text
 * through toString. toString scales numbers, rounds them to one decimal place and can append a
 * percent sign.
 */
package data.scripts.util;

import com.fs.starfarer.api.combat.ShipAPI;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescriptionParams {
    /**
     * All instances share this format. With '#.#' and HALF_UP, a zero fraction is dropped and
     * other values round to one decimal: 25.0 prints as 25 and 1.25 prints as 1.3.
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");

    static {
        DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    private Object value;
    /**
     * While this stays at 1, numbers are formatted as given, with no float conversion.
     */
    private float multiplier = 1;
    private boolean percentage;


    public static DescriptionParams build(Number value) {
        return new DescriptionParams().setValue(value);
    }

    public static DescriptionParams build(Map<ShipAPI.HullSize, ? extends Number> value) {
        return new DescriptionParams().setValue(value);
    }

    public static DescriptionParams build(String value) {
        return new DescriptionParams().setValue(value);
    }

    /**
     * Copies all three fields. The copy refers to the same value object, so a map is shared rather
     * than duplicated.
     */
    public static DescriptionParams copy(DescriptionParams origin) {
        DescriptionParams descriptionParams = new DescriptionParams();
        descriptionParams.value = origin.value;
        descriptionParams.percentage = origin.percentage;
        descriptionParams.multiplier = origin.multiplier;
        return descriptionParams;
    }

    private DescriptionParams() {
    }

    public DescriptionParams setValue(Object value) {
        this.value = value;
        return this;
    }

    public DescriptionParams setPercentage() {
        this.percentage = true;
        return this;
    }

    public DescriptionParams setMultiplier(float multiplier) {
        this.multiplier = multiplier;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.value instanceof Number) {
            Object number = this.value;
            // Scaling goes through floatValue. For example, 0.25 with multiplier 100 becomes 25.0
            // and, with the percent flag set, prints as 25%.
            if (this.multiplier != 1) number = ((Number) value).floatValue() * multiplier;
            sb.append(DECIMAL_FORMAT.format(number));
            if (this.percentage) sb.append("%");
        } else if (this.value instanceof Map) {
            Map map = (Map) this.value;
            List<Object> values = new ArrayList<>();
            // Walking the HullSize constants puts the output in enum order whatever the map's own
            // order is, and skips sizes with no entry.
            for (ShipAPI.HullSize hullSize : ShipAPI.HullSize.values()) {
                Object element = map.get(hullSize);
                if (element != null) values.add(element);
            }
            int length = values.size();
            for (int i = 0; i < length; i++) {
                Object element = values.get(i);
                if (element instanceof Number) {
                    if (this.multiplier != 1) element = ((Number) element).floatValue() * multiplier;
                    sb.append(DECIMAL_FORMAT.format(element));
                    if (this.percentage) sb.append("%");
                    // Entries are joined by slashes, so sizes mapped to 10, 20 and 30 print as
                    // 10/20/30. The percent sign follows each entry.
                    if (i != length - 1) sb.append("/");
                }
            }
        } else {
            // Strings and other objects print unchanged and are never scaled.
            sb.append(this.value);
            if (this.percentage) sb.append("%");
        }
        return sb.toString();
    }
}
