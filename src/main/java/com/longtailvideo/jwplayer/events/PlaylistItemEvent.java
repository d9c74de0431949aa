package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * A playlist item is being loaded.
 */
public final class PlaylistItemEvent {
    private final PlaylistItem playlistItem;

    public PlaylistItemEvent(PlaylistItem playlistItem) {
        this.playlistItem = playlistItem;
    }

    public PlaylistItem getPlaylistItem() {
        return this.playlistItem;
    }
}
