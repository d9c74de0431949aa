// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the SDK's objects. Its loaders reach no ad server: each ads or stream request is answered,
 * after the call returns, on the main looper, with an ad error event to the error listeners.
 */
public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        // The player type is ignored in this stub; the IMA SDK's settings keep it.
        return playerType -> { };
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new DisplayContainer();
    }

    public StreamDisplayContainer createStreamDisplayContainer() {
        return new DisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new Request("ads");
    }

    public StreamRequest createLiveStreamRequest(String assetKey, String apiKey) {
        return new Request("live stream " + assetKey);
    }

    public StreamRequest createVodStreamRequest(String cmsId, String videoId, String apiKey) {
        return new Request("stream " + cmsId + "/" + videoId);
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, BaseDisplayContainer container) {
        return new Loader();
    }

    private static final class DisplayContainer implements AdDisplayContainer, StreamDisplayContainer {
        private VideoStreamPlayer streamPlayer;

        /**
         * Does nothing in this stub, whereas IMA renders its ads into the given container.
         */
        @Override
        public void setAdContainer(ViewGroup container) {
        }

        @Override
        public void registerVideoControlsOverlay(View overlay) {
        }

        /**
         * No ad ever comes, so the ad player is never called.
         */
        @Override
        public void setPlayer(VideoAdPlayer player) {
        }

        @Override
        public void setVideoStreamPlayer(VideoStreamPlayer player) {
            this.streamPlayer = player;
        }

        @Override
        public VideoStreamPlayer getVideoStreamPlayer() {
            return this.streamPlayer;
        }
    }

    private static final class Request implements AdsRequest, StreamRequest {
        private final String name;
        private String adTagUrl;

        Request(String name) {
            this.name = name;
        }

        @Override
        public void setAdTagUrl(String adTagUrl) {
            this.adTagUrl = adTagUrl;
        }

        @Override
        public void setFormat(StreamFormat format) {
        }

        @Override
        public String toString() {
            return this.adTagUrl != null ? this.adTagUrl : this.name;
        }
    }

    private static final class Loader implements AdsLoader {
        private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
        private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            this.errorListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            this.errorListeners.remove(listener);
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
            this.loadedListeners.add(listener);
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener listener) {
            this.loadedListeners.remove(listener);
        }

        @Override
        public void requestAds(AdsRequest request) {
            refuse(request);
        }

        @Override
        public void requestStream(StreamRequest request) {
            refuse(request);
        }

        /**
         * Ignored in this stub; in IMA this tells the loader the content has ended, so post-roll
         * ads can play.
         */
        @Override
        public void contentComplete() {
        }

        private void refuse(Object request) {
            AdError error = new AdError("No ad server for " + request);
            this.mainHandler.post(() -> {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(this.errorListeners)) {
                    listener.onAdError(() -> error);
                }
            });
        }
    }
}
