// Stand-in for the 37wan channel SDK (com.sqwan.msdk.SQwanCore): init, sign-in with accounts it makes itself,
// account switch, billing, role reports, its screens (agreement, age notice, web page, exit dialog) and the
// events its own UI raises. Answers come on the main looper, as from the SDK's screens. Billing answers
// unpaid unless a test calls setPaid(true). What it was asked to do is kept in calls (cleared by init).
package com.sqwan.msdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class SQwanCore {
    private static final SQwanCore instance = new SQwanCore();
    public final List<String> calls = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private SQResultListener switchListener, backListener, authListener;
    private IScreenshotListener screenshotListener;
    private boolean paid;
    private int users;

    public static SQwanCore getInstance() {
        return instance;
    }

    private void call(String what) {
        calls.add(what);
    }

    public void init(Context context, String appKey, SQResultListener l) {
        calls.clear();
        switchListener = backListener = authListener = null;
        screenshotListener = null;
        paid = false;
        call("init " + appKey);
        Bundle b = new Bundle();
        b.putString("imei", "");
        b.putBoolean("is_update", false);
        main.post(() -> l.onSuccess(b));
    }

    /** A new account of this SDK; the adapter reads its name under "gid" and its id under "pid". */
    private Bundle newUser() {
        int id = ++users;
        Bundle b = new Bundle();
        b.putString("gid", "sq_user" + id);
        b.putString("pid", String.valueOf(100000 + id));
        b.putString("token", UUID.randomUUID().toString());
        return b;
    }

    public void login(Context context, SQResultListener l) {
        call("login");
        main.post(() -> l.onSuccess(newUser()));
    }

    public void changeAccount(Context context, SQResultListener l) {
        call("changeAccount");
        main.post(() -> l.onSuccess(newUser()));
    }

    public void setSwitchAccountListener(SQResultListener l) {
        switchListener = l;
    }

    public void setBackToGameLoginListener(SQResultListener l) {
        backListener = l;
    }

    public void onJoinRoomListener(Context context, SQResultListener l) {
    }

    public void onQuitRoomListener(Context context, SQResultListener l) {
    }

    public void setScreenshotListener(IScreenshotListener l) {
        screenshotListener = l;
    }

    /** The player switches account in the SDK's own menu. */
    public void switchAccountInMenu() {
        main.post(() -> switchListener.onSuccess(newUser()));
    }

    /** The player goes back to the game's login in the SDK's own menu. */
    public void backToGameLogin() {
        main.post(() -> backListener.onSuccess(new Bundle()));
    }

    /** The SDK's real-name check ends. */
    public void realNameResult(boolean passed) {
        main.post(() -> {
            if (passed) {
                authListener.onSuccess(new Bundle());
            } else {
                authListener.onFailture(-1, "real name check failed");
            }
        });
    }

    /** The SDK (its share screen) asks the game for a screenshot, on the calling thread. */
    public Bitmap takeScreenshot() {
        return screenshotListener.createScreenshot();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
                    String drid, String drname, int drlevel, float dmoney, int dradio, SQResultListener l) {
        call("pay " + doid + " " + dpt + " " + dmoney + " " + dcn + " role " + drid + " " + drname);
        boolean ok = paid;
        main.post(() -> {
            if (ok) {
                Bundle b = new Bundle();
                b.putString("orderId", doid);
                l.onSuccess(b);
            } else {
                l.onFailture(-1, "not paid");
            }
        });
    }

    public void creatRoleInfo(HashMap<String, String> info) {
        call("creatRoleInfo " + info);
    }

    public void submitRoleInfo(HashMap<String, String> info) {
        call("submitRoleInfo " + info);
    }

    public void upgradeRoleInfo(HashMap<String, String> info) {
        call("upgradeRoleInfo " + info);
    }

    public void showUAgreement(Context context) {
        call("showUAgreement");
    }

    /** A feature of the SDK; each works with the caller's context. */
    public void performFeature(Context context, String feature, Object data, SQResultListener l) {
        Objects.requireNonNull(context, "context");
        call("performFeature " + feature);
        if ("authResultCheck".equals(feature)) {
            authListener = l;
        } else if ("age_appropriate_icon".equals(feature)) {
            Bundle b = new Bundle();
            b.putString("age_appropriate_icon", "sqwan-stub://age_appropriate_icon/12.png");
            main.post(() -> l.onSuccess(b));
        }
    }

    public void showSQWebDialog(String url) {
        call("showSQWebDialog " + url);
    }

    /** Exit dialog: "Exit" answers success, "Cancel" failure. */
    public void showExitDailog(Context context, SQResultListener l) {
        call("showExitDailog");
        new AlertDialog.Builder(context).setTitle("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> l.onSuccess(new Bundle()))
                .setNegativeButton("Cancel", (d, w) -> l.onFailture(0, "cancel"))
                .show();
    }

    public void onStart() {
        call("onStart");
    }

    public void onRestart() {
        call("onRestart");
    }

    public void onResume() {
        call("onResume");
    }

    public void onPause() {
        call("onPause");
    }

    public void onStop() {
        call("onStop");
    }

    public void onDestroy() {
        call("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        call("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        call("onNewIntent");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        call("onRequestPermissionsResult " + requestCode);
    }

    public void onConfigurationChanged(Configuration config) {
        call("onConfigurationChanged");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        call("onWindowFocusChanged " + hasFocus);
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader loader) {
        return loader;
    }

    public void startActivity(Intent intent) {
        call("startActivity " + intent.getComponent());
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        call("startActivityForResult " + intent.getComponent() + " " + requestCode);
    }
}
