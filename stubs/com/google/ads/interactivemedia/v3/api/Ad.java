// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdSystem();

    AdPodInfo getAdPodInfo();
}
