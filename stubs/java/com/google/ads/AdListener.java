/*
 * Stand-in for the Google AdMob ad SDK (com.google.ads): a plain local replacement that lets the
 * project's ad code run. It fetches nothing from any network and shows no real ads.
 */
package com.google.ads;

/**
 * Told what happens to the ads of an AdView.
 */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
