package com.longtailvideo.jwplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.listeners.PlaybackAttachable;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Makes the players, one at a time, and shows each in the video view. Content players are handed
 * to every attached PlaybackAttachable; ad players are not.
 */
public final class PlayerApi {
    private final Context context;
    private final PlayerView videoView;
    /**
     * A copy-on-write set lets an attachable attach or detach while the loop in createPlayer is
     * handing out a player.
     */
    private final Set<PlaybackAttachable> attachables = new CopyOnWriteArraySet<>();
    private AdaptivePlayer currentPlayer;
    private boolean currentIsContent;
    private String currentUrl;

    public PlayerApi(Context context, PlayerView videoView) {
        this.context = context;
        this.videoView = videoView;
    }

    /**
     * Applies the config's stretching to the video: "exactfit" fills the view, "fill" crops to
     * fill it, anything else fits the video inside.
     */
    public void setConfig(PlayerConfig config) {
        // The stretching value is compared on the constant's side, so a null stretching falls
        // through to FIT.
        if ("exactfit".equals(config.getStretching())) {
            this.videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else if ("fill".equals(config.getStretching())) {
            this.videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else {
            this.videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    public void attach(PlaybackAttachable attachable) {
        // Only a newly added attachable is given the running player, and only when that player is
        // content. Adding the same attachable again does nothing.
        if (this.attachables.add(attachable) && this.currentPlayer != null && this.currentIsContent) {
            attachable.attachPlayer(this.currentPlayer);
        }
    }

    public void detach(PlaybackAttachable attachable) {
        this.attachables.remove(attachable);
    }

    public void preparePlayer(String url, boolean autoStart, long startPosition, boolean isContent, int contentType, String options, float rate) {
        createPlayer(url, autoStart, startPosition, isContent, contentType, options, rate);
    }

    /**
     * Replaces the current player with one for the URL and starts loading it. The content type is
     * inferred from the URL when it is -1; startPosition is in ms, -1 for the start; the options
     * carry nothing that this player uses.
     */
    public MediaPlayer createPlayer(String url, boolean autoStart, long startPosition, boolean isContent, int contentType, String options, float rate) {
        // The old player is released without an idle report before the new one is made, so only
        // one player exists at a time.
        releasePlayer(false);
        // The content type is taken from the URL only when the caller passes -1.
        int type = contentType != -1 ? contentType : MediaUrlType.inferContentType(MediaUrlType.inferMediaType(Uri.parse(url)));
        AdaptivePlayer player = new AdaptivePlayer(this.context, url, type);
        // The fields are set before the attachables are called, so getCurrentPlayer and
        // getCurrentUrl already return the new player and URL while they run.
        this.currentPlayer = player;
        this.currentIsContent = isContent;
        this.currentUrl = url;
        this.videoView.setPlayer(player.exoPlayer);
        player.setPlaybackSpeed(rate);
        if (isContent) {
            for (PlaybackAttachable attachable : this.attachables) {
                attachable.attachPlayer(player);
            }
        }
        // Loading starts last, so every attachable already holds the player and the speed is
        // already set.
        player.prepare(autoStart, startPosition);
        return player;
    }

    public MediaPlayer getCurrentPlayer() {
        return this.currentPlayer;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    /**
     * Releases the current player, if any; with notifyIdle its listeners hear that it went idle.
     */
    public void releasePlayer(boolean notifyIdle) {
        AdaptivePlayer player = this.currentPlayer;
        if (player != null) {
            // The fields are cleared first, so getCurrentPlayer returns null while the release
            // runs.
            this.currentPlayer = null;
            this.currentUrl = null;
            this.videoView.setPlayer(null);
            player.release(notifyIdle);
        }
    }

    /**
     * The controller's release: with doDestroy the player is reported idle.
     */
    public void destroyPlayer(boolean doDestroy) {
        releasePlayer(doDestroy);
    }

    /**
     * Takes the video surface away from the current player.
     */
    public void destroySurface() {
        // Unlike releasePlayer, this leaves the current player and URL set.
        this.videoView.setPlayer(null);
    }
}
