/*
 * Polls the media player every 100 ms and passes its current position and duration, each divided
 * by 1000 to give seconds, to the progress callback's onTimeUpdate.
 */
package com.longtailvideo.jwplayer.core.timer;

import android.os.CountDownTimer;

import com.longtailvideo.jwplayer.ads.AdTagResolver;
import com.longtailvideo.jwplayer.player.MediaPlayer;

public final class PositionTimer extends CountDownTimer {
    private final MediaPlayer player;
    private final AdTagResolver progressCallback;

    public PositionTimer(MediaPlayer player, AdTagResolver progressCallback) {
        // With Long.MAX_VALUE as the total, the countdown is effectively endless, so ticks keep
        // coming until cancel is called.
        super(Long.MAX_VALUE, 100);
        this.player = player;
        this.progressCallback = progressCallback;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        double position = this.player.getCurrentPosition() / 1000.0;
        double duration = this.player.getDuration() / 1000.0;
        this.progressCallback.onTimeUpdate(position, duration);
    }

    @Override
    public final void onFinish() {}
}
