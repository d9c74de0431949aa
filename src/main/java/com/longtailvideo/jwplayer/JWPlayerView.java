/*
 * Builds the player in the constructor: an ExoPlayer PlayerView without its own controls fills the
 * frame, and a PlayerApi, a metadata tracker, a PlaybackController, its StateHandler and a
 * PlayerCore are wired around one shared EventDispatcher. setup stores the config, hands it to the
 * controller, adds a client-side ad controller when the config has advertising, then loads an
 * item. load waits for setup. After setup it replaces the DAI ad manager for items that carry DAI
 * settings, announces the item, loads it into the controller and starts it when autostart is on.
 * The playback calls and listener calls delegate to the controller and the dispatcher.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.longtailvideo.jwplayer.ads.AdBreakController;
import com.longtailvideo.jwplayer.ads.ima.DaiAdsFactory;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.core.playback.PlaybackController;
import com.longtailvideo.jwplayer.core.playback.StateHandler;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;
import com.longtailvideo.jwplayer.player.PlayerApi;
import com.longtailvideo.jwplayer.player.state.InPlaylistMetadataTracker;

/**
 * The player view: shows the video and joins the player's parts. The parts are made with the
 * view; setup(config) applies the config and loads the item given by load(item) before it, or the
 * config's file.
 */
public class JWPlayerView extends FrameLayout {
    private static final String TAG = JWPlayerView.class.getSimpleName();
    /**
     * Passed as the provider id on every load this view makes.
     */
    private static final String PROVIDER_ID = "exoplayer";

    /**
     * Shared by the tracker, controller, StateHandler and PlayerCore, so an event fired by any of
     * them reaches the listeners added through this view.
     */
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public final PlayerApi playerApi;
    public final InPlaylistMetadataTracker tracker;
    public final PlaybackController controller;
    public final PlayerCore playerCore;
    private PlayerConfig config;
    /**
     * Holds the last item given to load before setup; a later call overwrites an earlier one.
     */
    private PlaylistItem pendingItem;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PlayerView videoView = new PlayerView(context);
        // Only ExoPlayer's built-in controls are turned off here; the video surface still shows.
        videoView.setUseController(false);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.playerApi = new PlayerApi(context, videoView);
        this.tracker = new InPlaylistMetadataTracker(this.eventDispatcher);
        PlaybackController.PlaybackListener playbackListener = new PlaybackController.PlaybackListener() {
            @Override
            public void onPlaybackError(Exception exception) {
                Log.e(TAG, "Playback failed", exception);
            }

            @Override
            public void onStopRequested() {
                // A new item replaces the one playing; a play queued for it (a DAI stream's) stays.
                boolean playQueued = JWPlayerView.this.controller.playQueued;
                // The flag is saved before stop() and restored after it, so its value survives
                // whatever stop() does to it.
                JWPlayerView.this.controller.stop();
                JWPlayerView.this.controller.playQueued = playQueued;
            }

            @Override
            public void onPlaying() {
                // The app hears of playing through the play event.
            }
        };
        // Playback callbacks are posted on the main looper's thread. Until setup calls
        // applyConfig, the controller holds a default config with no file, autostart off and
        // uniform stretching.
        this.controller = new PlaybackController(new Handler(Looper.getMainLooper()), this.playerApi, this.eventDispatcher, new PlayerConfig.Builder().build(), new FullscreenController(), playbackListener, null, this.tracker, null);
        // The StateHandler needs the finished controller, so it is set only after construction and
        // before anything reads controller.stateHandler, including PlayerCore.getStateController.
        this.controller.stateHandler = new StateHandler(this.eventDispatcher, this.controller);
        this.playerCore = new PlayerCore(this.eventDispatcher, this.controller);
    }

    /**
     * The config must not be null, because its getters are called at once. With advertising set,
     * the AdBreakController is built here, and for an Advertising schedule it requests its ads
     * before the first item loads.
     */
    public void setup(PlayerConfig config) {
        this.config = config;
        this.controller.applyConfig(config);
        if (config.getAdvertising() != null) {
            this.controller.adsManager = new AdBreakController(getContext(), this.playerCore, this.playerApi, this.controller, this, config.getAdvertising(), config.getMute());
        }
        // For example, load(itemA) before setup makes setup play itemA; without such a call, setup
        // plays a new item made from config.getFile().
        load(this.pendingItem != null ? this.pendingItem : new PlaylistItem(config.getFile()));
    }

    /**
     * Plays the item, starting by itself when the config says so; before setup the item waits for
     * it.
     */
    public void load(PlaylistItem item) {
        // A null config means setup has not run yet, so the item is kept for it and nothing plays.
        if (this.config == null) {
            this.pendingItem = item;
            return;
        }
        if (item.getImaDaiSettings() != null) {
            // Any earlier DAI ad manager is released before a new one takes its place, so only one
            // is active. An item without DAI settings leaves the current manager as it is.
            if (this.controller.imaAdsController != null) {
                this.controller.imaAdsController.release();
            }
            this.controller.imaAdsController = DaiAdsFactory.createAdsManager(getContext(), this.playerCore, this, this.playerApi, item.getImaDaiSettings(), null);
        }
        PlaylistItemEvent event = new PlaylistItemEvent();
        // Listeners hear of the item before the controller loads it.
        this.eventDispatcher.fire(VideoPlayerEvents.OnPlaylistItemListener.class, l -> l.onPlaylistItem(event));
        boolean autostart = this.config.getAutostart();
        // The media type is inferred from the file URI. The same autostart flag goes to load and
        // decides the play() call below.
        this.controller.load(PROVIDER_ID, item.getFile(), MediaUrlType.inferMediaType(Uri.parse(item.getFile())), item.toJson().toString(), null, autostart, -1, false, 1.0f);
        if (autostart) {
            this.controller.play();
        }
    }

    public void play() {
        this.controller.play();
    }

    public void pause() {
        this.controller.pause();
    }

    public void stop() {
        this.controller.stop();
    }

    /**
     * onStop pauses and keeps the item loaded, while onDestroy stops.
     */
    public void onStop() {
        this.controller.pause();
    }

    public void onDestroy() {
        this.controller.stop();
    }

    public void destroySurface() {
        this.playerApi.destroySurface();
    }

    public void addOnReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        // Each overload files the listener under its own interface in the dispatcher's registry.
        this.eventDispatcher.addListener(listener);
    }

    public void removeOnReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        this.eventDispatcher.removeListener(listener);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        this.eventDispatcher.addListener(listener);
    }

    public void removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        this.eventDispatcher.removeListener(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        this.eventDispatcher.addListener(listener);
    }

    public void removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        this.eventDispatcher.removeListener(listener);
    }

    public void removeOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        this.eventDispatcher.removeListener(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        this.eventDispatcher.addListener(listener);
    }

    public void removeOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        this.eventDispatcher.removeListener(listener);
    }
}
