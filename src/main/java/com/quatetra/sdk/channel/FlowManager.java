/*
 * Drives the SDK's on-screen flows from one process-wide manager. startFlow picks a step by
 * number, registers that step's callback in a map keyed by listener interface, and shows the
 * matching dialog fragment. showFragment, popFragment and pushFragment share currentFragment and
 * backStack, so one fragment is current at a time and earlier ones are either dismissed or hidden
 * for a later return. The inner permission, update and login flows chain fragments through
 * callbacks, and they finish by popping the current fragment and reporting to the game callbacks
 * taken from the self channel. The Activity is stored weakly and getActivity needs it alive, so
 * startFlow or startPermission must run before any fragment call.
 */
package com.quatetra.sdk.channel;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.bindphone.BindPhoneFragment;
import com.quatetra.sdk.exit.PolicyViewerFragment;
import com.quatetra.sdk.floating2.FloatingViewFragment;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.notice.NoticeFragment;
import com.quatetra.sdk.pay.PayFragment;
import com.quatetra.sdk.permission.PermissionFragment;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.realname.RealNameAuthFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.update.UpdateFragment;
import com.quatetra.sdk.webview.CustomerServiceFragment;
import com.quatetra.sdk.widget.TipDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

public class FlowManager {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built manager to other
   * threads.
   */
  public static volatile FlowManager instance;

  /**
   * Builds the manager lazily; the second null check under the class lock stops two threads that
   * both saw null from creating two instances.
   */
  public static FlowManager getInstance() {
    if (instance == null) {
      synchronized (FlowManager.class) {
        if (instance == null) {
          instance = new FlowManager();
        }
      }
    }
    return instance;
  }

  public final UserInfoHolder userHolder;
  public final SelfChannel.GameCallback callbacks;

  /**
   * Reads the user holder and game callbacks from the self channel once, so SdkImpl and its self
   * channel must be set up before the first getInstance call.
   */
  public FlowManager() {
    SelfChannel selfChannel = SdkImpl.getInstance().getSelfChannel();
    userHolder = selfChannel.getUserInfoHolder();
    callbacks = selfChannel.getGameCallback();
  }

  /**
   * Weak so the manager does not keep a finished Activity alive; startFlow and startPermission
   * replace it on each call.
   */
  public WeakReference<Activity> activityRef;
  //用于在Activity已被销毁时打印日志
  public String activityName;

  /**
   * The fragment now on screen, or null; showFragment replaces it and popFragment restores it from
   * backStack.
   */
  public BaseDialogFragment currentFragment;
  /**
   * Main-looper handler that runs the delayed hide or dismiss of the fragment being replaced.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Callbacks for the fragments, one entry per listener interface type; a second put for the same
   * interface replaces the first.
   */
  public final Map<Class<?>, Object> listeners = new ArrayMap<>();
  /**
   * Fragments hidden by showFragment with backStackEnabled, waiting for popFragment to show them
   * again.
   */
  public final Stack<BaseDialogFragment> backStack = new Stack<>();

  /**
   * Throws when the weak reference is cleared; a destroyed but still referenced Activity is only
   * logged and still returned.
   */
  public Activity getActivity() {
    Activity activity = activityRef.get();
    if (activity == null) {
      throw new IllegalStateException("Activity is null.");
    }
    if (activity.isDestroyed()) {
      Log.e("QiyuSdk", "getActivity: " + activityName + " is destroyed.");
    }
    return activity;
  }

  public void startFlowStep(Activity activity, int step) {
    startFlow(activity, step, null);
  }

  /**
   * A null activity returns at once and keeps the earlier Activity reference. Steps: 0 permissions
   * then 1, 1 version update then init success, 2 privacy policy then login, 3 floating panel, 4
   * payment, 5 notice; any other number only records the Activity.
   */
  public final void startFlow(Activity activity, int step, OrderInfo orderInfo) {
    if (activity == null) return;

    activityRef = new WeakReference<>(activity);
    activityName = activity.getClass().getCanonicalName();

    switch (step) {
      case 0:{
        new PermissionFlow(getActivity())
            .start(false, new BaseFlow.FinishListener() {
              @Override
              public void OnFinish() {
                popFragment(FlowManager.this);
                // The permission step chains into the update step with the same Activity.
                startFlowStep(activity, 1);
              }
            });
        break;
      }
      case 1:{
        UpdateFlow flow = new UpdateFlow(getActivity());
        flow.callback = new BaseFlow.FinishListener() {
          @Override
          public void OnFinish() {
            popFragment(FlowManager.this);
            callbacks.initSuccess();
          }
        };
        // With no version info there is nothing to show, so the finish listener runs right away:
        // it pops whatever is current and reports init success.
        VersionInfo versionInfo = SdkImpl.Holder.instance.initInfo.getVersionInfo();
        if (versionInfo == null) {
          flow.callback.OnFinish();
          return;
        }

        VersionUpdateListener onUpdate = new VersionUpdateListener(flow, versionInfo);
        // Registered before pushFragment, so the entry exists by the time the update fragment is
        // shown.
        listeners.put(UpdateFragment.UpdateListener.class, onUpdate);

        UpdateFragment fragment = new UpdateFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("version_info", versionInfo);
        fragment.setArguments(arguments);
        pushFragment(FlowManager.this, fragment);
        break;
      }
      case 2:{
        LoginFlow flow = new LoginFlow(getActivity());
        flow.callback = new BaseFlow.LoginListener() {};
        // Type 1 is the first policy prompt; once it is agreed, or when the policy was never
        // canceled, LoginStateCallback takes over.
        flow.checkPrivacyPolicy(1, new LoginStateCallback(flow));
        break;
      }
      case 3:{
        FloatingViewFragment.FloatingViewListener callback =
                new FloatingViewFragment.FloatingViewListener() {
          // The notice replaces the floating panel, because pushFragment does not keep the
          // previous fragment on the back stack.
          @Override
          public void onShowNotice() {
            User user = SdkImpl.Holder.instance.getUser();
            NoticeFragment.CloseListener callback = new NoticeFragment.CloseListener() {
              @Override
              public void onClose() {
                popFragment(FlowManager.this);
              }
            };
            listeners.put(NoticeFragment.CloseListener.class, callback);

            NoticeFragment fragment = new NoticeFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("user", user);
            fragment.setArguments(arguments);
            pushFragment(FlowManager.this, fragment);
          }

          @Override
          public void onLogout() {
            popFragment(FlowManager.this);

            // Clears the saved login token synchronously before the game hears about the logout.
            QiyuPrefs.setLoggedInTokenSync(getActivity(), null);
            callbacks.logout();
          }

          @Override
          public void onCloseRequested() {
            popFragment(FlowManager.this);

            SelfChannel selfChannel = SdkImpl.getInstance().getSelfChannel();
            SelfChannel.requestGiftInit(selfChannel, false, false);
            // The floating icon's red dot shows what the panel changed for the user.
            RedDotChecker redDotChecker = selfChannel.redDotChecker;
            if (redDotChecker != null) {
              redDotChecker.refreshRedDot();
            }
          }
        };
        listeners.put(FloatingViewFragment.FloatingViewListener.class, callback);

        FloatingViewFragment fragment = new FloatingViewFragment();
        // No animation and no back stack, so any fragment showing is dismissed on the next
        // main-loop pass.
        showFragment(fragment, false, false);
        break;
      }
      case 4:{
        // Payment needs an order; without one this step throws instead of showing a pay view.
        if (orderInfo == null) {
          throw new IllegalArgumentException("Please use 'startFlowForPay()' to display pay view, " +
              "and parameter 'orderInfo' cannot be null.");
        }
        PayFragment.PayCallback callback = new PayFragment.PayCallback() {
          @Override
          public void onClose() {
            popFragment(FlowManager.this);
          }

          @Override
          public void onPaySuccess(String msg) {
            // The result callbacks only report to the game; the pay view stays until onClose pops
            // it.
            callbacks.paySuccess();
          }

          @Override
          public void onPayError(String errorMsg) {
            callbacks.payFailed(errorMsg);
          }

          @Override
          public void onPayCancel(String errorMsg) {
            callbacks.payCancel();
          }

        };
        listeners.put(PayFragment.PayCallback.class, callback);

        String orderId = orderInfo.getOrderId();
        boolean isGS = orderInfo.isGs();
        PayFragment fragment = new PayFragment();
        Bundle arguments = new Bundle();
        arguments.putString("order_id", orderId);
        arguments.putBoolean("is_gs", isGS);
        fragment.setArguments(arguments);
        showFragment(fragment, false, false);
        break;
      }
      case 5:{
        NoticeFragment.CloseListener closeListener = new NoticeFragment.CloseListener() {
          @Override
          public void onClose() {
            popFragment(FlowManager.this);
          }
        };
        listeners.put(NoticeFragment.CloseListener.class, closeListener);

        User user = SdkImpl.Holder.instance.getUser();
        NoticeFragment fragment = new NoticeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("user", user);
        fragment.setArguments(arguments);
        // Same notice as the one opened from the step 3 panel, but shown directly, dismissing
        // whatever was current.
        showFragment(fragment, false, false);
        break;
      }
    }
  }

  // Shows the fragment; the previous one is either hidden and kept on the back stack or dismissed.
  public final void showFragment(BaseDialogFragment fragmentToShow, boolean animate,
                            boolean backStackEnabled) {
    // currentFragment is switched before show, so the delayed task below can tell whether the
    // previous fragment was brought back in the meantime.
    BaseDialogFragment previous = currentFragment;
    currentFragment = fragmentToShow;
    fragmentToShow.show(getActivity().getFragmentManager(), null);
    if (previous != null) {
      // With animate, the old fragment is hidden or dismissed 500 ms later; otherwise on the next
      // main-loop pass.
      long delayMillis = animate ? 500L : 0L;
      if (backStackEnabled) {
        // Stacked right away, while the hide waits for the delay.
        backStack.add(previous);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Example: A is current, B is shown with back stack, and B is popped within the 500
            // ms; currentFragment is A again, so the pending hide is skipped and A stays visible.
            if (previous != currentFragment) {
              getActivity().getFragmentManager()
                  .beginTransaction().hide(previous).commitAllowingStateLoss();
            }
          }
        }, delayMillis);
      } else {
        handler.postDelayed(new Runnable() {
        @Override
          public void run() {
            // Without back stack the old fragment is not kept, and popFragment cannot return to
            // it.
            previous.dismissAllowingStateLoss();
        }
        }, delayMillis);
      }
    }
  }

  // Dismisses the current fragment and shows the one below it on the back stack, if any.
  public static void popFragment(FlowManager target) {
    // The current fragment is dismissed whether or not anything lies below it; with an empty stack
    // currentFragment ends as null. Example: showing A, then B with backStackEnabled, gives
    // current B and stack [A]; a pop dismisses B, makes A current and shows it again.
    DialogFragment showing = target.currentFragment;
    if (showing != null) showing.dismissAllowingStateLoss();

    BaseDialogFragment fragmentToShow = null;
    if (!target.backStack.empty()) {
      fragmentToShow = target.backStack.pop();
    }
    target.currentFragment = fragmentToShow;

    if (fragmentToShow != null) {
      target.getActivity().getFragmentManager()
          .beginTransaction().show(target.currentFragment).commitAllowingStateLoss();
    }
  }

  /**
   * Shows without animation and without keeping the previous fragment, so a later pop cannot
   * return to it.
   */
  public static void pushFragment(FlowManager target, BaseDialogFragment fragment) {
    target.showFragment(fragment, false, false);
  }

  /**
   * Asks for the privacy policy if it is not yet accepted, then walks the permission list one
   * fragment at a time, and ends by calling callback.OnFinish.
   */
  public class PermissionFlow extends BaseFlow {
    public FinishListener callback;
    public final String[] permissions = new String[] {
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    public PermissionFlow(Context context) {
      super(context);
    }

    /**
     * force starts at the second policy prompt (type 2) instead of the first (type 1).
     */
    public void start(final boolean force, FinishListener callback) {
      this.callback = callback;
      int type;
      if (force) {
        type = 2;
      } else {
        type = 1;
      }
      checkPolicy(type);
    }

    /**
     * On agree, type 1 shows the prompt again as type 2; only type 2 stores acceptance and moves
     * on to permissions. Example: a first run with force false shows type 1, then type 2, then
     * requests permissions.
     */
    public final void checkPolicy(final int type) {
      if (QiyuPrefs.isPolicyAccepted(context)) {
        requestPermissionIfNeeded();
      } else {
        PolicyFragment.AgreeCallback callback = new PolicyFragment.AgreeCallback() {
          @Override
          public void onAgree() {
            if (type == 1) {
              checkPolicy(2);
            } else {
              // When permission requests are delayed, stamping the time now makes
              // requestPermissionIfNeeded see less than 8 hours elapsed and finish without asking.
              if (!QiyuPrefs.isPolicyAccepted(context) &&
                      SdkImpl.Holder.instance.config.isDelayRequestPermissions()) {
                long timeMillis = System.currentTimeMillis();
                QiyuPrefs.setPermissionRequestTime(context, timeMillis);
              }
              QiyuPrefs.setPolicyAccepted(context, true);
              requestPermissionIfNeeded();
            }
          }
        };
        listeners.put(PolicyFragment.AgreeCallback.class, callback);
        PolicyFragment fragment = new PolicyFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putBoolean("forced_reading", true);
        fragment.setArguments(arguments);
        // Animated and not stacked, so the previous fragment is dismissed 500 ms later.
        showFragment(fragment, true, false);
      }
    }

    public final void requestPermissionIfNeeded() {
      long previous = QiyuPrefs.getPermissionRequestTime(context);
      long current = System.currentTimeMillis();
      // Permissions are asked at most once per 8 hours (28,800,000 ms) after the stored request
      // time.
      boolean canRequestPermission = current - previous > DateUtils.HOUR_IN_MILLIS * 8;
      Log.d("Quatetra", "canRequestPermission=" + canRequestPermission);
      if (canRequestPermission && !PermissionUtils.isGranted(context, permissions)) {
        // The time is stored before asking, so a walk left midway still counts as a request for
        // the 8-hour window.
        QiyuPrefs.setPermissionRequestTime(context, current);
        requestPermissions(permissions, 0);
      } else {
        callback.OnFinish();
      }
    }

    /**
     * Recursive walk from index: granted permissions are skipped, and each missing one gets a
     * PermissionFragment whose result moves to the next index whatever the user chose. Example
     * with two permissions, the first granted: index 0 skips, index 1 shows a fragment, and its
     * result calls index 2, which finishes.
     */
    public final void requestPermissions(final String[] permissions, final int index) {
      if (index >= permissions.length) {
        // This is the flow's FinishListener field, not the local PermissionCallback declared
        // below.
        callback.OnFinish();
        return;
      }
      final String permission = permissions[index];
      if (PermissionUtils.isGranted(context, permission)) {
        requestPermissions(permissions, index + 1);
      } else {
        PermissionFragment.PermissionCallback callback = new PermissionFragment.PermissionCallback() {
          @Override
          public void onResult() {
            requestPermissions(permissions, index + 1);
          }
        };
        listeners.put(PermissionFragment.PermissionCallback.class, callback);
        PermissionFragment fragment = new PermissionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("permission", permission);
        fragment.setArguments(arguments);
        showFragment(fragment, true, false);
      }
    }
  }

  /**
   * Carries the finish listener and owning manager for the update step; startFlow hands it to
   * VersionUpdateListener.
   */
  public class UpdateFlow extends BaseFlow {
    public FinishListener callback;
    public final FlowManager flowManager = FlowManager.this;

    public UpdateFlow(Context context) {
      super(context);
    }
  }

  /**
   * Holds the user being logged in and offers the login steps; showBindPhone leads into
   * checkRealName, which ends the login by reporting user to the game.
   */
  public class LoginFlow extends BaseFlow {

    /**
     * Passed to the bind-phone and real-name fragments and to loginSuccess.
     */
    public User user;
    public LoginListener callback;
    public final FlowManager flowManager = FlowManager.this;

    public LoginFlow(Context context) {
      super(context);
    }

    /**
     * The prompt is shown only when the privacy policy was canceled before; otherwise callback
     * runs at once. Agreeing to type 1 asks again as type 2, and only type 2 clears the canceled
     * flag before calling callback.
     */
    public final void checkPrivacyPolicy(final int type, final PolicyFragment.AgreeCallback callback) {
      if (!QiyuPrefs.isPrivacyPolicyCanceled(context)) {
        callback.onAgree();
        return;
      }
      PolicyFragment.AgreeCallback agree = new PolicyFragment.AgreeCallback() {
        @Override
        public void onAgree() {
          if (type == 1) {
            checkPrivacyPolicy(2, callback);
          } else {
            QiyuPrefs.setPrivacyPolicyCanceled(context, false);
            callback.onAgree();
          }
        }
      };
      listeners.put(PolicyFragment.AgreeCallback.class, agree);
      PolicyFragment fragment = new PolicyFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("type", type);
      arguments.putBoolean("forced_reading", true);
      fragment.setArguments(arguments);
      showFragment(fragment, true, false);
    }

    public static void login(LoginFlow loginFlow) {
      SelfNavigatorImpl callback = new SelfNavigatorImpl(loginFlow);
      // The login fragment replaces the current one without a back stack entry.
      loginFlow.getFlowManager().listeners.put(LoginFragment.LoginCallback.class, callback);
      LoginFragment fragment = new LoginFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("initial_ui", 0);
      fragment.setArguments(arguments);
      pushFragment(loginFlow.getFlowManager(), fragment);
    }

    public static void showCustomerService(LoginFlow loginFlow) {
      ClosePanelCallback callback = new ClosePanelCallback(loginFlow);
      loginFlow.getFlowManager().listeners.put(CustomerServiceFragment.CloseListener.class, callback);
      CustomerServiceFragment fragment = new CustomerServiceFragment();
      // Stacked so that closing customer service can pop back to the fragment underneath.
      loginFlow.getFlowManager().showFragment(fragment, false, true);
    }

    public static void showPolicyViewer(LoginFlow loginFlow, int type) {
      ExitAction action = new ExitAction(loginFlow);
      loginFlow.getFlowManager().listeners.put(TipDialog.OnConfirmListener.class, action);
      PolicyViewerFragment fragment = new PolicyViewerFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("type", type);
      fragment.setArguments(arguments);
      // Animated and stacked, so the previous fragment is hidden 500 ms later and comes back on
      // pop.
      loginFlow.getFlowManager().showFragment(fragment, true, true);
    }

    public static void showBindPhone(LoginFlow loginFlow, boolean upgradeToPhone) {
      UserInfo userInfo = loginFlow.getFlowManager().userHolder.userInfo;
      String phone = userInfo.getPhone();
      // A user who already has a phone skips binding and goes straight to the real-name check.
      if (TextUtils.isNotEmpty(phone)) {
        loginFlow.checkRealName();
        return;
      }
      BindPhoneCallback callback = new BindPhoneCallback(loginFlow);
      loginFlow.getFlowManager().listeners.put(BindPhoneFragment.Callbacks.class, callback);
      BindPhoneFragment fragment = new BindPhoneFragment();
      Bundle arguments = new Bundle();
      arguments.putParcelable("user", loginFlow.user);
      fragment.setArguments(arguments);
      // upgradeToPhone only decides whether the previous fragment is dismissed after the 500 ms
      // delay or on the next main-loop pass.
      loginFlow.getFlowManager().showFragment(fragment, upgradeToPhone, false);
    }

    // Adults finish the login at once; others are shown the real-name fragment first.
    public final void checkRealName() {
      RealNameAuthFragment.AuthCallback realNameCallback = new RealNameAuthFragment.AuthCallback() {
        @Override
        public void onLogout() {
          callbacks.exit();
        }

        @Override
        public void onLogin() {
          popFragment(FlowManager.this);
          callbacks.loginSuccess(user);
        }
      };
      // Registered even on the adult path, where no fragment is shown.
      listeners.put(RealNameAuthFragment.AuthCallback.class, realNameCallback);
      String age = userHolder.userInfo.getAge();
      RealNameAuthFragment fragment;
      // An empty age or "0" gets the form without the minor flag; otherwise the age is parsed, and
      // a non-numeric value makes parseInt throw. Example: "20" logs in directly, while "16" shows
      // the form with minor set.
      if (TextUtils.isNotEmpty(age) && !age.equals("0")) {
        if (Integer.parseInt(age) >= 18) {
          popFragment(FlowManager.this);
          callbacks.loginSuccess(user);
          return;
        }
        fragment = new RealNameAuthFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("minor", true);
        arguments.putParcelable("user", user);
        fragment.setArguments(arguments);
      } else {
        fragment = new RealNameAuthFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("user", user);
        fragment.setArguments(arguments);
      }
      showFragment(fragment, true, false);
    }

    /**
     * Lets the static helpers reach the owning manager from a flow.
     */
    private FlowManager getFlowManager() {
      return FlowManager.this;
    }

  }

  /**
   * Base for the flows; holds the Context used for the preference and permission checks.
   */
  public abstract static class BaseFlow {

    public final Context context;

    public BaseFlow(Context context) {
      this.context = context;
    }

    /**
     * Marker with no methods; step 2 sets an empty implementation.
     */
    public interface LoginListener {}

    public interface FinishListener {
      void OnFinish();
    }
  }

  /**
   * Same permission flow as step 0, but with a force option and a caller-supplied listener that
   * runs after the last fragment is popped; unlike startFlow, activity is not checked for null.
   */
  public void startPermission(Activity activity, boolean force, BaseFlow.FinishListener finishListener) {
    activityRef = new WeakReference<>(activity);
    activityName = activity.getClass().getCanonicalName();

    PermissionFlow flow = new PermissionFlow(activity);
    flow.callback = new BaseFlow.FinishListener() {
      @Override
      public void OnFinish() {
        popFragment(FlowManager.this);
        finishListener.OnFinish();
      }
    };
    flow.checkPolicy(force ? 2 : 1);
  }
}
