/*
 * Robolectric tests of RySdkImpl that check what it passes to HuoSdkManager and which codes it
 * reports back. Every callback, including logouts, is stored in calls as "code message", so tests
 * compare that list or parse the login JSON. HuoSdkManager is a shared instance, so tearDown
 * recycles it and clears its real-name state after each test.
 */
package com.daldara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.ruiyou.ChannelApplication;
import com.daldara.game.sdk.platform.ruiyou.RySdkImpl;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huosdk.gamesdk.HuoSdkManager;
import com.huosdk.gamesdk.model.CustomPayParam;
import com.quatetra.sdk.channel.ExitTrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuiyouPluginTest {
    private final List<String> calls = new ArrayList<>();
    private final DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
    private final HuoSdkManager huo = HuoSdkManager.getInstance();
    private IPlatformSdk sdk;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new RySdkImpl();
        // The logout listener writes to the same list, so logouts appear in order among the init
        // and login results.
        sdk.setOnLogoutListener((code, msg) -> calls.add(code + " " + msg));
    }

    @After
    public void tearDown() {
        huo.recycle();
        huo.setRealName(false, "");
    }

    private void init() {
        sdk.initPlatformSdk(activity, setting, (code, msg, flag) -> calls.add(code + " " + msg));
    }

    private void login() {
        sdk.loginPlatformSdk(activity, setting, (code, msg, flag) -> calls.add(code + " " + msg));
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    private JsonObject lastLogin() {
        // substring(2) drops a one-digit code and its space, as in "3 {...}", so this works only
        // for single-digit codes such as login's 3.
        return JsonParser.parseString(last().substring(2)).getAsJsonObject();
    }

    /**
     * Builds an order with fixed ids and money 6; only level and vip vary, to show how they are
     * turned into numbers.
     */
    private void pay(String level, String vip) {
        PayData payData = new PayData();
        payData.setBoRanOrderNum("BR1001");
        payData.setMoney(6f);
        payData.setProductId("gem60");
        payData.setRoleId("r7");
        payData.setRoleLevel(level);
        payData.setRoleVip(vip);
        sdk.payPlatformSdk(activity, payData, setting, (code, msg, flag) -> calls.add(code + " " + msg));
    }

    @Test
    public void appStartHandsApplicationToFramework() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChannelApplication);
        assertSame(RuntimeEnvironment.getApplication(), DaldaRaApplicationUtils.application);
    }

    @Test
    public void initCallsBackSuccess() {
        init();
        // A successful init reports only code 1.
        assertEquals(Arrays.asList("1 SDK初始化成功"), calls);
    }

    @Test
    public void initErrorGives2ThenLoginGives5() {
        // Finishing the activity first makes init fail with code 2, and a login after that reports
        // 5.
        activity.finish();
        init();
        login();
        assertEquals(Arrays.asList("2 SDK初始化失败", "5 登录失败"), calls);
    }

    @Test
    public void loginGivesUserAndSecondCallLogsOut() {
        init();
        login();
        JsonObject user = lastLogin();
        assertEquals("1", user.get("channel_user_age").getAsString());
        assertFalse(user.get("channel_user_id").getAsString().isEmpty());
        login();
        assertEquals(Arrays.asList("1 SDK初始化成功", "3 " + user, "215 退出账号成功"), calls);
    }

    @Test
    public void loginAgeRule() {
        init();
        // Real-name verified with no birth date gives age 2. The middle login logs out, so the
        // third login signs in afresh, and a birthday 30 years back gives 30.
        huo.setRealName(true, "");
        login();
        assertEquals("2", lastLogin().get("channel_user_age").getAsString());
        login();
        huo.setRealName(true, (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01");
        login();
        assertEquals("30", lastLogin().get("channel_user_age").getAsString());
    }

    @Test
    public void channelLogoutGives215AndNextLoginSignsIn() {
        init();
        login();
        // A logout started by the channel also reports 215 and ends the session, so the next login
        // reports 3 again.
        huo.logout();
        assertEquals("215 退出账号成功", last());
        login();
        assertTrue(last().startsWith("3 "));
    }

    @Test
    public void payHandsOrderAndRoleToChannelAndUnpaidGives8() {
        init();
        // The order number fills both cp_order_id and ext, level 12 and vip 3 become ints, and the
        // event is 5; the default pay result here ends in code 8.
        pay("12", "3");
        CustomPayParam order = huo.lastOrder;
        assertEquals(Arrays.asList("BR1001", "BR1001", "gem60", "r7"),
                Arrays.asList(order.cp_order_id, order.ext, order.product_id, order.role.role_id));
        assertEquals(6f, order.product_price, 0f);
        assertEquals(Arrays.asList(12, 3, 5), Arrays.asList(order.role.role_level, order.role.role_vip, order.role.event));
        assertEquals("8 支付失败", last());
    }

    @Test
    public void payReplacesNonNumericLevelAndVip() {
        // A non-numeric level such as "Lv10" becomes 1 and an empty vip becomes 0; the order
        // reaches the channel even without init.
        pay("Lv10", "");
        assertEquals(1, huo.lastOrder.role.role_level);
        assertEquals(0, huo.lastOrder.role.role_vip);
    }

    @Test
    public void payResultCodes() {
        // PAID gives 6 and CANCELLED gives 7, each reported once per pay.
        huo.setPayResult(HuoSdkManager.PAID);
        pay("1", "0");
        huo.setPayResult(HuoSdkManager.CANCELLED);
        pay("1", "0");
        assertEquals(Arrays.asList("6 支付成功", "7 支付取消"), calls);
    }

    @Test
    public void roleReportMapsUploadTypesToEvents() {
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId("r7");
        role.setRoleLevel("");
        // Upload types 1 to 4 map to events 5, 1, 2 and 3 through events[type - 1], and the empty
        // level is sent as 1.
        int[] events = {5, 1, 2, 3};
        for (int type = 1; type <= 4; type++) {
            role.setUploadType(type);
            sdk.commitGameRole(role);
            assertEquals(events[type - 1], huo.lastRole.event);
        }
        assertEquals("r7", huo.lastRole.role_id);
        assertEquals(1, huo.lastRole.role_level);
    }

    @Test
    public void exitConfirmCallsBack241FinishesAndExits() {
        init();
        // exitGame consumes the back key and shows the titled dialog. Confirming it reports 241,
        // finishes the activity, and ExitTrap.run returns status 0.
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, null, (code, msg) -> calls.add(code + " " + msg)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        int status = ExitTrap.run(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(0, status);
        assertEquals("241 游戏退出成功", last());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queriesAndDestroyRecyclesChannel() {
        // RySdkImpl skips the splash, delays init and serves as its own lifecycle.
        assertTrue(sdk.isSkipSplash() && sdk.isDelayInit());
        assertEquals("ruiyou_sdk", sdk.getPayWayCode(activity));
        assertEquals("ruiyou", sdk.getPlatformName(activity));
        assertSame(sdk, sdk.getLifecycle());
        init();
        login();
        // After onDestroy recycles the channel, a channel logout no longer reaches the listener,
        // so calls stays at the two init and login entries.
        sdk.getLifecycle().onDestroy(activity);
        huo.logout();
        assertEquals(2, calls.size());
    }
}
