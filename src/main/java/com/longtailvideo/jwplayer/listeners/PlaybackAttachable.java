package com.longtailvideo.jwplayer.listeners;

import com.longtailvideo.jwplayer.player.MediaPlayer;

/**
 * Told of each content player that the player API creates.
 */
public interface PlaybackAttachable {
    /**
     * Called once for each player made; listeners are registered on the player given here.
     */
    void attachPlayer(MediaPlayer player);
}
