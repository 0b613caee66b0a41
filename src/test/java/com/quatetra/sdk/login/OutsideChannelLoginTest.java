package com.quatetra.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 5 job 9: login through an outside channel, in channel login mode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutsideChannelLoginTest extends LoginTestBase {

    /** The game's channel (what qy2_channel.json names): its own login answers a uid. */
    public static class GameChannel extends Channel {
        protected ChannelCallback callback;

        @Override
        public String getSymbol() {
            return "gamech";
        }

        @Override
        public void init(Activity activity, ChannelCallback callback) {
            super.init(activity, callback);
            this.callback = callback;
            callback.initSuccess();
        }

        @Override
        public void login(Activity activity) {
            super.login(activity);
            callback.loginSuccess("uid-777");
        }
    }

    private final GameChannel channel = new GameChannel();
    private boolean channelLogin = true;

    @Override
    protected void beforeInit() {
        SdkServer.setChannelModes(channelLogin, false);
        SdkImpl.getInstance().channel = channel;
    }

    @Test
    public void theChannelUidIsExchangedForAUserAndTheGameGetsOnLogin() {
        assertSame(channel, SdkImpl.getInstance().getActiveChannel());
        QiyuSdk.instance().login(activity);
        assertEquals(null, current());
        awaitTrue(() -> recorder.logins == 1);
        assertEquals("uid-777", SdkServer.lastParams("/v1/user/user/sdkChannelLogin").get("platform_open_id"));
        assertNotEquals(0, recorder.userMiniId);
        assertLoggedInAs(recorder.userMiniId);
        assertEquals(recorder.userMiniId, channel.userMiniId);
    }

    @Test
    public void withoutChannelLoginModeTheSelfLoginReachesTheGame() {
        channelLogin = false;
        restartGame();
        assertSame(SdkImpl.getInstance().selfChannel, SdkImpl.getInstance().getActiveChannel());
        assertEquals(SdkTestSupport.login(activity, recorder), recorder.userMiniId);
    }
}
