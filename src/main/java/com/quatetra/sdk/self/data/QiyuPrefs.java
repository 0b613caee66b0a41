/*
 * Reads and writes the SDK's saved flags, timestamps, counters and login details through static
 * calls on one private SharedPreferences file, opened through the application context on every
 * call. Each setter builds its own editor and saves with apply, which returns before the write
 * reaches disk; setLoggedInTokenSync commits instead. String setters go through putString, so a
 * null value removes the key. A removed or never-written key reads as the getter's default: null
 * for login strings, 0 for times and counts, false for flags, "" for read strategy ids.
 */
package com.quatetra.sdk.self.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved state, in the SharedPreferences file "qy2_prefs". */
public class QiyuPrefs {
    private static final String NAME = "qy2_prefs";
    private static final String POLICY_ACCEPTED = "policy_accepted";
    private static final String PRIVACY_POLICY_CANCELED = "privacy_policy_canceled";
    private static final String PERMISSION_REQUEST_TIME = "permission_request_time";
    private static final String CAPTCHA_SEND_TIME = "captcha_send_time";
    private static final String CAPTCHA_SEND_COUNT = "captcha_send_count";
    private static final String LOGGED_IN_TOKEN = "logged_in_token";
    private static final String LOGGED_IN_USERNAME = "logged_in_username";
    private static final String LOGGED_IN_PHONE = "logged_in_phone";
    private static final String LOGGED_IN_ACCOUNT = "logged_in_account";
    private static final String LOGGED_IN_PASSWORD = "logged_in_password";
    /**
     * This is a prefix, not a whole key: the user mini id is appended, so each user gets a
     * separate key, e.g. "read_strategy_ids_" followed by "42".
     */
    private static final String READ_STRATEGY_IDS = "read_strategy_ids_";

    private static SharedPreferences prefs(Context context) {
        // Because the application context is used, the same file is opened whatever Context the
        // caller passes in.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPolicyAccepted(Context context) {
        return prefs(context).getBoolean(POLICY_ACCEPTED, false);
    }

    public static void setPolicyAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(POLICY_ACCEPTED, accepted).apply();
    }

    public static boolean isPrivacyPolicyCanceled(Context context) {
        return prefs(context).getBoolean(PRIVACY_POLICY_CANCELED, false);
    }

    public static void setPrivacyPolicyCanceled(Context context, boolean canceled) {
        prefs(context).edit().putBoolean(PRIVACY_POLICY_CANCELED, canceled).apply();
    }

    public static long getPermissionRequestTime(Context context) {
        // Reads 0 until a time has been saved, so a caller comparing against the current time sees
        // a very old request.
        return prefs(context).getLong(PERMISSION_REQUEST_TIME, 0L);
    }

    public static void setPermissionRequestTime(Context context, long timeMillis) {
        prefs(context).edit().putLong(PERMISSION_REQUEST_TIME, timeMillis).apply();
    }

    public static long getCaptchaSendTime(Context context) {
        return prefs(context).getLong(CAPTCHA_SEND_TIME, 0L);
    }

    public static void setCaptchaSendTime(Context context, long timeMillis) {
        prefs(context).edit().putLong(CAPTCHA_SEND_TIME, timeMillis).apply();
    }

    public static int getCaptchaSendCount(Context context) {
        // Reads 0 until a count has been saved.
        return prefs(context).getInt(CAPTCHA_SEND_COUNT, 0);
    }

    public static void setCaptchaSendCount(Context context, int count) {
        prefs(context).edit().putInt(CAPTCHA_SEND_COUNT, count).apply();
    }

    /** The token of the last login, for the auto-login; null clears it. */
    public static String getLoggedInToken(Context context) {
        return prefs(context).getString(LOGGED_IN_TOKEN, null);
    }

    public static void setLoggedInToken(Context context, String token) {
        putString(prefs(context).edit(), LOGGED_IN_TOKEN, token).apply();
    }

    /** As setLoggedInToken, written to disk before it returns. */
    public static void setLoggedInTokenSync(Context context, String token) {
        // commit blocks until the write is on disk and returns whether it succeeded; that result
        // is ignored here.
        putString(prefs(context).edit(), LOGGED_IN_TOKEN, token).commit();
    }

    public static String getLoggedInUsername(Context context) {
        return prefs(context).getString(LOGGED_IN_USERNAME, null);
    }

    public static void setLoggedInUsername(Context context, String username) {
        putString(prefs(context).edit(), LOGGED_IN_USERNAME, username).apply();
    }

    public static String getLoggedInPhone(Context context) {
        return prefs(context).getString(LOGGED_IN_PHONE, null);
    }

    public static void setLoggedInPhone(Context context, String phone) {
        putString(prefs(context).edit(), LOGGED_IN_PHONE, phone).apply();
    }

    /** The saved account and password as {account, password}, or null when none is saved. */
    public static String[] getLoggedInAccountPwd(Context context) {
        SharedPreferences prefs = prefs(context);
        String account = prefs.getString(LOGGED_IN_ACCOUNT, null);
        // Only the account decides whether a pair exists. A missing password then reads as "", so
        // a saved account always yields a two-element array.
        if (account == null) {
            return null;
        }
        return new String[]{account, prefs.getString(LOGGED_IN_PASSWORD, "")};
    }

    public static void setLoggedInAccountPwd(Context context, String account, String password) {
        // Both keys share one editor and one apply, so they are saved together. A null account or
        // password removes that key.
        SharedPreferences.Editor editor = prefs(context).edit();
        putString(editor, LOGGED_IN_ACCOUNT, account);
        putString(editor, LOGGED_IN_PASSWORD, password);
        editor.apply();
    }

    /** The ids of the strategies the user has read, joined by "_"; "" when none. */
    public static String getReadStrategyIds(Context context, String userMiniId) {
        return prefs(context).getString(READ_STRATEGY_IDS + userMiniId, "");
    }

    public static void setReadStrategyIds(Context context, String userMiniId, String ids) {
        putString(prefs(context).edit(), READ_STRATEGY_IDS + userMiniId, ids).apply();
    }

    private static SharedPreferences.Editor putString(SharedPreferences.Editor editor, String key, String value) {
        // A null value removes the key instead of storing it, so the getter falls back to its
        // default, e.g. null for the token. The editor is returned so the caller can chain apply
        // or commit.
        return value == null ? editor.remove(key) : editor.putString(key, value);
    }
}
