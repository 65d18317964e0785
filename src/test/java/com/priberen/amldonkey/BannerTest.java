/*
 * Tests the custom-event banner through the WebViewClient it installs. Each test requests a banner
 * for a local page, reaches the banner's private WebView by reflection and drives its client by
 * hand, recording in order what the banner tells its listener. The cases are a page that loads,
 * one that takes longer than 3 seconds from its latest start, a redirect, and a clicked link.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Robolectric's WebView renders no page: the tests call the client's callbacks as a WebView would. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private static final String PAGE = "http://127.0.0.1:8080/banner.html";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A thread-safe list, because the tests read it after sleeping while the banner may call its
     * listener from another thread.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final MyCustomEventBanner banner = new MyCustomEventBanner();
    private WebView view;
    private WebViewClient client;

    @Before
    public void requestBanner() throws Exception {
        banner.requestBannerAd(new CustomEventBannerListener() {
            // Records "received" only when the view handed over is the banner's own WebView.
            public void onReceivedAd(View v) { told.add(v == view ? "received" : "received another view"); }
            public void onFailedToReceiveAd() { told.add("failed"); }
            public void onClick() { told.add("click"); }
            public void onPresentScreen() { told.add("present"); }
            public void onLeaveApplication() { told.add("leave"); }
        }, activity, PAGE);
        Field f = MyCustomEventBanner.class.getDeclaredField("webView");
        f.setAccessible(true);
        view = (WebView) f.get(banner);
        client = shadowOf(view).getWebViewClient();
    }

    @Test
    public void loadedPageIsReceived() throws Exception {
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, PAGE, null);
        client.onPageFinished(view, PAGE);
        // 3.3 s outlasts the 3-second window, so a late second report would already be in the
        // list.
        Thread.sleep(3300);
        assertEquals(List.of("received"), told);
        banner.destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void pageNotLoadedIn3SecondsFails() throws Exception {
        client.onPageStarted(view, PAGE, null);
        Thread.sleep(2500);
        assertEquals(List.of(), told);
        // The finish comes 3.3 s after the start, past the window, so the result is a failure and
        // the WebView is destroyed.
        Thread.sleep(800);
        client.onPageFinished(view, PAGE);
        assertEquals(List.of("failed"), told);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void redirectedPageGetsItsOwn3Seconds() throws Exception {
        client.onPageStarted(view, PAGE, null);
        Thread.sleep(1000);
        // Timeline from the first start: restart at 1.0 s, finish at 3.5 s, check at 4.3 s. The
        // finish is 2.5 s after the latest start, so the page counts as loaded.
        client.onPageStarted(view, PAGE + "?redirected", null);
        Thread.sleep(2500);
        client.onPageFinished(view, PAGE + "?redirected");
        Thread.sleep(800);
        assertEquals(List.of("received"), told);
        assertFalse(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void clickedLinkOpensOutside() {
        // With checks on, starting an activity that nothing resolves fails; the client then leaves
        // the URL to the WebView (false) and tells the listener nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.org/offer"));
        assertEquals(List.of(), told);
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/offer"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://example.org/offer", open.getDataString());
        assertEquals(List.of("click", "present", "leave"), told);
    }
}
