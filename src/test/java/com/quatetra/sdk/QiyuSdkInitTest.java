/*
 * Tests QiyuSdk.init against SdkServer. A successful init answers true, sends the configured app
 * id and key with a sign the test recomputes, and a repeated init answers at once. A refused init
 * answers false, shows a toast, and login, role upload and pay then do nothing. Each test starts
 * from a reset SDK and server and a fresh Activity.
 */
package com.quatetra.sdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** QiyuSdk.init with and without the server's data, request signing. */
@RunWith(RobolectricTestRunner.class)
public class QiyuSdkInitTest {
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = SdkTestSupport.newActivity();
    }

    @Test
    public void initWithDataAnswersTrueOnceAndARepeatAnswersAtOnce() throws Exception {
        // initSdk accepts the policy, grants the permissions, passes the splash and waits until
        // onInitResult has come.
        SdkTestSupport.Recorder recorder = SdkTestSupport.initSdk(activity);
        assertEquals(Boolean.TRUE, recorder.initResult);

        // The init request carries qy2_config.json's app and is signed with its app_key.
        Map<String, String> params = SdkServer.lastParams("/v1/game/game/init");
        assertEquals("1001", params.get("app_id"));
        assertEquals("qy2-demo-app-key", params.get("app_key"));
        assertTrue(params.get("ext_info").contains("\"sdk_platform\":\"qyhj\""));
        // The sign is taken out of the map because it is not part of the text it signs.
        String sign = params.remove("sign");
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the keys, giving "a=1&b=2&key=<app key>"; the MD5 digest is printed as 32
        // lowercase hex digits, and %032x keeps leading zeros that BigInteger would drop.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=qy2-demo-app-key");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);

        SdkTestSupport.Recorder second = new SdkTestSupport.Recorder();
        // No splash pass or wait happens here, so the repeated init must answer within the call
        // itself.
        QiyuSdk.instance().init(activity, second);
        assertEquals(Boolean.TRUE, second.initResult);
    }

    @Test
    public void refusedInitToastsTheMessageAndLeavesEverythingRefused() {
        // Makes the server refuse the next init request.
        SdkServer.setInitRefused(true);
        SdkTestSupport.Recorder recorder = SdkTestSupport.initSdk(activity);
        assertEquals(Boolean.FALSE, recorder.initResult);
        assertEquals("初始化失败：操作失败", ShadowToast.getTextOfLatestToast());

        QiyuSdk sdk = QiyuSdk.instance();
        sdk.login(activity);
        sdk.uploadRole(activity, new QiyuRole());
        sdk.pay(activity, new QiyuOrder());
        // The condition is already true, so this idles the main looper once and lets any posted
        // work run before the checks.
        SdkTestSupport.waitFor(() -> true);
        // A null FlowManager means login opened no SDK screen.
        assertNull(FlowManager.instance);
        assertNull(SdkServer.lastParams("/v1/game/game_user_role/roleSubmit"));
        assertNull(SdkServer.lastParams("/v1/order/game_recharge_info/gameCreateOrder"));
        // logins is 0, so the refused SDK never reported a login.
        assertEquals(0, recorder.logins);
    }
}
