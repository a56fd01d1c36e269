/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (the library is not served by any
 * registry): only what MaterialSetting and the stand-in PieChart use. One slice: its value, label and icon.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class PieEntry {
    private final float value;
    private final String label;
    private final Drawable icon;

    public PieEntry(float value, String label, Drawable icon) {
        this.value = value;
        this.label = label;
        this.icon = icon;
    }

    public float getValue() { return value; }
}
