/*
 * Runs IMA server-side ad insertion for the player core. The constructor builds the SDK display
 * container and ads loader around the DaiStreamPlayer and registers for the player's seek,
 * ad-break-end, playlist-item and first-frame events. onAdsManagerLoaded then wires and starts the
 * StreamManager, whose events and errors come back here. Ad events update the in-break flag, go to
 * DaiAdHandler and refresh the timeline cue points, while errors switch playback to a fallback
 * URL. A seek that jumps over an unplayed break is sent back to that break, and the original
 * target is restored when the break ends.
 */
package com.longtailvideo.jwplayer.ads.ima;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.longtailvideo.jwplayer.ads.AdViewHierarchyListener;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.dai.ImaDaiSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DaiAdsManager implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, AdvertisingEvents.OnAdBreakEndListener, VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnSeekedListener {

    private final long startTime = -1;
    public ImaSdkFactory sdkFactory;
    private StreamDisplayContainer displayContainer;
    public AdsLoader adsLoader;
    public StreamManager streamManager;
    private List<VideoStreamPlayer.VideoStreamPlayerCallback> videoStreamCallbacks;
    public DaiStreamPlayer streamPlayer;
    private PlayerCore playerCore;
    private Logger logger;
    private ViewGroup adContainer;
    private Context context;
    public DaiAdHandler adHandler;

    /**
     * Seek target held while an earlier, skipped ad break plays; -1 when there is none.
     */
    public long pendingSeekPosition = -1;
    /**
     * Called at most once, with fallbackUrl, on an ad error and then cleared.
     */
    public StreamCallback fallbackCallback;
    public String fallbackUrl;
    /**
     * When set, the end of a break clears the pending seek without jumping back to it.
     */
    public boolean resumePending = false;
    public boolean inAdBreak = false;

    public interface StreamCallback {
        void onStreamReady(DaiStreamInfo streamInfo);
    }

    public interface Logger {
        void log(String message);
    }

    public interface AdStateListener {
        void onFallback();

        void onAdBreakEnded();
    }

    public AdStateListener adStateListener = null;
    private List<View> overlayViews;
    public ImaDaiSettings daiSettings;
    private AdViewHierarchyListener hierarchyListener;

    public DaiAdsManager(Context context, DaiStreamPlayer streamPlayer, List<VideoStreamPlayer.VideoStreamPlayerCallback> videoStreamCallbacks, Logger logger, PlayerCore playerCore, ViewGroup adViewGroup, ImaDaiSettings daiSettings, List<View> overlayViews, AdViewHierarchyListener adViewHierarchyListener) {
        this.context = context;
        this.playerCore = playerCore;
        adContainer = adViewGroup;
        sdkFactory = ImaSdkFactory.getInstance();
        this.videoStreamCallbacks = videoStreamCallbacks;
        this.streamPlayer = streamPlayer;
        this.logger = logger;
        this.overlayViews = overlayViews;
        // Runs after streamPlayer, adContainer and overlayViews are assigned, because the display
        // container reads all three.
        createAdsLoader();
        adHandler = new DaiAdHandler(this.playerCore);

        this.daiSettings = daiSettings;

        // Each cast picks the listener interface a registration uses; release removes the same
        // four.
        this.playerCore.getAdHost().addListener((VideoPlayerEvents.OnSeekedListener) this);
        this.playerCore.getAdHost().addListener((AdvertisingEvents.OnAdBreakEndListener) this);
        this.playerCore.getAdHost().addListener((VideoPlayerEvents.OnPlaylistItemListener) this);
        this.playerCore.getAdHost().addListener((VideoPlayerEvents.OnFirstFrameListener) this);

        this.hierarchyListener = adViewHierarchyListener;

        if (this.hierarchyListener != null) {
            this.adContainer.setOnHierarchyChangeListener(this.hierarchyListener);
        }
    }

    private void createAdsLoader() {

        ImaSdkSettings sdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();

        sdkSettings.setPlayerType("DAISamplePlayer");

        displayContainer = sdkFactory.createStreamDisplayContainer();
        displayContainer.setVideoStreamPlayer(streamPlayer);
        displayContainer.setAdContainer(adContainer);

        if (overlayViews != null) {
            for (View overlayView: overlayViews) {
                displayContainer.registerVideoControlsOverlay(overlayView);
            }
        }

        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, displayContainer);
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        adHandler.reportAdError(adErrorEvent);
        log(String.format("Error: %s\n", adErrorEvent.getError().getMessage()));
        log("Playing fallback Url\n");
        // Fallback to playing content
        if (fallbackCallback != null) {
            // Passes false where DaiStreamPlayer.loadUrl passes true. Clearing the callback keeps
            // a later error from starting the fallback again.
            fallbackCallback.onStreamReady(new DaiStreamInfo(fallbackUrl, false));
            fallbackCallback = null;
        }

        if (adStateListener != null) {
            adStateListener.onFallback();
        }

        // Also clears adStateListener, so onFallback reaches a listener only once.
        resetAdState();
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {

        // Read before the event is handled so that the handler sees content progress as it stood
        // at that event.
        VideoProgressUpdate progress = displayContainer.getVideoStreamPlayer().getContentProgress();

        switch (adEvent.getType()) {
            // The in-break flag is updated before the handler runs, so it is already current while
            // the event is reported.
            case AD_BREAK_STARTED:
                inAdBreak = true;
                break;
            case AD_BREAK_ENDED:
                inAdBreak = false;
                break;
            default:
                break;
        }

        adHandler.handleAdEvent(adEvent, progress, streamManager);

        switch (adEvent.getType()) {
            case CUEPOINTS_CHANGED:
                if (playerCore != null) {
                    // Cue points are cleared first, so they stay empty if the stream manager
                    // returns none.
                    playerCore.setCuePoints(Collections.<Float>emptyList());

                    List<CuePoint> cuePoints = streamManager.getCuePoints();
                    if (cuePoints != null) {
                        List<Float> cues = new ArrayList<>();
                        for (int i = 0; i < cuePoints.size(); i++) {
                            CuePoint cuePoint = cuePoints.get(i);
                            // Example: breaks starting at 0, 120.5 and 300 give cues at 120.5 and
                            // 300, because the pre-roll at zero gets no marker.
                            boolean isPreRoll = cuePoint.getStartTime() == 0;
                            if (!isPreRoll) {
                                cues.add(Double.valueOf(cuePoint.getStartTime()).floatValue());
                            }
                        }

                        playerCore.setCuePoints(cues);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        streamManager = adsManagerLoadedEvent.getStreamManager();
        streamManager.addAdErrorListener(this);
        streamManager.addAdEventListener(this);
        // Both listeners are registered before init starts the stream.
        streamManager.init();
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    @Override
    public final void onSeeked(SeekedEvent event) {
        // Seek back to an unplayed ad break that the seek jumped over.
        long position = (long)event.getPosition();

        boolean isPendingSeek = pendingSeekPosition != -1;
        // With no redirect pending, this amounts to the position not being -1. Example: a seek to
        // 400 past an unplayed break at 300 seeks to 300 and stores 400. The onSeeked for 300 then
        // finds a pending value and does nothing.
        if (pendingSeekPosition != event.getPosition() && !isPendingSeek) {
            if (streamManager != null) {
                // The position is truncated to a whole number for the lookup.
                CuePoint previousCuePoint = streamManager.getPreviousCuePointForStreamTime(position);
                if (previousCuePoint != null && !previousCuePoint.isPlayed()) {
                    long seekPosition = (long) previousCuePoint.getStartTime();
                    playerCore.seek(seekPosition);
                    pendingSeekPosition = (long)event.getPosition();
                }
            }
        }
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent event) {
        resumePending = false;
        // Loading stays on until onFirstFrame, and content progress reports not-ready until
        // setContentReady(true) is called.
        playerCore.getStateController().setLoading(true);
        resetAdState();
        setContentReady(false);
    }

    @Override
    public final void onAdBreakEnd(AdBreakEndEvent event) {
        // Only a positive stored target is restored, and the listener hears that the break ended
        // before resetAdState drops it.
        if (pendingSeekPosition > 0) {
            if (adStateListener != null) {
                adStateListener.onAdBreakEnded();
            }

            // Copied because resetAdState sets the field back to -1 before the seek.
            long startPosition = pendingSeekPosition;
            if (resumePending) {
                resetAdState();
            } else {
                resetAdState();
                playerCore.seek(startPosition);
            }
        }
    }

    private void resetAdState() {
        pendingSeekPosition = -1;
        adStateListener = null;
    }

    public final void release() {
        // Clears ad state and turns controls and interaction back on, then tears down the loader
        // and stream manager and drops the four registrations made in the constructor.
        inAdBreak = false;
        resetAdState();
        playerCore.setControlsEnabled(true);
        playerCore.setInteractionEnabled(true);
        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader = null;
        }
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }

        playerCore.getAdHost().removeListener((VideoPlayerEvents.OnSeekedListener) this);
        playerCore.getAdHost().removeListener((AdvertisingEvents.OnAdBreakEndListener) this);
        playerCore.getAdHost().removeListener((VideoPlayerEvents.OnPlaylistItemListener) this);
        playerCore.getAdHost().removeListener((VideoPlayerEvents.OnFirstFrameListener) this);

        if (hierarchyListener != null) {
            hierarchyListener.release();
            hierarchyListener = null;
        }
    }

    public final void firePausedEvent() {
        // Synthesizes a PAUSED event so the normal path runs, which stops progress tracking and
        // reports a pause. getAd reads the stream manager's current ad when asked, so a loaded
        // streamManager is needed.
        onAdEvent(new AdEvent() {
            @Override
            public final AdEvent.AdEventType getType() {
                return AdEvent.AdEventType.PAUSED;
            }

            @Override
            public final Ad getAd() {
                return streamManager.getCurrentAd();
            }

            @Override
            public final Map<String, String> getAdData() {
                return null;
            }
        });
    }

    public final void fireResumedEvent() {
        // Synthesizes a RESUMED event, which turns progress tracking back on and reports a play
        // through the handler.
        onAdEvent(new AdEvent() {
            @Override
            public final AdEvent.AdEventType getType() {
                return AdEvent.AdEventType.RESUMED;
            }

            @Override
            public final Ad getAd() {
                return streamManager.getCurrentAd();
            }

            @Override
            public final Map<String, String> getAdData() {
                return null;
            }
        });
    }

    public final void setContentReady(boolean ready) {
        // Read by DaiStreamPlayer.getContentProgress, where false makes it report not-ready.
        streamPlayer.contentReady = ready;
    }

    @Override
    public final void onFirstFrame(FirstFrameEvent event) {
        // Ends the loading state that onPlaylistItem set.
        playerCore.getStateController().setLoading(false);
    }

}
