package com.longtailvideo.jwplayer.utils;

import android.os.Build;
import android.webkit.WebView;

public final class WebViewUtils {
    private WebViewUtils() {}

    /**
     * Runs the script in the WebView's page.
     */
    public static void evaluateJavascript(WebView view, String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(js, null);
        } else {
            view.loadUrl("javascript:" + js);
        }
    }
}
