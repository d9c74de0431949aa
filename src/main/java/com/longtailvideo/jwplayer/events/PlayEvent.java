package com.longtailvideo.jwplayer.events;

/**
 * Playback started or resumed.
 */
public final class PlayEvent {
}
