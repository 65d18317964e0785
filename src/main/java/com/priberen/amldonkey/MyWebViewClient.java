/*
 * Reports a web page's load result to an ad banner listener. Each page start clears loaded and
 * starts a 3 s timer, which a later page start, such as a redirect, replaces. Whichever comes
 * first, onPageFinished or the timer, sets loaded, so the listener gets either onReceivedAd or
 * onFailedToReceiveAd. Clicked links open in an external browsing app and are reported as click,
 * present and leave.
 */
package com.priberen.amldonkey;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

class MyWebViewClient extends WebViewClient {

	private static final String LOG_TAG = MyWebViewClient.class.getName();
	private final CustomEventBannerListener listener;
	private boolean loaded = false;
	/**
	 * Counts page starts, so a timer knows whether its page is still the current one.
	 */
	private int pageStarts = 0;

	MyWebViewClient(CustomEventBannerListener listener) {
		super();
		
		this.listener = listener;
		
		try { Thread.sleep(10); } catch (InterruptedException e) { }
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;
		if(url != null && url.length() != 0) {
			ret = false;
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			final Context ctx = view.getContext();
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
			try {
				ctx.startActivity(intent);
				ret = true;
			} 
			catch(ActivityNotFoundException ex)  {
				ex.printStackTrace();
			}
			
			if(ret) {
				listener.onClick();
				listener.onPresentScreen();
				listener.onLeaveApplication();
			}
		}
		return ret;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		synchronized (this) {
			// A finish that comes after loaded is already set, for example after the timeout,
			// tears the view down instead of reporting an ad.
			if (loaded) {
				super.onPageFinished(view, url);
				
				view.stopLoading();
				view.pauseTimers();
				view.destroy();
				return;
			}
			else
				loaded = true;
		}
		super.onPageFinished(view, url);
		listener.onReceivedAd(view);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		final int pageStart;
		synchronized (this) {
			loaded = false;
			pageStart = ++pageStarts;
		}

		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) { }
				synchronized (MyWebViewClient.this) {
					if (pageStart != pageStarts)
						return;
					if (!loaded)
						listener.onFailedToReceiveAd();
					loaded = true;
				}
			}
		}.start();
		super.onPageStarted(view, url, favicon);
	}
}
