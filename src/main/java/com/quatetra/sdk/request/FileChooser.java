package com.quatetra.sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page's file input pick a file: it installs the WebView's chrome client, starts the
 * picker through the launcher, and gives the picked file back from handleResult.
 */
public class FileChooser {
    public static final int REQUEST_CODE = 0x5143;

    public interface ActivityLauncher {
        void startActivityForResult(Intent intent, int requestCode);
    }

    private ValueCallback<Uri[]> pending;

    public FileChooser(WebView webView, final ActivityLauncher launcher) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (pending != null) {
                    pending.onReceiveValue(null);
                }
                pending = callback;
                try {
                    launcher.startActivityForResult(params.createIntent(), REQUEST_CODE);
                } catch (RuntimeException e) {
                    pending = null;
                    callback.onReceiveValue(null);
                }
                return true;
            }
        });
    }

    /**
     * @return true when the result was the picker's.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return false;
        }
        Uri[] result = resultCode == Activity.RESULT_OK ? WebChromeClient.FileChooserParams.parseResult(resultCode, data) : null;
        pending.onReceiveValue(result);
        pending = null;
        return true;
    }
}
