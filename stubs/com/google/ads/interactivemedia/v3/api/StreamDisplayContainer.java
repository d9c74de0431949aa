// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public interface StreamDisplayContainer extends BaseDisplayContainer {
    void setVideoStreamPlayer(VideoStreamPlayer player);

    VideoStreamPlayer getVideoStreamPlayer();
}
