package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

/**
 * The quality level being shown, whether the player picks it (auto) and why it changed.
 */
public final class VisualQualityEvent {
    public enum Reason {
        AUTO,
        API
    }

    private final QualityLevel qualityLevel;
    private final boolean auto;
    private final String reason;

    public VisualQualityEvent(QualityLevel qualityLevel, boolean auto, String reason) {
        this.qualityLevel = qualityLevel;
        this.auto = auto;
        this.reason = reason;
    }

    public QualityLevel getQualityLevel() {
        return this.qualityLevel;
    }

    public boolean isAuto() {
        return this.auto;
    }

    public String getReason() {
        return this.reason;
    }
}
