// Stand-in for the aggregator framework's IPlatformSdk (com.daldara.game.sdk.platform): the entries the framework
// calls on the channel plug-in it loads by class name.
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting,
                        PlatformCallBackListener listener);

    void commitGameRole(GameRoleInfo gameRoleInfo);

    boolean exitGame(Activity context, int keyCode, KeyEvent event, SDKCallBackListener listener);

    void setOnLogoutListener(SDKCallBackListener listener);

    void setOnAuthenticationListener(SDKCallBackListener listener);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    void showFloatView(Activity context);

    void closeFloatView(Activity context);

    boolean isSkipSplash();

    boolean isDelayInit();

    IPlatformSdkLifecycle getLifecycle();

    String getPayWayCode(Activity context);

    String getPlatformName(Activity context);
}
