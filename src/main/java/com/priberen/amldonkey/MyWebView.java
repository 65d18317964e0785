/*
 * A WebView that reports its page events through a MyWebViewClient tied to a banner listener, and
 * stops loading, pauses timers and destroys itself when detached.
 */
package com.priberen.amldonkey;

import android.app.Activity;
import android.webkit.WebView;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

class MyWebView extends WebView {

	public MyWebView(Activity context, CustomEventBannerListener listener) {
		super(context);
		
		this.setWebViewClient(new MyWebViewClient(listener));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		stopLoading();
		pauseTimers();
		destroy();
	}
}
