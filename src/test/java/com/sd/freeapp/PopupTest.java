/*
 * Tests Popup's show methods end to end under Robolectric against a local HTTP host whose files
 * each test sets, then checks the dialog views, the browser intent that was started, whether the
 * activity finished and the stored preference times. startHost runs before each test: it binds the
 * server, points popup.host at it and serves the image. Each test then puts JSON at a popup's path
 * and calls launch, which builds an activity, invokes the show method by reflection and waits for
 * the background work. The install and last-shown times live in InstallationTimePrefs, which tests
 * write directly to put the clock inside or outside a popup's window.
 */
package com.sd.freeapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs Popup as an app does, under Robolectric, against a popup host on 127.0.0.1 that serves the
 * files each test puts in {@link #files}; popup.host points Popup at it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * The url that every served popup JSON carries; assertLinkOpened and kindOf count a started
     * intent only when its data equals this.
     */
    private static final String LINK = "https://example.com/offer";

    /** Path on the host to body; a path with no entry answers 404. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Recreated for each test by startHost and stopped by stopHost, so no files or port carry over
     * between tests.
     */
    private HttpServer server;
    /**
     * Base address of the server, the loopback address with the bound port; popupJson uses it so
     * the image_url points back at this same server.
     */
    private String host;

    @Before
    public void startHost() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path is looked up, so a query string does not change which file is
                // served.
                byte[] body = files.get(exchange.getRequestURI().getPath());
                // A length of -1 sends the 404 with no body; a 200 gives the exact byte count, so
                // an empty body is still sent as a 200.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                // Closing the exchange ends the response; without it the client would wait for
                // more bytes.
                exchange.close();
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Popup reads its host from this property, so it must be set before any show method runs.
        System.setProperty("popup.host", host);
        // The image that every popupJson points to, served for every test unless a test removes
        // it.
        files.put("/image.png", Files.readAllBytes(Paths.get("stubs/host/images/popup5.png")));
    }

    @After
    public void stopHost() {
        server.stop(0);
        // Cleared so that no later test picks up a host whose server has stopped.
        System.clearProperty("popup.host");
    }

    // Jobs 1 to 5, one show method each

    @Test
    public void noticeDialogShowsTitleAndMessageAndOkOnlyClosesIt() throws Exception {
        serveDue("/popups/popup1.json");
        Activity activity = launch("showPopup1");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed with back or an outside touch; the OK button is the only
        // way to close it.
        assertFalse(shadowOf(dialog).isCancelable());
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        assertTrue(layout.getChildAt(0) instanceof ImageView);
        TextView title = (TextView) layout.getChildAt(1);
        assertEquals("Title", title.getText().toString());
        assertEquals(30f, title.getTextSize(), 0.01f);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        TextView message = (TextView) layout.getChildAt(2);
        assertEquals("Message", message.getText().toString());
        assertEquals(18f, message.getTextSize(), 0.01f);
        Button ok = (Button) layout.getChildAt(3);
        assertEquals("OK", ok.getText().toString());

        ok.performClick();
        assertFalse(dialog.isShowing());
        // OK alone starts no activity for popup1; the link only opens for the dialog kinds that
        // carry it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertStillOpenAfterThreeSeconds(activity);
    }

    @Test
    public void dialogSendsTheLinkOnlyWhenOkIsPressed() throws Exception {
        serveDue("/popups/popup5.json");
        Activity activity = launch("showPopup5");

        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = pressOk();
        assertFalse(dialog.isShowing());
        assertLinkOpened(activity);
        assertStillOpenAfterThreeSeconds(activity);
    }

    @Test
    public void dialogFinishesTheActivityThreeSecondsAfterOk() throws Exception {
        serveDue("/popups/popup9.json");
        Activity activity = launch("showPopup9");

        // Five idle seconds before OK leave the activity open, showing that the finish delay is
        // counted from the press and not from the launch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        pressOk();
        assertLinkOpened(activity);
        assertFinishesAfterThreeSeconds(activity);
    }

    @Test
    public void directLinkOpensWithNoDialog() throws Exception {
        serveDue("/popups/popup13.json");
        Activity activity = launch("showPopup13");

        // No dialog has been created in this test, so the latest dialog is null rather than a
        // closed one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLinkOpened(activity);
        assertStillOpenAfterThreeSeconds(activity);
    }

    @Test
    public void directLinkFinishesTheActivityThreeSecondsLater() throws Exception {
        serveDue("/popups/popup17.json");
        Activity activity = launch("showPopup17");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLinkOpened(activity);
        assertFinishesAfterThreeSeconds(activity);
    }

    @Test
    public void everyShowMethodFetchesItsOwnAddressAndReachesItsOwnKind() throws Exception {
        // Set once before the loop; each served window is 0 to 3,600,000 ms and the gap is 0, so
        // every launch falls due.
        installedAgo(60_000);
        String[] kinds = {"dialog", "dialog link", "dialog link finish", "link", "link finish"};
        String path = "";
        // Numbers 1 to 20 map to showPopupN, and 21 to 23 map to showUpdatePopup1 to 3 under the
        // version6 folder.
        for (int n = 1; n <= 23; n++) {
            // Only this method's own address is served.
            files.remove(path);
            path = n <= 20 ? "/popups/popup" + n + ".json" : "/updatepopups/version6/updatepopup" + (n - 20) + ".json";
            serve(path, popupJson(true, 0, 3_600_000, 0));
            String method = n <= 20 ? "showPopup" + n : "showUpdatePopup" + (n - 20);
            // The update popups mirror popup1, popup5 and popup9.
            String expected = kinds[n <= 20 ? (n - 1) / 4 : n - 21];
            assertEquals(method, expected, kindOf(launch(method)));
        }
    }

    // Job 6: the timing rules

    @Test
    public void firstSuccessfulFetchOnlyStoresTheInstallTime() throws Exception {
        // No installation_time is stored beforehand, so the first launch hits the first-fetch
        // branch.
        serve("/popups/popup13.json", popupJson(true, 0, 3_600_000, 0));
        long before = now();
        Activity activity = launch("showPopup13");
        long after = now();

        assertNull(shadowOf(activity).getNextStartedActivity());
        long stored = prefs().getLong("installation_time", -1);
        // The stored time must come from Popup's own clock reading, taken between the two readings
        // around the launch.
        assertTrue(stored >= before && stored <= after);
        assertFalse(prefs().contains("last_popup_time"));

        // The second launch finds the stored time about a moment old, which is inside the 0 to
        // 3,600,000 ms window, so the link opens and the install time is left unchanged.
        assertLinkOpened(launch("showPopup13"));
        assertEquals(stored, prefs().getLong("installation_time", -1));
    }

    @Test
    public void bothWindowBoundsAreStrict() throws Exception {
        // With the elapsed time at 5,000 ms, only a window that holds it strictly opens: 4,999 to
        // 5,001 opens, while a minimum of 5,000 or a maximum of 5,000 does not.
        serve("/popups/popup13.json", popupJson(true, 4_999, 5_001, 0));
        assertTrue(opensAtElapsed(5_000));
        serve("/popups/popup13.json", popupJson(true, 5_000, 3_600_000, 0));
        assertFalse(opensAtElapsed(5_000));
        serve("/popups/popup13.json", popupJson(true, 0, 5_000, 0));
        assertFalse(opensAtElapsed(5_000));
    }

    @Test
    public void disabledPopupShowsAndStoresNothing() throws Exception {
        serve("/popups/popup13.json", popupJson(false, 0, 3_600_000, 0));
        installedAgo(60_000);
        Activity activity = launch("showPopup13");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // A disabled popup stores no last_popup_time; together with the missing intent, this shows
        // it had no effect.
        assertFalse(prefs().contains("last_popup_time"));
    }

    @Test
    public void minTimeGapIsCountedInSecondsFromThePopupOfAnyName() throws Exception {
        serve("/popups/popup13.json", popupJson(true, 0, 3_600_000, 60));
        // Both popups share one last_popup_time key, so showing either one starts the gap for
        // both.
        serve("/popups/popup14.json", popupJson(true, 0, 3_600_000, 60));
        installedAgo(600_000);
        assertLinkOpened(launch("showPopup13"));
        long shown = prefs().getLong("last_popup_time", -1);

        // Popup14 is launched right after popup13 was shown, inside the 60-second gap, so it shows
        // nothing and leaves the stored time as it was.
        assertNull(shadowOf(launch("showPopup14")).getNextStartedActivity());
        assertEquals(shown, prefs().getLong("last_popup_time", -1));

        // A gap of 60 counts as 60,000 ms: 59,000 ms ago is still blocked, while 61,000 ms ago
        // lets popup14 open.
        prefs().edit().putLong("last_popup_time", now() - 59_000).apply();
        assertNull(shadowOf(launch("showPopup14")).getNextStartedActivity());
        prefs().edit().putLong("last_popup_time", now() - 61_000).apply();
        assertLinkOpened(launch("showPopup14"));
    }

    // Job 7: failures

    @Test
    public void failedFetchFinishesTheActivity() throws Exception {
        // No file: an HTTP 404.
        assertTrue(launch("showPopup5").isFinishing());
        // A body that is no JSON object.
        serve("/popups/popup5.json", "[1, 2]");
        // A body that parses but is a JSON array, not an object, is handled the same way as a 404.
        assertTrue(launch("showPopup5").isFinishing());
        // No server at all.
        server.stop(0);
        assertTrue(launch("showPopup5").isFinishing());
        // None of the three failures reached the timing check, so no install time was stored.
        assertFalse(prefs().contains("installation_time"));
    }

    @Test
    public void missingOrMistypedKeyLeavesTheActivityOpenAndStoresNothing() throws Exception {
        // Renaming min_time_gap removes a required key; unlike a failed fetch, this leaves the
        // activity open.
        serve("/popups/popup5.json", popupJson(true, 0, 3_600_000, 0).replace("\"min_time_gap\"", "\"gap\""));
        assertFalse(launch("showPopup5").isFinishing());
        // The only "true" in the JSON is enabled_popup's value, so this makes that value a string
        // instead of a boolean.
        serve("/popups/popup5.json", popupJson(true, 0, 3_600_000, 0).replace("true", "\"sometimes\""));
        assertFalse(launch("showPopup5").isFinishing());
        assertFalse(prefs().contains("installation_time"));
    }

    // Job 8: the image

    @Test
    public void imageArrivesInTheDialogAndAFailedAddressLeavesItEmpty() throws Exception {
        serveDue("/popups/popup1.json");
        launch("showPopup1");
        LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(PopupExample.hasImage((ImageView) layout.getChildAt(0)));

        // From here the image_url answers 404, so the next dialog still shows but holds no bitmap.
        files.remove("/image.png");
        // Closes the first dialog so that the next latest dialog is the one from the second
        // launch.
        pressOk();
        launch("showPopup1");
        layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertFalse(PopupExample.hasImage((ImageView) layout.getChildAt(0)));
        assertFalse(pressOk().isShowing());
    }

    // Helpers

    private void serve(String path, String body) {
        // Encoded as UTF-8, so a string body arrives byte for byte as written.
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves an enabled popup at path whose window holds now, the app installed a minute ago. */
    private void serveDue(String path) {
        serve(path, popupJson(true, 0, 3_600_000, 0));
        installedAgo(60_000);
    }

    private String popupJson(boolean enabled, long minDelay, long maxDelay, int minTimeGap) {
        // The delays are milliseconds since install, min_time_gap is in seconds (see the gap
        // test), and popup_delay 0 lets the show happen at once.
        return "{\"enabled_popup\": " + enabled + ", \"popup_title\": \"Title\", \"custom_message\": \"Message\", "
                + "\"image_url\": \"" + host + "/image.png\", \"url\": \"" + LINK + "\", "
                + "\"min_installation_delay\": " + minDelay + ", \"max_installation_delay\": " + maxDelay + ", "
                + "\"popup_delay\": 0, \"min_time_gap\": " + minTimeGap + "}";
    }

    /** Popup reads the time from Calendar, so the stored times come from the same clock. */
    private static long now() {
        // Taken from the wall clock at each call, so two calls around a launch bracket Popup's own
        // reading.
        return Calendar.getInstance().getTimeInMillis();
    }

    private static SharedPreferences prefs() {
        // The same file and mode that Popup stores installation_time and last_popup_time in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("InstallationTimePrefs", Context.MODE_PRIVATE);
    }

    private static void installedAgo(long millis) {
        // apply() updates the in-memory preferences at once, so a launch that follows reads the
        // new value.
        prefs().edit().putLong("installation_time", now() - millis).apply();
    }

    /** Starts a new activity, calls the named show method on a new Popup and waits for its tasks. */
    private static Activity launch(String method) throws Exception {
        // start returns before the fetch ends; runTasks then waits for the fetch, the image and
        // the main-thread handoffs.
        Activity activity = start(method);
        PopupExample.runTasks();
        return activity;
    }

    private static Activity start(String method) throws Exception {
        // A fresh, set-up activity for each launch, so started intents and finishing state do not
        // carry over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Popup.class.getMethod(method).invoke(new Popup(activity));
        return activity;
    }

    /** Presses OK on the latest dialog, the last child of Popup's layout. */
    private static AlertDialog pressOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        // Picks the last child rather than index 3, so it finds OK however many views come before
        // it.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        return dialog;
    }

    private static void assertLinkOpened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // The link must go out as a view intent, whose data is the popup's url.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());
    }

    private static void assertStillOpenAfterThreeSeconds(Activity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
    }

    private static void assertFinishesAfterThreeSeconds(Activity activity) {
        // Together, the two idles prove the finish happens at exactly 3,000 ms: at 2,999 ms the
        // activity is still open, and one more millisecond finishes it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2_999));
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }

    /**
     * What a person sees: "dialog" (then OK is pressed), "link" when the url reaches the browser,
     * "finish" when the activity has finished 3 seconds later.
     */
    private static String kindOf(Activity activity) {
        StringBuilder kind = new StringBuilder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is counted only while it is showing, so a closed dialog from an earlier launch
        // does not count.
        if (dialog != null && dialog.isShowing()) {
            pressOk();
            kind.append(" dialog");
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && LINK.equals(intent.getDataString())) {
            kind.append(" link");
        }
        // Waits out the 3-second delay so that a finish scheduled after the link or OK shows up
        // here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (activity.isFinishing()) {
            kind.append(" finish");
        }
        // Each part starts with a space, so trim drops the leading one; for example, " dialog
        // link" becomes "dialog link".
        return kind.toString().trim();
    }

    /**
     * Shows popup13 with installation_time stored exactly elapsed ms before the millisecond in
     * which Popup checks the window; the real clock can't be set, so this retries until Popup's
     * own reading (its last_popup_time when shown, else the clock around the check) matches.
     * Returns whether the link opened.
     */
    private static boolean opensAtElapsed(long elapsed) throws Exception {
        // The same pool that runTasks watches; only the background half is awaited here.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int attempt = 0; attempt < 100; attempt++) {
            Activity activity = start("showPopup13");
            // The fetch ends with its result waiting on the main looper, which only runs below.
            while (pool.getTaskCount() != pool.getCompletedTaskCount()) {
                Thread.sleep(5);
            }
            // The slow preferences write comes first; the check then runs as the clock turns to
            // the millisecond that the stored time was set for.
            long at = now() + 20;
            // For example, with elapsed = 5,000 and at = T, the stored install time is T - 5,000,
            // so a check in millisecond T sees exactly 5,000.
            prefs().edit().putLong("installation_time", at - elapsed).apply();
            while (now() < at) {
                // Busy-waits rather than sleeping, so the idle below starts as close as possible
                // to the millisecond at.
                Thread.onSpinWait();
            }
            // Runs the queued result, which is where Popup reads the clock and checks the window.
            shadowOf(getMainLooper()).idle();
            boolean opened = shadowOf(activity).getNextStartedActivity() != null;
            // When the link opened, last_popup_time is Popup's exact reading; otherwise the clock
            // just after the check stands in for it. Any other millisecond means the attempt
            // missed and is retried.
            if ((opened ? prefs().getLong("last_popup_time", -1) : now()) == at) {
                return opened;
            }
        }
        // Reached only after 100 attempts in which every check fell outside its target
        // millisecond.
        throw new AssertionError("Popup's check never fell in the millisecond it was started in");
    }
}
