/*
 * Hosts a payment page in a transparent WebView inside a dialog fragment and relays the page's
 * JavaScript calls to a PayCallback taken from the host. onViewCreated reads the order id and a
 * flag that picks one of two page addresses, then records that address as the home URL and loads
 * it. The WebView client tracks the URL of each page that starts loading. The bridge registered as
 * "android" is called off the UI thread, so its callbacks are posted back to the WebView. The
 * token getter checks the tracked URL against the home host first.
 */
package com.quatetra.sdk.pay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.request.SdkWebViewClient;
import com.quatetra.sdk.helper.SdkUtils;

public class PayFragment extends BaseDialogFragment {

    public WebView webView;
    public PayCallback callback;
    public String orderId;
    private String homeUrl;
    /**
     * Written in onPageStarted on the UI thread and read from the JavaScript bridge thread, hence
     * volatile; it stays null until the first page starts.
     */
    private volatile String currentUrl;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the page loads, because the bridge methods and the back action call
        // it directly.
        callback = getComponent(PayCallback.class);

        Bundle arguments = getArguments();
        // A missing key gives a null order id, and a missing is_gs gives false, which selects the
        // second address.
        orderId = arguments.getString("order_id");
        boolean isGs = arguments.getBoolean("is_gs");

        webView = findViewByName("webview");
        SdkUtils.setupWebView(webView);
        SdkUtils.makeWebViewTransparent(webView);

        webView.setWebViewClient(new SdkWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the superclass handling, so isOnHomeOrigin judges the page that
                // is now loading rather than the previous one.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.addJavascriptInterface(new JsBridge(), "android");

        String url = isGs ? "https://h5.example/#/paycoinv2" : "https://h5.example/#/payindex";
        // Kept so that later page URLs can be compared with the host of the page first loaded.
        homeUrl = url;
        webView.loadUrl(url);
    }

    /**
     * True only when the current page uses https and its host equals the home URL's host, ignoring
     * case. For example, an http page on the same host, an https page on another host, or no page
     * yet all give false.
     */
    private boolean isOnHomeOrigin() {
        String current = currentUrl;
        if (current == null || homeUrl == null) return false;
        Uri page = Uri.parse(current);
        String homeHost = Uri.parse(homeUrl).getHost();
        return "https".equalsIgnoreCase(page.getScheme()) && homeHost != null
            && homeHost.equalsIgnoreCase(page.getHost());
    }

    @Override
    public String getLayoutName() {
        return "qy2_fragment_pay";
    }

    @Override
    public void onBackPressedAction() {
        callback.onClose();
    }

    public interface PayCallback {

        void onClose();

        void onPaySuccess(String msg);

        void onPayError(String msg);

        void onPayCancel(String msg);

    }

    public class JsBridge {

        @JavascriptInterface
        public void closeActivity() {
            // JavascriptInterface methods run off the UI thread, so the close call is posted to
            // the WebView's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onClose();
                }
            });
        }

        @JavascriptInterface
        public void payCallBack(final int code, final String msg) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Code 500 means success and 501 means error; every other code, such as 0 or
                    // 200, is reported as a cancel.
                    switch (code) {
                        case 500:
                            callback.onPaySuccess(msg);
                            break;
                        case 501:
                            callback.onPayError(msg);
                            break;
                        default:
                            callback.onPayCancel(msg);
                            break;
                    }
                }
            });
        }

        @JavascriptInterface
        public String getUserToken() {
            // The token is handed out only while the loaded page is on the home host over https;
            // otherwise the page receives null.
            if (!isOnHomeOrigin()) return null;
            return SdkImpl.Holder.instance.getUser().getToken();
        }

        @JavascriptInterface
        public String getUserId() {
            return SdkImpl.Holder.instance.getUser().getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getPayData() {
            JsonObject json = new JsonObject();
            // An order id of "A1" yields {"order_id":"A1"}, and a null id becomes a JSON null.
            json.addProperty("order_id", orderId);
            return json.toString();
        }

        @JavascriptInterface
        public String getExtInfo() {
            return ParamsUtils.extInfo;
        }
    }
}
