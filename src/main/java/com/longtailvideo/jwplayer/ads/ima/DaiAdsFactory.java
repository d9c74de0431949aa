/*
 * Builds a DaiAdsManager together with its DaiStreamPlayer and wraps the ad view group in a
 * hierarchy listener. One callback list is shared by both objects, so callbacks the SDK adds
 * through the stream player land in the list the manager holds.
 */
package com.longtailvideo.jwplayer.ads.ima;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.longtailvideo.jwplayer.ads.AdViewHierarchyListener;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.media.ads.dai.ImaDaiSettings;
import com.longtailvideo.jwplayer.player.PlayerApi;

import java.util.ArrayList;
import java.util.List;

public final class DaiAdsFactory {

    public static DaiAdsManager createAdsManager(Context context, PlayerCore playerCore, ViewGroup adViewGroup, PlayerApi playerApi, ImaDaiSettings daiSettings, List<View> overlayViews) {
        // The logger passes each message to logMessage, whose body is empty, so all log output is
        // dropped.
        DaiAdsManager.Logger logger = s -> DaiAdsFactory.logMessage(s);

        List<VideoStreamPlayer.VideoStreamPlayerCallback> videoStreamCallbacks = new ArrayList<>();
        DaiStreamPlayer streamPlayer = new DaiStreamPlayer(videoStreamCallbacks, logger, playerApi, playerCore);

        AdViewHierarchyListener adViewHierarchyListener = new AdViewHierarchyListener(adViewGroup);
        return new DaiAdsManager(context, streamPlayer, videoStreamCallbacks, logger, playerCore, adViewGroup, daiSettings, overlayViews, adViewHierarchyListener);
    }

    private static void logMessage(String message) {
    }
}
