package com.longtailvideo.jwplayer.events;

import java.util.Date;

/**
 * An #EXT-X-PROGRAM-DATE-TIME tag: the wall-clock date of the segment that follows it.
 */
public final class ProgramDateTimeEvent extends InPlaylistTimedMetadataEvent {
    private final Date programDateTime;

    /**
     * The tag text is not kept; only the parsed date and the span on the timeline are.
     */
    public ProgramDateTimeEvent(String tag, double start, double end, Date programDateTime) {
        super(start, end);
        this.programDateTime = programDateTime;
    }

    public Date getProgramDateTime() {
        return this.programDateTime;
    }
}
