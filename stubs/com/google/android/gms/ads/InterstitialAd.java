// Plain stand-in for Google Mobile Ads, with only the members this project calls; there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Loads nothing, so show has nothing to show.
 */
public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Only logs; Google Mobile Ads would request an interstitial.
        Log.i("InterstitialAd", "No ad server: interstitial " + this.adUnitId + " not loaded");
    }

    public void show() {
        Log.i("InterstitialAd", "Interstitial " + this.adUnitId + " not loaded, nothing shown");
    }
}
