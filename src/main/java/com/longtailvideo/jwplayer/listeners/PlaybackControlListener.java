package com.longtailvideo.jwplayer.listeners;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * A player's speed and the captions it shows.
 */
public interface PlaybackControlListener {
    /**
     * Called with each change of the player's speed parameters.
     */
    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

    /**
     * An empty list means no captions are to be shown.
     */
    void onCues(List<Cue> cues);
}
