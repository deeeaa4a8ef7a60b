/*
 * Builds a test host around Robolectric's application. The constructor starts a local HTTP server,
 * routes the JVM's http proxy to it, and fixes media durations and the AsyncTask executor. It then
 * reads the manifest to create each declared service and register its binder for each action.
 * Tests start work through the app, then call idle or until. These keep running the main looper,
 * hand started-service intents to deliver and watch the background pool until all is quiet or a
 * condition holds. close stops the server and the pool.
 */
package com.mivorio.dev86290.app235165;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the part of the Android OS that Robolectric leaves out, for tests and the start alike:
 * builds each service the manifest declares, hands its binder to bindService callers, delivers
 * started intents to the service the manifest resolves them to, and runs loopers and background
 * tasks until idle. The device's player is ShadowMediaPlayer; the network is a local HTTP server
 * that the JVM's proxy settings point at, so the URLs in the resources stay as shipped.
 */
final class AndroidHost implements AutoCloseable {
    /**
     * Both episode urls reach the local server through the proxy, and its /episodes/ branch
     * answers them with 2048 bytes each.
     */
    static final String EPISODE_1 = "http://media.example.com/episodes/episode1.mp3";
    static final String EPISODE_2 = "http://media.example.com/episodes/episode2.mp3";
    /**
     * Two items, newest first, each with an enclosure and no duration tag; RssFeedParser turns
     * this into two entries whose album is Podcast 3552.
     */
    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\"><channel><title>Podcast 3552</title>\n"
            + "<item><title>Episode Two</title><description>The second show.</description>"
            + "<pubDate>Tue, 08 Dec 2026 10:00:00 GMT</pubDate>"
            + "<enclosure url=\"" + EPISODE_2 + "\" length=\"2048\" type=\"audio/mpeg\"/></item>\n"
            + "<item><title>Episode One</title><description>The first show.</description>"
            + "<pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate>"
            + "<enclosure url=\"" + EPISODE_1 + "\" length=\"2048\" type=\"audio/mpeg\"/></item>\n"
            + "</channel></rss>\n";
    /**
     * Reported as every media source's duration; formatTime shows it as 1:00, the same length
     * serveFeedWithDurations writes.
     */
    static final int DURATION_MS = 60000;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, in manifest order; deliver may replace an entry with a fresh instance.
     */
    final Map<String, Service> services = new LinkedHashMap<>();
    /**
     * Maps each declared intent-filter action to its service's class name, for intents that carry
     * no component.
     */
    final Map<String, String> serviceForAction = new HashMap<>();
    /**
     * Holds every URI the catch-all handler saw, in arrival order. Server threads add to it, so
     * readers should lock it as the handler does.
     */
    final List<String> requests = new ArrayList<>();
    final HttpServer server;
    /**
     * Four threads for AsyncTasks; until reads the pool's active count and queue to tell whether
     * background work is pending.
     */
    private final ThreadPoolExecutor background =
            new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Holds, for each service, the id of its latest delivered start, which deliver compares with
     * the id the service stopped itself with.
     */
    private final Map<String, Integer> lastStartId = new HashMap<>();
    private int startId;

    AndroidHost() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                // Through the proxy, the request line holds the absolute url, so requests records
                // full urls while getPath still gives just the path.
                requests.add(exchange.getRequestURI().toString());
            }
            byte[] body;
            String type;
            int status = 200;
            // Routes by path: feeds, episode bytes, any .html page, and a 404 for everything else.
            // A StreamInfoTask request for /7.html gets the page, whose single field makes the
            // task report empty info.
            if (path.endsWith(".xml") || path.endsWith(".rss")) {
                body = FEED.getBytes(StandardCharsets.UTF_8);
                type = "application/rss+xml";
            } else if (path.startsWith("/episodes/")) {
                body = new byte[2048];
                type = "audio/mpeg";
            } else if (path.endsWith(".html")) {
                body = "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
                status = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only plain http urls use these properties, so every http request the app makes lands on
        // this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        // AsyncTasks run on the pool above, concurrently with the test thread.
        ShadowPausedAsyncTask.overrideExecutor(background);

        // The manifest path is relative, so the tests must run with the module directory as the
        // working directory.
        Element application = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0);
        NodeList declared = application.getElementsByTagName("service");
        for (int i = 0; i < declared.getLength(); i++) {
            Element service = (Element) declared.item(i);
            // The name is appended to the package name, so only dot-prefixed names resolve: .Name
            // becomes the package name followed by .Name.
            String name = app.getPackageName() + service.getAttribute("android:name");
            Service instance = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            services.put(name, instance);
            NodeList actions = service.getElementsByTagName("action");
            for (int a = 0; a < actions.getLength(); a++) {
                String action = ((Element) actions.item(a)).getAttribute("android:name");
                serviceForAction.put(action, name);
                // onBind runs once per action, and the binder it returns goes to every bindService
                // call made with that action's intent.
                IBinder binder = instance.onBind(new Intent(action));
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent(action), new ComponentName(app, name), binder);
            }
        }
    }

    /** Serves the feed as podcasts give it, with each episode's length. */
    void serveFeedWithDurations() {
        // Adds the itunes namespace and a 1:00 duration before each enclosure; RssFeedParser reads
        // that as 60 seconds, matching DURATION_MS.
        serveFeed(FEED.replace("<rss version=\"2.0\">", "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">")
                .replace("<enclosure", "<itunes:duration>1:00</itunes:duration><enclosure"));
    }

    /** Serves the given podcast feed in place of FEED. */
    void serveFeed(String rss) {
        byte[] feed = rss.getBytes(StandardCharsets.UTF_8);
        // The exact path outranks the catch-all context, so this feed is served for it, and its
        // requests are not added to requests. HttpServer rejects a second context for the same
        // path, so call this at most once per host.
        server.createContext("/podcast3552.xml", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        // Returns null for a class the manifest does not declare. Look the service up again after
        // starts, since deliver can swap in a new instance.
        return (T) services.get(type.getName());
    }

    /** Delivers what was started and runs the main looper and background work until all is quiet. */
    void idle() {
        // The condition never holds, so this returns after 400 ms without work, or after ten
        // seconds if work never stops; the result is ignored.
        until(() -> false, 400);
    }

    /** Runs like {@link #idle} until the condition holds; fails after ten seconds. */
    void until(BooleanSupplier condition) {
        // A quiet period of 0 never ends the loop, so only the condition or the deadline can.
        if (!until(condition, 0)) {
            throw new AssertionError("condition not met within 10 s");
        }
    }

    private boolean until(BooleanSupplier condition, long quietMs) {
        long deadline = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            // Measured before idling, so work found at the start of a round resets the quiet
            // timer.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || background.getActiveCount() > 0 || !background.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                deliver(started);
                busy = true;
            }
            // Idled again after deliveries, so whatever onStartCommand posted runs before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (busy) {
                // Any busy round restarts the quiet period: with 400 ms, work seen at 1000 ms
                // means no return before 1400 ms.
                quietSince = System.currentTimeMillis();
            } else if (quietMs > 0 && System.currentTimeMillis() - quietSince >= quietMs) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    private void deliver(Intent intent) {
        // An explicit component names the service directly; otherwise the manifest action decides.
        String name = intent.getComponent() != null
                ? intent.getComponent().getClassName() : serviceForAction.get(intent.getAction());
        Service service = services.get(name);
        if (service == null) {
            throw new AssertionError("no service declared for " + intent);
        }
        // An unbound service that stopped itself after its latest start is destroyed, and the
        // next start builds it anew.
        int stopId = shadowOf(service).getStopSelfId();
        // For example, with starts 5 and 6 delivered, stopSelf(5) leaves the service alive because
        // 6 is the latest start, while stopSelf(6), or a stop id of 0, rebuilds it.
        if (service instanceof IntentService && shadowOf(service).isStoppedBySelf()
                && (stopId == 0 || Integer.valueOf(stopId).equals(lastStartId.get(name)))) {
            service.onDestroy();
            service = Robolectric.buildService(service.getClass()).create().get();
            services.put(name, service);
        }
        // The counter is shared, so start ids keep growing across all services.
        lastStartId.put(name, ++startId);
        service.onStartCommand(intent, 0, startId);
    }

    /** Saves what the activity's window shows as target/screenshots/NAME.png. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Idles first so pending layout and drawing are done. A window that is not yet laid out
        // has zero size, and createBitmap throws for it.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the folder is created if missing, and an
        // existing file is overwritten.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Override
    public void close() {
        // Stops the server with no delay and interrupts any running background tasks.
        server.stop(0);
        background.shutdownNow();
    }
}
