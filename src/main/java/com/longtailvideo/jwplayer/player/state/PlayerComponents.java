/*
 * Mutable holder that keeps the player model, settings, web view interceptor and a set of allowed
 * URL strings together; the set starts empty and is a separate object from the interceptor's own
 * allow list.
 */
package com.longtailvideo.jwplayer.player.state;

import com.longtailvideo.jwplayer.core.PlayerSettings;
import com.longtailvideo.jwplayer.core.controller.PlayerModel;
import com.longtailvideo.jwplayer.core.webview.InterceptingWebViewClient;

import java.util.HashSet;
import java.util.Set;

public final class PlayerComponents {
    public PlayerModel model;
    public PlayerSettings settings;
    public Set<String> allowedUrls;
    public InterceptingWebViewClient interceptor;

    public PlayerComponents(PlayerModel model, PlayerSettings settings, InterceptingWebViewClient interceptor) {
        this.model = model;
        this.settings = settings;
        this.interceptor = interceptor;
        this.allowedUrls = new HashSet<>();
    }
}
