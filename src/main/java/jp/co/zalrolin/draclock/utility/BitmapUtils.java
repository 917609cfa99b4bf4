/*
 * Static bitmap helpers: a recycle that tolerates null and already-recycled bitmaps, a fit-center
 * decode from a file onto an exact-size transparent canvas, and thin wrappers over
 * Bitmap.createBitmap that scale or crop through a Matrix.
 */
package jp.co.zalrolin.draclock.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmapの生成・加工・破棄のユーティリティ
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * nullでも破棄済みでもないBitmapだけを破棄する
	 * @param bitmap
	 */
	public static void safeRecycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 画像ファイルを縦横比を保ったまま width x height に収め、中央に置いたBitmapを返す
	 * 呼び出し側は原点(0, 0)に重ねて描画するので、余白は透明のまま
	 * @param resources
	 * @param path 画像ファイルのパス
	 * @return デコードできないときはnull
	 */
	public static Bitmap decodeFitCenter(Resources resources, String path, int width, int height) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return null;
		}
		// The smaller ratio keeps the whole image inside the box. Fitting 800x600 into 400x400
		// gives min(0.5, 0.667) = 0.5, so 400x300 at left 0 and top 50.
		float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
		float scaledWidth = source.getWidth() * scale;
		float scaledHeight = source.getHeight() * scale;
		float left = (width - scaledWidth) / 2;
		float top = (height - scaledHeight) / 2;

		// ARGB_8888 starts fully transparent, so the margins around the fitted image stay clear.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rectangle draws the whole image. The filter flag smooths the scaling.
		new Canvas(result).drawBitmap(source, null,
				new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		// Only the decoded source is recycled. The caller owns the returned bitmap.
		source.recycle();
		return result;
	}

	/**
	 * 縦横それぞれの倍率で拡大縮小したBitmapを返す
	 */
	public static Bitmap resize(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// Passing filter true gives smoothed scaling. The result is about width*scaleX by
		// height*scaleY.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 左上(left, top)から右下(right, bottom)までを切り出したBitmapを返す
	 */
	public static Bitmap clip(Bitmap bitmap, int left, int top, int right, int bottom) {
		// right and bottom are exclusive, so left 10 and right 30 give a 20-pixel-wide result.
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}

	/**
	 * (x, y)から width x height を切り出し、scale倍にしたBitmapを返す
	 */
	public static Bitmap clipAndResize(Bitmap bitmap, int x, int y, int width, int height, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The crop happens first and the scaling second, so a 100x50 region with scale 2 becomes
		// about 200x100.
		return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
	}
}
