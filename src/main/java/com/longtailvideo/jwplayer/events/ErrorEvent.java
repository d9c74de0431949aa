/*
 * Holds the single message string handed to error listeners; it may be null.
 */
package com.longtailvideo.jwplayer.events;

/**
 * Playback failed.
 */
public final class ErrorEvent {
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
