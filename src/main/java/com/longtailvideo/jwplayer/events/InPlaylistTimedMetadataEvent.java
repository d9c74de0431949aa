package com.longtailvideo.jwplayer.events;

/**
 * A tag of an HLS media playlist placed on the playlist's timeline: start and end in seconds.
 */
public class InPlaylistTimedMetadataEvent {
    private final String tag;
    private final double start;
    private final double end;

    public InPlaylistTimedMetadataEvent(String tag, double start, double end) {
        this.tag = tag;
        this.start = start;
        this.end = end;
    }

    public final String getTag() {
        return this.tag;
    }

    public final double getStart() {
        return this.start;
    }

    public final double getEnd() {
        return this.end;
    }
}
