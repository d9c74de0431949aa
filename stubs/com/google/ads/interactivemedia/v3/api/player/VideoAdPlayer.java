// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    VideoProgressUpdate getAdProgress();

    int getVolume();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
