package com.longtailvideo.jwplayer.utils;

import android.webkit.WebView;

public final class WebViewUtils {
    private WebViewUtils() {}

    /**
     * Runs the script in the WebView's page.
     */
    public static void evaluateJavascript(WebView view, String js) {
        // The null callback drops the script's result.
        view.evaluateJavascript(js, null);
    }
}
