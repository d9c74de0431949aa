package com.longtailvideo.jwplayer.listeners;

/**
 * Told when an ad break inside the content stream starts and ends.
 */
public interface AdBreakHandler {
    /**
     * Each call is followed by adBreakEnded for the same break.
     */
    void adBreakStarted();

    void adBreakEnded();
}
