/*
 * Plays ad media for the IMA client-side ad SDK on the player's own media pipeline and reports
 * playback to the SDK's registered callbacks. loadAd asks the PlayerApi for a new MediaPlayer at
 * the saved position and listens to it. playAd, pauseAd and resumeAd start, release or rebuild
 * that player. Its state changes drive the onPlay, onPause, onResume, onEnded and onError
 * callbacks, which fire only while adStarted is set; loadAd and playAd set it and reset clears it.
 * pauseAd keeps the position so that a later load continues from there.
 */
package com.longtailvideo.jwplayer.ads;

import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.Player;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.timer.PositionTimer;
import com.longtailvideo.jwplayer.listeners.PlaybackStateListener;
import com.longtailvideo.jwplayer.player.MediaPlayer;
import com.longtailvideo.jwplayer.player.PlayerApi;

import java.util.ArrayList;
import java.util.List;

class AdPlayer implements VideoAdPlayer, PlaybackStateListener {

    private static final String TAG = AdPlayer.class.getSimpleName();

    private final PlayerCore playerCore;
    private MediaPlayer currentAd;
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>(1);
    private String adUrl;
    private PositionTimer poller;
    /**
     * Position of the ad when it was last read or paused, with -1 meaning none; loadAd passes it
     * to createPlayer as the start point of the next load.
     */
    private long savedPosition = -1;
    private long savedDuration = -1;
    /**
     * Gates every callback notification; playAd and loadAd set it and only reset clears it.
     */
    boolean adStarted;
    private final PlayerApi playerManager;
    private final boolean muted;

    public AdPlayer(PlayerApi playerManager, PlayerCore playerCore, boolean muted) {
        this.playerCore = playerCore;
        this.playerManager = playerManager;
        this.muted = muted;
    }

    private void notifyResumed() {
        if (adStarted) {
            for (VideoAdPlayerCallback cb : callbacks) {
                cb.onResume();
            }
        }
    }

    /**
     * Handed to the PositionTimer built in onPlayerStateChanged; whatever value this holds when
     * the timer is built is the one the timer keeps.
     */
    AdTagResolver progressCallback;

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Reports not-ready until an ad has started, a player exists and its duration is known (-1
        // when it isn't); otherwise it stores both values so a later load can restart from the
        // saved position.
        if (!adStarted ||
                currentAd == null ||
                currentAd.getDuration() == -1) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        savedPosition = currentAd.getCurrentPosition();
        savedDuration = currentAd.getDuration();
        return new VideoProgressUpdate(savedPosition, savedDuration);

    }

    @Override
    public void playAd() {
        adStarted = true;
        // With no player, as after pauseAd released it, the ad is rebuilt from adUrl at
        // savedPosition and the callbacks are told it resumed.
        if (currentAd == null) {
            loadAd(adUrl);
            notifyResumed();
        }
        playerCore.setControlsEnabled(false);
        if (currentAd != null) {
            currentAd.setPlayWhenReady(true);
        }
    }

    @Override
    public void loadAd(String adUrl) {
        adStarted = true;
        this.adUrl = adUrl;

        // Any current player is released first because createPlayer is asked for a new one.
        if (playerManager.getCurrentPlayer() != null) {
            playerManager.releasePlayer(true);
        }
        // Every ad player is made here, so the timer that read the one before is dropped and the
        // new ad's ready state builds another.
        cancelPoller();
        poller = null;
        currentAd = playerManager.createPlayer(adUrl, false, savedPosition, false, -1, null, 1.0f);
        if (currentAd != null) {
            // Volume runs from 0 to 1 here, and getVolume scales it to 0 to 100.
            currentAd.setVolume(muted ? 0 : 1);
            currentAd.getListenerRegistry().addListener(this);
        }
    }

    @Override
    public void stopAd() {
        playerCore.setControlsEnabled(true);
        reset();
    }

    @Override
    public void pauseAd() {
        // Releases the player only while the manager still plays this ad's URL, so a player for
        // another URL is left alone; the kept position lets resumeAd reload from it.
        if (currentAd != null && adUrl != null && TextUtils.equals(adUrl, playerManager.getCurrentUrl())) {
            cancelPoller();
            savedPosition = currentAd.getCurrentPosition();
            playerManager.releasePlayer(false);
            currentAd = null;
        }
        if (adStarted) {
            for (VideoAdPlayerCallback cb : callbacks) {
                cb.onPause();
            }
        }
    }

    @Override
    public void resumeAd() {
        // Rebuilds and starts the ad when pauseAd released it or when the manager's current player
        // is a different one.
        if (currentAd == null || playerManager.getCurrentPlayer() != currentAd) {
            loadAd(adUrl);
            playAd();
        }
        notifyResumed();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.remove(videoAdPlayerCallback);
    }

    private void cancelPoller() {
        if (poller != null) {
            poller.cancel();
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering stops the position updates, ready starts playback tracking, ended ends the ad.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                cancelPoller();
                break;
            case Player.STATE_READY:
                if (adStarted) {
                    for (VideoAdPlayerCallback c : callbacks) {
                        c.onPlay();
                    }
                    playerCore.notifyAdPlaying();
                }
                // The timer is built around the ad present at the first ready state after loadAd
                // dropped the last one; later starts reuse it.
                if (poller == null) {
                    poller = new PositionTimer(currentAd, progressCallback);
                }
                if (playWhenReady) {
                    poller.start();
                }
                break;
            case Player.STATE_ENDED:
                cancelPoller();
                if (adStarted) {
                    for (VideoAdPlayerCallback c : callbacks) {
                        c.onEnded();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPlaybackUpdate(int position, int duration, int bufferedPosition, float speed) {

    }

    @Override
    public final void onPlaybackIdle() {

    }

    @Override
    public final void onPlayerError(Exception e) {
        e.printStackTrace();
        if (adStarted) {
            for (VideoAdPlayerCallback cb : callbacks) {
                cb.onError();
            }
        }
    }

    /**
     * Releases the ad player only if the manager still holds it, then clears the saved position
     * and the started flag, so the next loadAd starts from -1 and callbacks stay silent until a
     * new start.
     */
    public final void reset() {
        cancelPoller();
        if (currentAd != null) {
            if (playerManager.getCurrentPlayer() == currentAd) {
                playerManager.releasePlayer(true);
                currentAd = null;
            }
        }
        savedPosition = -1;
        savedDuration = -1;
        adStarted = false;
    }

    @Override
    public int getVolume() {
        // Example: a volume of 0.5 gives 50, and no player gives 0.
        return (int) ((currentAd != null ? currentAd.getVolume() : 0f) * 100);
    }
}
