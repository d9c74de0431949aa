/*
 * Wraps one ExoPlayer for one URL: the constructor picks the media source by content type, prepare
 * starts loading, and release tears the player down. ExoPlayer callbacks arrive through
 * Player.Listener and are passed on to the matching group in the ListenerRegistry (state,
 * lifecycle, timeline, control and the single event listener) and to the metadata outputs. While
 * isPlaying is true, a main-thread Runnable reports the position to the state listeners and
 * reschedules itself. Track methods use this player's type numbers (0 video, 1 audio, 2 text) and
 * count the tracks of a type across all of its groups as one flat list.
 */
package com.longtailvideo.jwplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.longtailvideo.jwplayer.listeners.PlaybackControlListener;
import com.longtailvideo.jwplayer.listeners.PlaybackStateListener;
import com.longtailvideo.jwplayer.listeners.PlayerLifecycleListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A MediaPlayer over an ExoPlayer on the main looper, with adaptive track selection; it passes the
 * ExoPlayer's callbacks to its listener registry and reports the position every 100 ms while
 * playing.
 */
public final class AdaptivePlayer implements MediaPlayer, Player.Listener {
    /**
     * Gives at most ten position reports per second while playing.
     */
    private static final long REPORT_INTERVAL_MS = 100;
    /**
     * ExoPlayer's track types by this player's: video, audio, text.
     */
    private static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    /**
     * Any direct use must stay on the main looper that the ExoPlayer was built with.
     */
    public final ExoPlayer exoPlayer;
    /**
     * The video format being shown; the controller moves it when the video size changes.
     */
    public int selectedVideoIndex = -1;
    private final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * A copy-on-write set lets outputs be added while onMetadata iterates, and an output added
     * twice is kept once.
     */
    private final Set<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    /**
     * Bound to the main looper, so position reports run on the same thread as the ExoPlayer's
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so removeCallbacks cancels exactly the pending report.
     */
    private final Runnable positionReport = this::reportPosition;
    /**
     * The previous playback state, used to spot a move from buffering to ready.
     */
    private int lastState = Player.STATE_IDLE;
    private boolean retrying;

    /**
     * Makes the player for the URL, as HLS, DASH or a progressive file by the content type.
     */
    AdaptivePlayer(Context context, String url, int contentType) {
        // Adaptive selection lets ExoPlayer switch video tracks by measured bandwidth unless an
        // override pins one.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        this.exoPlayer = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).setLooper(Looper.getMainLooper()).build();
        // Registered before any media is set, so this object hears every callback of the player.
        this.exoPlayer.addListener(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        MediaItem item = MediaItem.fromUri(url);
        MediaSource source;
        // Any content type other than HLS or DASH falls through to the progressive source.
        if (contentType == C.CONTENT_TYPE_HLS) {
            source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        } else if (contentType == C.CONTENT_TYPE_DASH) {
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        } else {
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        }
        // Setting the source loads nothing; fetching waits for prepare.
        this.exoPlayer.setMediaSource(source);
    }

    /**
     * Starts loading, from the given position unless it is -1.
     */
    void prepare(boolean autoStart, long startPosition) {
        // The check is greater than zero, so both 0 and -1 start at the default position; 30000
        // would start at 30 s, since ExoPlayer positions are milliseconds.
        if (startPosition > 0) {
            this.exoPlayer.seekTo(startPosition);
        }
        // Set before prepare, so with autoStart true playback begins as soon as the player is
        // ready.
        this.exoPlayer.setPlayWhenReady(autoStart);
        this.exoPlayer.prepare();
    }

    /**
     * Releases the ExoPlayer; its state listeners hear of it when notifyIdle is set, unless the
     * player is being replaced for a retry.
     */
    void release(boolean notifyIdle) {
        // Cancels any pending report so it never runs against the released player.
        this.handler.removeCallbacks(this.positionReport);
        // Once removed, no callback from the released player reaches this object.
        this.exoPlayer.removeListener(this);
        this.exoPlayer.release();
        // After prepareForRetry, release(true) tells no one; otherwise each state listener gets
        // onPlaybackIdle, which EventForwarder turns into an IDLE status.
        if (notifyIdle && !this.retrying) {
            for (PlaybackStateListener listener : this.listeners.stateListeners) {
                listener.onPlaybackIdle();
            }
        }
    }

    private void reportPosition() {
        for (PlaybackStateListener listener : this.listeners.stateListeners) {
            // Values are cast to int milliseconds, and an unknown duration arrives as -1 through
            // getDuration.
            listener.onPlaybackUpdate((int) getCurrentPosition(), (int) getDuration(), (int) this.exoPlayer.getBufferedPosition(), this.exoPlayer.getPlaybackParameters().speed);
        }
        // Reposting chains the reports until onIsPlayingChanged(false) or release removes the
        // pending one.
        this.handler.postDelayed(this.positionReport, REPORT_INTERVAL_MS);
    }

    private void reportState() {
        for (PlaybackStateListener listener : this.listeners.stateListeners) {
            // Reads the current flags from ExoPlayer rather than the callback's argument, so both
            // callbacks send a complete pair.
            listener.onPlayerStateChanged(this.exoPlayer.getPlayWhenReady(), this.exoPlayer.getPlaybackState());
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Fires only on a direct move from buffering to ready; for example, idle to ready fires
        // nothing.
        if (this.lastState == Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            for (PlayerLifecycleListener listener : this.listeners.lifecycleListeners) {
                listener.onBufferingComplete();
            }
        }
        this.lastState = playbackState;
        // A pause arrives as playWhenReady false with state 2 or 3, which EventForwarder reports
        // as PAUSED.
        reportState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        reportState();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Removing first means repeated true callbacks never leave two report chains running.
        this.handler.removeCallbacks(this.positionReport);
        if (isPlaying) {
            // An immediate post gives the first report at once, with later ones every 100 ms.
            this.handler.post(this.positionReport);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        for (PlaybackStateListener listener : this.listeners.stateListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        for (TimelineListener listener : this.listeners.timelineListeners) {
            // The manifest is read from the player when the callback runs.
            listener.onTimelineChanged(timeline, this.exoPlayer.getCurrentManifest());
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        for (PlaybackControlListener listener : this.listeners.controlListeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        for (PlaybackControlListener listener : this.listeners.controlListeners) {
            // Only the cue list is passed on, not the rest of the group.
            listener.onCues(cueGroup.cues);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        for (PlayerLifecycleListener listener : this.listeners.lifecycleListeners) {
            listener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // There is at most one event listener, and when none is set the first-frame callback is
        // dropped.
        if (this.listeners.eventListener != null) {
            this.listeners.eventListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (MetadataOutput output : this.metadataOutputs) {
            output.onMetadata(metadata);
        }
    }

    @Override
    public ListenerRegistry getListenerRegistry() {
        return this.listeners;
    }

    @Override
    public void addMetadataOutput(MetadataOutput output) {
        this.metadataOutputs.add(output);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void seekTo(long position) {
        this.exoPlayer.seekTo(position);
    }

    @Override
    public void seekToLiveEdge() {
        // ExoPlayer's default position is near the live edge for a live stream.
        this.exoPlayer.seekToDefaultPosition();
    }

    @Override
    public long getCurrentPosition() {
        return this.exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = this.exoPlayer.getDuration();
        // ExoPlayer's unset marker becomes -1 so callers can test for an unknown duration simply.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public int getBufferedPercentage() {
        return this.exoPlayer.getBufferedPercentage();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.exoPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public void setVolume(float volume) {
        this.exoPlayer.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return this.exoPlayer.getVolume();
    }

    @Override
    public List<Format> getFormats(int trackType) {
        // Formats are concatenated in group order, so a position in this list is the same flat
        // index that getSelectedTrackIndex returns and setSelectedTrack takes.
        List<Format> formats = new ArrayList<>();
        for (Tracks.Group group : this.exoPlayer.getCurrentTracks().getGroups()) {
            // A trackType outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            if (group.getType() == TRACK_TYPES[trackType]) {
                for (int i = 0; i < group.length; i++) {
                    formats.add(group.getTrackFormat(i));
                }
            }
        }
        return formats;
    }

    @Override
    public int getSelectedTrackIndex(int trackType) {
        // A remembered video choice wins over what ExoPlayer reports, which under adaptive
        // selection can flag several tracks at once.
        if (trackType == 0 && this.selectedVideoIndex != -1) {
            return this.selectedVideoIndex;
        }
        int index = 0;
        for (Tracks.Group group : this.exoPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() == TRACK_TYPES[trackType]) {
                // The flat index advances only over tracks of this type, so with video groups of 3
                // and 2 tracks, the second group's first track is index 3.
                for (int i = 0; i < group.length; i++, index++) {
                    if (group.isTrackSelected(i)) {
                        return index;
                    }
                }
            }
        }
        // Also returned when no group of the type exists.
        return -1;
    }

    @Override
    public void setSelectedTrack(int trackType, int index) {
        int type = TRACK_TYPES[trackType];
        // Old overrides of the type are cleared, and only text with index -1 is disabled; for
        // video or audio, -1 returns to automatic selection.
        TrackSelectionParameters.Builder parameters = this.exoPlayer.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(type)
                .setTrackTypeDisabled(type, index == -1 && type == C.TRACK_TYPE_TEXT);
        int first = 0;
        for (Tracks.Group group : this.exoPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() == type) {
                // With groups of 3 and 2 tracks, index 4 skips the first group (first becomes 3)
                // and overrides track 1 of the second.
                if (index >= first && index < first + group.length) {
                    parameters.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), index - first));
                }
                first += group.length;
            }
        }
        // An index outside every group leaves no override, so ExoPlayer selects on its own.
        this.exoPlayer.setTrackSelectionParameters(parameters.build());
        if (trackType == 0) {
            // Only the video index is remembered; -1 makes getSelectedTrackIndex fall back to
            // ExoPlayer's selection.
            this.selectedVideoIndex = index;
        }
    }

    @Override
    public void applyAudioSelection() {
        // Turns the track ExoPlayer already chose into an explicit override; for example, flat
        // index 2 stays pinned after later track changes.
        int index = getSelectedTrackIndex(1);
        if (index != -1) {
            setSelectedTrack(1, index);
        }
    }

    @Override
    public void enableTextOutput() {
        // Only re-enables text; any text override is left as it is.
        this.exoPlayer.setTrackSelectionParameters(this.exoPlayer.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build());
    }

    @Override
    public void prepareForRetry() {
        // Never cleared here, so from now on release on this instance sends no idle notice.
        this.retrying = true;
    }

    @Override
    public Timeline getTimeline() {
        return this.exoPlayer.getCurrentTimeline();
    }

    @Override
    public int getCurrentPeriodIndex() {
        return this.exoPlayer.getCurrentPeriodIndex();
    }
}
