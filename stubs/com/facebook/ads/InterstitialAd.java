/*
 * Stand-in for the Audience Network SDK's InterstitialAd (ad services are not served here).
 * No ad ever loads: isAdLoaded() stays false, so the app never shows one.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    /**
     * Arguments ignored, unlike the SDK's.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** Keeps no listener: no ad event ever happens here. */
    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Requests nothing: there is no ad service behind this stand-in. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing, as no ad is loaded. */
    public void show() {
    }
}
