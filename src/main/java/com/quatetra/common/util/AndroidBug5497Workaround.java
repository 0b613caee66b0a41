package com.quatetra.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window the soft keyboard does not resize the content; this shrinks the view to
 * the visible part of its window so its bottom stays above the keyboard.
 */
public class AndroidBug5497Workaround {

    public static void assistView(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int usableHeight = r.bottom;
                if (usableHeight == usableHeightPrevious || usableHeight <= 0) {
                    return;
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    return;
                }
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int fullHeight = view.getRootView().getHeight();
                if (fullHeight - usableHeight > fullHeight / 4) {
                    params.height = Math.max(0, usableHeight - location[1]);
                } else {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.requestLayout();
                usableHeightPrevious = usableHeight;
            }
        });
    }
}
