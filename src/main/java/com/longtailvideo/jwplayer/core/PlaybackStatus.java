package com.longtailvideo.jwplayer.core;

/**
 * The playback states that the controller reports.
 */
public enum PlaybackStatus {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    /**
     * AdBreakController sets this once a post-roll break ends.
     */
    COMPLETE
}
