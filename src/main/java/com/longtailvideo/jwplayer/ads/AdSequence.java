/*
 * Requests a fixed list of ad tag URLs one after another through an AdBreakController, each as an
 * API-positioned break. The constructor requests the first URL, and each advance requests the next
 * until the list runs out.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

final class AdSequence implements AdSchedule {
    private AdBreakController adRequester;
    private String[] adUrls;
    private int index = 0;

    public AdSequence(AdBreakController adreq, String... adUrls) {
        this.adRequester = adreq;
        this.adUrls = adUrls;
        // Needs at least one URL, because an empty list makes this index fail.
        requestAdAt(index);
    }

    private void requestAdAt(int index) {
        adRequester.addAdBreak(adUrls[index], AdPosition.API, "");
        adRequester.requestAds();
    }

    @Override
    public final void setCuePoints(List<Float> cuePoints) {

    }

    @Override
    public final void onAdsConfigured(AdvertisingBase configuration, List<PlaylistItem> contentLevels) {

    }

    @Override
    public final void onShown() {

    }

    @Override
    public final void onDismissed() {

    }

    @Override
    public final boolean isSkippable() {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isPlayingAd() {
        return false;
    }

    @Override
    public final boolean isLastAd() {
        // True once index reaches the last slot: with three URLs, that is index 2 or more.
        return index > (adUrls.length - 2);
    }

    @Override
    public final boolean isDynamic(){
        return false;
    }

    @Override
    public final void skipAll() {
        // Moving index past the end makes isLastAd true and stops advance from requesting more.
        index = adUrls.length;
    }

    @Override
    public final void advance() {
        index++;
        if (index < adUrls.length) {
            requestAdAt(index);
        }
    }
}
