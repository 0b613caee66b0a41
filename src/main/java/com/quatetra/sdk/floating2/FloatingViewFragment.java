/*
 * Shows a web page in a panel that fades in while sliding up from below in portrait, or in from
 * the left in landscape. Closing, logging out and opening a notice each slide the panel back out
 * before the host listener is told. The page reaches the app through the JsBridge object
 * registered as "android". Through it the page reads user, role and extra info, reports phone
 * binding and password setup to the shared RedDotChecker, and records read strategy ids via
 * ReadStrategyTracker. Red-dot changes flow back the other way: the checker's listener is
 * installed in onViewCreated and cleared in onDestroyView, and calls notifyH5ShowRedDot, which
 * runs a page script on the UI thread.
 */
package com.quatetra.sdk.floating2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.util.AndroidBug5497Workaround;
import com.quatetra.common.util.ApplicationUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.channel.RedDotChecker;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.FileChooser;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.request.SdkWebViewClient;
import com.quatetra.sdk.self.data.QiyuPrefs;

public class FloatingViewFragment extends BaseDialogFragment implements FloatingPanel {

     /**
      * Host callbacks looked up with getComponent when the view is created; each one is called
      * from an onAnimationEnd, after the exit animation has finished.
      */
     public interface FloatingViewListener {

         void onShowNotice();
         void onCloseRequested();
         void onLogout();
     }

     /**
      * Assigned in onViewCreated; the close button and bridge callbacks call it directly, so
      * getComponent must supply an implementation.
      */
     public FloatingViewListener listener;

    /**
     * Set in onViewCreated and also read by bridge methods, which WebView calls on its own
     * background thread; that is why those methods post UI work to this view.
     */
    public WebView webView;

    public ViewGroup contentLayout;

    /**
     * Handles activity results for file selection started from the page; it exists only after
     * onViewCreated, which onActivityResult checks.
     */
    public FileChooser activityResultHandler;

    /**
     * Read once from the configuration in onViewCreated; it picks the slide axis for both the
     * entry and the exit animation.
     */
    public boolean isPortrait;

    /**
     * Holds the set of read strategy ids for the current user, loaded from preferences when it is
     * created.
     */
    public ReadStrategyTracker readStrategyTracker;


    @Override
    public String getLayoutName() {
        return "qy2_fragment_floating_view_content";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        WebView webView = contentView.findViewById(ResourceUtils.getId(contentView.getContext(), "webview"));

        // 设置屏幕适配
        AndroidBug5497Workaround.assistView(webView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the listener on the shared checker so it stops calling into this fragment once
        // the view is gone.
        RedDotChecker redDotChecker = SdkImpl.Holder.instance.selfChannel.redDotChecker;

        if (redDotChecker != null) {
            redDotChecker.listener = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resolved before any click or bridge callback that uses it can fire.
        listener = getComponent(FloatingViewListener.class);

        // 获取当前屏幕方向
        isPortrait = view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        contentLayout = (ViewGroup) findViewByName("layout_content");

        webView = (WebView) findViewByName("webview");

        ImageView iv_close_bg = (ImageView) findViewByName("iv_close_bg");

        // Starts transparent so the panel is not seen at its final position before the posted code
        // moves it off-screen.
        contentLayout.setAlpha(0f);

        // Posted so layout has run and getHeight/getWidth return real sizes; before layout they
        // are 0 and the panel would not be moved.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {

                ViewPropertyAnimator animator = contentLayout.animate();

                if (isPortrait) {
                    // Shifts the panel down by its own height, then animates translation back to
                    // 0. Example: top at y=400 and height 600 gives setY(1000) and translationY
                    // 600, which slides back to y=400.
                    contentLayout.setY(contentLayout.getY() + contentLayout.getHeight());
                    animator.translationY(0);
                } else {
                    // setX(-width) puts the panel one width left of the parent origin; animating
                    // translationX to 0 returns it to its layout left. Example: width 800 and left
                    // 0 give a slide from x=-800 to x=0.
                    contentLayout.setX(-contentLayout.getWidth());
                    animator.translationX(0);
                }

                // Alpha and translation run together over 500 ms.
                animator.alpha(1f)
                        .setDuration(500)
                        .start();
            }
        });

        iv_close_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onCloseRequested runs only from onAnimationEnd, after the 500 ms exit animation
                // completes.
                ViewPropertyAnimator animator = buildExitAnimator(FloatingViewFragment.this);

                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onCloseRequested();
                    }
                }).start();
            }
        });

        SdkUtils.setupWebView(webView);
        webView.setWebViewClient(new SdkWebViewClient());
        // Makes every @JavascriptInterface method of JsBridge callable from page scripts under the
        // global name "android".
        webView.addJavascriptInterface(new JsBridge(), "android");

        // Launches go through the fragment's own startActivityForResult, so results arrive in this
        // fragment's onActivityResult and are forwarded to the handler.
        activityResultHandler = new FileChooser(webView, new FileChooser.ActivityLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                FloatingViewFragment.this.startActivityForResult(intent, requestCode);
            }
        });

        webView.loadUrl("https://sdk-float.example");

        // getReadingStrategy uses this tracker, so it must exist before the page calls that
        // method.
        readStrategyTracker = new ReadStrategyTracker(this);

        // The checker is shared through the SDK singleton. Only the show event is forwarded to the
        // page; onHideRedDot does nothing here.
        RedDotChecker redDotChecker = SdkImpl.Holder.instance.selfChannel.redDotChecker;

        if (redDotChecker != null) {
            redDotChecker.listener = new RedDotChecker.RedDotListener() {
                @Override
                public void onHideRedDot() {
                }

                @Override
                public void onShowRedDot() {
                    notifyH5ShowRedDot();
                }
            };
        }

    }

     /**
      * Builds but does not start the exit animation, so callers can attach an end listener first.
      * In portrait, translationY goes to getY()+height. For example, with the panel at y=400 and
      * height 600 it animates to 1000, ending at y=1400. In landscape, translationX goes to
      * -width, and alpha fades to 0 over 500 ms.
      */
     public static ViewPropertyAnimator buildExitAnimator(FloatingViewFragment f) {
         ViewPropertyAnimator animator = f.contentLayout.animate();

         if (f.isPortrait) {
             animator.translationY(f.contentLayout.getY() + f.contentLayout.getHeight());
         } else {
             animator.translationX(-f.contentLayout.getWidth());
         }

         animator.alpha(0f)
                 .setDuration(500);
         return animator;
     }

    /**
     * 未读攻略 小红点的变化 改变H5的显示状态
     */
    @JavascriptInterface
    public void notifyH5ShowRedDot() {
        // Does nothing if the view has not been created yet.
        if(webView != null){
            // Posted because callers include bridge methods running off the main thread, while
            // evaluateJavascript must run on the UI thread; the null callback discards the
            // script's return value.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:unreadStrategylistener(0)",null);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before onViewCreated the handler is null, so results are only passed to the superclass.
        if (activityResultHandler != null)  activityResultHandler.handleResult(requestCode, resultCode, data);
    }

     /**
      * Methods the page calls through the "android" global. Those that animate post to webView
      * first. The getters read SDK state directly and return strings.
      */
     public class JsBridge {

         @JavascriptInterface
         public void logout() {
             // Slides the panel out, then reports logout to the host.
             webView.post(new Runnable() {
                 @Override
                 public void run() {

                     ViewPropertyAnimator animator = buildExitAnimator(FloatingViewFragment.this);

                     animator.setListener(new AnimatorListenerAdapter() {
                         @Override
                         public void onAnimationEnd(Animator animation) {
                             listener.onLogout();
                         }
                     }).start();
                 }
             });
         }

         @JavascriptInterface
         public void logoutToAgreement() {
             webView.post(new Runnable() {
                 @Override
                 public void run() {

                     // Read on the UI thread and used in the end callback to mark the privacy
                     // policy as canceled before onLogout runs.
                     Context context = contentLayout.getContext();
                     ViewPropertyAnimator animator = buildExitAnimator(FloatingViewFragment.this);

                     animator.setListener(new AnimatorListenerAdapter() {
                         @Override
                         public void onAnimationEnd(Animator animation) {
                             QiyuPrefs.setPrivacyPolicyCanceled(context, true);
                             listener.onLogout();
                         }
                     }).start();
                 }
             });
         }

        @JavascriptInterface
        public String getUserId() {
            // getUser and its mini id must be non-null when the page calls this, since toString is
            // called on the id.
            return SdkImpl.Holder.instance.getUser().getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getUserToken() {
            return SdkImpl.Holder.instance.getUser().getToken();
        }

        @JavascriptInterface
        public String getRoleInfo() {

            // lastRole may be null. Each role field then falls back to an empty string, so the
            // page always receives all five keys, with gamename taken from the app name.
            QiyuRole role = SdkImpl.Holder.instance.selfChannel.lastRole;

            JsonObject json = new JsonObject();

            json.addProperty("gamename", ApplicationUtils.getAppName(webView.getContext()));
            json.addProperty("rolename", role != null ? role.getRoleName() : "");
            json.addProperty("servername", role != null ? role.getServerName() : "");
            json.addProperty("cp_server_id", role != null ? role.getServerId() : "");
            json.addProperty("cp_role_id", role != null ? role.getRoleId() : "");

            return json.toString();
        }

         @JavascriptInterface
        public void onPhoneBound() {
             // Sets the phone-bound flag on the shared checker and asks it to recompute the red
             // dot; this is skipped when no checker exists.
             RedDotChecker redDotChecker = SdkImpl.Holder.instance.selfChannel.redDotChecker;

             if (redDotChecker != null) {
                 redDotChecker.phoneBound = true;
                 redDotChecker.refreshRedDot();
             }
         }

         @JavascriptInterface
         public void onPasswordSet() {
             // Same as onPhoneBound, for the password-set flag.
             RedDotChecker redDotChecker = SdkImpl.Holder.instance.selfChannel.redDotChecker;

             if (redDotChecker != null) {
                 redDotChecker.passwordSet = true;
                 redDotChecker.refreshRedDot();
             }
         }

         @JavascriptInterface
         public void showNotice() {
             // Slides the panel out before asking the host to show the notice.
             webView.post(new Runnable() {
                 @Override
                 public void run() {

                     ViewPropertyAnimator animator = buildExitAnimator(FloatingViewFragment.this);

                     animator.setListener(new AnimatorListenerAdapter() {
                         @Override
                         public void onAnimationEnd(Animator animation) {
                             listener.onShowNotice();
                         }
                     }).start();
                 }
             });
         }

        /**
         * "unreadStrategyListenerReady" 是指用于查看攻略是否有未读攻略 监听通知的注册监听。
         */

         @JavascriptInterface
         public void unreadStrategyListenerReady() {
             // Sends the show signal right away while strategies are unread, so the page learns
             // the current state when it registers rather than at the next change.
             RedDotChecker redDotChecker = SdkImpl.Holder.instance.selfChannel.redDotChecker;
                                if (redDotChecker != null && !redDotChecker.strategiesRead) {
                                    notifyH5ShowRedDot();
                                }
         }

        /**
         * 按照id的隔离出每个账号阅读的未读数量  （获取已读攻略）
         */

         @JavascriptInterface
         public void getReadingStrategy(int id) {
             // Kept as a string so it matches the values split from the stored preference.
             String strategyId = String.valueOf(id);

             // An id already in the set is ignored, so the preference is only rewritten when a new
             // id arrives.
             if (!readStrategyTracker.readStrategyIds.contains(strategyId)) {
                 readStrategyTracker.readStrategyIds.add(strategyId);

                 StringBuilder sb = new StringBuilder();

                 // Rebuilds the whole set as one underscore-joined string, in HashSet order. For
                 // example, {"3","7"} becomes "3_7_" before trimming.
                 for (String readId : readStrategyTracker.readStrategyIds) {
                     sb.append(readId).append("_");
                 }

                 // Drops the trailing underscore; an id was just added, so the builder is never
                 // empty here.
                 sb.deleteCharAt(sb.length() - 1);

                 // Saved per user, keyed by mini id, in the format ReadStrategyTracker splits on
                 // load. Without a context or user nothing is saved, but the id stays in memory.
                 Context context = readStrategyTracker.holder.getContext();
                 User user = SdkImpl.Holder.instance.getUser();

                 if (context != null && user != null) {
                     QiyuPrefs.setReadStrategyIds(context, String.valueOf(user.getUserMiniId()), sb.toString());
                 }
             }
         }

        @JavascriptInterface
        public String getExtInfo() {
            // Returns the extra-info string held by ParamsUtils as is.
            return ParamsUtils.extInfo;
        }
    }
}
