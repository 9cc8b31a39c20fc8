/*
 * Exercises the Seldara SDK inside the app under Robolectric. It covers the offer wall opened from
 * MainActivity and the links its page sends back, the wall's load states, the video ad and its end
 * card, the video cache and the advertising id. Before each test, Seldara's static instance is
 * cleared by reflection, so each test builds a new SDK core. Work the SDK does off the main thread
 * goes through background, which runs it on Seldara.executor while the main looper keeps running.
 * Tracking calls are checked by waiting for their entries in SeldaraServer.reports.
 */
package com.seldara.android.internal;

import static com.ralmeto.survey5.Helpers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ralmeto.survey5.MainActivity;
import com.ralmeto.survey5.R;
import com.seldara.android.internal.cache.VideoCache;
import com.seldara.android.internal.data.AdItem;
import com.seldara.android.internal.data.CachedVideoAd;
import com.seldara.android.internal.network.AdvertisingIdHelper;
import com.seldara.android.internal.network.ApiClient;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.ByteString;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SeldaraServer;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class SeldaraTest {
    /**
     * The base URL given to ApiClient when a test builds the SDK's objects itself; the wall's
     * terms link points here too.
     */
    private static final String SERVER = "http://localhost:8766/";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() {
        Servers.start();
    }

    @Before
    public void newProcess() throws Exception {
        // Each test is a new process of the app, with a new SDK core.
        java.lang.reflect.Field instance = Seldara.class.getDeclaredField("instance");
        // Static fields outlive a single Robolectric test, so without this reset a core built for
        // an earlier test's application would be reused.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs work off the main thread, as the SDK does, while the main looper runs. */
    static <T> T background(Callable<T> work) throws Exception {
        // Runs on the SDK's own executor, the same one the SDK uses for its work. get is called
        // only after isDone, so the main looper keeps running while the work may be waiting on it;
        // get also rethrows any failure, wrapped in ExecutionException.
        Future<T> result = Seldara.executor.submit(work);
        waitUntil(result::isDone);
        return result.get();
    }

    /** A link tapped in the wall's page. */
    static boolean tap(WebView webView, String link) {
        // Calls the client's shouldOverrideUrlLoading directly with a main-frame GET made by a
        // user gesture, as a tap would. true means the client handled the link and the WebView
        // loads nothing.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    static String actionLink(String json) throws Exception {
        // The JSON is UTF-8 encoded, then base64 encoded, then URL-encoded, because base64 text
        // can contain '+', '/' and '='.
        return "seldara://" + Uri.encode(ByteString.encodeUtf8(json).base64());
    }

    @Test
    public void offerWallOpensAndHandlesItsLinks() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btn_seldara_wall).performClick();
        // The button only starts a load, so the intent that opens the wall is read once getState
        // reports 6.
        waitUntil(() -> Seldara.getInstance().getOfferWall().getState() == 6);
        Intent open = shadowOf(app).getNextStartedActivity();
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, open).setup().get();
        WebView webView = Seldara.getInstance().getOfferWall().getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        String advertisingId = app.getSharedPreferences("com.seldara.android.preferences", 0).getString("advertisement_id", null);
        // The advertising id the SDK stored in its preferences must be sent as the wall URL's
        // userid parameter.
        assertEquals(advertisingId, Uri.parse(url).getQueryParameter("userid"));

        List<String> links = new ArrayList<>();
        // Fetches the wall page over HTTP, reading it whole through the "\A" delimiter, and keeps
        // its hrefs in page order. The checks below rely on that order: terms, an offer, a reward,
        // then close.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        while (href.find()) {
            links.add(href.group(1));
        }
        assertTrue(tap(webView, links.get(0)));
        // The terms link is handed to another activity instead of loading in the wall.
        assertEquals("http://localhost:8766/terms", shadowOf(wall).getNextStartedActivity().getDataString());
        tap(webView, links.get(1));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordquest", shadowOf(wall).getNextStartedActivity().getDataString());
        // Opening an offer also sends a tracking report; that report is sent asynchronously, so
        // the test waits for it.
        waitUntil(() -> SeldaraServer.reports.contains("track word-quest"));

        tap(webView, links.get(2));
        // The reward link pays 25 coins once, shown as a toast.
        assertEquals("You earned 25 coins", ShadowToast.getTextOfLatestToast());
        tap(webView, links.get(2));
        tap(webView, actionLink("{\"action\":\"reward\",\"id\":\"forged\",\"time\":1,\"amount\":500,\"hash\":\"00\"}"));
        // Tapping the same reward again and sending one with a made-up hash both show nothing, so
        // the toast count stays at 1.
        assertEquals("a repeated or forged reward is not paid", 1, ShadowToast.shownToastCount());
        // Both must still return true, so the WebView never tries to load a seldara link itself.
        assertTrue("links without a readable action are dropped", tap(webView, "seldara://not-base64!") && tap(webView, "seldara:close"));

        webView.loadUrl("http://localhost:8766/terms");
        // With a page loaded over the wall, back must step the WebView back to the wall page and
        // leave the activity open.
        wall.onBackPressed();
        assertFalse("back went to the wall page", webView.canGoBack());
        assertFalse(wall.isFinishing());
        // The fourth link closes the wall.
        tap(webView, links.get(3));
        assertTrue(wall.isFinishing());
    }

    @Test
    public void wallLoadsWithoutAStateListenerAndStaysShutWhenDisabled() throws Exception {
        OfferWall plain = new OfferWall(app, new ApiClient(app, SERVER));
        plain.load();
        // With no state listener set, the load must still reach state 6 and create its WebView.
        waitUntil(() -> plain.getState() == 6 && plain.getWebView() != null);
        // Once the APP_ID metadata is removed from the manifest, a new wall with a listener must
        // settle at state -1 instead of loading.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("com.seldara.android.APP_ID");
        OfferWall wall = new OfferWall(app, new ApiClient(app, SERVER));
        wall.setStateListener(new OfferWall.OfferWallStateListener() {
            public void onReward(int amount) { }
            public void onStateChanged(int oldState, int newState) { }
        });
        wall.load();
        waitUntil(() -> wall.getState() == -1);
    }

    @Test
    public void videoAdPlaysAndEndCardOpensItsStorePage() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btn_seldara_video).performClick();
        // The click loads the ad first, so the test waits for the player intent; peek leaves it
        // queued for getNextStartedActivity below.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View exit = player.findViewById(com.seldara.android.R.id.exit_button);
        // The exit button must still be hidden after 4.9 s of main looper time and shown by 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.INVISIBLE, exit.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, exit.getVisibility());
        // Even with the exit button showing, back must not close the player.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        // Calls the completion listener by hand, since Robolectric's VideoView plays nothing;
        // completion must finish the player and start the end card.
        shadowOf((VideoView) player.findViewById(com.seldara.android.R.id.video)).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        EndCardActivity card = Robolectric.buildActivity(EndCardActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        card.findViewById(com.seldara.android.R.id.open_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.springsale", shadowOf(card).getNextStartedActivity().getDataString());
        // Playing, completing and clicking ad 7001 must each have been reported.
        waitUntil(() -> SeldaraServer.reports.containsAll(Arrays.asList("videoplay 7001", "videocomplete 7001", "click 7001")));
    }

    private static AdItem ad(String video) {
        // Only the video URL is set; every other AdItem field keeps its default.
        AdItem ad = new AdItem();
        ad.videoUrl = SERVER + "videos/" + video;
        return ad;
    }

    @Test
    public void videoCacheRotatesAndExpires() throws Exception {
        VideoCache cache = new VideoCache(app, new ApiClient(app, SERVER), "test");
        // A download that fails returns null and must not make the cache count as fresh.
        assertNull("a failed download caches nothing", background(() -> cache.cacheAd(ad("missing.mp4"))));
        assertFalse(background(cache::isCacheFresh));

        CachedVideoAd first = background(() -> cache.cacheAd(ad("spring-sale.mp4?v=1")));
        CachedVideoAd second = background(() -> cache.cacheAd(ad("spring-sale.mp4?v=2")));
        CachedVideoAd third = background(() -> cache.cacheAd(ad("spring-sale.mp4?v=3")));
        // The cache keeps the current ad and the one before it, so caching the third deletes the
        // first.
        assertFalse("the ad before the previous one is deleted", first.isCached());
        assertTrue(second.isCached());
        assertTrue(third.isSameAs(background(cache::getCurrentAd)));
        assertTrue(background(cache::isCacheFresh));

        // The preferences file and the key both come from the name "test" given to the
        // constructor; a timestamp 31 minutes old must make the cache stale.
        app.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putLong("test_timestamp", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis()).commit();
        assertFalse(background(cache::isCacheFresh));
    }

    @Test
    public void advertisingIdFallsBackToAKeptUuid() throws Exception {
        String id = background(() -> new AdvertisingIdHelper(app).getAdvertisingId());
        // UUID.fromString throws unless the id is in UUID form, and a second helper must return
        // the same id, so the UUID is stored rather than made anew.
        assertNotNull(java.util.UUID.fromString(id));
        assertEquals(id, background(() -> new AdvertisingIdHelper(app).getAdvertisingId()));
    }
}
