package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

/**
 * Client-side advertising: the ad breaks to request, in their given order.
 */
public final class Advertising extends AdvertisingBase {
    private final List<AdBreak> schedule;

    /**
     * The client kind is not stored, and the schedule list is held as given, not copied.
     */
    public Advertising(AdSource client, List<AdBreak> schedule) {
        this.schedule = schedule;
    }

    public final List<AdBreak> getSchedule() {
        return this.schedule;
    }
}
