/*
 * Covers payment both through the self channel's web pay page and through an outside channel.
 * openPayPage initialises the SDK, logs in on the self channel and pays a fixed order, waiting
 * until the PayFragment has a view. bridge fetches the page's JavaScript interface from the shadow
 * WebView, so tests call it as the page would. setUp only resets state and builds an Activity, and
 * each test runs initSdk itself, because the outside-channel test must install its channel before
 * init.
 */
package com.quatetra.sdk.pay;

import static com.quatetra.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quatetra.common.QiyuOrder;
import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.SdkTestSupport.Recorder;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login.OutsideChannelLoginTest;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pay through the pay page and pay through an outside channel. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private Activity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = SdkTestSupport.newActivity();
    }

    private static QiyuOrder order() {
        QiyuOrder order = new QiyuOrder();
        order.setCpOrderId("cp-1");
        // This amount is what the server's order later shows as "600".
        order.setAmount(600);
        order.setProductId("gem60");
        order.setProductName("60 gems");
        order.setServerId("s1");
        order.setRoleId("r1");
        return order;
    }

    /** Logs in on the self channel, pays, and returns the pay page once it is up. */
    private PayFragment openPayPage() {
        recorder = SdkTestSupport.initSdk(activity);
        SdkTestSupport.login(activity, recorder);
        QiyuSdk.instance().pay(activity, order());
        // Waits for a shown page with a view, not just for the fragment object to be current.
        assertTrue(waitFor(() -> FlowManager.instance.currentFragment instanceof PayFragment
                && FlowManager.instance.currentFragment.getView() != null));
        return (PayFragment) FlowManager.instance.currentFragment;
    }

    private static PayFragment.JsBridge bridge(PayFragment page) {
        // The bridge is looked up under the name "android", the one the pay page registers.
        return (PayFragment.JsBridge) shadowOf(page.webView).getJavascriptInterface("android");
    }

    @Test
    public void payCreatesServerOrderOpensPageAndPageResultReachesGame() {
        PayFragment page = openPayPage();
        String orderId = SdkServer.lastOrderId();
        // The page holds the very order id the server created for this pay call.
        assertEquals(orderId, page.orderId);
        assertEquals("600", SdkServer.order(orderId).get("amount"));
        assertEquals("https://h5.example/#/payindex", shadowOf(page.webView).getLastLoadedUrl());
        PayFragment.JsBridge bridge = bridge(page);
        // getPayData hands the page only the server's order id, as JSON.
        assertEquals("{\"order_id\":\"" + orderId + "\"}", bridge.getPayData());
        // Nobody paid: the server's order stays unpaid until the page reports otherwise.
        assertEquals("unpaid", SdkServer.order(orderId).get("status"));

        // Code 500 maps to SUCCESS. The always-true wait that follows only lets queued work run
        // before the checks.
        bridge.payCallBack(500, "ok");
        waitFor(() -> true);
        assertEquals(1, recorder.payResults.size());
        assertEquals(PayResult.Type.SUCCESS, recorder.payResults.get(0).getType());
        bridge.closeActivity();
        waitFor(() -> true);
        // closeActivity clears the flow's current screen and leaves the dialog gone or hidden.
        assertNull(FlowManager.instance.currentFragment);
        assertTrue(page.getDialog() == null || !page.getDialog().isShowing());
    }

    @Test
    public void pageCodesMapTo501FailedWithMessageAndAnyOtherCancel() {
        PayFragment.JsBridge bridge = bridge(openPayPage());
        // 501 maps to FAILED and keeps its message, while 502, like any other code, maps to
        // CANCEL. Results arrive in call order.
        bridge.payCallBack(501, "余额不足");
        bridge.payCallBack(502, "closed");
        waitFor(() -> true);
        List<PayResult> results = recorder.payResults;
        assertEquals(PayResult.Type.FAILED, results.get(0).getType());
        assertEquals("余额不足", results.get(0).getMessage());
        assertEquals(PayResult.Type.CANCEL, results.get(1).getType());
    }

    @Test
    public void serverRefusingTheOrderGivesFailedWithItsMessage() {
        recorder = SdkTestSupport.initSdk(activity);
        long id = SdkTestSupport.login(activity, recorder);
        // Logging in elsewhere voids this device's token, so the server refuses the order.
        SdkServer.endSession(id);
        QiyuSdk.instance().pay(activity, order());
        assertTrue(waitFor(() -> !recorder.payResults.isEmpty()));
        assertEquals(PayResult.Type.FAILED, recorder.payResults.get(0).getType());
        // The failure message comes from the server's refusal.
        assertEquals("登录已失效，请重新登录", recorder.payResults.get(0).getMessage());
        // A refused order is never recorded on the server, and the pay page is never opened.
        assertNull(SdkServer.lastOrderId());
        assertTrue(!(FlowManager.instance.currentFragment instanceof PayFragment));
    }

    /** An outside channel's billing stand-in: unpaid unless the test says paid. */
    public static class OutsideChannel extends OutsideChannelLoginTest.GameChannel {
        /**
         * paying records the last order the SDK passed in, and paid chooses whether the callback
         * reports success or failure.
         */
        QiyuOrder paying;
        boolean paid;

        @Override
        public void pay(Activity activity, QiyuOrder order) {
            super.pay(activity, order);
            paying = order;
            if (paid) {
                callback.paySuccess();
            } else {
                callback.payFailed("未支付");
            }
        }
    }

    @Test
    public void channelPayModeMakesServerOrderThenChannelPaysAndItsResultReachesGame() {
        // Both server channel modes are on, so login and pay go through the channel.
        SdkServer.setChannelModes(true, true);
        OutsideChannel outside = new OutsideChannel();
        // Installed before initSdk, so init uses this instance.
        SdkImpl.getInstance().channel = outside;
        recorder = SdkTestSupport.initSdk(activity);
        assertTrue(recorder.initResult);
        QiyuSdk.instance().login(activity);
        assertTrue(waitFor(() -> recorder.logins == 1));

        QiyuOrder order = order();
        QiyuSdk.instance().pay(activity, order);
        assertTrue(waitFor(() -> outside.paying != null));
        // The game's own order object reaches the channel, and its order id has been filled from
        // the server's gameInit order.
        assertSame(order, outside.paying);
        assertNotNull(SdkServer.lastParams("/v1/order/game_recharge_info/gameInit"));
        assertEquals(SdkServer.lastOrderId(), order.getOrderId());
        assertEquals(PayResult.Type.FAILED, recorder.payResults.get(0).getType());
        assertEquals("未支付", recorder.payResults.get(0).getMessage());

        outside.paid = true;
        // A fresh order with paid set gives SUCCESS, and the channel received the newest server
        // order id.
        QiyuSdk.instance().pay(activity, order());
        assertTrue(waitFor(() -> recorder.payResults.size() == 2));
        assertEquals(PayResult.Type.SUCCESS, recorder.payResults.get(1).getType());
        assertEquals(SdkServer.lastOrderId(), outside.paying.getOrderId());
    }
}
