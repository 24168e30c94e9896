/*
 * Loads each requested link into the same web view and returns true, so no other app handles it.
 */
package com.welrovel.aioc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link that is followed inside the web view instead of handing it to a browser.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
