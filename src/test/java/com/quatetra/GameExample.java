/*
 * Runs a game-side Activity end to end under Robolectric, where each SDK callback starts the next
 * SDK call: onCreate calls init, onInitResult(true) calls login, and onLogin uploads a create-role
 * record and then starts a pay. Every callback is appended to events in arrival order. The test
 * prepares the server and a player, builds the Activity, lets the splash run out and logs in on
 * the SDK's own screen. It then waits for the pay screen and checks both the recorded events and
 * what SdkServer received.
 */
package com.quatetra;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkCallback;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.pay.PayFragment;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, run under Robolectric with the server stand-in: its Activity calls init, then
 * login, uploadRole and pay, and prints every callback. Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Serves as its own SdkCallback, so the SDK's answers drive the whole chain; the test reads
     * events only after idling the main looper.
     */
    public static class GameActivity extends Activity implements SdkCallback {
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The same object is passed as Activity and callback; the answer comes later through
            // onInitResult, which is why the test waits.
            QiyuSdk.instance().init(this, this);
        }

        @Override
        public void onInitResult(boolean success) {
            print("onInitResult " + success);
            // Only a successful init goes on to login; a refused one leaves a single entry in
            // events.
            if (success) {
                QiyuSdk.instance().login(this);
            }
        }

        @Override
        public void onLogin(long userMiniId, String token) {
            print("onLogin " + userMiniId + " " + token);
            QiyuRole role = new QiyuRole();
            // The role is uploaded before the pay starts, within the same callback; the test later
            // finds its name among the server's role submits.
            role.setUploadType(QiyuRole.TYPE_CREATE_ROLE);
            role.setServerId("s1");
            role.setRoleId("r1");
            role.setRoleName("勇者");
            QiyuSdk.instance().uploadRole(this, role);

            QiyuOrder order = new QiyuOrder();
            order.setCpOrderId("cp-0001");
            // The server keeps this amount as text, so the test compares it with "600".
            order.setAmount(600);
            order.setProductId("gem60");
            order.setProductName("60 宝石");
            // This opens the PayFragment the test waits for; no pay result comes back in the test,
            // so no third event is recorded.
            QiyuSdk.instance().pay(this, order);
        }

        @Override
        public void onLogout() {
            print("onLogout");
        }

        @Override
        public void onPayResult(PayResult result) {
            print("onPayResult " + result);
        }

        @Override
        public void onExit() {
            print("onExit");
        }

        /**
         * Records the event for the assertions and also prints it with a "[game]" prefix.
         */
        private void print(String event) {
            events.add(event);
            System.out.println("[game] " + event);
        }
    }

    @Test
    public void gameInitsLogsInUploadsItsRoleAndPays() {
        // addPlayer marks the phone as bound and sets an age, so the login below skips the
        // bind-phone and real-name screens.
        SdkTestSupport.reset();
        SdkTestSupport.acceptPolicyAndGrant();
        long player = SdkTestSupport.addPlayer("player01", "secret01");

        // setup() runs onCreate, which starts init.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Advances the main looper clock by 3.1 s, past the 2.5 s splash plus its 0.5 s fade.
        SdkTestSupport.passSplash();
        // The player logs in on the SDK's login screen.
        SdkTestSupport.loginOnScreen("player01", "secret01");
        // The pay screen being current shows the chain reached pay, so init and login have
        // answered by now.
        assertTrue(SdkTestSupport.waitFor(() -> FlowManager.instance.currentFragment instanceof PayFragment));

        assertEquals("onInitResult true", game.events.get(0));
        // The token is not known in advance, so only the prefix with the player's id is checked.
        assertTrue(game.events.get(1).startsWith("onLogin " + player + " "));
        // The role submit can arrive after the pay screen shows, hence the extra wait.
        assertTrue(SdkTestSupport.waitFor(() -> !SdkServer.roleSubmits().isEmpty()));
        assertEquals("勇者", SdkServer.roleSubmits().get(0).get("cp_role_name"));
        String order = SdkServer.lastOrderId();
        System.out.println("[game] server order " + SdkServer.order(order));
        assertEquals("600", SdkServer.order(order).get("amount"));
        // Only init and login have called back: no pay result, logout or exit arrived.
        assertEquals(2, game.events.size());
    }
}
