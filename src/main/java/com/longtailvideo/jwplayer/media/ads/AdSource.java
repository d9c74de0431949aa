package com.longtailvideo.jwplayer.media.ads;

/**
 * The kind of ad tags an advertising config holds.
 */
public enum AdSource {
    /**
     * The only kind, matching the VAST tag each AdBreak holds.
     */
    VAST
}
