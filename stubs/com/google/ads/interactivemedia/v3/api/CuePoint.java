// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

/**
 * Times in seconds.
 */
public interface CuePoint {
    double getStartTime();

    boolean isPlayed();
}
