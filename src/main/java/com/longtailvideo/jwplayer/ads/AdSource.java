package com.longtailvideo.jwplayer.ads;

/**
 * What the playback controller asks of the ads around its content: whether content may play and
 * whether ads are still to come when it ends.
 */
public interface AdSource {
    void onContentComplete();

    boolean isAdPlaying();

    /**
     * True while ads may still come, so content cannot complete yet.
     */
    boolean hasPendingAds();

    boolean allowsContentPlayback();
}
