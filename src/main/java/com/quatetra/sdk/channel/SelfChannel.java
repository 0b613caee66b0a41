/*
 * Implements the SDK's own channel on top of the base Channel. Lifecycle hooks, login and payment
 * start numbered flows on the FlowManager singleton, and gameCallback passes their results on to
 * the ChannelCallback given to init. A successful login sets loggedIn, attaches the floating icon
 * and may open the notice flow, while both logout paths run resetSession to clear that state
 * again. Two Timers run periodic work: one for the single-sign-on session check and one for the
 * icon's red dot. Role uploads skip exact repeats and hold back level-ups to one per 10 seconds
 * before being signed and posted.
 */
package com.quatetra.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.floating.FloatingView;
import com.quatetra.sdk.floating.FloatingWindow;
import com.quatetra.sdk.floating.ViewAttachRunnable;
import com.quatetra.sdk.dialog.SingleSignDialog;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.GiftOverview;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.helper.SdkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 渠道接口 - 自有渠道实现
 */
public class SelfChannel extends Channel {

    /**
     * Static, so every instance shares one holder. resetSession nulls its userInfo, and
     * addFloatingView reads it to decide whether to start the red-dot timer.
     */
    public static final UserInfoHolder sharedUserInfo = new UserInfoHolder();

    /**
     * Chooses the floating icon mode: a WindowManager window or a child of the activity's decor
     * view.
     */
    public final SdkConfig config;

    public SelfChannel(SdkConfig config) {
        this.config = config;
    }

    /*
      ----------[ 流程控制 ]----------
     */

    @Override
    public String getSymbol() {
        return "qyhj";
    }

    /**
     * Null until init stores it. The gameCallback relays and pay's failure paths call it directly.
     */
    public ChannelCallback callback;
    /**
     * Set to true in gameCallback.loginSuccess and back to false in resetSession. onResume checks
     * it so the icon only comes back for a logged-in user.
     */
    public boolean loggedIn;

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // onPause removed the icon, so each resume puts it back on the activity now in front.
        if (loggedIn) {
            addFloatingView();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Runs even when logged out; removeFloatingView returns early when there is no icon to
        // remove.
        removeFloatingView();
    }

    @Override
    public void onBackPressed(final Activity activity) {
        super.onBackPressed(activity);
        // Confirming finishes the activity and then ends the whole process; cancelling only closes
        // the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("您确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        // 结束整个进程
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public String getSplashLayout() {
        return "qy2_layout_splash";
    }

    @Override
    public void init(Activity activity, ChannelCallback callback) {
        super.init(activity, callback);
        // Stored before the init flow starts, so results relayed through gameCallback have
        // somewhere to go.
        this.callback = callback;
        // 检查权限
        PermissionUtils.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        PermissionUtils.isGranted(activity, "android.permission.READ_PHONE_STATE");
        // 开启初始化流程
        FlowManager.getInstance().startFlow(activity, 0, null);
    }

    @Override
    public void login(final Activity activity) {
        super.login(activity);
        // 用户协议接受检查
        if (!QiyuPrefs.isPolicyAccepted(activity)) {
            Log.e("SelfImpl", "用户协议未接受，无法登录", new IllegalStateException());
            return;
        }
        // 如果单点登录对话框打开，需要在对话框消失后开启登录流程
        if (sessionDialog != null && sessionDialog.isShowing()) {
            sessionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FlowManager.getInstance().startFlow(activity, 2, null);
                }
            });
        } else {
            // 开启登录流程
            FlowManager.getInstance().startFlow(activity, 2, null);
        }
    }

    @Override
    public void logout() {
        super.logout();
        // The token is cleared only when an activity is available, but resetSession runs in every
        // case.
        Activity activity = getActivity();
        if (activity != null) {
            // 退出登录时，重置已登录token
            QiyuPrefs.setLoggedInToken(activity, null);
        }
        resetSession();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Only this request code triggers the checks again; other codes go to the base class
        // alone.
        if (requestCode == 628951477) {
            PermissionUtils.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            PermissionUtils.isGranted(activity, "android.permission.READ_PHONE_STATE");
        }
    }

    @Override
    public void pay(final Activity activity, QiyuOrder order) {
        super.pay(activity, order);
        // The order parameters come from the SdkImpl singleton's config and current user, combined
        // with the game's order.
        final SdkImpl sdk = SdkImpl.Holder.instance;
        Map<String, String> params = ParamsUtils.buildOrderParams(
                sdk.config, sdk.getUser(), order);
        MyVolley.newGsonRequest(Result.class, OrderInfo.class)
                .method(Request.Method.POST)
                .url("https://sdk-pay-android.example/v1/order/game_recharge_info/gameCreateOrder")
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // The request was built with Result as the envelope and OrderInfo as its
                        // data type, so these casts match what the request parses.
                        Result result = (Result) response;
                        OrderInfo orderInfo = (OrderInfo) result.getData();
                        // Missing order data reports the server's message as a pay failure. A
                        // network error reports an empty message instead.
                        if (orderInfo == null) {
                            callback.payFailed(result.getMsg());
                            return;
                        }
                        // 开启支付流程
                        FlowManager.getInstance().startFlow(activity, 4, orderInfo);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        callback.payFailed("");
                    }
                })
                .request();
    }

    /**
     * This clears all per-login state: the flag, the icon and its account timer, the cached user
     * info, the session timer, and the last and pending roles with the unreceived gift count.
     */
    public final void resetSession() {
        loggedIn = false;
        removeFloatingView();
        sharedUserInfo.userInfo = null;
        // Cancelling and nulling the session timer lets the next startSessionCheck schedule a new
        // one. Its null check would otherwise block it.
        Timer timer = session.timer;
        if (timer != null) {
            timer.cancel();
            session.timer = null;
        }
        // Clearing pendingRole makes any delayed upload already posted by uploadRole skip its
        // submit.
        lastRole = null;
        pendingRole = null;
        unreceivedGiftCount = 0;
    }

    /*
      ----------[ 流程回调 ]----------
     */

    public final GameCallback gameCallback = new GameCallback() {
        // Every method forwards to the callback stored in init. loginSuccess, logout, exit and
        // startSessionCheck also do work of their own.
        @Override
        public void initSuccess() {
            callback.initSuccess();
        }

        @Override
        public void initFailed() {
            callback.initFailed();
        }

        @Override
        public void loginSuccess(Object user) {
            // A user that is not a User is ignored: the game is not told, and no icon appears.
            if (!(user instanceof User)) {
                return;
            }
            User u = (User) user;
            callback.loginSuccess(u);
            // Set before addFloatingView, so later onResume calls keep putting the icon back.
            loggedIn = true;
            // 添加游戏浮标
            addFloatingView();
            // 检查是否有未读通知
            SdkUtils.fetchGameNotices(u, new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    // The response data is the notice list. A null list opens nothing, and several
                    // unread notices still open the notice flow only once because of the break.
                    List<Notice> notices = (List<Notice>) ((Result) response).getData();
                    if (notices != null) {
                        // The notice screen opens once when any notice in the list is unread.
                        for (Notice notice : notices) {
                            if (!notice.isRead()) {
                                FlowManager.getInstance().startFlow(
                                        activityForNotice(SelfChannel.this), 5, null);
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void logout() {
            // State is cleared before the game hears of the logout, so a login started from the
            // game's callback begins clean.
            resetSession();
            callback.logout();
        }

        @Override
        public void paySuccess() {
            callback.paySuccess();
        }

        @Override
        public void payCancel() {
            callback.payCancel();
        }

        @Override
        public void payFailed(String msg) {
            callback.payFailed(msg);
        }

        @Override
        public void exit() {
            // The game is told first, because killing the process ends everything after it.
            callback.exit();
            // 结束整个进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 开启令牌定时检查
        @Override
        public void startSessionCheck(User user) {
            // The same wait is both the first delay and the period. For example, 30000 runs the
            // first check 30 s after the call and then every 30 s.
            long waitMillis = SdkImpl.Holder.instance.initInfo.getWaitMillis();
            // A running timer means a check is already scheduled, so repeated calls add no second
            // timer until resetSession clears it.
            if (session.timer == null) {
                SingleSignOnTask task = new SingleSignOnTask(session, user);
                session.timer = new Timer();
                session.timer.scheduleAtFixedRate(task, waitMillis, waitMillis);
            }
        }
    };

    public GameCallback getGameCallback() {
        return gameCallback;
    }

    /*
      ----------[ 浮动图标 ]----------
     */

    public FloatingView floatingView;
    public FloatingWindow windowFloatingView;
    public RedDotChecker redDotChecker;

    /**
     * Returns with nothing done when there is no current activity. Otherwise it attaches the icon
     * in the configured mode, hides the red dot, and starts the red-dot timer once user info is
     * known.
     */
    public final void addFloatingView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The icon and its RedDotChecker are created together once and reused for later
        // activities, so redDotChecker is set whenever floatingView is.
        if (floatingView == null) {
            floatingView = new FloatingView(activity);
            floatingView.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View v) {
                    FlowManager.getInstance().startFlow(activityForClick(SelfChannel.this), 3, null);
                }
            });
            // Hidden until the posted runnable runs after layout, when the decor view has real
            // width and height to place it by.
            floatingView.setVisibility(View.INVISIBLE);
            // 贴边显示，延时运行
            floatingView.post(new Runnable() {
                @Override
                public void run() {
                    floatingView.setVisibility(View.VISIBLE);
                    // 默认位置：竖屏贴左侧中部，横屏贴顶部中部
                    int orientation = activity.getResources().getConfiguration().orientation;
                    boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                    int width = activity.getWindow().getDecorView().getWidth();
                    int height = activity.getWindow().getDecorView().getHeight();
                    // For a landscape decor view 1920 wide, the icon moves to (960, 0). For a
                    // portrait one 1920 high, it moves to (0, 960).
                    floatingView.getViewPropertyListener().moveTo(
                            isPortrait ? 0 : width / 2,
                            isPortrait ? height / 2 : 0);
                }
            });
            redDotChecker = new RedDotChecker(floatingView);
        }
        // WindowManager 悬浮窗
        if (this.windowFloatingView == null && config.isUseWindowManagerFloatingView()) {
            // Wraps the same floatingView and is created only once, on the first call with window
            // mode enabled.
            this.windowFloatingView = new FloatingWindow(activity, floatingView);
        }

        Log.d("SelfImpl", "addFloatingView: " + activity);

        if (config.isUseWindowManagerFloatingView()) {
            // WindowManager 悬浮窗，同一 Activity 不重复添加
            String activityTag = activity.toString();
            // The tag holds the activity's toString. A match means the icon is already in this
            // activity's window, so a resume in the same activity leaves it alone.
            if (!activityTag.equals(windowFloatingView.tag)) {
                windowFloatingView.tag = activityTag;
                // The container is first taken out of the previous activity's window at once, so
                // it can be added to the new one.
                if (windowFloatingView.windowManager != null && windowFloatingView.container.isAttachedToWindow()) {
                    windowFloatingView.windowManager.removeViewImmediate(windowFloatingView.container);
                }
                windowFloatingView.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // 沿用上次的位置
                WindowManager.LayoutParams oldParams = windowFloatingView.layoutParams;
                // Copying x and y from the old params keeps the icon where it was when moving
                // between activities. On the first attach it starts at (0, 0).
                int x = oldParams != null ? oldParams.x : 0;
                int y = oldParams != null ? oldParams.y : 0;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                windowFloatingView.layoutParams = params;
                params.x = x;
                params.y = y;
                int[] size = windowFloatingView.viewSize;
                // Width and height come from the window's viewSize array, element 0 and element 1.
                params.width = size[0];
                params.height = size[1];
                params.format = PixelFormat.RGBA_8888;
                params.gravity = 8388659;
                params.flags = 40;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                // Short-edge cutout mode exists only from API 28. It lets the window reach into
                // display cutouts on the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                View decorView = activity.getWindow().getDecorView();
                // The attach step is posted to the decor view's queue rather than run now.
                decorView.post(new ViewAttachRunnable(windowFloatingView, decorView));
            }
        } else {
            // A view that still has a parent cannot be added again, so it is detached from any
            // earlier activity first.
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            if (parent != null) {
                parent.removeView(floatingView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            floatingView.setLayoutParams(params);
            ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
            // The icon goes into the second child of the decor view's first child.
            ViewGroup body = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
            body.addView(floatingView);
        }

        // The red dot is reset to hidden on every attach.
        floatingView.setRedDotVisible(false);
        User user = SdkImpl.Holder.instance.getUser();
        UserInfo userInfo = sharedUserInfo.userInfo;
        if (user != null && userInfo != null) {
            // A non-empty phone counts as bound. Both flags come from the cached user info, so
            // nothing is set before user info has been loaded.
            redDotChecker.phoneBound = TextUtils.isNotEmpty(userInfo.getPhone());
            redDotChecker.passwordSet = userInfo.isSetPassword();
            if (redDotChecker.timer == null) {
                NoticeRedDotTask task = new NoticeRedDotTask(redDotChecker, user);
                long waitMillis = SdkImpl.Holder.instance.initInfo.getWaitMillis();
                redDotChecker.timer = new Timer();
                // Starts at once with no delay, then repeats every wait interval. The null check
                // keeps a single timer until removeFloatingView cancels it.
                redDotChecker.timer.scheduleAtFixedRate(task, 0L, waitMillis);
            }
        }
    }

    public final void removeFloatingView() {
        // Nothing to do without an activity or before an icon has been created.
        if (getActivity() == null || floatingView == null) {
            return;
        }
        Log.d("SelfImpl", "removeFloatingView: " + getActivity());
        if (config.isUseWindowManagerFloatingView()) {
            // WindowManager 悬浮窗
            if (windowFloatingView.windowManager != null && windowFloatingView.container.isAttachedToWindow()) {
                // Clearing the tag makes the next addFloatingView attach again, even in the same
                // activity.
                windowFloatingView.tag = null;
                windowFloatingView.windowManager.removeView(windowFloatingView.container);
            }
        } else {
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            if (parent != null) {
                parent.removeView(floatingView);
            }
        }
        // The red-dot timer stops whenever the icon is removed. addFloatingView schedules a new
        // one when it re-attaches with user info.
        Timer timer = redDotChecker.timer;
        if (timer != null) {
            timer.cancel();
            redDotChecker.timer = null;
        }
    }

    /*
      ----------[ Session 令牌检查 ]----------
     */

    public SingleSignDialog sessionDialog;

    /**
     * Holds the session timer and the listener for session check results. startSessionCheck hands
     * this object to each SingleSignOnTask.
     */
    public class SessionState {

        public Timer timer;

        public final RequestListener<Object> sessionListener = new RequestListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                Result r = (Result) response;
                // Any result code other than 101 leaves the session untouched.
                if (r.getCode().intValue() != 101) {
                    return;
                }
                // 结束所有 Dialog
                FlowManager flowManager = FlowManager.getInstance();
                if (flowManager.currentFragment != null) {
                    // dismissAllowingStateLoss lets the dialogs close even after the activity has
                    // saved its state. The whole back stack is emptied so no flow screen stays
                    // open.
                    flowManager.currentFragment.dismissAllowingStateLoss();
                }
                while (!flowManager.backStack.empty()) {
                    flowManager.backStack.pop().dismissAllowingStateLoss();
                }
                flowManager.currentFragment = null;
                // 退出登录
                Activity activity = activityForSession(SelfChannel.this);
                if (activity != null) {
                    // 退出登录时，重置已登录token
                    QiyuPrefs.setLoggedInToken(activity, null);
                    // The dialog is created once per activity and reused. While it is showing,
                    // login() waits for its dismissal before starting the login flow.
                    if (sessionDialog == null || sessionDialog.getOwnerActivity() != activity) {
                        sessionDialog = new SingleSignDialog(activity);
                        sessionDialog.setOwnerActivity(activity);
                    }
                    // 显示对话框
                    sessionDialog.show();
                }
                // gameCallback.logout clears the session and tells the game. The channel's own
                // logout then also runs the base logout and clears the state again.
                gameCallback.logout();
                SelfChannel.this.logout();
            }
        };
    }

    public UserInfoHolder getUserInfoHolder() {
        return sharedUserInfo;
    }

    /**
     * A single instance per channel. resetSession and startSessionCheck both use its timer.
     */
    public final SessionState session = new SessionState();

    /*
      ----------[ 提交角色信息 ]----------
     */

    public QiyuRole lastRole;
    /**
     * Zeroed by resetSession and by requestGiftInit when a role is created.
     */
    public int unreceivedGiftCount = 0;

    @Override
    public void uploadRole(Activity activity, QiyuRole role) {
        super.uploadRole(activity, role);
        // An upload equal to the last one is dropped. lastRole is created once and then updated in
        // place with set.
        if (role.equals(lastRole)) {
            Log.d("SelfImpl", "uploadRole: 角色信息无变化");
            return;
        }
        Log.d("SelfImpl", "uploadRole: type=" + role.getUploadTypeString());
        if (lastRole == null) {
            lastRole = new QiyuRole();
        }
        lastRole.set(role);
        long now = System.currentTimeMillis();
        // 上报间隔 (10s)
        if (role.getUploadType() == QiyuRole.TYPE_LEVEL_UP
                && lastUploadTime != null && now - lastUploadTime <= 10000L) {
            // Only the first held level-up posts a runnable; later ones only replace pendingRole.
            // For example, an upload at t=0 sets lastUploadTime=0. A level-up at t=3000 posts a
            // delay of 7000 and moves lastUploadTime to 10000, and one at t=5000 only swaps the
            // role. At t=10000 the newest role is sent.
            if (pendingRole == null) {
                long delay = 10000L - (now - lastUploadTime);
                lastUploadTime += 10000L;
                // The delay runs on the decor view of the activity passed to this call.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A logout in the meantime cleared the role.
                        if (pendingRole != null) {
                            submitRole(pendingRole);
                        }
                        pendingRole = null;
                    }
                }, delay);
                Log.d("SelfImpl", "uploadRole: 延迟" + (int) (delay / 1000L) + "秒");
            }
            pendingRole = role;
            return;
        } else {
            // Other upload types, and level-ups outside the window, are sent now and start a new
            // 10 s window from this moment.
            lastUploadTime = now;
        }
        submitRole(role);
    }

    public QiyuRole pendingRole;
    public Long lastUploadTime;

    public final void submitRole(QiyuRole role) {
        // The user comes from the SdkImpl singleton; its mini id and token are sent as strings.
        User user = SdkImpl.Holder.instance.getUser();
        Map<String, String> body = new HashMap<>();
        body.put("cp_server_id", role.getServerId());
        body.put("cp_server_name", role.getServerName());
        body.put("cp_role_id", role.getRoleId());
        body.put("cp_role_name", role.getRoleName());
        body.put("cp_role_level", role.getRoleLevel());
        body.put("cp_role_balance", role.getRoleBalance());
        body.put("cp_role_vip", role.getRoleVip());
        body.put("cp_role_party", role.getRoleParty());
        body.put("reincarnation", role.getReincarnation()); // 转生等级
        body.put("fighting_capacity", role.getFightingCapacity()); // 角色战力
        body.put("profession", role.getProfession()); // 角色职业
        body.put("sex", role.getSex());
        body.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        body.put("token", String.valueOf(user.getToken()));
        body.put("app_id", SdkImpl.Holder.instance.config.getAppId());
        // Sent in seconds: 1700000000123 ms becomes 1700000000.
        body.put("submit_time", String.valueOf(System.currentTimeMillis() / 1000L)); // time
        // qyhj_sign is computed over the fields put above, before it is added to the map and
        // before signParams runs on the map.
        body.put("qyhj_sign", ParamsUtils.md5Sign(body,
                SdkImpl.Holder.instance.config.getServerKey()));
        ParamsUtils.signParams(body);
        // 提交
        MyVolley.newGsonRequest(Result.class, Void.class)
                .method(Request.Method.POST)
                .url("https://sdk-game-android.example/v1/game/game_user_role/roleSubmit")
                .params(body)
                .setListener(new RoleSubmitListener(this, role))
                .request();
    }

    // 渠道登录模式下不请求礼包信息
    public static void requestGiftInit(SelfChannel channel, boolean showGift, boolean isCreate) {
        // Returns without a request in channel login mode when the SDK has a channel, and also
        // when there is no last role or no user.
        SdkImpl sdk = SdkImpl.Holder.instance;
        InitInfo initInfo = sdk.initInfo;
        if (sdk.channel != null && initInfo != null && initInfo.isChannelLoginMode()) {
            return;
        }
        User user = SdkImpl.Holder.instance.getUser();
        if (channel.lastRole == null || user == null) {
            return;
        }
        // Role creation restarts the unreceived gift count at 0.
        if (isCreate) {
            // Only role creation resets the count here; other uploads keep it.
            channel.unreceivedGiftCount = 0;
        }
        HashMap<String, String> map = new HashMap<>();
        // The ids come from lastRole, the most recent upload, and not from any role passed in.
        map.put("cp_server_id", channel.lastRole.getServerId());
        map.put("cp_role_id", channel.lastRole.getRoleId());
        map.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        map.put("token", String.valueOf(user.getToken()));
        ParamsUtils.signParams(map);
        // GiftCheckListener gets the channel and showGift to handle the reply.
        MyVolley.newGsonRequest(Result.class, GiftOverview.class)
                .method(Request.Method.POST)
                .url("https://sdk-game-android.example/v1/game/game_gift/giftInit")
                .params(map)
                .setListener(new GiftCheckListener(channel, showGift))
                .request();
    }

    /*
      ----------[ Activity 访问 ]----------
     */

    public static Activity activityForNotice(SelfChannel channel) {
        // This helper and the four below all return the channel's current activity, which may be
        // null. The session listener checks for null; the notice and click flows pass it straight
        // on.
        return channel.getActivity();
    }

    public static Activity activityForClick(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityForSession(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityForRole(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityForGift(SelfChannel channel) {
        return channel.getActivity();
    }

    public interface GameCallback extends ChannelCallback {
        /**
         * Adds the session check start to the base callback, so the login flow can start periodic
         * token checks through gameCallback.
         */
        void startSessionCheck(User user);
    }
}
