// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    void seek(long timeMs);

    VideoProgressUpdate getContentProgress();

    int getVolume();

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
