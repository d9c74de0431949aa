package com.longtailvideo.jwplayer.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import java.util.List;

/**
 * A player of one media URL. Positions and durations are in milliseconds; track types are 0 video,
 * 1 audio and 2 text, and a track index counts the formats of that type, -1 meaning none.
 */
public interface MediaPlayer {
    ListenerRegistry getListenerRegistry();

    void addMetadataOutput(MetadataOutput output);

    void setPlayWhenReady(boolean playWhenReady);

    /**
     * The position is in milliseconds, the same unit as getCurrentPosition and getDuration.
     */
    void seekTo(long position);

    void seekToLiveEdge();

    long getCurrentPosition();

    /**
     * -1 while unknown.
     */
    long getDuration();

    int getBufferedPercentage();

    void setPlaybackSpeed(float speed);

    /**
     * 0 to 1.
     */
    void setVolume(float volume);

    float getVolume();

    /**
     * A track index for this type is a position in this list.
     */
    List<Format> getFormats(int trackType);

    int getSelectedTrackIndex(int trackType);

    /**
     * For video, -1 lets the player choose; for text, -1 turns the captions off.
     */
    void setSelectedTrack(int trackType, int index);

    /**
     * Keeps the audio track the player chose as the chosen one.
     */
    void applyAudioSelection();

    void enableTextOutput();

    /**
     * The player is about to be replaced to retry its media, so its release is not reported.
     */
    void prepareForRetry();

    Timeline getTimeline();

    int getCurrentPeriodIndex();
}
