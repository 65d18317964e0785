/*
 * Stand-in for the ad SDK's custom-event banner listener, which is not rebuilt: the calls through
 * which a custom event tells the SDK what happened to its banner.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onPresentScreen();

    void onLeaveApplication();
}
