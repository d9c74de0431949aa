/*
 * A changeable description of one audio track, filled field by field through setters; the fields
 * start as null or false until set.
 */
package com.longtailvideo.jwplayer.media.audio;

/**
 * An audio track the viewer can choose.
 */
public final class AudioTrack {
    private String name;
    private String language;
    private String groupId;
    private boolean defaultTrack;
    private boolean autoSelect;

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDefaultTrack(boolean defaultTrack) {
        this.defaultTrack = defaultTrack;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }
}
