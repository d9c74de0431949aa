/*
 * Serves as the video stream player that the IMA dynamic ad insertion SDK drives. The SDK hands
 * the stitched stream URL to loadUrl, which passes it once to the pending fallbackCallback. Ad
 * break starts and ends toggle the player controls and are forwarded to the ad host.
 * getContentProgress reports the current player's position, shifted for HLS. Timed metadata from
 * each attached player goes to the SDK's callbacks as user text, because the constructor attaches
 * to the PlayerApi so that attachPlayer can register the metadata output.
 */
package com.longtailvideo.jwplayer.ads.ima;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.events.AdHost;
import com.longtailvideo.jwplayer.listeners.AdBreakHandler;
import com.longtailvideo.jwplayer.listeners.PlaybackAttachable;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;
import com.longtailvideo.jwplayer.player.MediaPlayer;
import com.longtailvideo.jwplayer.player.PlayerApi;

import java.util.HashMap;
import java.util.List;

public final class DaiStreamPlayer implements VideoStreamPlayer, MetadataOutput, PlaybackAttachable {

    private List<VideoStreamPlayer.VideoStreamPlayerCallback> callbacks;

    public PlayerApi playerManager;
    public DaiAdsManager.StreamCallback fallbackCallback;

    private AdBreakHandler adBreakHandler;
    private AdHost adHost;

    private DaiAdsManager.Logger logger;

    /**
     * Filled by getPeriod on each HLS progress read instead of allocating a new Period.
     */
    private Timeline.Period period = new Timeline.Period();
    private PlayerCore playerCore;

    // Content type inferred from the stream URL; an HLS stream's position is made window-relative.
    private int contentType = C.CONTENT_TYPE_OTHER;
    /**
     * Set through DaiAdsManager.setContentReady; until it is true, progress reads as not-ready.
     */
    boolean contentReady = false;

    public DaiStreamPlayer(List<VideoStreamPlayer.VideoStreamPlayerCallback> callbacks, DaiAdsManager.Logger logger, PlayerApi playerManager, PlayerCore playerCore) {
        this.playerManager = playerManager;
        this.logger = logger;

        this.callbacks = callbacks;

        this.playerCore = playerCore;
        this.adHost = this.playerCore.getAdHost();
        // The ad host must also be an AdBreakHandler, or this cast throws.
        this.adBreakHandler = (AdBreakHandler)this.adHost;
        this.logger = logger;

        // Registers this object so that attachPlayer adds it as the metadata output of each player
        // attached.
        this.playerManager.attach(this);
    }

    @Override
    public final void loadUrl(String url, List<HashMap<String, String>> subtitles) {
        if (fallbackCallback != null) {

            // The content type is recorded only when a callback is waiting, and an HLS type
            // changes how getContentProgress computes the position.
            contentType = MediaUrlType.inferContentType(MediaUrlType.inferMediaType(Uri.parse(url)));
            // Passes true, where the fallback path in DaiAdsManager.onAdError passes false.
            // Clearing the callback makes a second loadUrl do nothing.
            fallbackCallback.onStreamReady(new DaiStreamInfo(url, true));
            fallbackCallback = null;
        }
    }

    @Override
    public final void addCallback(VideoStreamPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public final void removeCallback(VideoStreamPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void onAdBreakStarted() {
        playerCore.setControlsEnabled(false);
        adBreakHandler.adBreakStarted();
        log("Ad Break Started\n");
    }

    @Override
    public final void onAdBreakEnded() {
        playerCore.setControlsEnabled(true);
        adBreakHandler.adBreakEnded();
        log("Ad Break Ended\n");
    }

    @Override
    public final void onAdPeriodStarted() {
        log("Ad Period Started\n");
    }

    @Override
    public final void onAdPeriodEnded() {
        log("Ad Period Ended\n");
    }

    @Override
    public final void seek(long timeMs) {
        // Converts the SDK's milliseconds to whole seconds by truncating, so 90500 becomes 90.
        playerCore.seek(timeMs / 1000);
        log("seek");
    }

    @Override
    public final VideoProgressUpdate getContentProgress() {
        if (playerManager.getCurrentPlayer() == null || !contentReady) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        // HLS streams use a sliding window of media, so the position is made relative to the period.
        long position = playerManager.getCurrentPlayer().getCurrentPosition();
        if (contentType == C.CONTENT_TYPE_HLS) {
            MediaPlayer player = playerManager.getCurrentPlayer();
            long currentWindowPosition = player.getCurrentPosition();
            Timeline timeline = player.getTimeline();
            if (!timeline.isEmpty()) {
                // Example: a player position of 65000 minus a period offset of 5000 gives 60000.
                // An empty timeline leaves the position unchanged.
                long windowPositionInPeriod = timeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs();
                currentWindowPosition -= windowPositionInPeriod;
            }
            position = currentWindowPosition;
        }

        // The duration is the player's own, unchanged for HLS.
        return new VideoProgressUpdate(position, playerManager.getCurrentPlayer().getDuration());
    }

    @Override
    public final int getVolume() {
        // Always reports full volume, whatever the player's setting.
        return 100;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    @Override
    public final void onMetadata(Metadata metadata) {

        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                // Only ID3 TXXX frames are forwarded; other text frames are skipped.
                if ("TXXX".equals(textInformationFrame.id)) {
                    for (VideoStreamPlayer.VideoStreamPlayerCallback callback: callbacks) {
                        callback.onUserTextReceived(textInformationFrame.value);
                    }
                }
            } else if (entry instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) entry;
                // Event message bytes are decoded with the platform's default charset.
                String metadataString = new String(eventMessage.messageData);
                for (VideoStreamPlayer.VideoStreamPlayerCallback callback: callbacks) {
                    callback.onUserTextReceived(metadataString);
                }
            }
        }
    }

    @Override
    public final void attachPlayer(MediaPlayer player) {
        player.addMetadataOutput(this);
    }
}
