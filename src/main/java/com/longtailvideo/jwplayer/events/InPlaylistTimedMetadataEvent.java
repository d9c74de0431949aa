package com.longtailvideo.jwplayer.events;

/**
 * A tag of an HLS media playlist placed on the playlist's timeline: start and end in seconds.
 */
public class InPlaylistTimedMetadataEvent {
    private final double start;
    private final double end;

    /**
     * Both bounds are taken as given, in seconds on the playlist's timeline.
     */
    public InPlaylistTimedMetadataEvent(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public final double getStart() {
        return this.start;
    }

    public final double getEnd() {
        return this.end;
    }
}
