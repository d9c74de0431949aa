package com.longtailvideo.jwplayer.events;

/**
 * The player went idle: its player was released.
 */
public final class IdleEvent {
}
