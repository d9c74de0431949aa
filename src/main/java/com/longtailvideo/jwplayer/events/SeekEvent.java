package com.longtailvideo.jwplayer.events;

/**
 * A seek starts: the position before it and the requested position, in seconds.
 */
public final class SeekEvent {
    private final double position;
    private final double offset;

    /**
     * Argument order matters: the position before the seek comes first, the requested position
     * second.
     */
    public SeekEvent(double position, double offset) {
        this.position = position;
        this.offset = offset;
    }

    public double getPosition() {
        return this.position;
    }

    public double getOffset() {
        return this.offset;
    }
}
