/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (the library is not served by
 * any registry): only the palettes MaterialSetting uses, each a few colours of its own, that tell slices apart.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {Color.rgb(38, 166, 154), Color.rgb(255, 167, 38), Color.rgb(239, 83, 80), Color.rgb(92, 107, 192)};
    public static final int[] VORDIPLOM_COLORS = {Color.rgb(200, 230, 150), Color.rgb(250, 240, 150), Color.rgb(250, 200, 150), Color.rgb(150, 210, 240)};
    public static final int[] JOYFUL_COLORS = {Color.rgb(220, 50, 110), Color.rgb(250, 150, 30), Color.rgb(240, 210, 20), Color.rgb(100, 200, 80)};
    public static final int[] COLORFUL_COLORS = {Color.rgb(190, 40, 50), Color.rgb(250, 110, 20), Color.rgb(60, 150, 220), Color.rgb(110, 60, 170)};
    public static final int[] LIBERTY_COLORS = {Color.rgb(200, 240, 240), Color.rgb(140, 210, 220), Color.rgb(100, 170, 190), Color.rgb(50, 110, 140)};
    public static final int[] PASTEL_COLORS = {Color.rgb(190, 170, 210), Color.rgb(170, 200, 230), Color.rgb(230, 190, 200), Color.rgb(200, 230, 200)};

    /**
     * Android's holo blue (android.R.color.holo_blue_light).
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
