/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (the library is not served by any
 * registry): only what MaterialSetting and the stand-in PieChart use. Holds the data set and how its values are
 * written on the slices (shown by default, as in the library).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;
    private PercentFormatter formatter;
    private float valueTextSize = 13f;
    private int valueTextColor = 0xff000000;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public PieDataSet getDataSet() { return dataSet; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueFormatter(PercentFormatter formatter) { this.formatter = formatter; }
    public PercentFormatter getValueFormatter() { return formatter; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
}
