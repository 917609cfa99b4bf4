/*
 * Walks the app's first-run path under Robolectric and saves a numbered PNG of each screen it
 * reaches. Each activity is built from the intent its predecessor started, so the order of steps
 * follows the app's own navigation: splash, then intro, then main. If main starts another
 * activity, the character, costume and expression grids are opened in turn, each taking its first
 * item, and main is entered again. The shots counter is the only state shared across these steps,
 * and it numbers the files in the order they are taken.
 */
package jp.co.zalrolin.draclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.zalrolin.draclock.activity.IntroActivity;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.SplashActivity;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.CostumeSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.ExpressionSelectActivity;
import jp.co.zalrolin.draclock.component.CharacterSurfaceView;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (mvn -Pstart test): the app as a new user meets it, from the launcher's SplashActivity
 * through the download to the main screen and the first choice, with a screenshot of each screen
 * in target/screens.
 */
public class StartApp extends AppTest {
    private static final File SCREENS = new File("target/screens");
    /**
     * screenshot pre-increments this counter, so the first file is 01_splash.png, the second
     * 02_intro.png, and so on. %02d keeps names sorting in order up to 99 shots.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        // The folder has to exist before any FileOutputStream opens in it. The boolean result is
        // ignored, so a folder left from an earlier run does no harm.
        SCREENS.mkdirs();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        screenshot(splash, "splash", null);
        // The splash's next intent is read only once it is finishing, so that it has had time to
        // start the intro.
        waitFor(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // Waiting on either a dialog or finishing keeps the step from stalling when the intro
        // shows no dialog. If no dialog exists, screenshot gets null and draws the window alone.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || intro.isFinishing());
        screenshot(intro, "intro", ShadowDialog.getLatestDialog());
        waitFor(intro::isFinishing);

        main(shadowOf(intro).getNextStartedActivity());
    }

    private void main(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The surface view's picture is not part of the decor view's drawing. Its bitmap from
        // giveCanvas is passed as under, so screenshot lays it beneath the window.
        CharacterSurfaceView surface = main.findViewById(R.id.character_surface_view);
        Point display = TerminalUtils.getDisplaySize(main);
        Bitmap under = giveCanvas(surface, display.x, display.y);
        // surfaceChanged is called by hand with the display size before the shot, so the view can
        // draw at that size first.
        surface.surfaceChanged(surface.getHolder(), 0, display.x, display.y);
        screenshot(main, "main", under);

        // A null intent ends the walk. firstChoice calls main again, so the walk stops only at a
        // main screen that starts nothing.
        Intent choice = shadowOf(main).getNextStartedActivity();
        if (choice != null) {
            firstChoice(choice);
        }
    }

    /** The first run's choice: the first character, costume and expression on offer. */
    private void firstChoice(Intent intent) throws Exception {
        // Item clicks pass a null view and id 0. Only position 0, the first item, is chosen on
        // each grid.
        CharacterSelectActivity characters = grid(CharacterSelectActivity.class, intent, "character");
        ((GridView) characters.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next intent is read after idle(0), because the dialog's positive click may start the
        // costume screen from posted work.
        idle(0);
        CostumeSelectActivity costumes = grid(CostumeSelectActivity.class,
                shadowOf(characters).getNextStartedActivity(), "costume");
        ((GridView) costumes.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ExpressionSelectActivity expressions = grid(ExpressionSelectActivity.class,
                shadowOf(costumes).getNextStartedActivity(), "expression");
        ((GridView) expressions.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        main(shadowOf(expressions).getNextStartedActivity());
    }

    /**
     * The grid's adapter may arrive after setup returns, so the step waits for it and then idles
     * 100 ms before the shot. The caller clicks items on the returned activity.
     */
    private <T extends Activity> T grid(Class<T> type, Intent intent, String name) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        idle(100);
        screenshot(activity, name, null);
        return activity;
    }

    /** The window (over the surface's picture, under a dialog) as a PNG in target/screens. */
    private void screenshot(Activity activity, String name, Object over) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The shot takes the decor view's laid-out size. A zero width or height here would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        if (over instanceof Bitmap) {
            // the surface shows through the window, as the compositor lays it under
            activity.getWindow().setBackgroundDrawable(null);
        }
        // The window is drawn into its own bitmap so it can be laid over the surface picture.
        // Layers go bottom to top: surface, window, dialog.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        if (over instanceof Bitmap) {
            canvas.drawBitmap((Bitmap) over, 0, 0, null);
        }
        canvas.drawBitmap(window, 0, 0, null);
        if (over instanceof Dialog) {
            View dialog = ((Dialog) over).getWindow().getDecorView();
            // A dialog is centred by shifting the canvas by half the size difference. For example,
            // a 480x1280 shot with a 400x300 dialog shifts it by (40, 490).
            canvas.translate((shot.getWidth() - dialog.getWidth()) / 2f, (shot.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File(SCREENS, String.format("%02d_%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
