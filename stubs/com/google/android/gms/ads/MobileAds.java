// Plain stand-in for Google Mobile Ads, with only the members this project calls; there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Only logs, where Google Mobile Ads would set up the SDK.
        Log.i("MobileAds", "No ad server: initialized for " + applicationId);
    }
}
