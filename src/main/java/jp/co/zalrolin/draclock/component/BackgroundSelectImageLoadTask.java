/*
 * Builds thumbnails of background images on a worker thread and hands them to subclass callbacks
 * on the UI thread. Each file is decoded, scaled by the ratio of display height to 960, clipped to
 * a strip, and scaled again to 60 percent. onPostExecute then calls success with the list, or
 * failed when no path list was given.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.utility.BitmapUtils;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

public abstract class BackgroundSelectImageLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

	private Point display = null;
	private Resources resources = null;

	private ArrayList<String> drawablePaths = new ArrayList<String>();

	private static final int CHARACTER_BITMAP_HEIGHT = 960;
	private static final int CHARACTER_BITMAP_WIDTH = 640;

	/*
	 * コンストラクタ. 描画対象画像のリストを受け取り, タスク実行時にBitmapオブジェクトのリストとしてサムネイル画像を返す
	 */
	public BackgroundSelectImageLoadTask(Context context, ArrayList<String> drawablePaths) {
		this.display = TerminalUtils.getDisplaySize(context);
		this.resources = context.getResources();
		this.drawablePaths = drawablePaths;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		
		if (drawablePaths != null) {
			ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();
			// Scales the 640x960 design size to the display height. Example: a 1080x1920 display
			// gives bitmapScale 2.0 and a scaled width of 1280. x is then ((1280 - 1080) / 2 +
			// 540) / 2 = 320, so clip receives 320, 0, 860, 1920.
			float bitmapScale  = (float) display.y / CHARACTER_BITMAP_HEIGHT;
			int afterScaleBitmapWidth = (int)(CHARACTER_BITMAP_WIDTH * bitmapScale);
			int x = ((afterScaleBitmapWidth - display.x) / 2 + display.x / 2) / 2;
			float scale = 0.6f;
			for (int i = 0; i < drawablePaths.size(); i++) {
				Bitmap tmpBitmap	= BitmapFactory.decodeFile(drawablePaths.get(i));
				tmpBitmap			= BitmapUtils.resize(tmpBitmap, bitmapScale, bitmapScale);
				
				tmpBitmap = BitmapUtils.clip(tmpBitmap, x, 0, display.x / 2 + x, display.y);
				tmpBitmap			= BitmapUtils.resize(tmpBitmap, scale, scale);
				
				
				thumbnailImages.add(tmpBitmap);
				// Checked after each image so that a cancel stops decoding the rest of the list.
				if (isCancelled()) {
					return null;
				}
			}
			return thumbnailImages;
		}
		return null;
	}

	/**
	 * AsyncTask calls onCancelled instead of this method for a cancelled task, so failed here only
	 * means drawablePaths was null.
	 */
	@Override
	protected void onPostExecute(ArrayList<Bitmap> result) {
		if (result != null) {
			this.success(result);
		} else {
			this.failed();
		}
		this.resources = null;
	}

	public abstract void success(ArrayList<Bitmap> images);
	public abstract void failed();
}
