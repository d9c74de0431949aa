package com.longtailvideo.jwplayer.web;

import android.webkit.WebView;

import com.longtailvideo.jwplayer.core.webview.InterceptingWebViewClient;

/**
 * The web player's holder of its WebView, which it takes once the page has finished loading. The
 * script engine the page runs is not part of this project.
 */
public final class WebPlayer implements InterceptingWebViewClient.PageFinishedListener {
    public WebView webView;

    @Override
    public final void onPageReady(WebView view) {
        // This is null until a page first finishes loading. Each later finished page replaces the
        // view held.
        this.webView = view;
    }
}
