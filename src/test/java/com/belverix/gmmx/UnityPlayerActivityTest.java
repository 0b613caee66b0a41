/*
 * Robolectric tests of UnityPlayerActivity as the bridge between Unity and the SDK. Each test
 * builds the activity and calls CallSdk as Unity would, then drains the main looper. It then
 * checks the messages UnityPlayer recorded and the calls SQwanCore logged. setUp clears both
 * lists, and several tests clear them again mid-test so that sent() and the call checks see only
 * the step under test. meta() edits manifest meta-data; tests call it before start() where startup
 * depends on a flag.
 */
package com.belverix.gmmx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belverix.core.ChannelManager;
import com.belverix.core.FileUtils;
import com.belverix.sdk.wan37Sdk;
import com.excelliance.lbsdk.LebianSdk;
import com.igexin.sdk.PushManager;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.channel.ExitTrap;
import com.sqwan.msdk.SQwanCore;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The game activity's jobs, with the stand-ins playing Unity and the channel SDKs. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * sq is the shared SQwanCore instance, so its call log outlives a test unless cleared; setUp
     * clears it before each test.
     */
    private final SQwanCore sq = SQwanCore.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ctl drives later lifecycle steps such as pause and resume; both ctl and act are replaced on
     * every start().
     */
    private ActivityController<UnityPlayerActivity> ctl;
    private UnityPlayerActivity act;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        sq.calls.clear();
        CrashReport.setServerUrl("http://127.0.0.1:9/");
    }

    /**
     * Writes a boolean into the application's meta-data through Robolectric's mutable package
     * info, so later reads of that meta-data see the new value.
     */
    private void meta(String key, boolean value) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean(key, value);
    }

    /**
     * Whether READ_PHONE_STATE is granted before setup decides whether the activity asks for it at
     * start. A denied start leaves the Unity view unshown until the result arrives.
     */
    private void start(boolean phoneGranted) {
        if (phoneGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        ctl = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        act = ctl.get();
    }

    /** Unity calls the SDK by name, then the SDK's screens answer. */
    private String unity(String method, String json) {
        // Draining the looper after the call lets replies that were posted to the UI thread reach
        // UnityPlayer.messages before the method returns.
        String r = act.CallSdk(method, json);
        idle();
        return r;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses the last message recorded for the event, or returns null when none was sent; tests
     * use null to prove that a reply was withheld.
     */
    private static JSONObject sent(String event) throws Exception {
        String m = UnityPlayer.last(event);
        return m == null ? null : new JSONObject(m);
    }

    /**
     * True only when the content view holds exactly one child and that child is the UnityPlayer,
     * meaning startup got as far as showing Unity.
     */
    private boolean unityShown() {
        ViewGroup content = act.findViewById(android.R.id.content);
        return content.getChildCount() == 1 && content.getChildAt(0) instanceof UnityPlayer;
    }

    /**
     * The role JSON is left open so that each test appends newRole and the closing brace. Its
     * values are later matched against the field names SQwanCore logs.
     */
    private static final String ROLE = "{serverId:'s1',serverName:'S One',userId:'r9',playerName:'Ann',"
            + "playerLv:12,diam:300,vipLv:2,createTime:1700000000,lvupTime:1700000500";

    @Test
    public void start_makesSdkOnce_sendsSdkInit() {
        // Building the activity must call SQwanCore init exactly once and show Unity, but send
        // nothing to Unity before Unity calls in.
        start(true);
        assertEquals(1, Collections.frequency(sq.calls, "init YOUR_37WAN_APP_KEY"));
        assertTrue(unityShown());
        assertTrue("nothing reaches Unity before it asks", UnityPlayer.messages.isEmpty());
    }

    /** An asset manager holding only 37wan_config.xml with this content, or nothing for null. */
    private static AssetManager assets(String config) throws Exception {
        // For null, the asset manager holds only some other file, so the config is missing rather
        // than empty; the single byte just gives that file content.
        return config == null ? SdkTestSupport.assetsWith("other.txt", new byte[1])
                : SdkTestSupport.assetsWith("37wan_config.xml", config.getBytes());
    }

    @Test
    public void config_setsGidPid_defaultsKeptWhenMissingOrEmpty() throws Exception {
        start(true);
        // Both a missing config and an empty one keep the default gid 1016639 and pid 1.
        for (String config : new String[]{null, ""}) {
            FileUtils.assetManager = assets(config);
            wan37Sdk sdk = new wan37Sdk(act);
            assertEquals("1016639", sdk.getGid());
            assertEquals("1", sdk.getPid());
        }
        // A config that names both values replaces both, and getSdkFlag joins them as gid_pid,
        // giving 123_4.
        FileUtils.assetManager = assets("<config>\n<gameid>123</gameid>\n<partner>4</partner>\n</config>");
        wan37Sdk sdk = new wan37Sdk(act);
        assertEquals("123_4", sdk.getSdkFlag());
        assertEquals("123", sdk.getGid());
        assertEquals("4", sdk.getPid());
    }

    @Test
    public void initSdk_sendsInit_afterSdkInitAndLebianPrivacyRan() throws Exception {
        meta("isLebianSmallPackage", true);
        start(true);
        assertNull(sent("init"));
        // Unity's scripts call in from Unity's own thread, not the UI thread.
        RuntimeException[] thrown = new RuntimeException[1];
        // An exception thrown on another thread would not fail the test by itself, so it is kept
        // in thrown and asserted after join.
        Thread unityThread = new Thread(() -> {
            try {
                act.CallSdk("initSdk", "");
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        unityThread.start();
        unityThread.join();
        assertNull(thrown[0]);
        // idle runs the work the call posted to the UI thread; only then are the init reply and
        // its effects checked.
        idle();
        // After init: a reply with status 0, ChannelManager.initSucc set, a push client id stored,
        // the CrashReport app id set, short-edges cutout mode on the window, and the privacy flag
        // written in lebian_stub.
        assertEquals("0", sent("init").getString("statusCode"));
        assertTrue(ChannelManager.initSucc);
        assertNotNull(act.clientid);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                act.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(app.getSharedPreferences("lebian_stub", 0).getBoolean("privacy", false));
    }

    @Test
    public void login_sendsUserThenPushClientId() throws Exception {
        start(true);
        unity("initSdk", "");
        unity("login", "{}");
        // The login reply has status 2, a non-empty token, user id and name, an empty yxSource and
        // no pid.
        JSONObject login = sent("login");
        assertEquals("2", login.getString("statusCode"));
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("username").isEmpty());
        assertEquals("", login.getString("yxSource"));
        assertFalse(login.has("pid"));
        // Each message entry is an array whose index 1 holds the event name; the push client id
        // must be the very last message sent.
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1];
        assertEquals("getuiSendClientId", last);
        assertEquals(PushManager.getInstance().getClientid(app), sent("getuiSendClientId").getString("clientId"));
    }

    @Test
    public void logout_switchesAccount_sdkSwitchAndBackToLoginReachUnity() throws Exception {
        start(true);
        // A logout from Unity switches account, and that login reply carries pid 1 and gid
        // 1016639, unlike the one sent after the menu's switch.
        unity("logout", "{}");
        JSONObject login = sent("login");
        assertEquals("2", login.getString("statusCode"));
        assertEquals("1", login.getString("pid"));
        assertEquals("1016639", login.getString("gid"));
        // Messages are cleared so that sent() below sees only replies to the callbacks fired from
        // SQwanCore's side.
        UnityPlayer.messages.clear();
        sq.switchAccountInMenu();
        idle();
        assertEquals("2", sent("login").getString("statusCode"));
        assertFalse(sent("login").has("pid"));
        // backToGameLogin sends logout status 6.
        sq.backToGameLogin();
        idle();
        assertEquals("6", sent("logout").getString("statusCode"));
        UnityPlayer.messages.clear();
        // A passed real-name check sends no logout, while a failed one sends logout status 6.
        sq.realNameResult(true);
        idle();
        assertNull(sent("logout"));
        sq.realNameResult(false);
        idle();
        assertEquals("6", sent("logout").getString("statusCode"));
    }

    @Test
    public void loginWhileSwitchPending_repeatsSwitch() throws Exception {
        start(true);
        // The logout is not idled, so its account switch is still pending when login arrives. That
        // login then repeats changeAccount, two calls in all, instead of calling login.
        act.CallSdk("logout", "{}");
        unity("login", "{}");
        assertEquals(2, Collections.frequency(sq.calls, "changeAccount"));
        assertFalse(sq.calls.contains("login"));
        assertEquals("1016639", sent("login").getString("gid"));
        sq.calls.clear();
        // Once the switch has run, the next login makes exactly one SQwanCore call, login.
        unity("login", "{}");
        assertEquals(Collections.singletonList("login"), sq.calls);
    }

    /**
     * The full pay JSON. Its price 6 shows up as 6.0 in SQwanCore's logged pay call, together with
     * role r9 Ann.
     */
    private static final String PAY = "{orderId:'o1',name:'60 gems',zoneId:'s1',serverName:'S One',"
            + "userName:'ann',userId:'r9',playerName:'Ann',playerLv:12,price:6}";

    @Test
    public void pay_paid_sendsStatus4() throws Exception {
        start(true);
        // With the order marked paid, the pay reply has status 4.
        sq.setPaid(true);
        unity("pay", PAY);
        assertTrue(sq.calls.contains("pay o1 60 gems 6.0 钻石 role r9 Ann"));
        assertEquals("4", sent("pay").getString("statusCode"));
    }

    @Test
    public void pay_unpaidSends5_missingKeySendsNothing() throws Exception {
        start(true);
        // Without setPaid the reply is 5. JSON without the role and price keys makes no SQwanCore
        // call and sends no pay reply at all.
        unity("pay", PAY);
        assertEquals("5", sent("pay").getString("statusCode"));
        UnityPlayer.messages.clear();
        sq.calls.clear();
        unity("pay", "{orderId:'o2',name:'60 gems'}");
        assertTrue(sq.calls.isEmpty());
        assertNull(sent("pay"));
    }

    @Test
    public void roleReports_createSubmitUpgrade() {
        start(true);
        sq.calls.clear();
        // Three Unity calls give four SQwanCore calls. newRole 1 logs creatRoleInfo and then
        // submitRoleInfo, newRole 0 logs submitRoleInfo, and levelup logs upgradeRoleInfo, in that
        // order.
        unity("onGameStart", ROLE + ",newRole:1}");
        unity("onGameStart", ROLE + ",newRole:0}");
        unity("levelup", ROLE + "}");
        String[] kinds = {"creatRoleInfo", "submitRoleInfo", "submitRoleInfo", "upgradeRoleInfo"};
        assertEquals(kinds.length, sq.calls.size());
        for (int i = 0; i < kinds.length; i++) {
            String call = sq.calls.get(i);
            assertTrue(call, call.startsWith(kinds[i] + " {"));
            // Every logged call must carry each role field under the SDK's name, for example
            // userId r9 as roleId=r9 and diam 300 as balance=300.
            for (String kv : new String[]{"serverId=s1", "serverName=S One", "roleId=r9", "roleName=Ann",
                    "roleLevel=12", "balance=300", "vipLevel=2", "roleCTime=1700000000", "roleLevelMTime=1700000500"}) {
                assertTrue(call, call.contains(kv));
            }
        }
    }

    @Test
    public void screenshot_unityCapturesAndBitmapGoesBack() throws Exception {
        start(true);
        File png = File.createTempFile("shot", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap[] shot = new Bitmap[1];
        // takeScreenshot waits on its own thread until Unity answers. The loop polls up to 500
        // times at 10 ms for the capture request, and then captureSuc hands back the path of an
        // 8x5 PNG.
        Thread sdk = new Thread(() -> shot[0] = sq.takeScreenshot());
        sdk.start();
        for (int i = 0; i < 500 && UnityPlayer.last("capture") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("{}", UnityPlayer.last("capture"));
        act.CallSdk("captureSuc", new JSONObject().put("url", png.getPath()).toString());
        // The 5-second join keeps a stuck screenshot call from hanging the test, and isAlive then
        // fails it; the returned bitmap must be 8 pixels wide.
        sdk.join(5000);
        assertFalse(sdk.isAlive());
        assertEquals(8, shot[0].getWidth());
    }

    @Test
    public void ageIconAgeNoticeAgreementWebPage_reachSdk() throws Exception {
        start(true);
        unity("initSdk", "");
        // After init, the age icon URL comes back as an ageLimitPicUrl message; the other three
        // calls are checked only in SQwanCore's log.
        unity("getAgeLimitPicUrl", "{}");
        assertEquals("sqwan-stub://age_appropriate_icon/12.png", sent("ageLimitPicUrl").getString("url"));
        unity("showAgelimit", "{}");
        unity("showUAgreement", "{}");
        unity("openWebView", "{url:'https://example.com/notice'}");
        assertTrue(sq.calls.containsAll(java.util.Arrays.asList("performFeature showAgeAppropriate",
                "showUAgreement", "showSQWebDialog https://example.com/notice")));
    }

    @Test
    public void valueQueries_returnStrings() throws Exception {
        meta("isLebianSmallPackage", true);
        meta("isLebianSmallNeedTwoLoadPackage", true);
        start(true);
        // These queries return their strings straight from CallSdk, with no Unity message
        // involved.
        assertEquals("1016639_1", act.CallSdk("getSdkFlag", ""));
        assertEquals("and_android", act.CallSdk("getRowSdkFlag", ""));
        assertEquals("1", act.CallSdk("getPid", ""));
        assertEquals("1016639", act.CallSdk("getGid", ""));
        assertEquals("true", act.CallSdk("isLebianSmallPackage", ""));
        // With the two-load flag set, the second load is reported as unfinished.
        assertEquals("false", UnityPlayer.call("isLebianTwloadFinished"));
        meta("isLebianSmallPackage", false);
        meta("isLebianSmallNeedTwoLoadPackage", false);
        // Meta-data changed after start changes the answers, so the flags are read on each call.
        assertEquals("false", act.CallSdk("isLebianSmallPackage", ""));
        assertEquals("true", act.isLebianTwloadFinished());
    }

    @Test
    public void backKey_exitDialog_successFinishesAndExits() {
        start(true);
        // The back key is consumed and opens the exit dialog. The negative button leaves the
        // activity running.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes the activity, and the status ExitTrap.run returns for the
        // exit must be 0.
        int status = ExitTrap.run(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertTrue(act.isFinishing());
        assertEquals(0, status);
    }

    @Test
    public void phoneStatePermission_grantedOrDenied_startupGoesOn() {
        // Without the permission, the activity requests it under REQUEST_CODE_PHONE_STATE and
        // keeps Unity hidden. Even a denial lets startup go on and show Unity.
        start(false);
        assertEquals(UnityPlayerActivity.REQUEST_CODE_PHONE_STATE, shadowOf(act).getLastRequestedPermission().requestCode);
        assertFalse(unityShown());
        act.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CODE_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(unityShown());
        // With the permission already granted, no request is made and Unity shows at once.
        start(true);
        assertNull(shadowOf(act).getLastRequestedPermission());
        assertTrue(unityShown());
    }

    @Test
    public void lifecycle_reachesSdk_resumeRetriesPendingLebianLoad() throws Exception {
        meta("isLebianSmallPackage", true);
        meta("isLebianSmallNeedTwoLoadPackage", true);
        // Starting with the two-load flag runs one load. A resume before LebianSdk.LOAD_MILLIS has
        // passed loads again, raising the count to 2. Once the looper has advanced by LOAD_MILLIS,
        // the next resume loads nothing more.
        start(true);
        assertEquals("0", sent("init").getString("statusCode"));
        android.content.SharedPreferences lebian = app.getSharedPreferences("lebian_stub", 0);
        assertEquals(1, lebian.getInt("loads", 0));
        ctl.pause().resume();
        assertEquals(2, lebian.getInt("loads", 0));
        ShadowLooper.idleMainLooper(LebianSdk.LOAD_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        ctl.pause().resume();
        assertEquals(2, lebian.getInt("loads", 0));
        // The remaining lifecycle steps and one startActivity call must each appear by name in
        // SQwanCore's call log.
        ctl.windowFocusChanged(true).newIntent(new Intent("x")).stop().restart().destroy();
        act.startActivity(new Intent(act, UnityPlayerActivity.class));
        for (String c : new String[]{"onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onDestroy", "onWindowFocusChanged true", "startActivity ComponentInfo{com.belverix.gmmx/com.belverix.gmmx.UnityPlayerActivity}"}) {
            assertTrue(c, sq.calls.contains(c));
        }
    }
}
