/*
 * Handles WebView traffic for the player. Requests under a fixed intercept prefix are answered
 * from app assets, a content provider or another URL, but only for suffixes registered through
 * allowUrl; every other request falls through to the default WebView handling. When a page
 * finishes loading, a script passes license key details and the player version to an
 * InitializationHandler object and declares player globals, and then each registered page listener
 * is notified. Link navigation is always taken over and given to a window-open handler, which is
 * created lazily if none was set. Both shouldInterceptRequest overloads share interceptResponse,
 * and the String overload only uses it below Lollipop.
 */
package com.longtailvideo.jwplayer.core.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longtailvideo.jwplayer.core.controller.BrowserWindowOpenHandler;
import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;
import com.longtailvideo.jwplayer.utils.WebViewUtils;
import com.longtailvideo.jwplayer.web.WebPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

public final class InterceptingWebViewClient extends WebViewClient {
    private final Context context;
    /**
     * A copy-on-write set, so listeners can be added or removed while onPageFinished is iterating,
     * without a ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<PageFinishedListener> listeners;
    /**
     * Holds exact suffixes after the intercept prefix; a query string is part of the match, so
     * "a.js?v=1" and "a.js" are separate entries.
     */
    private HashSet<String> allowedUrls = new HashSet<>();
    public WindowOpenHandler windowOpenHandler;

    public interface PageFinishedListener {
        void onPageReady(WebView view);
    }

    public InterceptingWebViewClient(Context context, WebPlayer player) {
        this.context = context;
        this.listeners = new CopyOnWriteArraySet<>();
        // The web player is registered first, so it always hears about finished pages.
        this.listeners.add(player);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Provide all important information to the web player
        String js = "var licenseInfo = {};" +
                "licenseInfo.key = new jwplayer.utils.key(jwplayer.key);" +
                "licenseInfo.edition = licenseInfo.key.edition();" +
                "licenseInfo.token = licenseInfo.key.token();" +
                "licenseInfo.expiration = licenseInfo.key.expiration();" +
                "licenseInfo.expiration = licenseInfo.expiration == null ? -1 : licenseInfo.expiration.getTime();" +
                "InitializationHandler.storeKeyInformation(licenseInfo.edition, licenseInfo.token, licenseInfo.expiration);" +
                "InitializationHandler.storeWebplayerVersion(jwplayer.version);" +
                "var playerInstance = jwplayer(\"container\");" +
                "var sharingPlugin = null;" +
                "var relatedPlugin = null;";

        // The script is handed to the view before any listener is notified.
        WebViewUtils.evaluateJavascript(view, js);

        for (PageFinishedListener listener : this.listeners) {
            // A CopyOnWriteArraySet can hold a null entry, so nulls are skipped.
            if (listener != null) {
                listener.onPageReady(view);
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // From Lollipop on, WebView calls the WebResourceRequest overload, so this path defers to
        // super there to avoid handling the same request twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse webResourceResponse = interceptResponse(url);
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = interceptResponse(request.getUrl().toString());
        if (webResourceResponse != null) {
            return webResourceResponse;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A handler assigned before the first navigation takes priority; otherwise a browser-based
        // one is built once and reused.
        if (windowOpenHandler == null) {
            windowOpenHandler = new BrowserWindowOpenHandler(context);
        }

        this.windowOpenHandler.openWindow(url);
        // Returning true stops the WebView from loading the URL itself, so every link leaves the
        // player page.
        return true;
    }

    private WebResourceResponse interceptResponse(String url) {
        if (url.startsWith("https://intercept.jw/")) {
            String suffix = url.substring("https://intercept.jw/".length());
            InputStream responseStream = null;

            // Anything under the prefix that is not allowed still gets an empty response below, so
            // it never reaches the network.
            if (allowedUrls.contains(suffix)) {
                try {
                    URI baseUrl = new URI("file:///android_asset/");
                    URI uri = baseUrl.resolve(suffix);

                    if (uri.getScheme().equals("asset") && uri.getAuthority() != null && !uri.getAuthority().isEmpty()) {
                        // Somehow, we need a triple slash for the URI scheme specific part.
                        String schemeSpecific = uri.getSchemeSpecificPart();
                        uri = new URI("asset", "/" + schemeSpecific, uri.getFragment());
                    }

                    if (uri.getScheme().equals("file") && uri.getPath().startsWith("/android_asset")) {
                        String path = uri.getPath().substring("/android_asset".length());
                        uri = new URI("asset", null, path, uri.getQuery(), uri.getFragment());
                    }

                    String scheme = uri.getScheme();

                    if ("asset".equals(scheme)) {
                        String path = uri.getPath();
                        // AssetManager paths are relative, so "/js/p.js" is opened as "js/p.js".
                        if (path.startsWith("/")) {
                            path = path.substring("/".length());
                        }
                        responseStream = context.getAssets().open(path);
                    } else if ("content".equals(scheme)) {
                        responseStream = context.getContentResolver().openInputStream(Uri.parse(uri.toString()));
                    } else {
                        // Any other scheme, for example https or a file outside the assets, is
                        // read through java.net.URL; an unknown protocol throws
                        // MalformedURLException, which is caught below as an IOException.
                        responseStream = uri.toURL().openStream();
                    }
                } catch (IOException | URISyntaxException e) {
                    // On failure responseStream stays null, and the request gets the empty
                    // response below.
                    e.printStackTrace();
                }

                if (responseStream != null) {
                    // The type comes from the extension of the full intercepted URL, and "UTF-8"
                    // is declared whatever that type is.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        mimeType = "application/octet-stream"; // default for binary files.
                    }
                    return new WebResourceResponse(mimeType, "UTF-8", responseStream);
                }
            }

            // Not allowed or failed to load: answer with an empty response (403 where the API supports it)
            ByteArrayInputStream emptyStream = new ByteArrayInputStream(new byte[0]);
            // The constructor that takes a status code and reason only exists from Lollipop on;
            // older versions get an empty body without a status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new WebResourceResponse("text/plain", "UTF-8", 403, "Resource not whitelisted", new HashMap<>(), emptyStream);
            } else {
                return new WebResourceResponse("text/plain", "UTF-8", emptyStream);
            }
        }

        // null tells the WebView to load the request normally.
        return null;
    }

    public final void allowUrl(String url) {
        this.allowedUrls.add(url);
    }
}
