package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (the ad SDK is not served here). Nothing calls it,
 * since the stand-in never loads an ad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
