/*
 * Builds QualityLevel objects from outside its package, since the QualityLevel constructor is
 * package-private.
 */
package com.longtailvideo.jwplayer.media.adaptive;

/**
 * Makes quality levels; the auto level has no size or bitrate.
 */
public final class QualityLevelFactory {
    /**
     * Zero bitrate, height and width make compareTo order the auto level below every level with a
     * positive bitrate.
     */
    public static QualityLevel constructAutoQualityLevel() {
        return new QualityLevel(0, 0, 0);
    }

    public static QualityLevel constructSimpleQualityLevel(int width, int height, int bitrate) {
        return new QualityLevel(width, height, bitrate);
    }

    /**
     * The label is not stored.
     */
    public static QualityLevel constructSimpleQualityLevelLabel(int width, int height, int bitrate, String label) {
        return new QualityLevel(width, height, bitrate);
    }
}
