package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.longtailvideo.jwplayer.JWPlayerView;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the content server, whose media the tests play, and what the tests share.
 */
public abstract class ServerTest {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        // ApiService reads the property once, so every test in this JVM uses the same port.
        String baseUrl = System.getProperty("myzonetv.base_url");
        // Port 0 takes any free port for the first test; later ones reuse the port of the stored
        // URL.
        this.server = ContentServer.start(baseUrl == null ? 0 : URI.create(baseUrl).getPort());
        System.setProperty("myzonetv.base_url", this.server.getBaseUrl());
    }

    @After
    public void stopServer() {
        this.server.stop();
    }

    protected String media(String name) {
        // Every /api/ becomes /media/: a base ending in /api/ plus vod.m3u8 gives
        // .../media/vod.m3u8.
        return this.server.getBaseUrl().replace("/api/", "/media/") + name;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 30000, 2);
    }

    /**
     * Runs the main looper, with short real sleeps for the server's answer, until the condition holds.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis, long sleepMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one that already holds passes even
            // late; each round moves the looper 10 ms whatever the real time.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(sleepMillis);
        }
    }

    /**
     * The next activity the given one started, which must be the target.
     */
    public static Intent nextStarted(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static JWPlayerView view() {
        return new JWPlayerView(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    /**
     * An interface's object whose methods answer by name, from name and value pairs; a Function
     * value answers from the call's arguments.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fake(Class<T> type, Object... answers) {
        Map<Object, Object> byName = new HashMap<>();
        // Names and answers alternate; an odd count throws on the last pair, and a repeated name
        // keeps the later answer.
        for (int i = 0; i < answers.length; i += 2) {
            byName.put(answers[i], answers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // An unanswered method, equals and hashCode included, returns null, which a primitive
            // return type turns into a NullPointerException; a call without arguments hands the
            // Function null.
            Object answer = byName.get(method.getName());
            return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
        });
    }

    /**
     * The tags of the ad errors reported so far, in their order.
     */
    public static List<String> adErrors() {
        // Each message must quote its tag: the text between the first two single quotes is taken,
        // and a message without a quote throws.
        return ShadowLog.getLogsForTag("AdTagResolver").stream().map(l -> l.msg.split("'")[1]).collect(Collectors.toList());
    }
}
