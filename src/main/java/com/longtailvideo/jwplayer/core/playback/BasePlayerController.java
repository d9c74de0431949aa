package com.longtailvideo.jwplayer.core.playback;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;

/**
 * A playback provider: keeps the loaded media and the config, and reports through the state
 * handler; the subclass plays. Positions are in milliseconds, seek offsets in seconds.
 */
public abstract class BasePlayerController {
    /**
     * Set only by load; null before the first load.
     */
    private String providerId;
    String fileUrl;
    /**
     * ExoPlayer's content type of the media (C.CONTENT_TYPE_HLS, ...).
     */
    int mediaSourceType;
    String mediaOptions;
    String playlistItemJson;
    /**
     * The media's autostart: the player is then built by the first play, not by load.
     */
    boolean startOnLoad;
    PlayerConfig playerConfig;
    /**
     * Public and not set by the constructor; it stays null until assigned from outside, and every
     * report this provider makes goes through it.
     */
    public StateHandler stateHandler;

    protected BasePlayerController(PlayerConfig config) {
        this.playerConfig = config;
    }

    public final String getProviderId() {
        return this.providerId;
    }

    /**
     * Replaces the config reference only; the loaded media and the autostart flag are kept.
     */
    public void applyConfig(PlayerConfig config) {
        this.playerConfig = config;
    }

    /**
     * Records the media for the subclass to play. The start position, buffering flag and rate are
     * not stored by this method.
     */
    public void load(String providerId, String file, String mimeType, String playlistItemJson, String options, boolean autostart, float startPosition, boolean isBuffering, float rate) {
        this.providerId = providerId;
        this.fileUrl = file;
        // Only an exact HLS or DASH MIME type is recognised; null or any other value gives
        // C.CONTENT_TYPE_OTHER.
        this.mediaSourceType = MediaUrlType.inferContentType(mimeType);
        this.playlistItemJson = playlistItemJson;
        this.mediaOptions = options;
        this.startOnLoad = autostart;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void seek(float seekOffset);

    public abstract void seekTo(long position);

    public abstract void setPlaybackRate(float rate);

    public abstract boolean setFullscreen(boolean fullscreen);

    public abstract void setCurrentQuality(int qualityIndex);

    public abstract void setCurrentAudioTrack(int index);

    public abstract void setSubtitlesTrack(int index);

    public abstract void mute(boolean state);

    public abstract boolean isAudioFile();

    public abstract long getPosition();

    public abstract long getDuration();

    public abstract long getPlayerPosition();

    public abstract int getBufferPercentage();
}
