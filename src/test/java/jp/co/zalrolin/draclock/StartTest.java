/*
 * Checks the first-run download against the local content server held in the inherited server
 * field. A fresh start goes from splash to intro and unpacks the content, an unchanged version is
 * not fetched again, and failures show an error dialog whose retry succeeds once the server
 * answers. The retry test swaps the handler behind /prepare.zip, so successive attempts get a 404,
 * a truncated zip and a zip held back by a latch. dialogShown waits for the dialog each stage
 * expects. The stored current version, 0 before and 1 after, marks whether an install finished.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpHandler;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.zalrolin.draclock.activity.IntroActivity;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.SplashActivity;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstStartDownloadsUnpacksAndOpensTheFirstChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        started(splash, IntroActivity.class);

        download();
        assertEquals(1, AppPrefernce.getCurrentVersion(app));
        // The three files sample each kind of entry the zip carries: a character picture, a
        // regional voice and a wallpaper.
        assertTrue(new File(externalFile("chara4_2_6.png")).isFile());
        assertTrue(new File(externalFile("chara0_hakata_3.mp3")).isFile());
        assertTrue(new File(externalFile("wallpaper_2.png")).isFile());
        // pre-unlocked on a first run: costumes 0 and 1, every expression but the last
        assertTrue(AppPrefernce.getUnLockCostume(app, 3, 1));
        assertFalse(AppPrefernce.getUnLockCostume(app, 3, 2));
        assertTrue(AppPrefernce.getUnLockExpression(app, 2, 2, 5));
        assertFalse(AppPrefernce.getUnLockExpression(app, 2, 2, 6));

        // With content in place and no choice made yet, the main screen sends the user straight to
        // the character choice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, CharacterSelectActivity.class);
    }

    @Test
    public void sameVersionGoesStraightToTheMainScreen() throws Exception {
        download();
        // Deleting one unpacked file makes a second download visible, since unpacking again would
        // bring the file back.
        File picture = new File(externalFile("chara0_0_0.png"));
        assertTrue(picture.delete());

        download();
        assertFalse("no second download", picture.exists());
    }

    @Test
    public void serverDownShowsTheErrorAndRetries() throws Exception {
        // A delay of 0 stops the server at once, so the intro's first request fails.
        server.stop(0);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(shadowOf(dialog).getTitle());
        assertEquals(0, AppPrefernce.getCurrentVersion(app));

        // The new server is stored back in server so later steps use the live one on the same port
        // and profile.
        server = ContentServer.start(ContentServer.DEFAULT_PORT, ContentServer.DEFAULT_PROFILE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(intro::isFinishing);
        started(intro, MainActivity.class);
        assertEquals(1, AppPrefernce.getCurrentVersion(app));
    }

    /** The zip's address now answers with the handler's response. */
    private void zipAnswers(HttpHandler handler) {
        // The old context is removed first because HttpServer.createContext throws
        // IllegalArgumentException for a path that is already registered.
        server.removeContext("/prepare.zip");
        server.createContext("/prepare.zip", handler);
    }

    /**
     * Each request blocks on the gate for up to 20 seconds and then answers 200 with the whole
     * body. A latch of 0 answers at once, and since the await result is ignored, a timeout also
     * answers. An interrupt is rethrown unchecked because the handler may throw only IOException.
     */
    private static HttpHandler serve(byte[] body, CountDownLatch gate) {
        return exchange -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** The latest dialog, once it is showing and of that class. */
    private static Dialog dialogShown(Class<? extends Dialog> type) throws InterruptedException {
        // The exact class is compared rather than using instanceof because ProgressDialog extends
        // AlertDialog. Waiting for AlertDialog would otherwise also accept a progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass() == type);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedOrInterruptedDownloadIsTakenUpAgain() throws Exception {
        byte[] zip;
        // The real zip is fetched whole from the running server first, so later handlers can serve
        // it complete or cut in half.
        try (InputStream in = new URL(app.getString(R.string.RESOURCE_DOMAIN) + "prepare.zip").openStream()) {
            zip = in.readAllBytes();
        }
        // no zip on the server: the error dialog offers the retry
        zipAnswers(exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        AlertDialog missing = (AlertDialog) dialogShown(AlertDialog.class);

        // a zip cut short: it can't be unpacked, and the retry is offered again
        zipAnswers(serve(Arrays.copyOf(zip, zip.length / 2), new CountDownLatch(0)));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry click dismisses missing. Waiting for a different latest dialog stops
        // dialogShown from returning the old one while it is still showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != missing);
        AlertDialog cut = (AlertDialog) dialogShown(AlertDialog.class);
        assertEquals(0, AppPrefernce.getCurrentVersion(app));

        // the user leaves while the download runs and comes back: it starts again and completes
        CountDownLatch gate = new CountDownLatch(1);
        zipAnswers(serve(zip, gate));
        cut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog shows that the download has begun while the gate still holds back
        // the response.
        dialogShown(ProgressDialog.class);
        // The activity is paused and stopped while the request is blocked. It is then restarted
        // and resumed before the gate opens, so the zip arrives only after the return.
        controller.pause().stop();
        idle(300);
        controller.restart().resume();
        gate.countDown();
        waitFor(controller.get()::isFinishing);
        started(controller.get(), MainActivity.class);
        assertEquals(1, AppPrefernce.getCurrentVersion(app));
    }
}
