package com.quatetra.common.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchUtils {

    /**
     * Says how far to grow a view's touch area beyond its bounds.
     */
    public interface TouchableAreaCallback {
        void onExpand(View view, Rect area);
    }

    /**
     * Grows the area by the view's own size on each side.
     */
    public static class SimpleTouchableAreaCallback implements TouchableAreaCallback {
        @Override
        public void onExpand(View view, Rect area) {
            area.left -= view.getWidth();
            area.right += view.getWidth();
            area.top -= view.getHeight();
            area.bottom += view.getHeight();
        }
    }

    /**
     * Once laid out, the view's parent hands touches in the grown area to the view.
     */
    public static void expandTouchableArea(final View view, final TouchableAreaCallback callback) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                callback.onExpand(view, area);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
