/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (the library is not served
 * by any registry): writes a slice's percent (computed by the stand-in PieChart) with one decimal and " %".
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {
    public String getFormattedValue(float percent) {
        return String.format(Locale.US, "%.1f %%", percent);
    }
}
