package com.longtailvideo.jwplayer.freewheel;

/**
 * The freewheel ad controller, which this app does not use: nothing creates it. Plain as the
 * controller's calls need.
 */
public final class FwController {
    /**
     * Does nothing, like the two methods below.
     */
    public void onContentLoaded() {
    }

    public void onBeforeComplete() {
    }

    public void onContentPlay() {
    }
}
