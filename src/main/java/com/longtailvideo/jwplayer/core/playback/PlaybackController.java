/*
 * Drives playback of one media item for a player facade. load either prepares an underlying player
 * straight away, or first requests an IMA DAI stream and reloads itself with the returned stream
 * URL. attachPlayer registers this controller and an EventForwarder on the new player, and the
 * player's callbacks then report buffering, playing, paused, complete, seek and error states to
 * the shared state handler. play, pause, seek and the track setters route to the attached player,
 * gated by pending ads, cast suppression and ad-break rules. Flags such as adsPending, playQueued
 * and seekInProgress carry state between load, play, seek and the ad callbacks.
 */
package com.longtailvideo.jwplayer.core.playback;

import android.net.Uri;
import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.Cue;
import com.longtailvideo.jwplayer.ads.AdBreakController;
import com.longtailvideo.jwplayer.ads.StreamAdSource;
import com.longtailvideo.jwplayer.ads.ima.DaiAdsManager;
import com.longtailvideo.jwplayer.ads.ima.DaiStreamInfo;
import com.longtailvideo.jwplayer.player.state.InPlaylistMetadataTracker;
import com.longtailvideo.jwplayer.cast.CastSessionManager;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlaybackStatus;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.freewheel.FwController;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.listeners.PlaybackAttachable;
import com.longtailvideo.jwplayer.listeners.PlaybackControlListener;
import com.longtailvideo.jwplayer.listeners.PlaybackEventListener;
import com.longtailvideo.jwplayer.listeners.PlaybackStateListener;
import com.longtailvideo.jwplayer.listeners.PlayerLifecycleListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevelFactory;
import com.longtailvideo.jwplayer.media.ads.dai.ImaDaiSettings;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;
import com.longtailvideo.jwplayer.player.AdaptivePlayer;
import com.longtailvideo.jwplayer.player.MediaPlayer;
import com.longtailvideo.jwplayer.player.PlayerApi;
import com.longtailvideo.jwplayer.player.TrackSelectionManager;
import com.longtailvideo.jwplayer.utils.UrlResolver;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public final class PlaybackController extends BasePlayerController implements PlayerLifecycleListener, PlaybackStateListener, PlaybackAttachable, TimelineListener, PlaybackControlListener {
    /**
     * Mirrors the dispatcher's pause, idle, play and ready events as two flags.
     * onPlayerStateChanged reads them to decide whether a READY state without playWhenReady is
     * reported as PAUSED. A play event clears both flags, while a ready event clears only paused,
     * so idle survives a ready.
     */
    public final class PlaybackState implements VideoPlayerEvents.OnIdleListener, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnReadyListener {
        boolean paused;
        boolean idle;

        /**
         * Starts idle and not paused, the same values that resetPlaybackState restores.
         */
        private PlaybackState() {
            this.paused = false;
            this.idle = true;
        }

        @Override
        public final void onPause(PauseEvent event) {
            this.idle = false;
            this.paused = true;
        }

        @Override
        public final void onIdle(IdleEvent event) {
            this.idle = true;
            this.paused = false;
        }

        @Override
        public final void onPlay(PlayEvent event) {
            reset();
        }

        @Override
        public final void onReady(ReadyEvent event) {
            this.paused = false;
        }

        /**
         * Clears both flags, so a later READY without playWhenReady is not reported as PAUSED. It
         * is called on play events and by the DAI seek listener when a resume is pending.
         */
        public final void reset() {
            this.paused = false;
            this.idle = false;
        }
    }

    /**
     * Callbacks to the owner: errors that were not recovered, stop requests raised when the
     * buffering flag is dropped, and each READY that arrives with playWhenReady set.
     */
    public interface PlaybackListener {
        void onPlaybackError(Exception exc);

        void onStopRequested();

        void onPlaying();
    }

    /**
     * Start position in milliseconds, or -1 for none. load converts it from seconds and
     * startPlayer passes it on.
     */
    long startPositionMs = -1;
    /**
     * Rate handed to preparePlayer. It is overwritten by load and by onPlaybackParametersChanged.
     */
    float playbackRate = 1.0f;
    /**
     * OR-ed with playWhenReady on each READY and never cleared here. BUFFERING is only reported
     * while it is set.
     */
    public boolean autoStart = true;
    /**
     * Set when play is called while a DAI stream request is pending. The stream callback replays
     * the play once the stream URL has been loaded.
     */
    public boolean playQueued = false;
    public AdBreakController adsManager;
    public DaiAdsManager imaAdsController = null;
    
    public FwController freewheelController;
    public final PlayerApi playerApi;
    public final EventDispatcher eventDispatcher;
    private final Handler mainHandler;
    private final FullscreenController fullscreenController;
    private final PlaybackListener listener;
    private final CastSessionManager castManager;

    private EventForwarder eventForwarder;
    private InPlaylistMetadataTracker metadataTracker;
    public PlaybackState playbackState;
    private boolean positionReportPending;
    private boolean hasStarted;
    private boolean buffering;
    private TrackSelectionManager trackManager;
    /**
     * Subtitle index chosen through setSubtitlesTrack, or -1. attachPlayer applies it to a newly
     * attached player.
     */
    private int subtitlesTrackIndex = -1;
    /**
     * For windowed live streams this is the value getPosition returns: a negative offset in
     * milliseconds from the end of the window. seek sets it, and teardown or a live-edge seek
     * resets it to -1.
     */
    private long seekTarget = -1;
    public boolean adsPending = false;
    /**
     * isLive comes from the manifest in onTimelineChanged. isLiveWindowed additionally needs a
     * default position above 120000 ms.
     */
    private boolean isLive;
    private boolean isLiveWindowed;
    private long defaultPosition;
    /**
     * When false, a seek offset of -25 s is handled as an ordinary offset from the end instead of
     * a jump to the live edge.
     */
    private boolean dvrEnabled = true;
    /**
     * Read in a loop by the seekWhenReady thread while the main thread attaches or clears the
     * player, so each loop iteration must see the latest value.
     */
    private volatile MediaPlayer player;
    /**
     * True while a seek waits on a pending DAI seek position. seek ignores new requests until
     * onAdBreakEnded or onFallback clears it, and load also clears it.
     */
    boolean seekInProgress = false;

    /**
     * When a dispatcher is given, the PlaybackState is registered for the four events whose flags
     * it tracks.
     */
    public PlaybackController(Handler handler, PlayerApi playerApi, EventDispatcher dispatcher, PlayerConfig config, FullscreenController fullscreenController, PlaybackListener callback, CastSessionManager castManager, InPlaylistMetadataTracker metadataTracker, Boolean isDvrEnabled) {
        super(config);
        this.playbackState = new PlaybackState();

        this.mainHandler = handler;
        this.playerApi = playerApi;
        this.eventDispatcher = dispatcher;
        this.fullscreenController = fullscreenController;
        this.listener = callback;
        this.castManager = castManager;
        this.metadataTracker = metadataTracker;
        if (this.eventDispatcher != null) {
            this.eventDispatcher.addListener((VideoPlayerEvents.OnPauseListener) this.playbackState);
            this.eventDispatcher.addListener((VideoPlayerEvents.OnPlayListener) this.playbackState);
            this.eventDispatcher.addListener((VideoPlayerEvents.OnIdleListener) this.playbackState);
            this.eventDispatcher.addListener((VideoPlayerEvents.OnReadyListener) this.playbackState);
        }
        // A null Boolean means DVR stays enabled; unboxing null directly would throw.
        if (isDvrEnabled == null) {
            this.dvrEnabled = true;
        } else {
            this.dvrEnabled = isDvrEnabled;
        }
    }

    /**
     * Restores the initial idle, not-paused flags, whereas PlaybackState.reset marks the player as
     * not idle.
     */
    private void resetPlaybackState() {
        this.playbackState.paused = false;
        this.playbackState.idle = true;
    }

    /**
     * Also drops a queued play and the pending-ads flag, so the next play goes straight to the
     * player path.
     */
    public final void resetState() {
        resetPlaybackState();
        this.playQueued = false;
        this.adsPending = false;
    }

    @Override
    public final void applyConfig(PlayerConfig config) {
        super.applyConfig(config);
        this.playerApi.setConfig(config);
    }

    /**
     * Registers this controller with the player API and then prepares a player from the values
     * stored by load: URL, autostart, start position (-1 for none), source type, options and rate.
     */
    private void startPlayer(boolean autoStart) {
        this.playerApi.attach(this);
        this.playerApi.preparePlayer(this.fileUrl, autoStart, this.startPositionMs, true, this.mediaSourceType, this.mediaOptions, this.playbackRate);
    }

    /**
     * Clears live and seek state, destroys and detaches the player, and unregisters this
     * controller and the forwarder from the old player's registry, so that player's callbacks no
     * longer reach this controller.
     */
    private void teardown(boolean doDestroy) {
        this.isLiveWindowed = false;
        this.isLive = false;
        this.defaultPosition = 0;
        this.seekTarget = -1;
        this.playerApi.destroyPlayer(doDestroy);
        this.playerApi.detach(this);
        if (this.player != null) {
            this.player.getListenerRegistry().removeListener((TimelineListener) this);
            this.player.getListenerRegistry().removeListener((PlaybackStateListener) this);
            this.player.getListenerRegistry().removeListener((PlayerLifecycleListener) this);
            this.player.getListenerRegistry().removeListener(this.eventForwarder);
            this.player.getListenerRegistry().removeListener((PlaybackControlListener) this);
            this.player.getListenerRegistry().addListener((PlaybackEventListener) null);
            this.player = null;
            // The torn-down player's subtitle choice is dropped, so it is not applied to the next
            // player; one chosen while no player existed is kept for attachPlayer.
            this.subtitlesTrackIndex = -1;
        }
    }

    /**
     * Wires a newly created player. It registers this controller, the metadata tracker and a fresh
     * EventForwarder for its callbacks. It then builds a TrackSelectionManager for this player and
     * shares it with the dispatcher. Finally it reapplies an earlier subtitle choice and the
     * configured mute, and notifies the state handler.
     */
    @Override
    public final void attachPlayer(MediaPlayer player) {
        this.player = player;
        this.eventForwarder = new EventForwarder(this.player, this.stateHandler, this.eventDispatcher, getProviderId());
        this.player.getListenerRegistry().addListener((PlaybackStateListener) this);
        this.player.getListenerRegistry().addListener((PlaybackControlListener) this);
        this.player.getListenerRegistry().addListener(this.metadataTracker);
        this.player.getListenerRegistry().addListener((PlayerLifecycleListener) this);
        this.player.getListenerRegistry().addListener((PlaybackEventListener) this.eventForwarder);
        this.player.getListenerRegistry().addListener((PlaybackStateListener) this.eventForwarder);
        this.player.getListenerRegistry().addListener((TimelineListener) this);

        this.trackManager = new TrackSelectionManager(this.player, this.stateHandler, getProviderId());

        if (this.eventDispatcher != null) {
            this.eventDispatcher.trackSelectionManager = this.trackManager;
        }

        // Track type 2 is text, matching the getFormats(2) caption lists. Types 0 and 1 are video
        // and audio throughout.
        if (this.subtitlesTrackIndex != -1) {
            this.trackManager.selectTrack(2, this.subtitlesTrackIndex);
        }

        // Volume must be set per player, so each new player picks up the configured mute here.
        mute(this.playerConfig.getMute());

        // the config is applied on a later pass of the main loop
        this.mainHandler.post(() -> this.applyPlayerConfig());
        this.stateHandler.onPlayerAttached();
    }

    private void applyPlayerConfig() {
        this.playerApi.setConfig(this.playerConfig);
    }

    /**
     * Synchronized together with setBuffering, because load sets the flag, play clears it, and the
     * DAI stream callback reads it.
     */
    final synchronized boolean isBuffering() {
        return this.buffering;
    }

    private synchronized void setBuffering(boolean isBuffering) {
        this.buffering = isBuffering;
    }

    /**
     * Only clears the loading indicator; the playback status is left as it was.
     */
    @Override
    public final void onBufferingComplete() {
        this.stateHandler.getLoadingState().setLoading(false);
    }

    /**
     * Only the READY, BUFFERING and ENDED states are handled; any other state is ignored.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // A seek has settled once READY or ENDED arrives. reportSeeked emits onSeeked at most
            // once for each seek call.
            reportSeeked();
            // Reports PAUSED only when the dispatcher last saw a pause (paused and not idle) and
            // the player is not set to play.
            if (this.playbackState.paused && !this.playbackState.idle && !playWhenReady) {
                this.stateHandler.setPlaybackState(getProviderId(), PlaybackStatus.PAUSED);
            }
            // load resets hasStarted, so onMediaReady and the Freewheel content-loaded notice
            // happen once per loaded item.
            if (!this.hasStarted) {
                this.hasStarted = true;
                this.stateHandler.onMediaReady(getProviderId());
                
                if (this.freewheelController != null) {
                	this.freewheelController.onContentLoaded();
                }
            }
            if (playWhenReady) {
                this.listener.onPlaying();
                // The manager is pointed at the current player before reading its formats.
                TrackSelectionManager manager = this.trackManager;
                MediaPlayer mediaPlayer = this.player;
                manager.player = mediaPlayer;
                // Track lists are built on the first playing READY for each manager. attachPlayer
                // creates a new manager, so each player builds its lists once.
                if (!manager.initialized) {
                    List<Format> videoFormats = mediaPlayer.getFormats(0),
                        audioFormats = mediaPlayer.getFormats(1),
                        textFormats = mediaPlayer.getFormats(2);
                    // With neither video nor audio formats, nothing is built and initialized stays
                    // false, so the build is tried again on the next READY.
                    if (videoFormats.size() > 0 || audioFormats.size() > 0) {
                        if (videoFormats.size() > 0) {
                        	// add an auto quality level if we have > 1 formats
                        	if (videoFormats.size() > 1) {
                        		// The auto level's index is provisional; the renumbering after the
                        		// sort overwrites it.
                        		QualityLevel auto = QualityLevelFactory.constructAutoQualityLevel();
                        		auto.setTrackIndex(0);
                        		manager.qualityLevels.add(auto);
                        	}

                            // The playlist position records the index in the player's format list,
                            // which survives the sort below.
                            for (int i = 0; i < videoFormats.size(); i++) {
                                Format videoFormat = videoFormats.get(i);
                                QualityLevel qualityLevel = QualityLevelFactory.constructSimpleQualityLevel(videoFormat.width, videoFormat.height, videoFormat.bitrate);
                                qualityLevel.setPlaylistPosition(i);
                                manager.qualityLevels.add(qualityLevel);
                            }
                            // Sorting by the QualityLevel ordering and reversing yields descending
                            // order. Track indices are then renumbered to list positions; with an
                            // auto level and three formats, for example, the four levels get
                            // indices 0 to 3.
                            Collections.sort(manager.qualityLevels);
                            Collections.reverse(manager.qualityLevels);
                            for (int i = 0; i < manager.qualityLevels.size(); i++) {
                                manager.qualityLevels.get(i).setTrackIndex(i);
                            }
                            manager.selectedTracks[0] = manager.player.getSelectedTrackIndex(0);
                            manager.setQualityLevels(manager.qualityLevels);
                            // A negative selected index means the player has chosen no video
                            // track, so no initial quality event is sent.
                            if (manager.selectedTracks[0] >= 0) {
                                QualityLevel selectedQuality = manager.findQualityLevel(videoFormats.get(manager.selectedTracks[0]));
                                manager.updateVisualQuality(true, selectedQuality, "initial choice");
                            }
                        } else {
                            // In audio-only media, a placeholder 0x0 level labelled "0" is
                            // reported as the initial visual quality.
                            manager.setQualityLevels(manager.qualityLevels);
                            QualityLevel autoQuality = QualityLevelFactory.constructSimpleQualityLevelLabel(0, 0, 0, "0");
                            manager.updateVisualQuality(true, autoQuality, "initial choice");
                        }
                        // The audio track the player selected is flagged as default. The group id
                        // is the MIME type without its "audio/" prefix, so "audio/mp4a-latm"
                        // becomes "mp4a-latm". The name falls back from label to language to id,
                        // then to a fixed text.
                        manager.selectedTracks[1] = manager.player.getSelectedTrackIndex(1);
                        for (int i = 0; i < audioFormats.size(); i++) {
                            Format audioFormat = audioFormats.get(i);
                            AudioTrack audioTrack = new AudioTrack();
                            audioTrack.setDefaultTrack(i == manager.selectedTracks[1]);
                            audioTrack.setLanguage(audioFormat.language);
                            audioTrack.setGroupId(audioFormat.sampleMimeType.replace("audio/", ""));
                            if (audioFormat.label != null) {
                                audioTrack.setName(audioFormat.label);
                            } else if (audioFormat.language != null) {
                                audioTrack.setName(audioFormat.language);
                            } else if (audioFormat.id != null) {
                                audioTrack.setName(audioFormat.id);
                            } else {
                                audioTrack.setName("Unknown Audiotrack");
                            }
                            audioTrack.setAutoSelect(true);
                            manager.audioTracks.add(audioTrack);
                        }
                        manager.stateHandler.setAudioTracks(manager.providerId, TrackSelectionManager.toAudioTrackList(manager.audioTracks), manager.selectedTracks[1]);
                        manager.player.applyAudioSelection();

                        // The player's selected text track is kept only if its format passes the
                        // caption checker; otherwise both the selection and textTrackIndex become
                        // -1. With no selection (-1), the reset values are kept.
                        manager.resetCaptions();
                        int selectedTextTrack = manager.player.getSelectedTrackIndex(2);
                        if (selectedTextTrack != -1) {
                            Format selectedTextFormat = textFormats.get(selectedTextTrack);
                            if (manager.captionFormatChecker.isSupported(selectedTextFormat)) {
                                manager.selectedTracks[2] = selectedTextTrack;
                                manager.textTrackIndex = selectedTextTrack;
                                manager.player.enableTextOutput();
                            } else {
                                manager.textTrackIndex = -1;
                                manager.selectedTracks[2] = -1;
                            }
                        }
                        manager.buildCaptions(manager.captionSources, textFormats, manager.textTrackIndex);
                        // With no caption tracks built, the player's text selection falls back to
                        // fallbackCaptionIndex.
                        if (manager.captionTracks.size() > 0) {
                            manager.publishCaptions(manager.captionTracks, manager.selectedCaptionIndex);
                        } else {
                            manager.selectedTracks[2] = manager.fallbackCaptionIndex;
                            manager.player.setSelectedTrack(2, manager.selectedTracks[2]);
                        }
                        manager.initialized = true;
                    }
                }
                // PLAYING is reported on every READY with playWhenReady, not just the first one.
                this.stateHandler.setPlaybackState(getProviderId(), PlaybackStatus.PLAYING);
                this.stateHandler.onPlaybackUpdated();
                // Tells the DAI manager that content is ready on each playing READY.
                if (this.imaAdsController != null) {
                    this.imaAdsController.setContentReady(true);
                }
            }
            this.autoStart |= playWhenReady;
        } else if (playbackState == Player.STATE_BUFFERING && this.autoStart && !isBuffering()) {
            // Only reported while autoStart is set and the buffering flag from load is false, so a
            // load made in the buffering state suppresses the report.
            this.stateHandler.getLoadingState().setLoading(true);
            this.stateHandler.setPlaybackState(getProviderId(), PlaybackStatus.BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            // At the end of content, Freewheel takes over completion if present; otherwise the IMA
            // ad-break controller does. Only with neither is COMPLETE reported here.
            reportSeeked();
            AdBreakController adBreakController = this.adsManager;
            // If both controllers exist, Freewheel wins and the ad-break controller is not told.
            if (adBreakController != null || this.freewheelController != null) {
            	if (this.freewheelController != null) {
            		this.freewheelController.onBeforeComplete();
            		return;
            	}
                // The ads loader is told that content finished, so post-roll handling can begin.
                if (adBreakController.adsLoader != null) {
                    adBreakController.adsLoader.contentComplete();
                }
                // A stream ad source is told content is complete, and content finishes only if no
                // ad then plays.
                if (adBreakController.adSource instanceof StreamAdSource) {
                    adBreakController.adSource.onContentComplete();
                    if (adBreakController.adSource.isAdPlaying()) {
                        return;
                    }
                } else if (adBreakController.adSource == null || (adBreakController.adSource.hasPendingAds() && !adBreakController.adSource.isAdPlaying())) {
                    return;
                }
                // For any other source, a missing source or pending ads that are not yet playing
                // return early. finishContent runs when the source has no pending ads, or when an
                // ad is already playing.
                adBreakController.finishContent();
            } else {
                this.stateHandler.setPlaybackState(getProviderId(), PlaybackStatus.COMPLETE);
            }
        }
    }

    /**
     * Converts the position from milliseconds to seconds, so 12500 becomes 12.5. For windowed live
     * streams this value is the negative seekTarget.
     */
    private void reportSeeked() {
        if (this.positionReportPending) {
            this.positionReportPending = false;
            this.stateHandler.onSeeked(getProviderId(), getPosition() / 1000.0d);
        }
    }

    /**
     * A source error caused by falling behind the live window is recovered silently. The player is
     * prepared for retry, destroyed, and restarted with autostart from the stored start position.
     * Every other error goes to the state handler and then to the listener.
     */
    @Override
    public final void onPlayerError(Exception exception) {
        boolean shouldRecoverUserError = false;
        // Only source-type errors are inspected, walking the cause chain for a fall-behind of the
        // live window.
        if (exception instanceof ExoPlaybackException) {
            ExoPlaybackException exoPlaybackException = (ExoPlaybackException) exception;
            if (exoPlaybackException.type == ExoPlaybackException.TYPE_SOURCE) {
                for (Throwable e = exoPlaybackException.getSourceException(); e != null; e = e.getCause()) {
                    if (e instanceof BehindLiveWindowException) {
                        shouldRecoverUserError = true;
                        break;
                    }
                }
            }
        }
        // No error is reported on this path, so callers only see the restart.
        if (shouldRecoverUserError) {
            this.player.prepareForRetry();
            teardown(true);
            startPlayer(true);
            return;
        }
        this.stateHandler.onError(getProviderId(), exception);
        this.listener.onPlaybackError(exception);
    }

    /**
     * For adaptive players, finds the format whose width, height and bitrate match the video
     * format now rendered. If that index differs from the selected one, it is recorded and
     * reported as an AUTO quality change. When the rendered format is already the selected one,
     * nothing happens.
     */
    @Override
    public final void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (this.player instanceof AdaptivePlayer) {
            AdaptivePlayer adaptivePlayer = (AdaptivePlayer) this.player;
            List<Format> videoFormats = adaptivePlayer.getFormats(0);
            int currentQualityIndex = adaptivePlayer.getSelectedTrackIndex(0);
            Format format = adaptivePlayer.exoPlayer.getVideoFormat();
            // The first matching entry wins; the return ends the scan.
            for (int i = 0; i < videoFormats.size(); i++) {
                Format f = videoFormats.get(i);
                boolean indexChanged = currentQualityIndex != i;
                if (f.height == format.height && f.width == format.width && f.bitrate == format.bitrate && indexChanged) {
                    adaptivePlayer.selectedVideoIndex = i;
                    QualityLevel qualityLevel = this.trackManager.findQualityLevel(format);
                    if (qualityLevel != null) {
                        this.trackManager.updateVisualQuality(true, qualityLevel, VisualQualityEvent.Reason.AUTO.name());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Reads the first window's default position and reports it in seconds, for example 90000 ms as
     * 90.0. It also classifies the stream from the manifest type.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        // An empty timeline leaves the previous live flags and default position in place.
        if (!timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            this.defaultPosition = window.getDefaultPositionMs();
            double defaultPositionSeconds = this.defaultPosition / 1000.0f;
            this.stateHandler.onDefaultPositionChanged(getProviderId(), defaultPositionSeconds);
            // HLS is live when its media playlist has no end tag, and DASH when the manifest is
            // dynamic. Any other manifest counts as on-demand.
            if (manifest instanceof HlsManifest) {
                this.isLive = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
            } else if (manifest instanceof DashManifest) {
                this.isLive = ((DashManifest) manifest).dynamic;
            } else {
                this.isLive = false;
            }
            // For example, a default position of 90000 ms is not windowed, so getDuration reports
            // -1000, while 180000 ms is windowed.
            this.isLiveWindowed = this.isLive && this.defaultPosition > 120000;
        }
    }

    /**
     * Plays content once every gate allows it. A pending DAI request queues the call. Otherwise
     * Freewheel, cast suppression and the ad-break controller are checked in turn before the
     * player is set to play.
     */
    @Override
    public final void play() {
        // The queued play is replayed by the DAI stream callback once the stream loads.
        if (this.adsPending) {
            this.playQueued = true;
        } else {
            // Dropping the buffering flag also raises a stop request to the listener.
            if (isBuffering()) {
                notifyStopRequested();
                setBuffering(false);
            }
            
            // With Freewheel present, content start is handed entirely to it.
            if (this.freewheelController != null) {
            	this.freewheelController.onContentPlay();
            	return;
            }

            // The cast flag is consumed: it blocks this single play and is reset even when it was
            // set.
            boolean castAllowed = true;
            if (this.castManager != null) {
                boolean playSuppressed = this.castManager.suppressPlay;
                this.castManager.suppressPlay = false;
                castAllowed = !playSuppressed;
            }
            // If the ad source forbids content playback, the ad player is resumed instead and
            // content stays paused.
            boolean adAllowed = true;
            AdBreakController adBreakController = this.adsManager;
            if (adBreakController != null) {
                boolean contentAllowed = adBreakController.adSource == null || adBreakController.adSource.allowsContentPlayback();
                if (!contentAllowed && adBreakController.adPlayer != null) {
                    adBreakController.adPlayer.resumeAd();
                }
                adAllowed = contentAllowed;
            }
            // Both the cast and ad gates must allow playback before the player is touched.
            if (castAllowed && adAllowed) {
                if (this.player != null) {
                    this.player.setPlayWhenReady(true);
                }
                // load does not create a player when startOnLoad is set, so the first play builds
                // one here with autostart.
                if (this.player == null && this.startOnLoad) {
                    teardown(false);
                    startPlayer(true);
                }
            }
        }
    }

    /**
     * Calls without a player are ignored.
     */
    @Override
    public final void pause() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    /**
     * Stores the item and decides between starting a DAI stream request and loading the file
     * directly.
     */
    @Override
    public final void load(String providerId, String file, String mimeType, String playlistItemJson, String options, boolean autostart, float startPosition, boolean isBuffering, float rate) {
        super.load(providerId, file, mimeType, playlistItemJson, options, autostart, startPosition, isBuffering, rate);
        this.playbackRate = rate;
        // Seconds become milliseconds, so 12.345 gives 12345, while -1 stays -1 to mean no start
        // position.
        this.startPositionMs = startPosition != -1.0f ? (long) ((int) (1000.0f * startPosition)) : -1;
        this.seekInProgress = false;
        // The item's own DAI settings override the controller's, and a JSON parse failure keeps
        // the controller's settings. The !adsPending check matters for the reload made by the
        // stream callback. It runs while adsPending is still true, so it skips this branch and
        // loads the stream URL directly.
        ImaDaiSettings imaDaiSettings = imaAdsController != null ? imaAdsController.daiSettings : null;
        if (imaAdsController != null && !this.adsPending) {
            try {
                PlaylistItem item = PlaylistItem.parseJson(playlistItemJson);
                if (item.getImaDaiSettings() != null) {
                    imaDaiSettings = item.getImaDaiSettings();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Settings with neither an asset key nor both CMS and video ids request no stream, so the
            // file loads as it is.
            if (imaDaiSettings != null && (imaDaiSettings.getAssetKey() != null || imaDaiSettings.getCmsId() != null && imaDaiSettings.getVideoId() != null)) {
                //start dai
                if (imaAdsController.adsLoader != null) {
                    // Any content playing before is ended for the loader before the new stream is
                    // requested.
                    imaAdsController.adsLoader.contentComplete();
                }
                // Reloads with the stream URL in place of the file. Live streams are forced to
                // autostart and get no metadata options. On-demand streams use startOnLoad and the
                // resolved options, and the start position goes back from milliseconds to seconds.
                DaiAdsManager.StreamCallback streamCallback = new DaiAdsManager.StreamCallback() {
                    @Override
                    public final void onStreamReady(DaiStreamInfo streamInfo) {
                        String streamUrl = streamInfo.url;
                        boolean isLive = streamInfo.isLive;
                        // If the stored item JSON fails to parse, the reload uses an empty item
                        // JSON.
                        String itemJson = "";
                        try {
                            PlaylistItem playlistItem = PlaylistItem.parseJson(PlaybackController.this.playlistItemJson);
                            playlistItem.setFile(streamUrl);
                            if (playlistItem != null) {
                                itemJson = playlistItem.toJson().toString();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        boolean autoStart = PlaybackController.this.startOnLoad;
                        String imaMetadata = UrlResolver.resolve(PlaybackController.this.mediaOptions);
                        if (isLive) {
                            autoStart = true;
                            imaMetadata = null;
                        }
                        PlaybackController.this.load(
                                PlaybackController.this.getProviderId(),
                                streamUrl,
                                MediaUrlType.inferMediaType(Uri.parse(streamUrl)),
                                itemJson,
                                imaMetadata,
                                autoStart,
                                PlaybackController.this.startPositionMs != -1 ? PlaybackController.this.startPositionMs / 1000.0f : -1,
                                PlaybackController.this.isBuffering(),
                                PlaybackController.this.playbackRate
                        );

                        // Replays a play that arrived while the stream request was pending.
                        if (PlaybackController.this.playQueued) {
                            PlaybackController.this.playQueued = false;
                            PlaybackController.this.play();
                        }
                    }
                };
                // Any earlier stream manager is destroyed. Listeners are removed before being
                // added so that repeated loads register them only once.
                StreamRequest request = null;
                if (imaAdsController.streamManager != null) {
                    imaAdsController.streamManager.destroy();
                    imaAdsController.streamManager = null;
                }
                imaAdsController.adsLoader.removeAdErrorListener(imaAdsController);
                imaAdsController.adsLoader.removeAdsLoadedListener(imaAdsController);
                imaAdsController.adsLoader.addAdErrorListener(imaAdsController);
                imaAdsController.adsLoader.addAdsLoadedListener(imaAdsController);
                // An asset key makes a live request. Otherwise a CMS and video id pair makes an
                // on-demand request, using DASH only for that stream type and HLS for every other.
                if (imaDaiSettings.getAssetKey() != null) {
                    request = imaAdsController.sdkFactory.createLiveStreamRequest(imaDaiSettings.getAssetKey(), imaDaiSettings.getApiKey());
                } else if (imaDaiSettings.getCmsId() != null && imaDaiSettings.getVideoId() != null) {
                    request = imaAdsController.sdkFactory.createVodStreamRequest(imaDaiSettings.getCmsId(), imaDaiSettings.getVideoId(), imaDaiSettings.getApiKey());
                    if (imaDaiSettings.getStreamType() == ImaDaiSettings.StreamType.DASH) {
                        request.setFormat(StreamRequest.StreamFormat.DASH);
                    } else {
                        request.setFormat(StreamRequest.StreamFormat.HLS);
                    }
                }
                imaAdsController.adsLoader.requestStream(request);
                // The original file and the callback are stored on the DAI manager and its stream
                // player as fallback values.
                imaAdsController.fallbackUrl = file;
                imaAdsController.fallbackCallback = streamCallback;
                imaAdsController.streamPlayer.fallbackCallback = streamCallback;
                // While this is true, play only queues and this load returns without touching the
                // player.
                this.adsPending = true;
                return;
            }
        }

        // Direct-load path: the buffering flag follows the argument, and a stop request is raised
        // when the item is not buffering.
        this.adsPending = false;
        setBuffering(isBuffering);
        if (!isBuffering) {
            notifyStopRequested();
        }
        this.stateHandler.onPlaybackUpdated();
        // Clearing these flags gives the new item its own first-ready handling and stops a stale
        // seek report.
        this.hasStarted = false;
        this.positionReportPending = false;
        // Without startOnLoad, the player is rebuilt now but not started. With it, only
        // media-ready is reported and play creates the player later.
        if (!this.startOnLoad) {
            teardown(true);
            startPlayer(false);
        } else {
            this.stateHandler.onMediaReady(getProviderId());
        }
    }

    /**
     * Drops any queued play so a later stream callback does not restart playback.
     */
    @Override
    public final void stop() {
        this.playQueued = false;
        teardown(true);
    }

    @Override
    public final void seek(float seekOffset) {
        this.positionReportPending = true;
        // The offset is in seconds. Non-negative values are clamped to the duration, so 30.5 gives
        // 30500 unless the duration is shorter.
        long pos = (long) (seekOffset * 1000.0f);
        long total;
        if (pos >= 0) {
            pos = Math.min(pos, getDuration());
        } else if (pos != -25000 || !this.dvrEnabled) {
            // Negative offsets count back from the end of the absolute duration. With a duration
            // of 600000, seek(-30) gives total -29999, which is not a multiple of 1000, so the
            // target is 570000. With an offset of -1.001, total is -1000, so 1000 is used and the
            // target becomes duration minus 1000.
            total = pos + 1;
            if (total % 1000 != 0) {
                pos = Math.abs(getDuration()) - Math.abs(pos);
            } else {
                pos = Math.abs(getDuration()) - Math.abs(total);
            }
        }
        // A seek needs an attached player; otherwise it is dropped, unlike seekTo.
        if (!(this.player == null || pos >= Long.MAX_VALUE)) {
            // Offset -25 s with DVR enabled jumps to the live edge on a windowed live stream.
            if (this.isLiveWindowed && pos == -25000 && dvrEnabled) {
                this.seekTarget = -1;
                this.player.seekToLiveEdge();
            } else if (!seekInProgress) {
                // While a DAI seek is in progress, new seeks are ignored entirely.
                this.player.seekTo(pos);
                // Playback resumes after the seek unless the item was paused.
                boolean shouldResume = !this.playbackState.paused;
                // A pending DAI seek position forces a resume and blocks further seeks until the
                // listener below runs.
                if (imaAdsController != null && imaAdsController.pendingSeekPosition != -1) {
                    seekInProgress = true;
                    // whichever callback arrives first ends the seek
                    imaAdsController.adStateListener = new DaiAdsManager.AdStateListener() {
                        @Override
                        public void onAdBreakEnded() {
                            if (imaAdsController.resumePending) {
                                playbackState.reset();
                            }
                            seekInProgress = false;
                        }

                        @Override
                        public void onFallback() {
                            seekInProgress = false;
                        }
                    };
                    shouldResume = true;
                }
                this.player.setPlayWhenReady(shouldResume);
                // Stored as a negative offset from the end. With a windowed duration reported as
                // -3600000, seek(-60) targets 3540000, so seekTarget becomes -60000.
                this.seekTarget = -1 * (Math.abs(getDuration()) - pos);
            }
        }
    }

    /**
     * Ignored without a player. The stored rate only changes once the player reports new
     * parameters.
     */
    @Override
    public final void setPlaybackRate(float rate) {
        if (this.player != null) {
            this.player.setPlaybackSpeed(rate);
        }
    }

    /**
     * Null parameters reset the player's speed to 1.0 without reporting anything. Otherwise the
     * new speed is stored and sent to the state handler.
     */
    @Override
    public final synchronized void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // The rate field is not changed here; it waits for the player's next report.
        if(playbackParameters == null){
            this.setPlaybackRate(1.0f);
        } else {
            this.playbackRate = playbackParameters.speed;
            if (this.stateHandler != null) {
                this.stateHandler.onPlaybackRateChanged(getProviderId(), this.playbackRate);
            }
        }
    }

    /**
     * Always returns true, even when no fullscreen handler is set and nothing happens.
     */
    @Override
    public final boolean setFullscreen(boolean fullscreen) {
        if (this.fullscreenController.handler != null) {
            if (fullscreen) {
                this.fullscreenController.handler.onFullscreenRequested();
            } else {
                this.fullscreenController.handler.onFullscreenExitRequested();
            }
        }
        return true;
    }

    /**
     * Requires attachPlayer to have run, since trackManager is only created there. Type 0 selects
     * video.
     */
    @Override
    public final void setCurrentQuality(int qualityIndex) {
        this.trackManager.selectTrack(0, qualityIndex);
    }

    @Override
    public final void setCurrentAudioTrack(int index) {
        this.trackManager.selectTrack(1, index);
    }

    /**
     * Ignored without a player; attachPlayer applies the configured mute to each new player.
     */
    @Override
    public final void mute(boolean state) {
        if (this.player != null) {
            this.player.setVolume(state ? 0.0f : 1.0f);
        }
    }

    /**
     * Audio-only means at least one audio format and no video or text formats. It requires an
     * attached player.
     */
    @Override
    public final boolean isAudioFile() {
        List<Format> audioTracks = this.player.getFormats(1);
        List<Format> videoTracks = this.player.getFormats(0);
        List<Format> captionTracks = this.player.getFormats(2);
        if (audioTracks.isEmpty() || !videoTracks.isEmpty() || !captionTracks.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The index is stored even without a manager, so the next attached player picks it up.
     */
    @Override
    public final void setSubtitlesTrack(int index) {
        if (this.trackManager != null) {
            this.trackManager.selectTrack(2, index);
        }
        this.subtitlesTrackIndex = index;
    }

    /**
     * Windowed live streams report seekTarget, which is -1 before any seek, instead of the
     * player's position. Without a player the position is 0.
     */
    @Override
    public final synchronized long getPosition() {
        if (this.player != null) {
            if (this.isLiveWindowed) {
                return this.seekTarget;
            }
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final synchronized long getDuration() {
        if (this.player == null) {
            return 0;
        } else if (!this.isLive || this.isLiveWindowed) {
            // A windowed live duration is negated, so 3600000 is reported as -3600000 to signal a
            // seekable live window.
            if (this.isLiveWindowed) {
                return -1 * this.player.getDuration();
            }
            return this.player.getDuration();
        } else {
            // live stream without a seekable window
            return -1000L;
        }
    }

    /**
     * The raw player position, ignoring the live-window offset used by getPosition.
     */
    @Override
    public final synchronized long getPlayerPosition() {
        if (this.player == null) {
            return 0;
        }
        return this.player.getCurrentPosition();
    }

    @Override
    public final int getBufferPercentage() {
        return this.player != null ? this.player.getBufferedPercentage() : 0;
    }

    /**
     * Unlike seek, this takes a raw millisecond position with no clamping or live handling and no
     * seek report.
     */
    @Override
    public final void seekTo(long position) {
        if (this.player != null) {
            this.player.seekTo(position);
            return;
        }
        // With no player yet, a background thread polls every 200 ms and, once one is attached,
        // hands the seek to the main thread, where the player lives.
        new Thread(() -> seekWhenReady(position)).start();
    }

    /**
     * Ends without seeking if the thread is interrupted while waiting.
     */
    private void seekWhenReady(long pos) {
        try {
            MediaPlayer player;
            // Each pass reads the volatile field again, so an attach made on the main thread is
            // seen here.
            while ((player = this.player) == null) {
                Thread.sleep(200);
            }
            MediaPlayer ready = player;
            // The player captured in the loop is the one that receives the seek, even if it is
            // replaced later.
            this.mainHandler.post(() -> ready.seekTo(pos));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyStopRequested() {
        this.listener.onStopRequested();
    }

    /**
     * Runs once per manager: the first non-empty cues on an embedded caption track switch the
     * player's text selection off. The captions are then rebuilt and published, and cuesReceived
     * stops any repeat.
     */
    @Override
    public final void onCues(List<Cue> cues) {
        if (this.trackManager != null) {
            int selectedTextTrack = this.trackManager.player.getSelectedTrackIndex(2);
            if (selectedTextTrack != -1 && TrackSelectionManager.isEmbeddedCaptionFormat(this.trackManager.player.getFormats(2).get(selectedTextTrack)) && !this.trackManager.cuesReceived && cues != null && !cues.isEmpty()) {
                this.trackManager.cuesReceived = true;
                this.trackManager.selectedTracks[2] = -1;
                this.trackManager.player.setSelectedTrack(2, this.trackManager.selectedTracks[2]);
                this.trackManager.resetCaptions();
                this.trackManager.buildCaptions(this.trackManager.captionSources, this.trackManager.player.getFormats(2), this.trackManager.textTrackIndex);
                this.trackManager.publishCaptions(this.trackManager.captionTracks, this.trackManager.selectedCaptionIndex);
            }
        }
    }
}
