// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, PAUSED, RESUMED, SKIPPED,
        COMPLETED, CLICKED, ALL_ADS_COMPLETED, AD_BREAK_STARTED, AD_BREAK_ENDED, AD_PROGRESS, CUEPOINTS_CHANGED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
