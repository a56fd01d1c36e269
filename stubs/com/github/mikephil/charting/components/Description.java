/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library is not served
 * by any registry): only what MaterialSetting calls, through PieChart.getDescription(). Keeps the switch.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
