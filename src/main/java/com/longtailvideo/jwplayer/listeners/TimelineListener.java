package com.longtailvideo.jwplayer.listeners;

import com.google.android.exoplayer2.Timeline;

/**
 * A player's timeline, with the manifest it came from (an HlsManifest or DashManifest, or null).
 */
public interface TimelineListener {
    /**
     * Called on every timeline change, with the manifest current at that moment.
     */
    void onTimelineChanged(Timeline timeline, Object manifest);
}
