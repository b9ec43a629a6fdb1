/*
 * Stand-in for the Audience Network SDK's interstitial listener (ad services are not served
 * here): the six callbacks that the app overrides. The stand-in ad never calls them.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
