/*
 * Declares the calls an ad schedule answers: its cue points and configuration, whether an ad is
 * shown, skippable, available or last, and how to advance or skip everything.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * A schedule of ads that an AdBreakController requests one after another.
 */
public interface AdSchedule {
    void setCuePoints(List<Float> cuePoints);

    void onAdsConfigured(AdvertisingBase configuration, List<PlaylistItem> contentLevels);

    void onShown();

    void onDismissed();

    boolean isSkippable();

    boolean isAvailable();

    boolean isPlayingAd();

    boolean isLastAd();

    boolean isDynamic();

    void skipAll();

    void advance();
}
