/*
 * Wraps a GestureDetector around a MyGestureListener. onTouchEvent feeds each event to the
 * detector first, then tracks raw positions itself. The detector forwards only down and fling to
 * the listener; moves and the end of the gesture are derived here from the action type.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drag detector for a view that may move with its own window: it reports moves as raw screen
 * deltas of the first finger (onTranslate), flings, and the end of the gesture (onActionUp, with
 * true when it ended in a fling).
 */
public class DoubleFingerGestureDetector {

    public static class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        public void onTranslate(float deltaX, float deltaY) {
        }

        public void onActionUp(boolean triggerByFling) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes GestureDetector follow the rest of the gesture, which
            // it needs in order to detect a fling.
            return true;
        }
    }

    public final MyGestureListener listener;
    private final GestureDetector detector;
    private float lastRawX;
    private float lastRawY;
    private boolean flung;

    public DoubleFingerGestureDetector(Context context, final MyGestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = listener.onFling(e1, e2, velocityX, velocityY);
                return flung;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees ACTION_UP first, so a fling on that event has already set flung when
        // onActionUp reads it below.
        boolean handled = detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as not flung, with the finger's position as the base for
                // deltas.
                flung = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw coordinates stay in screen space while the view moves; going from 100,200 to
                // 110,195 gives onTranslate(10, -5).
                listener.onTranslate(x - lastRawX, y - lastRawY);
                lastRawX = x;
                lastRawY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onActionUp(flung);
                return true;
            default:
                return handled;
        }
    }
}
