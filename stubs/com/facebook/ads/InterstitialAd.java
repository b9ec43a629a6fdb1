/*
 * Stand-in for the Audience Network SDK's InterstitialAd (ad services are not served here).
 * No ad ever loads: isAdLoaded() stays false, so the app never shows one.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Requests nothing: there is no ad service behind this stand-in. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing; returns false as no ad is loaded. */
    public boolean show() {
        return false;
    }
}
