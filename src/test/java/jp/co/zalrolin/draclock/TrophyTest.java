/*
 * Exercises the trophy features on downloaded content: the trophy grid, the achievement screen,
 * trophies awarded for shop visits, the QR scanner that opens a shop's list, and the share screen.
 * Activities are built straight from intents, and what they start is read back through
 * Robolectric's shadows. Helpers build those intents (achievement, scan), read the awarded trophy
 * id from the next started activity (awarded) and paint a QR code into a camera preview frame
 * (frame). Preferences written through AppPrefernce and TrophyManager carry state from step to
 * step within a test, so steps that rely on earlier visits or shares must keep their order.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.zalrolin.draclock.activity.AchivementGetActivity;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.ShopListActivity;
import jp.co.zalrolin.draclock.activity.menu.QRActivity;
import jp.co.zalrolin.draclock.activity.menu.TrophyActivity;
import jp.co.zalrolin.draclock.activity.menu.TweetActivity;
import jp.co.zalrolin.draclock.model.Trophy;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.prefernce.TrophyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrophyTest extends AppTest {

    @Before
    public void downloadContent() throws Exception {
        download();
        AppPrefernce.setFirstLaunch(app, true);
    }

    @Test
    public void unlockedTrophyOpensItsAchievement() throws Exception {
        TrophyManager.setUnlockedTrophyWithTrophyID(app, 7, true);
        TrophyActivity trophies = Robolectric.buildActivity(TrophyActivity.class).setup().get();
        GridView grid = trophies.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        // The grid lists all 40 trophies whether or not they are unlocked, and position p stands
        // for trophy p + 1. Position 0 (trophy 1, locked here) starts nothing, while position 6
        // opens trophy 7.
        assertEquals(40, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(trophies).getNextStartedActivity());
        grid.performItemClick(null, 6, 6);
        assertEquals(7, started(trophies, AchivementGetActivity.class).getIntExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 0));
    }

    private AchivementGetActivity achievement(int id) {
        // setup takes the activity through create, start and resume, so its views are filled by
        // the time it is returned.
        Intent intent = new Intent(app, AchivementGetActivity.class).putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, id);
        return Robolectric.buildActivity(AchivementGetActivity.class, intent).setup().get();
    }

    @Test
    public void achievementShowsTheTrophyAndPlaysRegionalVoices() {
        AchivementGetActivity screen = achievement(13);
        // A Trophy built with the same id supplies the expected title and description, so the
        // check follows the model rather than fixed strings.
        Trophy trophy = new Trophy(13);
        assertEquals(trophy.getTrophy_description(), ((TextView) screen.findViewById(R.id.descriptionTextView)).getText().toString());
        assertEquals(trophy.getTitle(), ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
        Button second = screen.findViewById(R.id.button_2);
        assertEquals("めぐる", second.getText().toString());
        second.performClick();
        // trophy 13 is Hiroshima's second pattern; button 2 is character 1
        assertEquals(List.of(externalFile("chara1_hiroshima_2.mp3")), played());

        screen = achievement(26);
        assertEquals("はじめてのtweet", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        // Trophy 26 carries no voice, so its character button is hidden. Cancel only finishes the
        // screen.
        assertEquals(View.GONE, screen.findViewById(R.id.button_1).getVisibility());
        screen.findViewById(R.id.button_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    private ShopListActivity scan(int shop, int area) {
        // The list screen opens a confirm dialog titled with the shop name. Confirming records the
        // visit, and idle(0) lets any work the click posted run before the caller reads the next
        // intent.
        Intent intent = new Intent(app, ShopListActivity.class)
                .putExtra(ShopListActivity.INTENT_KEY_SHOP_ID, shop)
                .putExtra(ShopListActivity.INTENT_KEY_AREA_ID, area)
                .putExtra(ShopListActivity.INTENT_KEY_SHOP_NAME, "shop " + shop);
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("shop " + shop, shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return list;
    }

    private static int awarded(ShopListActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        // No started activity reads as 0, meaning nothing was awarded. When several trophies come
        // at once, only the first intent is read: the first scan gives 1, even though 2 is
        // unlocked too.
        return intent == null ? 0 : intent.getIntExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 0);
    }

    @Test
    public void shopVisitsAwardTrophiesByTheRules() {
        // the first scan ever: trophies 1 and 2 at once
        assertEquals(1, awarded(scan(3, 0)));
        assertTrue(TrophyManager.getUnlockedTrophyWithTrophyID(app, 2));
        // a second area: area count 2 gives trophy 3
        assertEquals(3, awarded(scan(10, 4)));
        // the same area again: nothing new, and the visited shops are checked
        ShopListActivity list = scan(11, 4);
        assertEquals(0, awarded(list));
        ListView rows = list.findViewById(R.id.TestList);
        // Row index is shop number minus one. Row 2 is shop 3 and row 10 is shop 11, both scanned
        // above, while row 0, shop 1, has not been visited yet.
        assertTrue(rows.isItemChecked(2));
        assertTrue(rows.isItemChecked(10));
        assertFalse(rows.isItemChecked(0));
        // all 88 shops: trophy 32
        for (int shop = 1; shop <= 88; shop++) {
            // Shop codes are stored directly, without screens, so only the final scan runs the
            // award check on the full set.
            AppPrefernce.setShopCode(app, shop);
        }
        assertEquals(32, awarded(scan(88, 4)));
        // 24 areas: trophy 25, once; a 25th area awards nothing more
        for (int area = 0; area < 24; area++) {
            AppPrefernce.setArea(app, area);
        }
        assertEquals(25, awarded(scan(1, 0)));
        assertEquals(0, awarded(scan(2, 24)));
    }

    @Test
    public void qrFrameOfAShopOpensTheShopList() throws Exception {
        ActivityController<QRActivity> controller = Robolectric.buildActivity(QRActivity.class).setup();
        QRActivity qr = controller.get();
        // surfaceCreated is called by hand with the preview's holder. The Camera it opens is then
        // read from the private field camera by reflection, because the shadow checks need that
        // exact instance.
        qr.surfaceCreated(((SurfaceView) qr.findViewById(R.id.preview)).getHolder());
        Field field = QRActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(qr);
        assertTrue(shadowOf(camera).isPreviewing());

        // Text without the app's QRCODE prefix only raises a toast and leaves the scanner running.
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.com/"));
        assertEquals("対象のQRコードではありません", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isFinishing());

        // After the prefix come the shop id, area id and shop name, separated by commas. They
        // return as the three extras 12, 3 and the name.
        shadowOf(camera).invokePreviewCallback(frame(camera, app.getString(R.string.QRCODE) + "12,3,テスト店"));
        Intent intent = started(qr, ShopListActivity.class);
        assertEquals(12, intent.getIntExtra(ShopListActivity.INTENT_KEY_SHOP_ID, 0));
        assertEquals(3, intent.getIntExtra(ShopListActivity.INTENT_KEY_AREA_ID, 0));
        assertEquals("テスト店", intent.getStringExtra(ShopListActivity.INTENT_KEY_SHOP_NAME));
        assertTrue(qr.isFinishing());

        controller.pause();
        // Pausing the scanner must let go of the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** An NV21 preview frame of the camera's size showing the text as a QR code. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a full-size Y plane followed by an interleaved VU plane of half that size, hence
        // width*height*3/2 bytes. A 640x480 preview, for example, would need 307200 + 153600 =
        // 460800 bytes. Filling with 0x80 makes the chroma neutral, and the loop then writes only
        // the Y plane.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is a side x side square in the top-left corner, and the bounds test
                // keeps reads inside the matrix. Dark modules get luma 0; everything else gets
                // 0xff, which is white.
                boolean dark = x < side && y < side && code.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 0xff);
            }
        }
        return frame;
    }

    @Test
    public void sharesComposeTheScreenOrTheTrophiesAndCount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButton).performClick();

        TweetActivity share = Robolectric.buildActivity(TweetActivity.class).setup().get();
        // The share intent was started first, so it is taken before started reads the achievement
        // for trophy 26 that the first share unlocks.
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(26, started(share, AchivementGetActivity.class).getIntExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 0));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The default share sends a JPEG built from a screen image that is written to
        // tweet_image.png in app storage.
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("#"));
        assertTrue(share.getFileStreamPath("tweet_image.png").length() > 0);
        assertTrue(TrophyManager.getUnlockedTrophyWithTrophyID(app, 26));

        AppPrefernce.setShopCode(app, 5);
        // Share type 1 sends a text summary of the trophy count, the latest achievement and the
        // codes collected, plus an image stream.
        Intent intent = new Intent(app, TweetActivity.class).putExtra(TweetActivity.INTENT_KEY_SHARE_TYPE, 1);
        share = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
        send = shadowOf(share).getNextStartedActivity();
        assertEquals("トロフィー数：2 最新の実績：はじめてのtweet 集めたカケラコード：0", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The two shares made here leave the count at 2.
        assertEquals(2, AppPrefernce.getTweetCount(app));
    }
}
