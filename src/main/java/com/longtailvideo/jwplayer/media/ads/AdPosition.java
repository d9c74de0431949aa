package com.longtailvideo.jwplayer.media.ads;

/**
 * Where an ad break plays: before, during or after the content, or at once when asked through
 * the API.
 */
public enum AdPosition {
    /**
     * MID plays during the content; API has no place on the timeline.
     */
    PRE, MID, POST, API
}
