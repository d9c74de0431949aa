/*
 * Turns IMA dynamic ad insertion stream events into the shared ad reporting of AdTagResolver.
 * handleAdEvent stores the content progress that comes with each event and maps each event type to
 * its report. Progress reports depend on a flag that pause clears and resume sets. getAdPosition
 * later reads the stored progress to classify a pod as pre-roll, mid-roll or post-roll.
 */
package com.longtailvideo.jwplayer.ads.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.ads.AdTagResolver;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.media.ads.AdPosition;

import java.util.Map;

public final class DaiAdHandler extends AdTagResolver {

    /**
     * Cleared on PAUSED and set on RESUMED; while it is false, AD_PROGRESS events report nothing.
     */
    public boolean trackProgress = true;

    DaiAdHandler(PlayerCore playerCore) {
        super(playerCore);
        adTag = "";
    }

    public final void handleAdEvent(AdEvent adEvent, VideoProgressUpdate progress, StreamManager streamManager) {
        AdEvent.AdEventType eventType = adEvent.getType();
        Ad ad = adEvent.getAd();
        contentProgress = progress;

        switch (eventType) {
            case STARTED:
                onAdStarted(ad);
                // A start also counts as a play, so both reports go out.
                onAdPlay(ad);
                break;
            case PAUSED:
                trackProgress = false;
                onAdPause(ad);
                break;
            case RESUMED:
                trackProgress = true;
                onAdPlay(ad);
                break;
            case SKIPPED:
                onAdSkipped(ad);
                break;
            case COMPLETED:
                onAdCompleted(ad);
                break;
            case CLICKED:
                onAdClicked(ad);
                break;
            case AD_BREAK_ENDED:
                onAdBreakEnd(ad);
                break;
            case AD_BREAK_STARTED:
                onAdBreakStart(ad);
                break;
            case AD_PROGRESS:
                if (trackProgress) {
                    AdProgressInfo adProgressInfo = streamManager.getAdProgressInfo();
                    onAdProgress(adProgressInfo.getCurrentTime(), adProgressInfo.getDuration());
                }
                break;
            case CUEPOINTS_CHANGED:
                break;
            default:
                break;
        }
    }

    @Override
    public final String getAdSystemName(Ad ad, Map<String, String> taskData) {
        // The client name is set before the base class builds the system name.
        adClient = "IMA_DAI";
        return super.getAdSystemName(ad, taskData);
    }

    @Override
    public final String getAdPosition(AdPodInfo adPodInfo) {
        double offset = adPodInfo.getTimeOffset();
        // Uses the progress stored by the latest handleAdEvent. Example: an offset of 0 is pre; an
        // offset of 600 plus a max duration of 30 reaches a content duration of 620, so post; an
        // offset of 300 is mid.
        if (offset == 0) {
            return AdPosition.PRE.toString().toLowerCase();
        } else if (offset + adPodInfo.getMaxDuration() >= contentProgress.getDuration()) {
            return AdPosition.POST.toString().toLowerCase();
        } else {
            return AdPosition.MID.toString().toLowerCase();
        }
    }
}
