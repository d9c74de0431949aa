/*
 * Opens a URL by starting an ACTION_VIEW intent, which Android routes to whichever app handles the
 * link.
 */
package com.longtailvideo.jwplayer.core.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;

/**
 * Opens URLs in the device's browser.
 */
public final class BrowserWindowOpenHandler implements WindowOpenHandler {
    private final Context context;

    public BrowserWindowOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void openWindow(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no app can handle the URI.
        this.context.startActivity(intent);
    }
}
