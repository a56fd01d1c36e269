/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (the library is not served by any
 * registry): only what MaterialSetting calls. A plain View that keeps its PieData and draws one arc per entry in
 * the data set's colours, starting at the rotation angle, inside the extra offsets (dp). When the data draws
 * values, each slice carries its value, as a percent of the total with setUsePercentValues, through the data's
 * formatter. animateY grows the slices with the given easing. The other settings are kept but not drawn.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private boolean usePercentValues;
    private final float[] extraOffsets = new float[4];
    private float dragDecelerationFrictionCoef;
    private CharSequence centerText;
    private boolean drawHole, drawCenterText, rotationEnabled, highlightPerTap;
    private int holeColor, transparentCircleColor, transparentCircleAlpha, entryLabelColor;
    private float holeRadius, transparentCircleRadius, rotationAngle, entryLabelTextSize;
    private int[] highlighted;
    private float phaseY = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) { this.data = data; invalidate(); }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * Stored as given here; the library clamps the coefficient, turning a negative value into 0
     * and 1 or more into 0.999.
     */
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }
    public void setCenterText(CharSequence text) { centerText = text; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    /**
     * Without a call the angle is 0, so the slices start at the right; the library's default
     * rotation angle is 270, the top.
     */
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    /**
     * Indices of the highlighted slices (the library's Highlight objects); null clears them.
     */
    public void highlightValues(int[] indices) { highlighted = indices; }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, whereas the library's chart draws its no-data text.
        if (data == null) return;
        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float total = 0f;
        for (PieEntry e : entries) total += e.getValue();
        if (total <= 0f) return;

        float dp = getResources().getDisplayMetrics().density;
        float w = getWidth() - (extraOffsets[0] + extraOffsets[2]) * dp;
        float h = getHeight() - (extraOffsets[1] + extraOffsets[3]) * dp;
        float r = Math.min(w, h) / 2f;
        float cx = extraOffsets[0] * dp + w / 2f;
        float cy = extraOffsets[1] * dp + h / 2f;
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setTextSize(data.getValueTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            float sweep = value / total * 360f * phaseY;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(box, angle, sweep, true, paint);
            if (data.isDrawValuesEnabled()) {
                float shown = usePercentValues ? value / total * 100f : value;
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
                double mid = Math.toRadians(angle + sweep / 2f);
                paint.setColor(data.getValueTextColor());
                canvas.drawText(text, cx + (float) (Math.cos(mid) * r * 0.6), cy + (float) (Math.sin(mid) * r * 0.6), paint);
            }
            angle += sweep;
        }
    }
}
