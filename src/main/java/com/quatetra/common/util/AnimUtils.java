package com.quatetra.common.util;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimUtils {

    /**
     * A looping turn of the target in steps (steps per full turn, like a spinner image with that
     * many spokes), one turn per duration.
     */
    public static ValueAnimator newRotateProgressAnim(final View target, final int steps, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, steps);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue();
                target.setRotation(360f * (step % steps) / steps);
            }
        });
        return animator;
    }
}
