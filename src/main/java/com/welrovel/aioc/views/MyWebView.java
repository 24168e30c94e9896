/*
 * Inflates webview_row and wraps its WebView and FrameLayout. It turns on JavaScript and built-in
 * zoom and loads a fixed start page as soon as it is built. setParams sizes both views together;
 * the other methods pass URL, client and visibility calls straight to the WebView.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welrovel.aioc.R;

public class MyWebView extends FrameLayout {

	private WebView webView;
	private FrameLayout frameLayout;
	
	public MyWebView(Context context) {
		super(context);
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.webview_row, this);
		
        webView = (WebView)findViewById(R.id.webview_row_wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // The start page begins loading here, before any client from setWebViewClient is attached.
        webView.loadUrl("http://vk.com");
        frameLayout = (FrameLayout)findViewById(R.id.webview_row_fl);
	}
    
    /** set new web view client
     * @param wevViewClient
     */
    public void setWebViewClient(WebViewClient wevViewClient) {
        webView.setWebViewClient(wevViewClient);
    }
	
	/** set visibility of web view
	 * @param vis
	 */
	public void setVisibilityWV(int vis) {
        webView.setVisibility(vis);
	}
	
	/** return url of web
	 * @return
	 */
	public String getUrl() {
		return webView.getUrl();
	}
	
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
	
	/** set layout params
	 * @param width
	 * @param height
	 */
	public void setParams(int width, int height) {
		// A zero width or height leaves both views unchanged, so both values must be nonzero to
		// apply. MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass this check.
		if (width != 0 && height != 0) {
			frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			// The frame and the WebView get the same size, so the WebView fills the frame exactly.
			webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		}
	}
	
	/** return layout params
	 * @return
	 */
	public FrameLayout.LayoutParams getParams() {
			return (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
	}
	
	/** return framelayout
	 * @return
	 */
	public FrameLayout getFL() {
		return frameLayout;
	}
}
