package com.longtailvideo.jwplayer.events;

/**
 * A playlist item is being loaded.
 */
public final class PlaylistItemEvent {
}
