/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (the library is not served by any
 * registry): only what MaterialSetting and the stand-in PieChart use. Holds the entries and the slice colours
 * (holo blue until setColors); the icon and spacing settings are kept but not drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawIcons;
    private float sliceSpace, selectionShift;
    private MPPointF iconsOffset;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(ColorTemplate.getHoloBlue());
    }

    public List<PieEntry> getEntries() { return entries; }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public void setSliceSpace(float space) { sliceSpace = space; }
    public void setIconsOffset(MPPointF offset) { iconsOffset = offset; }
    public void setSelectionShift(float shift) { selectionShift = shift; }
}
