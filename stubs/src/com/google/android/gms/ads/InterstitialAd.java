package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial (the ad SDK is not served here): it never loads an
 * ad, so isLoaded() stays false and callers go on without one.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
