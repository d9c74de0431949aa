package com.longtailvideo.jwplayer.events;

/**
 * Playback paused.
 */
public final class PauseEvent {
}
