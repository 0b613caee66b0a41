/*
 * Hosts a real-name verification page in a WebView and links it to native code. onViewCreated
 * reads the user and the minor flag from the arguments, sets up the view through SdkUtils,
 * registers JsBridge under the name "android" and loads either the underage page or the real-name
 * page. The page reads the user ID, token and extra info through the bridge and reports results
 * back. Login, logout and a successful adult check are posted to the UI thread and passed to the
 * AuthCallback taken from getComponent, while a verified minor is sent to the underage page.
 */
package com.quatetra.sdk.realname;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.quatetra.common.util.AndroidBug5497Workaround;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.request.SdkWebViewClient;

import java.util.Calendar;

public class RealNameAuthFragment extends BaseDialogFragment {
    @Override
    public String getLayoutName() {
        return "qy2_fragment_real_name_auth";
    }

    public AuthCallback callback;

    public WebView webView;
    public User user;

    public interface AuthCallback {
        void onLogin();

        void onLogout();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // 获取实名认证回调
        callback = getComponent(AuthCallback.class);
        // 获取User数据
        user = getArguments().getParcelable("user");
        // When the "minor" argument is missing, the real-name page for adults is loaded.
        boolean isChild = getArguments().getBoolean("minor", false);

        // 填补webview底部与输入法之间的间隔
        webView = (WebView) findViewByName("webview");
        AndroidBug5497Workaround.assistView(webView);
        SdkUtils.setupWebView(webView);
        SdkUtils.makeWebViewTransparent(webView);
        webView.setWebViewClient(new SdkWebViewClient());
        // 以android名称向网页暴露JS接口
        webView.addJavascriptInterface(new JsBridge(), "android");

        if (isChild) {
            webView.loadUrl("https://float-cdn.sdk.example/#/underage");
        } else {
            webView.loadUrl("https://float-cdn.sdk.example/#/realname");
        }

    }

    // 供网页调用的JS接口
    public class JsBridge {

        // 网页在 JavaBridge 线程调用，回调切回主线程执行
        @JavascriptInterface
        public void login() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLogin();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLogout();
                }
            });
        }

        @JavascriptInterface
        public String getUserId() {
            // Reads from the user taken from the arguments each time the page calls.
            return user.getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getUserToken() {
            return user.getToken();
        }

        @JavascriptInterface
        public String getExtInfo() {
            return ParamsUtils.extInfo;
        }

        @JavascriptInterface
        public void realNameCallBack(int code, String idCard, final String message) {
            Log.d("RealNameAuthDialogFrag", "realNameCallBack: " + message);
            // Only code 400 counts as a verified result; any other code just shows the page's
            // message as a toast.
            if (code != 400) {
                RealNameAuthFragment.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // An ID number shorter than 15 characters gives null, and the result is dropped with
            // no feedback.
            final Integer age = calculateAge(idCard);
            if (age == null) {
                return;
            }
            RealNameAuthFragment.this.webView.post(new Runnable() {
                @Override
                public void run() {
                    // At 18 or over, onLogin is called; a younger user is sent to the underage
                    // page and onLogin is not called.
                    if (age >= 18) {
                        Toast.makeText(webView.getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                        callback.onLogin();
                    } else {
                        WebView webView2 = webView;
                        webView2.loadUrl("https://float-cdn.sdk.example/#/underage");
                    }
                }
            });

        }

        // 按身份证号第7至14位（15位旧号为第7至12位，年份19xx）的出生日期计算周岁，长度不足15位时返回null
        private Integer calculateAge(String idCard) {

            int idCardLen = idCard.length();
            if (idCardLen < 15) {
                return null;
            }

            int aiAge = 0;
            // d moves the month and day offsets back by 2 for 15-character numbers, whose year has
            // only two digits. Example: birth digits 20050615 in an 18-character number give year
            // 2005, month 6 and day 15.
            int d = idCardLen == 15 ? 2 : 0;
            int year = d == 2 ? 1900 + Integer.parseInt(idCard.substring(6, 8)) : Integer.parseInt(idCard.substring(6, 10));
            int month = Integer.parseInt(idCard.substring(10 - d, 12 - d));
            int day = Integer.parseInt(idCard.substring(12 - d, 14 - d));

            Calendar gc = Calendar.getInstance();
            int yearNow = gc.get(Calendar.YEAR);
            int monthNow = gc.get(Calendar.MONTH) + 1;
            int dayNow = gc.get(Calendar.DATE);
            // The age drops by one when this year's birthday is still ahead. Example: birth month
            // 6 day 15 checked on month 6 day 14 gives yearNow - year - 1.
            aiAge = yearNow - year;
            if (monthNow - month < 0) {
                aiAge = aiAge - 1;
            } else if (monthNow - month == 0) {
                if (dayNow - day < 0) {
                    aiAge = aiAge - 1;
                }
            }
            return aiAge;
        }

    }

}
