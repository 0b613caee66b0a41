/*
 * Hosts a FloatingView in a FrameLayout container shown through the WindowManager. It swaps in a
 * controller that moves the whole window through layoutParams.x and y, instead of moving the view
 * inside a parent. The controller needs windowManager and layoutParams set, and screenSize filled
 * as ViewAttachRunnable does, before it can act. snapToEdge shrinks the window to half the view
 * plus 4 px, and resetLayout restores the measured size.
 */
package com.quatetra.sdk.floating;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingWindow {
    public final FloatingView floatingView;
    public final FrameLayout container;
    public final int[] viewSize;
    public final int[] screenSize = new int[2];
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public String tag;
    public final FloatingView.PositionController positionController = new FloatingView.PositionController() {
        public final float[] position = new float[2];
        public final float[] bounds = new float[2];

        @Override
        public float[] getBounds() {
            bounds[0] = screenSize[0];
            bounds[1] = screenSize[1];
            return bounds;
        }

        @Override
        public void snapToEdge() {
            // Before the window is added there is nothing to resize.
            if (windowManager == null || !container.isAttachedToWindow()) {
                return;
            }
            switch (floatingView.getRegion()) {
                case 3: // bottom
                    floatingView.setY(0);
                    // With a 180 px view on a 1920 px tall screen, the window becomes 94 px tall
                    // at y 1826. The view is put back at 0 inside it, and the window is removed
                    // and added again with the new origin and size.
                    layoutParams.y = screenSize[1] - (layoutParams.height = viewSize[1] / 2 + 4);
                    windowManager.removeViewImmediate(container);
                    windowManager.addView(container, layoutParams);
                    break;
                case 1: // top
                    // For top and left only the size shrinks, to half plus 4 px, and the window
                    // keeps its origin.
                    layoutParams.height = viewSize[1] / 2 + 4;
                    windowManager.updateViewLayout(container, layoutParams);
                    break;
                case 0: // left
                    layoutParams.width = viewSize[0] / 2 + 4;
                    windowManager.updateViewLayout(container, layoutParams);
                    break;
                case 2: // right
                    floatingView.setX(0);
                    layoutParams.x = screenSize[0] - (layoutParams.width = viewSize[0] / 2 + 4);
                    windowManager.removeViewImmediate(container);
                    windowManager.addView(container, layoutParams);
                    break;
            }
        }

        @Override
        public void resetLayout() {
            // Undoes snapToEdge: the view returns to the container's origin and the window regains
            // the measured size.
            floatingView.setX(0);
            floatingView.setY(0);
            layoutParams.width = viewSize[0];
            layoutParams.height = viewSize[1];
            windowManager.updateViewLayout(container, layoutParams);
        }

        @Override
        public void moveTo(float newX, float newY) {
            if (container == null || !container.isAttachedToWindow()) {
                return;
            }
            // Positions are rounded to whole pixels and kept within the screen minus the
            // container's current size.
            layoutParams.x = Math.round(newX);
            layoutParams.y = Math.round(newY);

            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            } else if (layoutParams.x > screenSize[0] - container.getWidth()) {
                layoutParams.x = screenSize[0] - container.getWidth();
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            } else if (layoutParams.y > screenSize[1] - container.getHeight()) {
                layoutParams.y = screenSize[1] - container.getHeight();
            }
            windowManager.updateViewLayout(container, layoutParams);
        }


        @Override
        public float[] getPosition() {
            // The window's origin is the position, so moveTo and getPosition share one coordinate
            // space.
            position[0] = layoutParams.x;
            position[1] = layoutParams.y;
            return position;
        }
    };

    public FloatingWindow(Context context, FloatingView floatingView) {
        floatingView.setViewPropertyListener(positionController);
        // Measuring with specs of 0, which means UNSPECIFIED, lets the view report its natural
        // size from its children. The container then fixes the view at that size.
        floatingView.measure(0, 0);
        viewSize = new int[]{floatingView.getMeasuredWidth(), floatingView.getMeasuredHeight()};
        container = new FrameLayout(context);
        floatingView.setLayoutParams(new FrameLayout.LayoutParams(viewSize[0], viewSize[1]));
        container.addView(floatingView);
        this.floatingView = floatingView;
    }
}
