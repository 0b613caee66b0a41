/*
 * Keeps link navigation inside the WebView: each URL the page tries to open is loaded into the
 * same view and reported as handled.
 */
package com.belverix.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**判断页面跳转是否在本应用内部打开 不设置这个webview会用系统浏览器打开
 */
class UrlLoadWebViewClient extends WebViewClient {
		final wan37Sdk owner;
    	UrlLoadWebViewClient (wan37Sdk owner){
    		this.owner = owner;
    	}
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      view.loadUrl(url);
	      return true;
	    }
	  }
