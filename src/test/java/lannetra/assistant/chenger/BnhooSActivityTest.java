/*
 * Tests the banner activity against a MockWebServer listening on the port of the app's banner URL.
 * Each test serves a JSON config at that URL's path, launches the activity, and checks what it
 * shows and which intents it starts. The dispatcher answers from the served map: a known path gets
 * its response, any other gets 404, and launch(null) makes the config path answer 500.
 * Asynchronous network and Glide work is awaited with waitUntil, timed countdowns are driven with
 * seconds(), and Glide is torn down after every test.
 */
package lannetra.assistant.chenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lannetra.assistant.chenger.DeviceRunner.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lannetra.assistant.chenger.propors.BnhooSActivity;
import lannetra.assistant.chenger.propors.HboActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceRunner.class)
public class BnhooSActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> served = new HashMap<>();
    /**
     * The port and path of this resource string decide where the server listens and under which
     * path the config is served, so the activity's request reaches this server.
     */
    private final Uri bannerUrl = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.banner_url));
    private ActivityController<BnhooSActivity> controller;
    private BnhooSActivity activity;

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths are matched exactly as RecordedRequest reports them, including any query
                // string.
                MockResponse response = served.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start(bannerUrl.getPort());
        // The sun.png asset is served at /image.png and is used both as the banner image and as
        // the close-button image.
        try (InputStream image = RuntimeEnvironment.getApplication().getAssets().open("photos/sun.png")) {
            served.put("/image.png", new MockResponse().setBody(new Buffer().readFrom(image)));
        }
    }

    @After
    public void stopServer() throws IOException, ReflectiveOperationException {
        server.shutdown();
        DeviceRunner.forgetGlide();
    }

    private void launch(String config) {
        // The config is registered before the activity is built, because setup() runs create
        // through resume and the activity may request the config at that point. A null config
        // gives a 500 response.
        served.put(bannerUrl.getPath(), config == null
                ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(config));
        controller = Robolectric.buildActivity(BnhooSActivity.class).setup();
        activity = controller.get();
    }

    private String banner(String fields) {
        return "{\"visible\":true,\"url\":\"https://example.com/ad\",\"image\":\"" + server.url("/image.png")
                + "\",\"webview\":\"\"," + fields + "}";
    }

    private void waitForImageBanner() throws InterruptedException {
        // The image banner counts as shown once the banner view's background has become a
        // BitmapDrawable, which happens only after the fetch completes.
        waitUntil(() -> activity.findViewById(R.id.banner).getBackground() instanceof BitmapDrawable);
    }

    private void assertStartsGallery() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity consumes the gallery start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HboActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void seconds(double seconds) {
        // This advances the main looper's clock and runs everything due in that span. For example,
        // 1.1 becomes 1100 ms; the cast truncates any fraction of a millisecond.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private TextView bannerText() {
        return activity.findViewById(R.id.banner_text);
    }

    @Test
    public void failedOrHiddenConfigGoesStraightToGallery() throws Exception {
        launch(null);
        assertStartsGallery();

        launch("{\"visible\":false}");
        assertStartsGallery();
        // A hidden config leaves the banner without a background and keeps the web view gone.
        assertNull(activity.findViewById(R.id.banner).getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.web_view).getVisibility());

        server.shutdown();
        launch(null);
        assertStartsGallery();
    }

    @Test
    public void imageBannerShowsImageAndTapOpensGalleryAndLink() throws Exception {
        launch(banner("\"timer\":false"));
        waitForImageBanner();
        assertEquals(View.GONE, bannerText().getVisibility());

        // A tap queues two intents: first an ACTION_VIEW for the config's url, then the gallery
        // start.
        activity.findViewById(R.id.banner).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/ad", link.getDataString());
        assertStartsGallery();
    }

    @Test
    public void webBannerShowsPageAndOpensKeyedLinksOutside() throws Exception {
        String page = server.url("/page.html").toString();
        // The page path is not in served, so it answers 404. The shadow WebView only records the
        // URL, which is why the test calls onPageFinished by hand.
        launch("{\"visible\":true,\"webview\":\"" + page + "\",\"timer\":true,\"timerClose\":3}");
        WebView webView = activity.findViewById(R.id.web_view);
        waitUntil(() -> page.equals(shadowOf(webView).getLastLoadedUrl()));
        // The web view stays gone until the page reports finished; only then does it become
        // visible and show the countdown at timerClose, here "3".
        assertEquals(View.GONE, webView.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("3", bannerText().getText().toString());

        // A URL starting with the url_key string is taken from the web view, returning true, and
        // the rest of the URL is opened with ACTION_VIEW. With no Chrome installed the intent
        // names no package.
        String keyed = activity.getString(R.string.url_key) + "https://example.com/offer";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, keyed));
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/offer", link.getDataString());
        assertNull(link.getPackage());
        assertStartsGallery();

        // Once a package named com.android.chrome is installed, the same keyed URL yields an
        // intent aimed at that package. The nextStarted call after it drains the gallery start
        // that follows.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, keyed);
        assertEquals("com.android.chrome", nextStarted().getPackage());
        nextStarted();

        // A URL without the key is left to the web view (false) and starts nothing.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page));
        assertNull(nextStarted());
    }

    @Test
    public void countdownShowsCloseButtonAndPausesWhileStopped() throws Exception {
        launch(banner("\"timer\":true,\"timerClose\":2,\"timerImg\":\"" + server.url("/image.png") + "\""));
        waitForImageBanner();
        ImageView cancel = activity.findViewById(R.id.button_cancel);
        waitUntil(() -> !(cancel.getDrawable() instanceof BitmapDrawable));
        assertEquals(View.VISIBLE, bannerText().getVisibility());
        // The countdown starts at timerClose, here 2, with the close button hidden.
        assertEquals("2", bannerText().getText().toString());

        // While the activity is paused and stopped, five seconds of looper time pass and the
        // number stays at 2, so the countdown does not tick in the background.
        controller.pause().stop();
        seconds(5);
        assertEquals("2", bannerText().getText().toString());
        controller.start().resume();
        // After resuming, the first 1.1 s drops the number to 1. The next 1.1 s hides the number
        // and shows the close button, whose click opens the gallery.
        seconds(1.1);
        assertEquals("1", bannerText().getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
        seconds(1.1);
        assertEquals(View.GONE, bannerText().getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        assertStartsGallery();
    }

    @Test
    public void countdownStartsGalleryByItselfAfterTimerAutoClose() throws Exception {
        // With timerClose 5 and timerAutoClose 2, nothing starts after 1.1 s, but the gallery
        // starts by 2.2 s, long before the close countdown would finish.
        launch(banner("\"timer\":true,\"timerClose\":5,\"timerAutoClose\":2"));
        waitForImageBanner();
        seconds(1.1);
        assertNull(nextStarted());
        seconds(1.1);
        assertStartsGallery();
    }

    @Test
    public void backAsksBeforeFinishing() throws Exception {
        launch(banner("\"timer\":false"));
        // Back shows a dialog with the dialog_exit_answer message. idle() runs the button click's
        // handling, which is posted to the main looper. Negative keeps the activity open; positive
        // finishes it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_exit_answer), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
