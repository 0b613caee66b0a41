/*
 * Checks that when the game's assets name an outside channel and the stub server has channel login
 * mode on, the SDK makes that channel active, sends the channel's uid to the server's
 * channel-login endpoint and hands the resulting user to the game. GameChannel reports init
 * success at once and answers every login with a fixed uid. ChannelGameActivity supplies assets
 * that carry a qy2_channel.json naming GameChannel. beforeInit pushes the channelLogin field to
 * the server before every init, so the second test clears the field and restarts the game to see
 * the self channel chosen instead.
 */
package com.quatetra.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Login through the outside channel that assets/qy2_channel.json names, in channel login mode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutsideChannelLoginTest extends LoginTestBase {

    /** The game's channel (what qy2_channel.json names): its own login answers a uid. */
    public static class GameChannel extends Channel {
        /**
         * Kept from init so that login, and subclasses such as the pay test's channel, can report
         * through the same callback.
         */
        protected ChannelCallback callback;

        @Override
        public String getSymbol() {
            return "gamech";
        }

        @Override
        public void init(Activity activity, ChannelCallback callback) {
            super.init(activity, callback);
            this.callback = callback;
            // Success is reported synchronously inside init and there is no failure path.
            callback.initSuccess();
        }

        @Override
        public void login(Activity activity) {
            super.login(activity);
            // This fixed uid is what the first test later finds as platform_open_id in the
            // server's sdkChannelLogin request.
            callback.loginSuccess("uid-777");
        }
    }

    /** The game's Activity, whose assets also hold a qy2_channel.json naming GameChannel. */
    public static class ChannelGameActivity extends Activity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Cached, so every call after the first returns the same AssetManager instead of
            // building a new one.
            if (assets != null) {
                return assets;
            }
            try {
                // the app's own assets (qy2_config.json), then the channel's
                assets = SdkTestSupport.assetsWith("qy2_channel.json",
                        ("{\"impl\": \"" + GameChannel.class.getName() + "\"}").getBytes(StandardCharsets.UTF_8),
                        "target/resources.ap_");
                return assets;
            } catch (IOException | ReflectiveOperationException e) {
                // getAssets cannot declare checked exceptions, so a failure to build the assets
                // fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * beforeInit reads this on every init, so a test has to change it before restartGame for the
     * change to apply. It starts true, so setUpSdk inits in channel login mode.
     */
    private boolean channelLogin = true;

    @Override
    protected void beforeInit() {
        // Runs before each initSdk, so the server already holds the mode this test chose when the
        // SDK starts.
        SdkServer.setChannelModes(channelLogin, false);
    }

    @Override
    protected Activity newActivity() {
        return Robolectric.buildActivity(ChannelGameActivity.class).setup().get();
    }

    @Test
    public void theChannelUidIsExchangedForAUserAndTheGameGetsOnLogin() {
        // The active channel was chosen during setUpSdk's init from the qy2_channel.json in the
        // activity's assets.
        Channel channel = SdkImpl.getInstance().getActiveChannel();
        assertTrue(channel instanceof GameChannel);
        QiyuSdk.instance().login(activity);
        // No SDK screen is current right after login, because the channel's own login stands in
        // for the login screen.
        assertEquals(null, current());
        awaitTrue(() -> recorder.logins == 1);
        assertEquals("uid-777", SdkServer.lastParams("/v1/user/user/sdkChannelLogin").get("platform_open_id"));
        assertNotEquals(0, recorder.userMiniId);
        assertLoggedInAs(recorder.userMiniId);
        // The user id the server returned is also written back onto the channel object.
        assertEquals(recorder.userMiniId, channel.userMiniId);
    }

    @Test
    public void withoutChannelLoginModeTheSelfLoginReachesTheGame() {
        channelLogin = false;
        // Only the SDK and the Activity are new; the server state and the saved preferences carry
        // over.
        restartGame();
        // Even though qy2_channel.json still names GameChannel, turning channel login mode off
        // leaves the SDK's own channel active.
        assertSame(SdkImpl.getInstance().selfChannel, SdkImpl.getInstance().getActiveChannel());
        assertEquals(SdkTestSupport.login(activity, recorder), recorder.userMiniId);
    }
}
