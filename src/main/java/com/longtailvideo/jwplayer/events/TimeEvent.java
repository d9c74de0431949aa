/*
 * An unchanging pair of position and duration in seconds, as onPlaybackUpdated in StateHandler
 * builds it from millisecond values divided by 1000.
 */
package com.longtailvideo.jwplayer.events;

/**
 * The position while playing, in seconds.
 */
public final class TimeEvent {
    private final double position;
    private final double duration;

    public TimeEvent(double position, double duration) {
        this.position = position;
        this.duration = duration;
    }

    public double getPosition() {
        return this.position;
    }

    public double getDuration() {
        return this.duration;
    }
}
