package com.longtailvideo.jwplayer.events;

/**
 * Playback failed.
 */
public final class ErrorEvent {
    private final String message;
    private final Exception exception;

    public ErrorEvent(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return this.message;
    }

    public Exception getException() {
        return this.exception;
    }
}
