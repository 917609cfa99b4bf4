/*
 * Drives the background picker and the reading-time setting, then checks what a freshly built main
 * screen shows or plays. Each test starts from downloaded content with the first-launch flag set
 * to true. mainScreenCorner builds a new MainActivity, has its character surface draw into a
 * display-sized bitmap and samples one pixel. That pixel is compared with the corner pixel of the
 * expected picture file, so a stored preference is what carries a choice from the picker to the
 * main screen. The reading-time test stores a row choice and then calls MainActivity.timeUpdate
 * directly, reading which voice paths were played.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.ReadingTimeSettingActivity;
import jp.co.zalrolin.draclock.component.CharacterSurfaceView;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BackgroundAndReadingTimeTest extends AppTest {

    @Before
    public void downloadContent() throws Exception {
        download();
        // True is the value FirstChoiceTest sees once a first choice is completed, so these tests
        // start past that step.
        AppPrefernce.setFirstLaunch(app, true);
    }

    /** The colour the main screen draws at its top-left corner, beside the character. */
    private int mainScreenCorner() throws Exception {
        // A new activity on each call, so it reflects whatever background preference is stored at
        // that moment rather than an earlier screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CharacterSurfaceView surface = main.findViewById(R.id.character_surface_view);
        Point display = TerminalUtils.getDisplaySize(main);
        Bitmap screen = giveCanvas(surface, display.x, display.y);
        // The canvas is handed over before the surface is told its size, so the bitmap already
        // exists when the surface is sized to the full display.
        surface.surfaceChanged(surface.getHolder(), 0, display.x, display.y);
        // Samples the left edge at half height, away from the character in the middle; on a
        // 480x800 display this is pixel (5, 400).
        return screen.getPixel(5, display.y / 2);
    }

    private static int colorOf(String path) {
        // Only the top-left pixel is read, yet it is compared with a screen point elsewhere, so
        // the tests rely on the picture having that colour at the sampled place too.
        return BitmapFactory.decodeFile(path).getPixel(0, 0);
    }

    private BackgroundSelectActivity openBackgrounds() throws Exception {
        BackgroundSelectActivity backgrounds = Robolectric.buildActivity(BackgroundSelectActivity.class).setup().get();
        GridView grid = backgrounds.findViewById(R.id.grid_view);
        // The grid's adapter is not yet set when setup() returns, so the test waits for it before
        // it counts or taps items.
        waitFor(() -> grid.getAdapter() != null);
        return backgrounds;
    }

    /** The title bar's gallery button, and the picture the gallery hands back. */
    private void pickFromGallery(Activity backgrounds, File picture) {
        backgrounds.findViewById(R.id.title_bar_right_button).performClick();
        // The button is expected to start a pick activity for a result; the test then returns a
        // file Uri as if the gallery had chosen it.
        Intent pick = shadowOf(backgrounds).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void wallpaperTapChangesTheMainScreen() throws Exception {
        // Before any choice, the main screen shows wallpaper_0.
        assertEquals(colorOf(externalFile("wallpaper_0.png")), mainScreenCorner());
        BackgroundSelectActivity backgrounds = openBackgrounds();
        GridView grid = backgrounds.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 maps to background type 2 and to wallpaper_2.png, as the asserts below check;
        // the picker closes after the tap.
        grid.performItemClick(null, 2, 2);
        assertTrue(backgrounds.isFinishing());
        assertEquals(2, AppPrefernce.getBackgroundType(app));
        assertEquals(colorOf(externalFile("wallpaper_2.png")), mainScreenCorner());
    }

    @Test
    public void galleryPictureBecomesTheBackgroundAnUndecodableOneDoesNot() throws Exception {
        // A text file with a .png name, so decoding it fails.
        File text = new File(app.getCacheDir(), "note.png");
        Files.writeString(text.toPath(), "not a picture");
        BackgroundSelectActivity backgrounds = openBackgrounds();
        pickFromGallery(backgrounds, text);
        // An undecodable pick shows the toast, sets no flag, copies no file and leaves the picker
        // open, so the user can pick again.
        assertEquals(app.getString(R.string.toast_gallery_invalid_image), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefernce.getBackgroundGalleryModeFlag(app));
        assertFalse(app.getFileStreamPath("gallery_background.png").exists());
        assertFalse(backgrounds.isFinishing());

        File picture = new File(externalFile("wallpaper_1.png"));
        // A readable picture is accepted: gallery mode goes on, the stored background type reads
        // 0, and the main screen shows the picked picture.
        pickFromGallery(backgrounds, picture);
        assertTrue(backgrounds.isFinishing());
        assertTrue(AppPrefernce.getBackgroundGalleryModeFlag(app));
        assertEquals(0, AppPrefernce.getBackgroundType(app));
        assertEquals(colorOf(picture.getPath()), mainScreenCorner());
    }

    @Test
    public void readingTimeIsStoredAndReadOnMatchingMinutes() throws Exception {
        ReadingTimeSettingActivity setting = Robolectric.buildActivity(ReadingTimeSettingActivity.class).setup().get();
        ListView list = setting.findViewById(R.id.list_view);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.reading_time_not_read_time), list.getAdapter().getItem(0));
        // With nothing stored, row 0 ("not read") is the marked row.
        assertEquals(1, checkLevel(list, 0));
        // Tapping row 3 stores type 3 and moves the mark from row 0 to row 3.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(0);
        assertEquals(3, AppPrefernce.getReadingTimeType(app));
        assertEquals(0, checkLevel(list, 0));
        assertEquals(1, checkLevel(list, 3));
        // Row 3's label carries the digits 10; with this choice minute 7 is not read and minute 20
        // is, as checked below.
        assertEquals("10", ((TextView) list.getChildAt(3).findViewById(R.id.row_title_label)).getText().toString()
                .replaceAll("\\D", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000); // the clock's own first tick may be a matching minute: let that reading end
        // Only the voices started by the timeUpdate calls below are counted.
        players.clear();
        // Arguments are (AM/PM, hour, minute).
        main.timeUpdate(0, 3, 7);
        assertTrue(played().isEmpty());
        // the reading takes AM or PM from the calendar, as the clock's own tick does
        int noon = Calendar.getInstance().get(Calendar.AM_PM);
        main.timeUpdate(noon, 3, 20);
        // The first clip names AM or PM, matching the calendar's value.
        assertEquals(externalFile(noon == 0 ? "chara0_clock_am.mp3" : "chara0_clock_pm.mp3"), played().get(0));
    }
}
