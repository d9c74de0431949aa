package com.longtailvideo.jwplayer.events;

/**
 * The player is set up and its media can be played.
 */
public final class ReadyEvent {
}
