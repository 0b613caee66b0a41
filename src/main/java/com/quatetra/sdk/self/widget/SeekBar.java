/*
 * Custom scroll bar view that draws one thumb drawable at a position set by a progress value from
 * 0 to 1 and lets the user drag it. The orientation comes from the view's size, vertical when it
 * is taller than wide. While dragging, progress follows the touch, and when a listener is set it
 * is cast to SeekProgressBinder and its fragment's policyScroll is scrolled to the matching
 * offset. A drag can only start on the thumb bounds set by the last onDraw.
 */
package com.quatetra.sdk.self.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.policy.SeekProgressBinder;

public class SeekBar extends View {
    /**
     * Set by onSizeChanged; a square view counts as horizontal.
     */
    public boolean isVertical;
    /**
     * Kept between 0 and 1 when set through setProgress.
     */
    public float progress;
    public Drawable thumb;
    public ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener{

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN only the coordinate along the bar's axis is tested, and the other
                // is replaced by the thumb's centre, so a press beside the thumb still counts.
                // Returning false stops further events for that gesture, so a drag can't start off
                // the thumb.
                Rect bounds = thumb.getBounds();
                if ((isVertical && bounds.contains(bounds.centerX(), (int) y)) || (!isVertical && bounds.contains((int) x, bounds.centerY()))) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Progress is the touch position over the view size, e.g. y = 150 in a 300px-tall
                // bar gives 0.5; positions outside the view are clamped to 0 or 1.
                setProgress(isVertical ? y / getHeight() : x / getWidth());
                if (null != progressListener) {
                    // scroll the bound content to the matching position
                    SeekProgressBinder binder = (SeekProgressBinder) progressListener;
                    // The scroll offset is the scroll range times progress, as the fragment's scroll
                    // listener maps it back, e.g. a 2000px child in a 400px view at 0.25 scrolls to 400.
                    binder.fragment.policyScroll.scrollTo(0, (int) ((binder.fragment.policyScroll.getChildAt(0).getHeight() - binder.fragment.policyScroll.getHeight()) * progress));
                    binder.fragment.policyScroll.fling(0);
                }
                return true;
        }
        // Up, cancel and any other actions are consumed without changing progress.
        return true;
    }

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb is the drawable named "qy2_scroll_bar", looked up through ResourceUtils.
        Drawable drawable = context.getDrawable(ResourceUtils.getDrawable(context, "qy2_scroll_bar"));
        setDrawable(drawable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isVertical) {
            int intrinsic = thumb.getIntrinsicHeight();
            // Subtracting the thumb size keeps it inside the view at progress 1, e.g. height 300,
            // thumb 60 and progress 0.5 put its top at 120.
            int position = (int) ((getHeight() - intrinsic) * progress);
            // The vertical thumb spans the width inside the start and end padding; the horizontal
            // one spans the height inside the top and bottom padding.
            thumb.setBounds(getPaddingStart(), position, getWidth() - getPaddingEnd(), position + intrinsic);
        } else {
            int intrinsic = thumb.getIntrinsicWidth();
            int position = (int) ((getWidth() - intrinsic) * progress);
            thumb.setBounds(position, getPaddingTop(), intrinsic + position, getHeight() - getPaddingBottom());
        }
        thumb.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isVertical = w < h;
    }

    public void setDrawable(Drawable drawable) {
        this.thumb = drawable;
    }

    /**
     * Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0, then invalidate()
     * redraws the thumb at its new place.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        invalidate();
    }
}
