/*
 * One timer bound to one TextView at a time. start saves the view's text and size and runs the
 * countdown, and both cancel and the natural finish go through restore.
 */
package com.quatetra.common.util;

import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Counts a send-code button down: while running the button is disabled and shows the seconds
 * left; at the end its own text and size come back.
 */
public class CaptchaCountdownTimer {
    public final long seconds;
    private TextView textView;
    private float countdownTextSize;
    private CharSequence originalText;
    private float originalTextSize;
    private CountDownTimer timer;

    public CaptchaCountdownTimer(long seconds) {
        this.seconds = seconds;
    }

    public void setTextView(TextView textView) {
        // Cancels first, so a running countdown puts the old view back before the view changes.
        cancel();
        this.textView = textView;
    }

    public void setCountdownTextSize(float px) {
        this.countdownTextSize = px;
    }

    public void start() {
        if (textView == null) {
            return;
        }
        // Cancelling first restores the view, so the text saved next is the real text, not a
        // leftover like 42s.
        cancel();
        final TextView view = textView;
        originalText = view.getText();
        originalTextSize = view.getTextSize();
        view.setEnabled(false);
        if (countdownTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
        }
        view.setText(seconds + "s");
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 1500 ms left shows 2s, and 200 ms shows 1s rather than 0s.
                view.setText(((millisUntilFinished + 999) / 1000) + "s");
            }

            @Override
            public void onFinish() {
                restore(view);
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (textView != null) {
                restore(textView);
            }
        }
    }

    private void restore(TextView view) {
        // Clears timer, so a later cancel() finds nothing running and does not restore again.
        timer = null;
        view.setEnabled(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        view.setText(originalText);
    }
}
