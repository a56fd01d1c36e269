/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the library is not served by any
 * registry): only what MaterialSetting calls. Keeps the layout settings; the stand-in PieChart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { RIGHT }
    public enum LegendOrientation { VERTICAL }

    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean drawInside;
    private float xEntrySpace, yEntrySpace, yOffset;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) { verticalAlignment = alignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { horizontalAlignment = alignment; }
    public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }
    public void setDrawInside(boolean drawInside) { this.drawInside = drawInside; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
    public void setYEntrySpace(float space) { yEntrySpace = space; }
    public void setYOffset(float offset) { yOffset = offset; }
}
