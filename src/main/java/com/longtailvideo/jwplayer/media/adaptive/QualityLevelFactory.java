package com.longtailvideo.jwplayer.media.adaptive;

/**
 * Makes quality levels, labelled by height ("720p"), or by bitrate when the height is unknown.
 */
public final class QualityLevelFactory {
    public static QualityLevel constructAutoQualityLevel() {
        return new QualityLevel(0, 0, 0, "Auto");
    }

    public static QualityLevel constructSimpleQualityLevel(int width, int height, int bitrate) {
        return new QualityLevel(width, height, bitrate, height > 0 ? height + "p" : bitrate / 1000 + " kbps");
    }

    public static QualityLevel constructSimpleQualityLevelLabel(int width, int height, int bitrate, String label) {
        return new QualityLevel(width, height, bitrate, label);
    }
}
