package com.longtailvideo.jwplayer.ads;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.core.PlayerCore;

import java.util.Map;

/**
 * Follows the ads of one ad tag for the player: which ad is shown, where it sits in the content,
 * whether it plays and how far it is. The IMA handlers call it for each ad event.
 */
public abstract class AdTagResolver {
    private static final String TAG = AdTagResolver.class.getSimpleName();

    protected final PlayerCore playerCore;
    /**
     * The ad tag the ads come from; empty for DAI streams.
     */
    protected String adTag = "";
    /**
     * Reported as the ad system when an ad names none.
     */
    protected String adClient = "IMA";
    /**
     * Content progress at the last ad event; getAdPosition reads its duration.
     */
    protected VideoProgressUpdate contentProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;

    /**
     * "pre", "mid" or "post" for the current ad.
     */
    public String adPosition;
    public String adSystem;
    public boolean adPlaying;
    /**
     * Position and duration of the current ad in seconds; -1 while unknown.
     */
    public double adTime = -1;
    public double adDuration = -1;

    protected AdTagResolver(PlayerCore playerCore) {
        this.playerCore = playerCore;
    }

    public abstract String getAdPosition(AdPodInfo adPodInfo);

    /**
     * The ad's own system name, or adClient when the ad is null or names none or an empty one.
     */
    public String getAdSystemName(Ad ad, Map<String, String> taskData) {
        String system = ad != null ? ad.getAdSystem() : null;
        return system != null && !system.isEmpty() ? system : this.adClient;
    }

    /**
     * While a break plays, the viewer cannot interact with the content.
     */
    public void onAdBreakStart(Ad ad) {
        this.playerCore.setInteractionEnabled(false);
    }

    /**
     * Ad fields are reset before interaction comes back on.
     */
    public void onAdBreakEnd(Ad ad) {
        endAd();
        this.playerCore.setInteractionEnabled(true);
    }

    public void onAdStarted(Ad ad) {
        this.adSystem = getAdSystemName(ad, null);
        // Null when IMA gives no ad.
        this.adPosition = ad != null ? getAdPosition(ad.getAdPodInfo()) : null;
    }

    /**
     * Playing an ad also clears the state controller's loading flag.
     */
    public void onAdPlay(Ad ad) {
        this.adPlaying = true;
        this.playerCore.notifyAdPlaying();
    }

    /**
     * adTime and adDuration are kept while paused.
     */
    public void onAdPause(Ad ad) {
        this.adPlaying = false;
    }

    public void onAdSkipped(Ad ad) {
        endAd();
    }

    public void onAdCompleted(Ad ad) {
        endAd();
    }

    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Ad clicked: " + this.adSystem);
    }

    /**
     * Both in seconds, per the fields.
     */
    public void onAdProgress(double position, double duration) {
        this.adTime = position;
        this.adDuration = duration;
    }

    /**
     * Progress of an ad that the player itself plays (AdPlayer's PositionTimer).
     */
    public void onTimeUpdate(double position, double duration) {
        onAdProgress(position, duration);
    }

    /**
     * Logs the current adTag, so callers set it before reporting.
     */
    public void reportAdError(AdErrorEvent adErrorEvent) {
        Log.w(TAG, "Ad error for tag '" + this.adTag + "': " + adErrorEvent.getError().getMessage());
        endAd();
    }

    /**
     * Returns the ad fields to their start values; -1 reads as unknown.
     */
    private void endAd() {
        this.adPlaying = false;
        this.adTime = -1;
        this.adDuration = -1;
    }
}
