/*
 * Walk-through of the plug-in as the host framework uses it. It loads RySdkImpl by class name and
 * drives it only through IPlatformSdk: lifecycle start, init, login, role report, pay, float view
 * and a second login. It then confirms the exit dialog inside ExitTrap.run and ends the lifecycle.
 * Callbacks and Android log output go to standard output; nothing is asserted.
 */
package com.daldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;
import com.quatetra.sdk.channel.ExitTrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The framework's part: loads the ruiyou plug-in by class name, calls each entry and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // Routes Log output to standard output so the plug-in's own logging appears among the
        // printed callbacks.
        ShadowLog.stream = System.out;
        // Shows the application that was handed to DaldaRaApplicationUtils at startup.
        System.out.println("application handed over: " + DaldaRaApplicationUtils.application);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in is loaded by name, as a host would load it; a failed lookup or constructor
        // throws and ends the run.
        IPlatformSdk sdk = (IPlatformSdk) Class.forName("com.daldara.game.sdk.platform.ruiyou.RySdkImpl")
                .getDeclaredConstructor().newInstance();
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        // Platform callbacks take an extra flag argument, which is not printed, while host
        // callbacks take only a code and a message.
        PlatformCallBackListener platform = (code, msg, flag) -> System.out.println("callBack " + code + " " + msg);
        SDKCallBackListener host = (code, msg) -> System.out.println("callBack " + code + " " + msg);
        System.out.println("isSkipSplash " + sdk.isSkipSplash() + ", isDelayInit " + sdk.isDelayInit()
                + ", payWay " + sdk.getPayWayCode(activity) + ", platform " + sdk.getPlatformName(activity));
        IPlatformSdkLifecycle life = sdk.getLifecycle();
        // The lifecycle calls come before init, in the order an activity delivers them.
        life.onCreate(activity, activity.getIntent());
        life.onStart(activity);
        life.onResume(activity);
        sdk.setOnLogoutListener(host);
        sdk.setOnAuthenticationListener(host);
        sdk.initPlatformSdk(activity, setting, platform);
        sdk.onLiuLianInitComplete(activity, setting);
        sdk.loginPlatformSdk(activity, setting, platform);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        role.setRoleVip("2");
        // Upload type 2. RuiyouPluginTest maps types 1 to 4 onto channel events 5, 1, 2 and 3, so
        // this reports event 1.
        role.setUploadType(2);
        sdk.commitGameRole(role);
        PayData pay = new PayData();
        pay.setBoRanOrderNum("BR0001");
        pay.setMoney(6f);
        pay.setProductId("gem60");
        pay.setProductName("60 gems");
        pay.setProductDec("60 gems");
        pay.setServerId("s1");
        pay.setServerName("Server 1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setRoleLevel("10");
        pay.setRoleVip("2");
        sdk.payPlatformSdk(activity, pay, setting, platform);
        sdk.showFloatView(activity);
        sdk.closeFloatView(activity);
        // A second login while signed in logs out rather than signing in, as RuiyouPluginTest
        // shows with code 215.
        sdk.loginPlatformSdk(activity, setting, platform);
        // exitGame with the back key shows a confirm dialog. Its positive button is clicked inside
        // ExitTrap.run, which returns the exit status printed next.
        sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), host);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle());
        int exit = ExitTrap.run(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        System.out.println("System.exit(" + exit + "), activity finishing " + activity.isFinishing());
        // The lifecycle is closed after the exit, as it would be when the activity is torn down.
        life.onPause(activity);
        life.onStop(activity);
        life.onDestroy(activity);
    }
}
