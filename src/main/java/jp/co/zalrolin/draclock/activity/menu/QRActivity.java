/*
 * Scans shop QR codes with the legacy Camera API. The camera is opened in onResume and released in
 * onPause, while the preview surface arrives separately through the SurfaceHolder callbacks.
 * startPreview runs once both exist, from whichever side comes second, tracked by surfaceReady and
 * a non-null camera. Each preview frame is decoded with ZXing's QRCodeReader, and the text goes to
 * openShopList. A shop code stops frame delivery and finishes the activity, while any other code
 * shows a toast and scanning continues.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.ShopListActivity;
import jp.co.zalrolin.draclock.activity.SupportActivity;

/**
 * お店のQRコード読み取り画面
 * カメラのプレビューをフレームごとにデコードし、QRCODE + "店舗ID,エリアID,店舗名" を読んだら
 * ShopListActivityを開く。それ以外のコードはトーストを出して読み取りを続ける
 */
public class QRActivity extends SupportActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady = false;

    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        surfaceHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // When returning to a surface that still exists, surfaceCreated does not fire again, so
        // the preview must be restarted here.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // カメラは画面を離れたら解放する
        if (camera != null) {
            // The frame callback is cleared before the preview stops and the camera is released,
            // so no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear before or after onResume opens the camera, so the preview starts
        // here only if the camera is already open.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here. Stopping and releasing the camera is left to onPause.
        surfaceReady = false;
    }

    private void startPreview() {
        try {
            // A failed display setup is only logged, and the callback and preview are still
            // started.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.w(LOG_TAG, "preview display", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /**
     * プレビューの1フレーム(NV21)の輝度面からQRコードを探す
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 data begins with a width-by-height luminance plane. The source reads all of it with
        // no crop offset and no horizontal mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        String text;
        try {
            // ReaderException covers frames with no code as well as codes that fail checksum or
            // format checks.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // このフレームにはコードがない
            return;
        } finally {
            // The finally block runs on both paths, so the reader starts each frame without state
            // from the previous decode.
            reader.reset();
        }

        if (openShopList(text)) {
            // Clearing the callback stops later frames from opening ShopListActivity again while
            // this activity finishes.
            camera.setPreviewCallback(null);
            finish();
        } else {
            // This fires on every frame that decodes to a foreign code, so the toast keeps
            // reappearing while such a code stays in view.
            Toast.makeText(this, "対象のQRコードではありません", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * お店のコードならShopListActivityを開く
     * @return お店のコードだったときtrue
     */
    private boolean openShopList(String text) {
        String prefix = getString(R.string.QRCODE);
        if (!text.startsWith(prefix)) {
            return false;
        }
        // A split limit of 3 lets the shop name contain commas. For example, prefix + "12, 3,Cafe,
        // East" gives "12", " 3" and "Cafe, East".
        String[] fields = text.substring(prefix.length()).split(",", 3);
        if (fields.length < 3) {
            return false;
        }
        Intent intent = new Intent(this, ShopListActivity.class);
        try {
            // Ids are trimmed before parsing, and a non-numeric id makes the whole text count as a
            // foreign code.
            intent.putExtra(ShopListActivity.INTENT_KEY_SHOP_ID, Integer.parseInt(fields[0].trim()));
            intent.putExtra(ShopListActivity.INTENT_KEY_AREA_ID, Integer.parseInt(fields[1].trim()));
        } catch (NumberFormatException e) {
            return false;
        }
        // The name is passed untrimmed, exactly as it appears after the second comma.
        intent.putExtra(ShopListActivity.INTENT_KEY_SHOP_NAME, fields[2]);
        startActivity(intent);
        return true;
    }
}
