/*
 * Builds a draggable floating icon with a red-dot badge and drives it from touch. The gesture
 * listener drags the view, flings it along a PathAnimator path, or glides it to a clamped spot on
 * release, and releases and flings lead to slideToEdge. After a delay, slideToEdge pushes half the
 * view past the closest side while a second animator moves the dot to the matching corner. A slide
 * that completes uncancelled calls the controller's snapToEdge. All movement goes through a
 * replaceable PositionController, and a new touch cancels pending animations and resets the
 * layout.
 */
package com.quatetra.sdk.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatetra.common.util.DoubleFingerGestureDetector;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.helper.SdkUtils;

public class FloatingView extends FrameLayout {
    /**
     * Cancelling an animator reports onAnimationCancel before onAnimationEnd, so the flag keeps a
     * cancelled slide from snapping. onAnimationStart clears the flag because every slide reuses
     * this listener.
     */
    public final AnimatorListenerAdapter slideListener = new AnimatorListenerAdapter() {
        public boolean cancelled;

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                positionListener.snapToEdge();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }
    };
    public final int dotSize;
    public final int size;
    public final ImageView redDot;
    /**
     * These callbacks read positionListener at call time, so a controller set later through
     * setViewPropertyListener takes over at once.
     */
    public final DoubleFingerGestureDetector gestureDetector = new DoubleFingerGestureDetector(getContext(),
            new DoubleFingerGestureDetector.MyGestureListener() {
                public float[] downPosition = new float[2];

                @Override
                public void onTranslate(float deltaX, float deltaY) {
                    // Dragging clears any rotation left by a top or bottom slide.
                    setRotation(0);
                    float[] pos = positionListener.getPosition();
                    float newX = pos[0] + deltaX;
                    float newY = pos[1] + deltaY;
                    positionListener.moveTo(newX, newY);
                }

                @Override
                public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
                    if (!flingEnabled) {
                        return false;
                    }
                    float[] pos = positionListener.getPosition();
                    float startX = pos[0];
                    float startY = pos[1];
                    float[] bounds = positionListener.getBounds();
                    // The target lies velocity × 0.125 s beyond the start, because 500 × 0.001 / 4
                    // = 0.125. A fling at 2000 px/s aims 250 px away, and PathAnimator bends and
                    // clamps the path within the bounds.
                    float endX = startX + velocityX * 500f * 0.001f / 4;
                    float endY = startY + velocityY * 500f * 0.001f / 4;
                    float[] viewSize = new float[]{FloatingView.this.getWidth(), FloatingView.this.getHeight()};

                    final PathAnimator fling = new PathAnimator(1,
                            bounds, viewSize,
                            new float[]{startX, startY},
                            new float[]{endX, endY});
                    flingAnimator = fling;
                    flingAnimator.setDuration(1000L);
                    flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animated fraction, already eased by the PathAnimator's
                            // interpolator, becomes a distance along the path, and the point at
                            // that distance becomes the new position.
                            float current = (Float) animation.getAnimatedValue();
                            float pL = fling.pathMeasure.getLength() * current;
                            fling.pathMeasure.getPosTan(pL, fling.position, fling.tangent);
                            float newX = fling.position[0];
                            float newY = fling.position[1];
                            positionListener.moveTo(newX, newY);
                        }
                    });
                    flingAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // This also runs after a cancel, since a cancelled animator still
                            // reports its end.
                            slideToEdge(FloatingView.this, 2000L);
                        }
                    });
                    flingAnimator.start();
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // The fling is cancelled before the slide because the fling's end listener
                    // calls slideToEdge. That call starts a new slide, which the next check then
                    // cancels.
                    if (flingAnimator != null && flingAnimator.isRunning()) {
                        flingAnimator.cancel();
                    }
                    if (slideAnimator != null) {
                        slideAnimator.cancel();
                        // slideToEdge creates both animators together, so a non-null slideAnimator
                        // means redDotAnimator is set too.
                        redDotAnimator.cancel();
                    }
                    // resetLayout undoes the half-off edge state before the drag begins. The
                    // default brings the view back inside its parent, and the window controller
                    // restores the full window size.
                    positionListener.resetLayout();
                    // getPosition returns a reused array, so it is cloned to survive later calls.
                    downPosition = positionListener.getPosition().clone();
                    setRotation(0);
                    // The dot goes back to the corner 0 spot at full alpha, as when the view is
                    // created.
                    float[] corner = getCornerPosition(0);
                    redDot.setX(corner[0]);
                    redDot.setY(corner[1]);
                    redDot.setAlpha(1f);
                    return super.onDown(e);
                }

                @Override
                public void onActionUp(final boolean triggerByFling) {
                    float[] viewSize = new float[]{FloatingView.this.getWidth(), FloatingView.this.getHeight()};
                    final float[] startPos = positionListener.getPosition();
                    // The release target is the position clamped by SdkUtils.clampToSide with
                    // align 1, the same call PathAnimator makes for a fling's end.
                    final float[] end = SdkUtils.clampToSide(1, positionListener.getBounds(), viewSize,
                            startPos[0], startPos[1]);
                    // Without a fling, a release close to the clamped position and to where the
                    // touch began counts as a click.
                    if (!triggerByFling) {
                        float dx = end[0] - startPos[0];
                        float dy = end[1] - startPos[1];
                        float mx = startPos[0] - downPosition[0];
                        float my = startPos[1] - downPosition[1];
                        // Less than 2 px from the clamped spot means no glide is needed; a move
                        // within the touch slop is still a tap.
                        if (Math.sqrt(dx * dx + dy * dy) < 2.0
                                && Math.sqrt(mx * mx + my * my) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            performClick();
                            slideToEdge(FloatingView.this, 2000L);
                            return;
                        }
                    } else if (flingAnimator != null && flingAnimator.isRunning()) {
                        // A fling that is still animating already ends in slideToEdge, so no glide
                        // is started.
                        return;
                    }
                    // Otherwise the view glides in a straight line to the clamped spot over 1 s,
                    // decelerating. An animated value of 0.5 puts it halfway between startPos and
                    // end.
                    flingAnimator = ValueAnimator.ofFloat(0f, 1f);
                    flingAnimator.setDuration(1000L);
                    flingAnimator.setInterpolator(new DecelerateInterpolator());
                    flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float x = (Float) animation.getAnimatedValue();
                            float newX = startPos[0] + (end[0] - startPos[0]) * x;
                            float newY = startPos[1] + (end[1] - startPos[1]) * x;
                            positionListener.moveTo(newX, newY);
                        }
                    });
                    flingAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slideToEdge(FloatingView.this, 2000L);
                        }
                    });
                    flingAnimator.start();
                }
            });
    public ValueAnimator flingAnimator;
    public ViewPropertyAnimator slideAnimator;
    public ValueAnimator redDotAnimator;
    public PositionController positionListener = new PositionController() {
        public final float[] position = new float[2];
        public final float[] bounds = new float[2];

        @Override
        public void resetLayout() {
            // Moving to the current spot applies moveTo's clamping again, which pulls a
            // half-hidden view back inside the parent.
            moveTo(getX(), getY());
        }

        @Override
        public void moveTo(float newX, float newY) {
            float[] bounds = getBounds();
            // The view may range from 0 to parent size minus its own size on each axis. In a
            // 1080-wide parent, a 180-wide view is limited to x 0..900, so 950 becomes 900.
            float maxX = bounds[0] - getWidth();
            float maxY = bounds[1] - getHeight();
            if (newX < 0) {
                newX = 0;
            } else if (newX > maxX) {
                newX = maxX;
            }
            if (newY < 0) {
                newY = 0;
            } else if (newY > maxY) {
                newY = maxY;
            }
            FloatingView.this.setX(newX);
            FloatingView.this.setY(newY);
        }

        @Override
        public void snapToEdge() {
        }

        @Override
        public float[] getPosition() {
            position[0] = getX();
            position[1] = getY();
            return position;
        }

        @Override
        public float[] getBounds() {
            // Without a parent the previous bounds are kept, which are zeros before the first
            // attach.
            if (getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();
                bounds[0] = parent.getWidth();
                bounds[1] = parent.getHeight();
            }
            return bounds;
        }
    };
    public boolean flingEnabled = true;

    public FloatingView(Context context) {
        super(context);
        // Icon and dot sizes come from dimension resources looked up by name, rounded to whole
        // pixels.
        int dimen = ResourceUtils.getDimen(context, "qy2_dp_60");
        size = Math.round(context.getResources().getDimension(dimen));
        dimen = ResourceUtils.getDimen(context, "qy2_dp_10");
        dotSize = Math.round(context.getResources().getDimension(dimen));
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(size, size));
        iconView.setImageResource(ResourceUtils.getMipmap(context, "qy2_ic_floating_view"));
        addView(iconView);
        redDot = new ImageView(context);
        redDot.setLayoutParams(new LayoutParams(dotSize, dotSize));
        redDot.setImageResource(ResourceUtils.getMipmap(context, "qy2_ic_red_dot"));
        // Elevation and translation Z lift the dot so it draws over the icon.
        redDot.setElevation(16f);
        redDot.setTranslationZ(2f);
        addView(redDot);
        float[] corner = getCornerPosition(0);
        redDot.setX(corner[0]);
        redDot.setY(corner[1]);
        // The first slide is posted rather than run here, because slideToEdge reads the width and
        // region, which are not yet set during construction. It then waits 3 s before moving.
        post(new Runnable() {
            @Override
            public void run() {
                slideToEdge(FloatingView.this, 3000);
            }
        });
    }

    /**
     * Restarts the edge slide. It cancels any previous one, then after waitTime ms moves the view
     * by half its width toward the side getRegion reports and moves the dot, both over 1 s.
     */
    public static void slideToEdge(final FloatingView view, long waitTime) {
        if (view.slideAnimator != null) {
            view.slideAnimator.cancel();
            view.redDotAnimator.cancel();
        }
        view.slideAnimator = view.animate().setDuration(1000);
        int align = view.getRegion();
        float[] cornerPosition;
        // The default label sits between cases but only catches values other than 1, 2 and 3,
        // which slide left.
        switch (align) {
            case 1: // top
                // Top and bottom also use the width for the vertical shift, and they turn the view
                // by 90°.
                view.slideAnimator.translationYBy(-view.getWidth() / 2.0f).rotation(90);
                cornerPosition = view.getCornerPosition(0);
                break;
            default: // left
                view.slideAnimator.translationXBy(-view.getWidth() / 2.0f);
                cornerPosition = view.getCornerPosition(0);
                break;
            case 2: // right
                view.slideAnimator.translationXBy(view.getWidth() / 2.0f);
                cornerPosition = view.getCornerPosition(1);
                break;
            case 3: // bottom
                view.slideAnimator.translationYBy(view.getWidth() / 2.0f).rotation(90);
                cornerPosition = view.getCornerPosition(1);
                break;
        }
        // The slide and the dot animation share the same delay and 1 s duration, so the dot fades
        // out and back while the view moves.
        view.slideAnimator.setStartDelay(waitTime);
        view.slideAnimator.setListener(view.slideListener);
        view.slideAnimator.start();
        view.redDotAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        view.redDotAnimator.addUpdateListener(new RedDotUpdateListener(view, cornerPosition));
        view.redDotAnimator.setStartDelay(waitTime);
        view.redDotAnimator.start();
    }

    public final float[] getCornerPosition(int align) {
        float scalarFactor = 15f;
        // The dot sits on a circle just inside the icon. For size 60 and dotSize 10, radius is (60
        // - 60/15)/2 = 28 and the result is (28·cos angle + 25, 28·sin angle + 25): the dot's
        // top-left, placing its center on the circle.
        float radius = (size - size / scalarFactor) / 2.0f;
        float halfSize = size / 2f;
        float halfDotSize = dotSize / 2f;
        // Angle in radians of the point on the icon's circle that holds the dot.
        double angle;
        switch (align) {
            case 1:
                angle = 3.9269908169872414;
                break;
            case 2:
                angle = 2.356194490192345;
                break;
            case 3:
                angle = 0.7853981633974483;
                break;
            default:
                angle = 5.497787143782138;
                break;
        }
        float x = (float) Math.cos(angle) * radius;
        float y = (float) Math.sin(angle) * radius;
        return new float[]{x + halfSize - halfDotSize, y + halfSize - halfDotSize};
    }

    public int getRegion() {
        // The result selects the case in slideToEdge.
        float[] viewSize = new float[]{getWidth(), getHeight()};
        float[] position = positionListener.getPosition();
        float startX = position[0];
        float startY = position[1];
        return SdkUtils.findClosestSide(1, positionListener.getBounds(), viewSize, startX, startY);
    }

    /**
     * Gets position controller.
     *
     * @return Position controller.
     */
    public PositionController getViewPropertyListener() {
        return positionListener;
    }

    /**
     * Sets position controller.
     *
     * @param listener Position controller.
     */
    public void setViewPropertyListener(PositionController listener) {
        this.positionListener = listener;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // All touch events go to gestureDetector, and its result tells whether the event was
        // consumed.
        return gestureDetector.onTouchEvent(event);
    }

    // Moves and measures the floating view within its container.
    public interface PositionController {

        /**
         * Both implementations shown clamp the target to their bounds before applying it.
         */
        void moveTo(float newX, float newY);

        float[] getBounds();

        /**
         * Called after a slide finishes uncancelled; the default does nothing.
         */
        void snapToEdge();

        void resetLayout();

        /**
         * Both implementations shown fill and return one reused array, so callers clone any values
         * they keep.
         */
        float[] getPosition();
    }

    /**
     * Enables or disables the drifting effects after fling gesture.
     *
     * @param isEnabled True to enable. False to disable.
     */
    public void setFlingEnabled(boolean isEnabled) {
        flingEnabled = isEnabled;
    }

    /**
     * Sets the visibility of red dot indicator.
     *
     * @param display Display the dot or not.
     */
    public void setRedDotVisible(boolean display) {
        // INVISIBLE keeps the dot's layout slot, and the dot animators still change its position
        // and alpha while it is hidden.
        redDot.setVisibility(display ? VISIBLE : INVISIBLE);
    }
}
