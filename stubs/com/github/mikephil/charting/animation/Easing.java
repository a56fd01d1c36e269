/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (the library is not served by any
 * registry): only the easing MaterialSetting uses, as an interpolator for PieChart.animateY.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    /**
     * Quadratic ease in and out: slow at both ends, 0.5 at half time.
     */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t : 1f - (2f - 2f * t) * (2f - 2f * t) / 2f;
}
