package com.syvito.helper;

/**
 * Number parsing and distance texts. Distances are given in metres.
 */
public class NumberHelper {

    private static final double METRES_PER_MILE = 1609.344;
    private static final double FEET_PER_METRE = 3.2808399;

    /**
     * "" or text that is not a whole number gives 0.
     */
    public static int parseInt(String _value) {
        try {
            // Only NumberFormatException is caught, so text beyond int range also gives 0.
            return Integer.parseInt(StringHelper.strip(_value));
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    /**
     * e.g. "350 m", or "1.2 km" from 1000 m on.
     */
    public static String distanceAsMetric(double _metres) {
        if (_metres < 1000.0) {
            // Checked before rounding: 999.6 m prints "1000 m", not "1.0 km".
            return String.format("%d m", Math.round(_metres));
        }
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f km", _metres / 1000.0);
    }

    /**
     * e.g. "500 ft", or "0.8 mi" from a tenth of a mile on.
     */
    public static String distanceAsImperial(double _metres) {
        double miles = _metres / METRES_PER_MILE;
        // A tenth of a mile is about 161 m, or 528 ft.
        if (miles < 0.1) {
            return String.format("%d ft", Math.round(_metres * FEET_PER_METRE));
        }
        return String.format("%.1f mi", miles);
    }
}
