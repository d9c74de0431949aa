package com.longtailvideo.jwplayer.events;

/**
 * The player entered or left fullscreen.
 */
public final class FullscreenEvent {
}
