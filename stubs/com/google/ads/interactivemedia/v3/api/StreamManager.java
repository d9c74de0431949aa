// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

/**
 * Times in seconds.
 */
public interface StreamManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void destroy();

    AdProgressInfo getAdProgressInfo();

    List<CuePoint> getCuePoints();

    CuePoint getPreviousCuePointForStreamTime(double streamTime);

    Ad getCurrentAd();
}
