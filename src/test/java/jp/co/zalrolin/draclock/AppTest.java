package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.zalrolin.draclock.activity.IntroActivity;
import jp.co.zalrolin.draclock.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host for every test: Robolectric runs the app from its manifest and resources, with the stub
 * content server up on the port that strings.xml names. Media players finish after 100 ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected HttpServer server;
    protected Application app;
    /** Every voice played, by its path, in order. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A server is started for each test and stopped in tearDownHost, so every test starts from
        // the default profile.
        server = ContentServer.start(ContentServer.DEFAULT_PORT, ContentServer.DEFAULT_PROFILE);
        // Every source reports a 100 ms duration and no preparation delay, so a voice completes
        // once the clock moves 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Players are recorded in creation order, which is the order played() returns.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDownHost() {
        if (server != null) {
            // stop(0) doesn't wait for open exchanges, so the next test can bind the same port.
            server.stop(0);
        }
    }

    protected List<String> played() {
        List<String> paths = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            paths.add(player.getSourceUri().getPath());
        }
        return paths;
    }

    protected String externalFile(String name) {
        return app.getExternalFilesDir(null) + "/" + name;
    }

    /** Runs the main looper, clock included, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 50 ms in real time, so background
        // threads can progress. 200 rounds give about 10 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The check is repeated after the loop so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that this one started last, checked against the expected class. */
    protected static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity() removes the intent it returns and gives null if none was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first start as IntroActivity runs it: profile fetched, zip downloaded and unpacked. */
    protected IntroActivity download() throws InterruptedException {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // IntroActivity finishes only after the profile and zip are handled.
        waitFor(intro::isFinishing);
        started(intro, MainActivity.class);
        return intro;
    }

    /** The check level of the list row at that position, which must be on screen. */
    protected static int checkLevel(ListView list, int position) {
        // getChildAt() counts only the visible rows, hence the offset by the first visible
        // position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((ImageView) row.findViewById(R.id.check_image_view)).getDrawable().getLevel();
    }

    /** SurfaceView's holder gives a canvas over the returned display-sized bitmap. */
    protected static Bitmap giveCanvas(SurfaceView view, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Every lockCanvas() draws into the same bitmap, so the test can read the drawn
                // pixels.
                return new Canvas(bitmap);
            }
        };
        // Reflection on this field name swaps the holder that the shadow returns from getHolder().
        Field field = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        field.setAccessible(true);
        field.set(Shadow.extract(view), holder);
        return bitmap;
    }
}
