// Plain stand-in for the IMA SDK, with only the members this project calls; there is no ad server.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;
import android.view.ViewGroup;

public interface BaseDisplayContainer {
    void setAdContainer(ViewGroup container);

    void registerVideoControlsOverlay(View overlay);
}
