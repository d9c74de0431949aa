package com.longtailvideo.jwplayer.events;

/**
 * A seek finished at the given position, in seconds.
 */
public final class SeekedEvent {
    private final double position;

    /**
     * Seconds, as StateHandler.onSeeked passes its position through unchanged.
     */
    public SeekedEvent(double position) {
        this.position = position;
    }

    public double getPosition() {
        return this.position;
    }
}
