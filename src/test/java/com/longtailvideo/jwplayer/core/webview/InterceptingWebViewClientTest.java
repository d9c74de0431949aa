/*
 * Installs InterceptingWebViewClient on a Robolectric WebView and checks three behaviours.
 * Requests under its intercept host are answered from app assets only once their path has been
 * allowed. A finished page runs the player setup script and links the WebPlayer before listeners
 * are told. Link navigation is sent out to a view intent instead of loading in the WebView.
 */
package com.longtailvideo.jwplayer.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.web.WebPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InterceptingWebViewClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WebPlayer player = new WebPlayer();
    private final WebView webView = new WebView(app);
    /**
     * The client wraps the same WebPlayer whose webView field the page-finished case reads.
     */
    private final InterceptingWebViewClient client = new InterceptingWebViewClient(app, player);

    {
        // Registering the client lets shadowOf(webView).getWebViewClient() return it.
        webView.setWebViewClient(client);
    }

    private WebResourceResponse intercept(String url) {
        // Every method of the proxy request returns the parsed URL, which covers getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(url));
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
    }

    @Test
    public void answersAllowedAssetsOnlyUnderThePrefix() throws IOException {
        client.allowUrl("web/missing.js");
        // web/test.js is an asset, not yet allowed; web/missing.js is allowed, not an asset.
        for (String refused : new String[] {"web/test.js", "web/missing.js"}) {
            WebResourceResponse response = intercept("https://intercept.jw/" + refused);
            // Returning null would let the WebView load the URL itself; a refusal is instead a 403
            // response with an empty stream.
            assertEquals(403, response.getStatusCode());
            assertEquals(-1, response.getData().read());
        }

        client.allowUrl("web/test.js");
        WebResourceResponse asset = intercept("https://intercept.jw/web/test.js");
        // Once allowed, the asset is served as JavaScript with its file content.
        assertEquals("text/javascript", asset.getMimeType());
        assertEquals("ok", new Scanner(asset.getData()).nextLine());
        // Allowing the path with a query string serves the same asset for that URL.
        client.allowUrl("web/test.js?v=1");
        assertEquals("ok", new Scanner(intercept("https://intercept.jw/web/test.js?v=1").getData()).nextLine());

        // URLs on other hosts get null, so the WebView loads them normally.
        assertNull(intercept("https://example.com/web/test.js"));
    }

    @Test
    public void pageFinishedRunsSetupThenTellsWebPlayerFirst() {
        List<Object> seen = new ArrayList<>();
        // The listener records the WebPlayer's view and the last evaluated script at the moment it
        // is called.
        client.listeners.add(view -> {
            seen.add(player.webView);
            seen.add(shadowOf(view).getLastEvaluatedJavascript());
        });

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://intercept.jw/index.html");

        // By the time listeners run, the WebPlayer already holds this WebView and the script
        // defining playerInstance has been evaluated.
        assertEquals(2, seen.size());
        assertEquals(webView, seen.get(0));
        assertTrue(((String) seen.get(1)).contains("var playerInstance"));
    }

    @Test
    public void navigationOpensTheBrowserInstead() {
        // true means the WebView does not load the link; an ACTION_VIEW intent is started from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/a"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
