package com.longtailvideo.jwplayer.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.longtailvideo.jwplayer.core.playback.StateHandler;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The quality levels, audio tracks and captions of a content player, and the choices made among
 * them; the controller builds the lists at the first ready state and this publishes them to the
 * state handler. Track types are 0 video, 1 audio, 2 text.
 */
public final class TrackSelectionManager {
    /**
     * Tells which caption formats the player can show.
     */
    public static final class CaptionFormatChecker {
        /**
         * This relies on ExoPlayer's default subtitle decoder factory.
         */
        public boolean isSupported(Format format) {
            return SubtitleDecoderFactory.DEFAULT.supportsFormat(format);
        }
    }

    public MediaPlayer player;
    public final StateHandler stateHandler;
    public final String providerId;
    public boolean initialized;
    public final List<QualityLevel> qualityLevels = new ArrayList<>();
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    /**
     * The chosen index in the player's formats of each type, -1 for none or the player's choice.
     */
    public final int[] selectedTracks = {-1, -1, -1};
    public final CaptionFormatChecker captionFormatChecker = new CaptionFormatChecker();
    /**
     * Caption files given beside the media; none are given here.
     */
    public final List<String> captionSources = new ArrayList<>();
    /**
     * The names of the captions: the caption files, then the media's text tracks.
     */
    public final List<String> captionTracks = new ArrayList<>();
    /**
     * This is an index into captionTracks, where the caption files come first. With 2 files and
     * text track 1, it is 3.
     */
    public int selectedCaptionIndex = -1;
    public int textTrackIndex = -1;
    /**
     * The text track chosen when there are no captions at all: none.
     */
    public final int fallbackCaptionIndex = -1;
    public boolean cuesReceived;

    public TrackSelectionManager(MediaPlayer player, StateHandler stateHandler, String providerId) {
        this.player = player;
        this.stateHandler = stateHandler;
        this.providerId = providerId;
    }

    /**
     * Chooses a quality level (by its index in the levels), an audio track or a text track (by
     * the index in the player's formats).
     */
    public void selectTrack(int trackType, int index) {
        if (trackType == 0) {
            // The auto level has no playlist position, which hands the choice back to the player.
            QualityLevel level = this.qualityLevels.get(index);
            this.selectedTracks[0] = level.getPlaylistPosition();
            this.player.setSelectedTrack(0, this.selectedTracks[0]);
            updateVisualQuality(this.selectedTracks[0] == -1, level, VisualQualityEvent.Reason.API.name());
        } else {
            // Audio and text indexes are stored and passed on as given, with no range check.
            this.selectedTracks[trackType] = index;
            this.player.setSelectedTrack(trackType, index);
            if (trackType == 1) {
                // The whole audio list is published again each time, with the new index as the
                // chosen one.
                this.stateHandler.setAudioTracks(this.providerId, toAudioTrackList(this.audioTracks), index);
            }
        }
    }

    public void setQualityLevels(List<QualityLevel> levels) {
        // The list is copied, so later changes to the caller's list do not change what was
        // published.
        this.stateHandler.setQualityLevels(this.providerId, new ArrayList<>(levels));
    }

    /**
     * The level made from the format, found by its size and bitrate; null when there is none.
     */
    public QualityLevel findQualityLevel(Format format) {
        for (QualityLevel level : this.qualityLevels) {
            // Levels with playlist position -1 are skipped, so the auto level is never returned.
            // When two levels share size and bitrate, the first one wins.
            if (level.getPlaylistPosition() != -1 && level.getWidth() == format.width && level.getHeight() == format.height && level.getBitrate() == format.bitrate) {
                return level;
            }
        }
        return null;
    }

    public void updateVisualQuality(boolean auto, QualityLevel level, String reason) {
        this.stateHandler.setVisualQuality(this.providerId, new VisualQualityEvent());
    }

    public void resetCaptions() {
        // Call this before buildCaptions, which only appends. Otherwise the names would be listed
        // twice.
        this.captionTracks.clear();
        this.selectedCaptionIndex = -1;
    }

    /**
     * Lists the caption files and the text tracks, and marks the given text track as chosen.
     */
    public void buildCaptions(List<String> sources, List<Format> textFormats, int textTrackIndex) {
        this.captionTracks.addAll(sources);
        for (Format format : textFormats) {
            // The name is the label, else the language, else "Unknown CC".
            this.captionTracks.add(format.label != null ? format.label : format.language != null ? format.language : "Unknown CC");
        }
        // The text track is offset by the number of caption files. With no text track, nothing is
        // chosen.
        this.selectedCaptionIndex = textTrackIndex != -1 ? sources.size() + textTrackIndex : -1;
    }

    public void publishCaptions(List<String> tracks, int selectedIndex) {
        this.stateHandler.setCaptions(this.providerId, new ArrayList<>(tracks), selectedIndex);
    }

    /**
     * A copy, so that later changes here do not change what was published.
     */
    public static List<AudioTrack> toAudioTrackList(LinkedList<AudioTrack> tracks) {
        return new ArrayList<>(tracks);
    }

    /**
     * Captions carried inside the video stream (CEA-608/708).
     */
    public static boolean isEmbeddedCaptionFormat(Format format) {
        return MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType) || MimeTypes.APPLICATION_CEA708.equals(format.sampleMimeType) || MimeTypes.APPLICATION_MP4CEA608.equals(format.sampleMimeType);
    }
}
