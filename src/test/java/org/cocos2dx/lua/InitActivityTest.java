/*
 * Runs the launcher activity against a local HttpServer that serves both the check answer and the
 * obb bytes, so the obb URL's host name in ANSWER never has to resolve. Each test sets the
 * server's answer, status code or failure flag, stores any leftover obb file and record, starts
 * InitActivity, and then waits with await. await sleeps and idles the main looper so that the
 * worker-thread download's broadcasts and the posted UI work are handled. Dialogs are found by
 * their message text and pressed as a user would press them. Each test ends on the game activity
 * having started, on a dialog, or on a status text.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.hitting.android.view.PageControl;
import th.in.njoy.tkex.R;

/**
 * The launcher started as Android starts it, against a check and download server on 127.0.0.1
 * that the app reaches through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    /**
     * Filled with i % 251, so the bytes do not repeat every 256 bytes and data written at a wrong
     * offset would not match.
     */
    private static final byte[] OBB = new byte[300000];
    /**
     * The hash the check answer reports: a file holding OBB passes the check, while zero bytes of
     * the same length fail it.
     */
    private static final String OBB_MD5 = "34fadf2975834e9a357ec41d3e6df067";
    /**
     * Decoded into DownloadBean; obbSize equals OBB.length, and updatable true lets the download
     * path run.
     */
    private static final String ANSWER = "{\"obbMd5\":\"" + OBB_MD5
            + "\",\"obbPath\":\"http://login.game.example:5050/obb\",\"obbSize\":300000,\"updatable\":true}";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static {
        for (int i = 0; i < OBB.length; i++) {
            OBB[i] = (byte) (i % 251);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The Range header of each obb request, or "null" when the request had none.
     */
    private final List<String> obbRequests = new ArrayList<>();
    private HttpServer server;
    /**
     * These three are read by the server handlers on each request, so a test may change them
     * before start() or between steps.
     */
    private String answer = ANSWER;
    private int checkStatus = 200;
    private boolean obbFails;
    private ActivityController<InitActivity> controller;
    private InitActivity activity;

    @Before
    public void setUp() throws IOException {
        // nanoTime gives each test a directory name of its own.
        ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime());
        // Port 0 picks a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", exchange -> reply(exchange, checkStatus, answer.getBytes()));
        server.createContext("/obb", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            obbRequests.add(String.valueOf(range));
            if (obbFails) {
                reply(exchange, 500, new byte[0]);
            } else {
                // For "bytes=100000-", stripping the non-digits leaves 100000, and the 206 reply
                // carries the remaining 200000 bytes; a request without Range gets 200 and the
                // whole file.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                reply(exchange, range == null ? 200 : 206, Arrays.copyOfRange(OBB, from, OBB.length));
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The obb path and the database are set up before any test stores a file or a record.
        ObbHelper.getInstance().onCreate(app);
        DBHelper.getInstance().onCreate(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (activity != null) {
            // Stops the carousel timer so it cannot fire after the test.
            activity.timer.cancel();
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // A length of -1 tells HttpServer to send no body; 0 would mean chunked.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Tries up to 1000 times, 10 ms apart (about 10 s), idling the main looper each time, and
     * fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void start() {
        controller = Robolectric.buildActivity(InitActivity.class).setup();
        activity = controller.get();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.id_fileName)).getText().toString();
    }

    private AlertDialog awaitDialog(int message) throws InterruptedException {
        String text = app.getString(message);
        // The message is checked with contains, because one dialog can join two strings.
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasCancel(AlertDialog dialog) {
        return dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE;
    }

    private void awaitGame() throws InterruptedException {
        // The launcher finishes, and the activity it started must be AppActivity.
        await(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }

    private File obbFile() {
        return new File(ObbHelper.getInstance().getObbPath());
    }

    /** Leaves an obb file and its download record, as an earlier run would have. */
    private void storeObb(byte[] content, FileInfo record) throws IOException {
        Files.write(obbFile().toPath(), content);
        DBHelper.getInstance().saveFileInfo(record);
    }

    /** Answers the size dialog shown off Wi-Fi, then the download dialog. */
    private void acceptDownload() throws InterruptedException {
        // Off Wi-Fi the size question comes first; the download dialog is then closed by its
        // negative button, and no dialog may stay shown while the download runs.
        press(awaitDialog(R.string.text_ask_download1), AlertDialog.BUTTON_POSITIVE);
        press(awaitDialog(R.string.text_downloadmessage), AlertDialog.BUTTON_NEGATIVE);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void offlinePromptChecksAgain() throws Exception {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the launcher shows a dialog that cannot be cancelled; the empty
        // answer then leads straight to the game.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer = "{}";
        start();
        AlertDialog offline = awaitDialog(R.string.text_connect_net_fail);
        assertFalse(shadowOf(offline).isCancelable());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        press(offline, AlertDialog.BUTTON_POSITIVE);
        awaitGame();
    }

    private void deny(String[] requested, boolean rationale) {
        for (String permission : requested) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        // Request code 10000, with both permissions denied; the rationale flag decides which
        // dialog follows.
        activity.onRequestPermissionsResult(10000, requested, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void storagePermissionGate() throws Exception {
        // A directory where the obb probe writes its file makes the probe fail.
        assertTrue(new File(app.getObbDir(), "test.file").mkdirs());
        answer = "{}";
        start();
        AlertDialog ask = awaitDialog(R.string.text_write_permission_request1);
        assertTrue(shadowOf(ask).getMessage().toString().contains(app.getString(R.string.text_read_permission_request2)));
        assertTrue(hasCancel(ask));
        // There are two permissions, matching the two results that deny passes.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, requested.length);

        // Denied with a rationale: a new request dialog, still with cancel.
        deny(requested, true);
        AlertDialog askedAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, askedAgain);
        assertTrue(hasCancel(askedAgain));

        // Denied without a rationale: a dialog without cancel takes its place.
        deny(requested, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(askedAgain, settings);
        assertFalse(hasCancel(settings));

        // Granting both permissions clears the gate, and the game starts.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(10000, requested, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitGame();
    }

    @Test
    public void notUpdatableSendsToStore() throws Exception {
        // With updatable false the launcher asks for an update, shows the cannot-update status and
        // opens the store URI for its package.
        answer = ANSWER.replace("\"updatable\":true", "\"updatable\":false");
        start();
        press(awaitDialog(R.string.text_updateapk), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.text_cannotupdate), status());
        assertEquals(Uri.parse("market://details?id=th.in.njoy.tkex"), shadowOf(activity).getNextStartedActivity().getData());

        // Coming back without updating shows the dialog again; with no store app the web page opens.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Coming back to the activity brings up a new update dialog.
        controller.pause().resume();
        AlertDialog again = awaitDialog(R.string.text_updateapk);
        assertNotSame(first, again);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=th.in.njoy.tkex");
        // With checkActivities on, starting an intent that nothing resolves fails; only the web
        // page resolves, so the store intent fails and the page opens instead.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void missingObbIsDownloadedThenGameStarts() throws Exception {
        start();
        acceptDownload();
        awaitGame();
        assertArrayEquals(OBB, Files.readAllBytes(obbFile().toPath()));
        assertEquals(OBB.length, DBHelper.getInstance().getFileInfo().getProgress());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.id_progressBar)).getProgress());
        // One request without Range; the final UPDATE carries current == total, so the record and
        // the bar reach the full length and 100.
        assertEquals(Arrays.asList("null"), obbRequests);
    }

    @Test
    public void completeObbIsVerifiedThenGameStarts() throws Exception {
        // Version 1 is the record version this build accepts; recordOfAnotherVersionIsReset shows
        // 7 is not.
        storeObb(OBB, new FileInfo(1, OBB.length, OBB.length));
        start();
        awaitGame();
        assertEquals(app.getString(R.string.text_checkcorrect), status());
        // The hash matched, so nothing was downloaded.
        assertTrue(obbRequests.isEmpty());
    }

    @Test
    public void hashMismatchResetsAndAsksAgain() throws Exception {
        // The size is right but the hash is not, so the file and the record are both deleted
        // before the download question.
        storeObb(new byte[OBB.length], new FileInfo(1, OBB.length, OBB.length));
        start();
        awaitDialog(R.string.text_ask_download1);
        assertEquals(app.getString(R.string.text_datauncorrect), status());
        assertFalse(obbFile().exists());
        assertNull(DBHelper.getInstance().getFileInfo());
    }

    @Test
    public void recordOfAnotherVersionIsReset() throws Exception {
        // The bytes are right, but the record's version is not, so both are reset.
        storeObb(OBB, new FileInfo(7, OBB.length, OBB.length));
        start();
        awaitDialog(R.string.text_ask_download1);
        assertFalse(obbFile().exists());
        assertNull(DBHelper.getInstance().getFileInfo());
    }

    @Test
    public void partialObbResumesFromItsRecordOnWifi() throws Exception {
        // On Wi-Fi the size question is skipped, leaving only the download dialog.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The record's progress of 100000 turns into the request header "bytes=100000-".
        storeObb(Arrays.copyOf(OBB, 100000), new FileInfo(1, 100000, OBB.length));
        start();
        press(awaitDialog(R.string.text_downloadmessage), AlertDialog.BUTTON_NEGATIVE);
        awaitGame();
        assertEquals(Arrays.asList("bytes=100000-"), obbRequests);
        assertArrayEquals(OBB, Files.readAllBytes(obbFile().toPath()));
    }

    @Test
    public void retriesRunOutIntoRetryDialog() throws Exception {
        obbFails = true;
        start();
        acceptDownload();
        AlertDialog retry = awaitDialog(R.string.text_neterror);
        // Each failure lowers the retries from 3: counts 2, 1, 0, so the retry dialog follows the
        // third request.
        assertEquals(3, obbRequests.size());

        obbFails = false;
        press(retry, AlertDialog.BUTTON_POSITIVE);
        awaitGame();
    }

    @Test
    public void failedRequestShowsNetworkError() throws Exception {
        // A 500 from the check and, further down, a refused connection both end on the
        // network-error status.
        checkStatus = 500;
        start();
        await(() -> status().equals(app.getString(R.string.text_neterror)));
        controller.destroy();

        server.stop(0);
        start();
        await(() -> status().equals(app.getString(R.string.text_neterror)));
    }

    /**
     * Touch down, a move halfway, then up after millis: 300 px in 20 ms is 15000 px/s, and 300 px
     * in 2000 ms is 150 px/s.
     */
    private void fling(float fromX, float toX, long millis) {
        long down = SystemClock.uptimeMillis();
        View flipper = activity.findViewById(R.id.flipper);
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void carouselTurnsByTimerAndFling() throws Exception {
        // With the server stopped the check fails, so the launcher stays on this screen.
        server.stop(0);
        start();
        android.widget.ViewFlipper flipper = activity.findViewById(R.id.flipper);
        PageControl pages = activity.findViewById(R.id.pageControl);
        // The timer turns to page 1 and is then cancelled, so only flings move the pages after
        // that.
        await(() -> flipper.getDisplayedChild() == 1);
        activity.timer.cancel();
        assertEquals(1, pages.getCurrentPage());

        fling(100, 400, 20);
        fling(100, 400, 20);
        // Each rightward fling turns one page back with wrap-around (1, 0, then 2), and the
        // leftward fling turns forward from 2 to 0.
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(2, pages.getCurrentPage());
        fling(400, 100, 20);
        assertEquals(0, pages.getCurrentPage());
        // Slower than 300 px/s: no turn.
        fling(400, 100, 2000);
        assertEquals(0, pages.getCurrentPage());
    }

    @Test
    public void backKeyAsksFirstAndCancelStays() throws Exception {
        server.stop(0);
        start();
        // The back key is consumed and shows a confirmation; its negative button keeps the
        // launcher running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = awaitDialog(R.string.text_back);
        press(back, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(back.isShowing());
        assertFalse(activity.isFinishing());
    }
}
