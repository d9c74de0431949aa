package com.longtailvideo.jwplayer.media.adaptive;

/**
 * A video quality the viewer can choose. Levels order by bitrate, then height, then width; the
 * auto level (no playlist position) has none of these, so it orders lowest.
 */
public final class QualityLevel implements Comparable<QualityLevel> {
    private final int width;
    private final int height;
    private final int bitrate;
    /**
     * The index of the level's format in the player's video formats; -1 for the auto level.
     */
    private int playlistPosition = -1;
    /**
     * The index of the level in the list shown to the viewer.
     */
    private int trackIndex = -1;

    /**
     * Package-private, so levels are built through QualityLevelFactory.
     */
    QualityLevel(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public int getPlaylistPosition() {
        return this.playlistPosition;
    }

    public void setPlaylistPosition(int playlistPosition) {
        this.playlistPosition = playlistPosition;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Bitrate decides first: bitrate 800000 at height 720 sorts below bitrate 1200000 at height
     * 480. Two levels with equal bitrate, height and width compare as 0 even when their playlist
     * positions differ.
     */
    @Override
    public int compareTo(QualityLevel other) {
        if (this.bitrate != other.bitrate) {
            return Integer.compare(this.bitrate, other.bitrate);
        }
        if (this.height != other.height) {
            return Integer.compare(this.height, other.height);
        }
        return Integer.compare(this.width, other.width);
    }
}
