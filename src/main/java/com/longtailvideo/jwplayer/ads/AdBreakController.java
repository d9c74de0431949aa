package com.longtailvideo.jwplayer.ads;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.longtailvideo.jwplayer.core.PlaybackStatus;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.playback.PlaybackController;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;
import com.longtailvideo.jwplayer.player.PlayerApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Client-side ads: asks IMA for the ad breaks in their order, with AdPlayer as the video ad
 * player, and lets IMA run the ads it gets. The config's breaks are pre-roll, mid-rolls and
 * post-roll by their place in its list. Content plays while no break does, and completes once it
 * has ended with no break left to come.
 */
public final class AdBreakController extends AdTagResolver implements AdSource, AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {

    /**
     * One requested break: its ad tag and whether it is pre-roll, mid-roll or post-roll.
     */
    private static final class Break {
        final String tag;
        final AdPosition position;

        Break(String tag, AdPosition position) {
            this.tag = tag;
            this.position = position;
        }
    }

    public final AdsLoader adsLoader;
    public final VideoAdPlayer adPlayer;
    public final AdSource adSource = this;

    private final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
    private final PlaybackController controller;
    private final PlayerApi playerApi;
    /**
     * Breaks added since the last requestAds(), not yet asked for.
     */
    private final List<Break> added = new ArrayList<>();
    /**
     * Requested breaks awaiting IMA's answer, which comes in request order.
     */
    private final LinkedList<Break> requested = new LinkedList<>();
    /**
     * Breaks whose ads IMA is running.
     */
    private int running;
    private Break current;
    private boolean breakPlaying;
    /**
     * The content's URL and position (ms) when the break started; AdPlayer releases the content
     * player, so it is built again there when the break ends.
     */
    private String contentUrl;
    private long contentPosition;

    public AdBreakController(Context context, PlayerCore playerCore, PlayerApi playerApi, PlaybackController controller, ViewGroup adContainer, AdvertisingBase advertising, boolean muted) {
        super(playerCore);
        this.controller = controller;
        this.playerApi = playerApi;
        // AdPlayer gets the config's mute flag.
        AdPlayer player = new AdPlayer(playerApi, playerCore, muted);
        // The ad's PositionTimer reports its progress here.
        player.progressCallback = this;
        this.adPlayer = player;
        AdDisplayContainer container = this.sdkFactory.createAdDisplayContainer();
        container.setPlayer(player);
        container.setAdContainer(adContainer);
        this.adsLoader = this.sdkFactory.createAdsLoader(context, this.sdkFactory.createImaSdkSettings(), container);
        this.adsLoader.addAdsLoadedListener(this);
        this.adsLoader.addAdErrorListener(this);
        if (advertising instanceof Advertising) {
            List<AdBreak> breaks = ((Advertising) advertising).getSchedule();
            for (int i = 0; i < breaks.size(); i++) {
                // Positions come from list order. One break: PRE. Two: PRE, POST. Four: PRE, MID,
                // MID, POST.
                AdPosition position = i == 0 ? AdPosition.PRE : i == breaks.size() - 1 ? AdPosition.POST : AdPosition.MID;
                addAdBreak(breaks.get(i).getTag(), position, "");
            }
            // All configured breaks are requested at construction, not when each is due.
            requestAds();
        }
    }

    /**
     * The offset is where a schedule placed the break; IMA starts a loaded VAST break itself, so it
     * is not needed here.
     */
    public final void addAdBreak(String tag, AdPosition position, String offset) {
        this.added.add(new Break(tag, position));
    }

    /**
     * Asks IMA for each break added since the last call, in their order.
     */
    public final void requestAds() {
        for (Break adBreak : this.added) {
            AdsRequest request = this.sdkFactory.createAdsRequest();
            request.setAdTagUrl(adBreak.tag);
            // Queued before the request, so the queue keeps request order, which is how answers
            // are matched to breaks.
            this.requested.add(adBreak);
            this.adsLoader.requestAds(request);
        }
        // Cleared so a later call does not request the same breaks again.
        this.added.clear();
    }

    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // IMA answers in request order, so the oldest queued break is the one this manager plays.
        Break adBreak = this.requested.poll();
        AdsManager manager = event.getAdsManager();
        manager.addAdEventListener(e -> onAdEvent(adBreak, manager, e));
        // An error in a running break ends it just like ALL_ADS_COMPLETED.
        manager.addAdErrorListener(e -> {
            reportAdError(e);
            endBreak(adBreak, manager);
        });
        // Counted before init(), so hasPendingAds() is already true when the manager starts.
        this.running++;
        manager.init();
    }

    /**
     * The loader got no ad for the oldest request, so that break is dropped.
     */
    @Override
    public final void onAdError(AdErrorEvent event) {
        Break adBreak = this.requested.poll();
        // The failed break's tag names it in the error log; "" when nothing was queued.
        this.adTag = adBreak != null ? adBreak.tag : "";
        reportAdError(event);
    }

    private void onAdEvent(Break adBreak, AdsManager manager, AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                manager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // The content URL and position are taken before the pause, while the content
                // player still holds them.
                this.current = adBreak;
                this.adTag = adBreak.tag;
                this.breakPlaying = true;
                this.contentUrl = this.playerApi.getCurrentUrl();
                this.contentPosition = this.controller.getPlayerPosition();
                onAdBreakStart(event.getAd());
                this.controller.pause();
                break;
            case STARTED:
                onAdStarted(event.getAd());
                break;
            case PAUSED:
                onAdPause(event.getAd());
                break;
            case RESUMED:
                onAdPlay(event.getAd());
                break;
            case COMPLETED:
            case SKIPPED:
                onAdCompleted(event.getAd());
                break;
            case CONTENT_RESUME_REQUESTED:
                this.breakPlaying = false;
                onAdBreakEnd(event.getAd());
                // After a post-roll the content has ended; finishContent follows with the break.
                if (adBreak.position != AdPosition.POST) {
                    if (this.contentUrl != null) {
                        // The content is rebuilt and resumed where it stopped, e.g. 93500 ms gives
                        // 93.5 s.
                        this.controller.load(this.controller.getProviderId(), this.contentUrl, MediaUrlType.inferMediaType(Uri.parse(this.contentUrl)),
                                new PlaylistItem(this.contentUrl).toJson().toString(), null, true, this.contentPosition / 1000f, false, 1.0f);
                    }
                    this.controller.play();
                }
                break;
            case ALL_ADS_COMPLETED:
                endBreak(adBreak, manager);
                break;
            default:
                break;
        }
    }

    private void endBreak(Break adBreak, AdsManager manager) {
        // The manager is destroyed and its break no longer counts as running; a post-roll's end
        // completes the content.
        manager.destroy();
        this.running--;
        this.breakPlaying = false;
        if (adBreak.position == AdPosition.POST) {
            finishContent();
        }
    }

    @Override
    public final String getAdPosition(AdPodInfo adPodInfo) {
        // The current break's position in lower case; null before any break has paused content.
        return this.current != null ? this.current.position.toString().toLowerCase() : null;
    }

    /**
     * Content and the ads after it are done: the player completes.
     */
    public final void finishContent() {
        // Sets COMPLETE through the controller's state handler under the current provider id.
        this.controller.stateHandler.setPlaybackState(this.controller.getProviderId(), PlaybackStatus.COMPLETE);
    }

    /**
     * IMA learns of the content's end from adsLoader.contentComplete().
     */
    @Override
    public final void onContentComplete() {
    }

    @Override
    public final boolean isAdPlaying() {
        return this.breakPlaying;
    }

    @Override
    public final boolean hasPendingAds() {
        // True while any break is still unrequested, awaiting IMA's answer, or running.
        return !this.added.isEmpty() || !this.requested.isEmpty() || this.running > 0;
    }

    @Override
    public final boolean allowsContentPlayback() {
        return !this.breakPlaying;
    }
}
