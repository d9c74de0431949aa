package com.longtailvideo.jwplayer.events;

/**
 * The content played to its end.
 */
public final class CompleteEvent {
}
