package com.longtailvideo.jwplayer.listeners;

/**
 * A player's single event listener, told when the first video frame is rendered.
 */
public interface PlaybackEventListener {
    /**
     * AdaptivePlayer holds at most one such listener and calls it only when one is set.
     */
    void onRenderedFirstFrame();
}
