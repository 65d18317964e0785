/*
 * The custom-event banner that the ad SDK's mediation loads: it shows the page named by the
 * server parameter in a MyWebView, which reports to the SDK's listener.
 */
package com.priberen.amldonkey;

import android.app.Activity;

import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class MyCustomEventBanner implements CustomEventBanner {
	private MyWebView webView = null;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String serverParameter) {
		webView = new MyWebView(activity, listener);
		webView.loadUrl(serverParameter);
	}

	@Override
	public void destroy() {
		if (webView != null) webView.destroy();
		webView = null;
	}
}
