/*
 * Loads SDK config, shows the splash, and then opens the game's real start Activity, whose class
 * name comes from manifest meta-data. When an external channel exists, it forwards right after the
 * splash. Otherwise it first runs FlowManager's permission flow and forwards when that flow
 * finishes. It finishes itself after forwarding.
 */
package com.quatetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quatetra.common.internal.Channel;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.impl.SdkImpl;

/**
 * 启动页面，自动跳转到游戏真正的启动页
 */
public class QiyuSplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Activity activity = this;
        // As in QiyuSdk.init, config is loaded before showSplash; here the singleton is reached
        // through SdkImpl.Holder.instance.
        SdkImpl.Holder.instance.initSdkConfig(this);
        // 闪屏结束后进入游戏
        SdkImpl.Holder.instance.showSplash(this, new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                // The channel is checked when the splash finishes rather than at creation, so it
                // sees whatever channel exists by then.
                if (SdkImpl.Holder.instance.channel != null) {
                    startGameActivity();
                    finish();
                    return;
                }
                FlowManager.getInstance().startPermission(activity, false, new FlowManager.BaseFlow.FinishListener() {
                    @Override
                    public void OnFinish() {
                        startGameActivity();
                        finish();
                    }
                });
            }
        });
    }

    private void startGameActivity() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // metaData.get returns Object, and String.valueOf turns a missing key into the text
            // "null". That text is not empty, so Class.forName fails and control moves to the
            // catch.
            String className = metaData == null ? null : String.valueOf(metaData.get("Qy2SplashForwardActivity"));
            if (!TextUtils.isEmpty(className)) {
                Class cls = Class.forName(className);
                startActivity(new Intent(this, cls));
                return;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached on every failure path: no meta-data, an empty name, or a caught exception. The
        // caller still finishes this Activity, so only the toast is shown.
        Toast.makeText(this, "未配置 Qy2SplashForwardActivity", Toast.LENGTH_LONG).show();
    }
}
