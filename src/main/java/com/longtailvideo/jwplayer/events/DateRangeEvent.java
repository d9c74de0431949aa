/*
 * Holds a date-range tag's parsed values on top of the start and end kept by the parent class, and
 * never changes them after construction. The raw tag string given to the constructor is not
 * stored.
 */
package com.longtailvideo.jwplayer.events;

import java.util.Date;
import java.util.Map;

/**
 * An #EXT-X-DATERANGE tag: its attributes, ID, START-DATE and PLANNED-DURATION (-1 when absent).
 */
public final class DateRangeEvent extends InPlaylistTimedMetadataEvent {
    private final Map<String, String> attributes;
    private final String identifier;
    private final Date startDate;
    private final double plannedDuration;

    public DateRangeEvent(Map<String, String> attributes, String tag, double start, double end, String identifier, Date startDate, double plannedDuration) {
        // Start and end are kept by the parent and read through its final getters.
        super(start, end);
        // The given map reference is stored, so later changes to that map show through
        // getAttributes.
        this.attributes = attributes;
        this.identifier = identifier;
        this.startDate = startDate;
        this.plannedDuration = plannedDuration;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public double getPlannedDuration() {
        return this.plannedDuration;
    }
}
