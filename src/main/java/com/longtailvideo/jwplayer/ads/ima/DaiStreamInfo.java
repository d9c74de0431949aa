package com.longtailvideo.jwplayer.ads.ima;

/**
 * The stream to play for a DAI request: the URL IMA gave, or the fallback URL.
 */
public final class DaiStreamInfo {
    public final String url;
    /**
     * True for a live stream, false for one on demand.
     */
    public final boolean isLive;

    public DaiStreamInfo(String url, boolean isLive) {
        this.url = url;
        this.isLive = isLive;
    }
}
