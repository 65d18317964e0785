/*
 * Does the ad SDK's part for the app's custom-event banner: asks MyCustomEventBanner for a banner
 * with a listener that prints what it is told. Robolectric's WebView renders no page, so the
 * example then plays the WebView's part: the page starts and finishes loading, and a link in it
 * is clicked. Run it with
 *   mvn -q process-test-classes exec:exec -Dexample=BannerExample
 */
package com.priberen.amldonkey.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.priberen.amldonkey.MyCustomEventBanner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void requestABanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEventBanner banner = new MyCustomEventBanner();
        banner.requestBannerAd(new CustomEventBannerListener() {
            public void onReceivedAd(View view) { System.out.println("Received a banner: " + view.getClass().getSimpleName()); }
            public void onFailedToReceiveAd() { System.out.println("Failed to receive a banner"); }
            public void onClick() { System.out.println("Click"); }
            public void onPresentScreen() { System.out.println("Present screen"); }
            public void onLeaveApplication() { System.out.println("Leave application"); }
        }, activity, "http://127.0.0.1:8080/banner.html");

        Field f = MyCustomEventBanner.class.getDeclaredField("webView");
        f.setAccessible(true);
        WebView view = (WebView) f.get(banner);
        String page = shadowOf(view).getLastLoadedUrl();
        System.out.println("Loading " + page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, page, null);
        client.onPageFinished(view, page);
        client.shouldOverrideUrlLoading(view, "http://example.org/offer");
        System.out.println("Opened outside: " + shadowOf(activity).getNextStartedActivity());
        banner.destroy();
    }
}
