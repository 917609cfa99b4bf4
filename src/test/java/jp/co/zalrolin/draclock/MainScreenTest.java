/*
 * Exercises the main clock screen: the voice sequence played by a tap on the clock, the touch
 * voice with its brief expression change, flicks that change and save the expression, the back
 * key, and the menu and camera buttons. Setup downloads content, sets the first-launch flag,
 * builds MainActivity and has its character surface draw into a display-sized bitmap. Tests then
 * compare pixels of that bitmap with character pictures and compare the voice paths from played()
 * with expected files. The shared fields are set once in setup and read by each test.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.menu.QRActivity;
import jp.co.zalrolin.draclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.component.CharacterSurfaceView;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
    private MainActivity main;
    private CharacterSurfaceView surface;
    /**
     * The bitmap the character surface draws into; screenCenter reads from it.
     */
    private Bitmap screen;
    private Point display;

    @Before
    public void openMainScreen() throws Exception {
        download();
        AppPrefernce.setFirstLaunch(app, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        surface = main.findViewById(R.id.character_surface_view);
        display = TerminalUtils.getDisplaySize(main);
        screen = giveCanvas(surface, display.x, display.y);
        surface.surfaceChanged(surface.getHolder(), 0, display.x, display.y);
    }

    /** The colour at the middle of the character picture costume 0 / expression of chara0. */
    private int characterColor(int expression) {
        // File names follow chara0_<costume>_<expression>.png, so this is character 0 in costume
        // 0.
        Bitmap picture = BitmapFactory.decodeFile(externalFile("chara0_0_" + expression + ".png"));
        // Centre pixel, compared with the display centre; this relies on the picture being drawn
        // centred on the screen.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    private int screenCenter() {
        return screen.getPixel(display.x / 2, display.y / 2);
    }

    private void touch(View view, float fromX, float toX, float y) {
        // All three events share one down time; the move is 20 ms later and the up 40 ms later, at
        // the midpoint and the end. Equal fromX and toX make a tap, and distant ones make a flick.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void clockTapPlaysAmPmHourMinuteAndEnd() throws Exception {
        Character character = new Character(app, 0);
        List<List<String>> expected = new ArrayList<>();
        // The time is read before and after the tap, and both clip lists are kept, so the test
        // still passes if the minute turns during the tap; for example 9:59 then 10:00 gives two
        // different lists.
        for (int i = 0; i < 2; i++) {
            Calendar now = Calendar.getInstance();
            expected.add(character.generateRawArrayPathsOfVoiceClock(
                    now.get(Calendar.AM_PM), now.get(Calendar.HOUR), now.get(Calendar.MINUTE)));
            if (i == 0) {
                main.findViewById(R.id.clock_linear_layout).performClick();
            }
        }
        // The first snapshot's list length decides how many players to wait for.
        int count = expected.get(0).size();
        waitFor(() -> players.size() == count);
        // The extra idle and second count check that no further clip starts after the expected
        // ones.
        idle(200);
        assertEquals(count, players.size());
        assertTrue(played().toString(), expected.contains(played()));
        // The sequence opens with the AM or PM clip and closes with the end clip.
        assertTrue(played().get(0).matches(".*chara0_clock_[ap]m\\.mp3"));
        assertTrue(played().get(count - 1).endsWith("chara0_clock_end.mp3"));
    }

    @Test
    public void touchPlaysItsVoiceAndPictureThenReturns() throws Exception {
        // Expressions 0 and 2 must differ at the centre, or the colour checks below would prove
        // nothing.
        assertNotEquals(characterColor(0), characterColor(2));
        assertEquals(characterColor(0), screenCenter());
        View gesture = main.findViewById(R.id.gesture_detectio_view);
        float x = gesture.getWidth() / 2f;
        touch(gesture, x, x, gesture.getHeight() / 2f);

        // the centre is touch 2: touch_voice[1] = voice 1, touch_face[1] = expression 2
        assertEquals(List.of(externalFile("chara0_touch_1.mp3")), played());
        // Right after the touch, the screen shows the touch expression.
        assertEquals(characterColor(2), screenCenter());
        idle(150);
        // After 150 ms the screen is back to expression 0.
        assertEquals(characterColor(0), screenCenter());
    }

    @Test
    public void flickChangesAndSavesTheExpression() throws Exception {
        View gesture = main.findViewById(R.id.gesture_detectio_view);
        // A right-to-left flick starts a fade, and once it ends expression 1 is both stored and
        // drawn.
        touch(gesture, gesture.getWidth() * 0.8f, gesture.getWidth() * 0.2f, gesture.getHeight() / 2f);
        assertTrue(surface.isFade());
        waitFor(() -> !surface.isFade());
        assertEquals(1, AppPrefernce.getExpressionType(app));
        assertEquals(characterColor(1), screenCenter());

        // The opposite flick goes back to expression 0.
        touch(gesture, gesture.getWidth() * 0.2f, gesture.getWidth() * 0.8f, gesture.getHeight() / 2f);
        waitFor(() -> !surface.isFade());
        assertEquals(0, AppPrefernce.getExpressionType(app));

        // the surface goes away mid-fade: the fade ends with it, so taps and flicks work again
        touch(gesture, gesture.getWidth() * 0.8f, gesture.getWidth() * 0.2f, gesture.getHeight() / 2f);
        assertTrue(surface.isFade());
        surface.surfaceDestroyed(surface.getHolder());
        assertFalse(surface.isFade());
    }

    @Test
    public void backPlaysTheAppEndVoiceAndFinishes() {
        // Back plays the app-end voice alone and finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(externalFile("chara0_app_end.mp3")), played());
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSavesTheClockAndOpensSettingsCameraOpensQr() {
        File clockImage = main.getFileStreamPath("clock_view_image.png");
        // No clock image is saved before the menu button is pressed; the press writes a non-empty
        // file and then opens the settings list.
        assertFalse(clockImage.exists());
        main.findViewById(R.id.imageButton).performClick();
        assertTrue(clockImage.length() > 0);
        started(main, SettingListActivity.class);

        // The menu key opens the settings list as well.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        started(main, SettingListActivity.class);

        // The camera button opens the QR screen.
        main.findViewById(R.id.imageButton2).performClick();
        started(main, QRActivity.class);
    }
}
