/*
 * Drives the red dot's fade and move for slideToEdge from a 0 to 1 animated value.
 */
package com.quatetra.sdk.floating;

import android.animation.ValueAnimator;

public class RedDotUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingView floatingView;
    public final float[] dotPosition;

    public RedDotUpdateListener(FloatingView floatingView, float[] dotPosition) {
        this.floatingView = floatingView;
        this.dotPosition = dotPosition;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Fades the dot out, moves it to its new corner, then fades it back in.
        float fraction = (Float) animation.getAnimatedValue();
        // At value 0.25, alpha is 0.5 at the old spot; at 0.75, alpha is 0.5 at dotPosition, which
        // is applied again on each later update.
        if (fraction < 0.5f) {
            floatingView.redDot.setAlpha((0.5f - fraction) * 2);
        } else {
            floatingView.redDot.setX(dotPosition[0]);
            floatingView.redDot.setY(dotPosition[1]);
            floatingView.redDot.setAlpha((fraction - 0.5f) * 2);
        }
    }
}
