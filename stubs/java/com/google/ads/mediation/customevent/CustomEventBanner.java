/*
 * Stand-in for the ad SDK's custom-event banner, which is not rebuilt: what the SDK's mediation
 * calls on the class that it loads for a custom event.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

public interface CustomEventBanner {
    /** Asks for a banner; serverParameter is the one that the custom event was set up with. */
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String serverParameter);

    void destroy();
}
