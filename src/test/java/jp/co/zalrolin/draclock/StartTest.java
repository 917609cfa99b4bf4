package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import contentserver.ContentServer;

import java.io.File;

import jp.co.zalrolin.draclock.activity.IntroActivity;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.SplashActivity;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstStartDownloadsUnpacksAndOpensTheFirstChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        started(splash, IntroActivity.class);

        download();
        assertEquals(1, AppPrefernce.getCurrentVersion(app));
        assertTrue(new File(externalFile("chara4_2_6.png")).isFile());
        assertTrue(new File(externalFile("chara0_hakata_3.mp3")).isFile());
        assertTrue(new File(externalFile("wallpaper_2.png")).isFile());
        // pre-unlocked on a first run: costumes 0 and 1, every expression but the last
        assertTrue(AppPrefernce.getUnLockCostume(app, 3, 1));
        assertFalse(AppPrefernce.getUnLockCostume(app, 3, 2));
        assertTrue(AppPrefernce.getUnLockExpression(app, 2, 2, 5));
        assertFalse(AppPrefernce.getUnLockExpression(app, 2, 2, 6));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, CharacterSelectActivity.class);
    }

    @Test
    public void sameVersionGoesStraightToTheMainScreen() throws Exception {
        download();
        File picture = new File(externalFile("chara0_0_0.png"));
        assertTrue(picture.delete());

        download();
        assertFalse("no second download", picture.exists());
    }

    @Test
    public void serverDownShowsTheErrorAndRetries() throws Exception {
        server.stop(0);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(shadowOf(dialog).getTitle());
        assertEquals(0, AppPrefernce.getCurrentVersion(app));

        server = ContentServer.start(ContentServer.DEFAULT_PORT, ContentServer.DEFAULT_PROFILE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(intro::isFinishing);
        started(intro, MainActivity.class);
        assertEquals(1, AppPrefernce.getCurrentVersion(app));
    }
}
