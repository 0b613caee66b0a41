package com.quatetra.common.util;

import android.widget.EditText;

/**
 * Text checks, and a chain of input checks that keeps the first error found.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static Checker check(EditText editText) {
        return new Checker().check(editText);
    }

    /**
     * Each check applies to the field last given to check(EditText); once one fails, the rest are
     * skipped and getFirstError() returns its message.
     */
    public static class Checker {
        private String text = "";
        private String error;

        public Checker check(EditText editText) {
            CharSequence s = editText.getText();
            text = s == null ? "" : s.toString();
            return this;
        }

        private Checker fail(boolean failed, String err) {
            if (error == null && failed) {
                error = err;
            }
            return this;
        }

        public Checker isEmpty(String err) {
            return fail(text.isEmpty(), err);
        }

        public Checker isNotLength(int length, String err) {
            return fail(text.length() != length, err);
        }

        public Checker isShort(int min, String err) {
            return fail(text.length() < min, err);
        }

        public Checker isLong(int max, String err) {
            return fail(text.length() > max, err);
        }

        public Checker isNotEquals(CharSequence other, String err) {
            return fail(!text.equals(other == null ? "" : other.toString()), err);
        }

        public Checker isNotMatch(String regex, String err) {
            return fail(!text.matches(regex), err);
        }

        public String getFirstError() {
            return error;
        }
    }
}
