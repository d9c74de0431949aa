package com.longtailvideo.jwplayer.events;

/**
 * The quality level being shown changed; Reason says why.
 */
public final class VisualQualityEvent {
    /**
     * The event itself carries no fields; only these reason kinds are declared.
     */
    public enum Reason {
        AUTO,
        API
    }
}
