/*
 * Decodes character images on a worker thread, crops each to its central region and scales it for
 * a selection list. The list is delivered through success or failed on the UI thread. The crop and
 * the scale are computed per image from its own size and the display width.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.utility.BitmapUtils;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

/**
 * Loads character thumbnails, using the protect drawable for any path whose file does not exist
 * or can't be decoded.
 */
public abstract class CharacterSelectImageLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

	private Point display = null;
	private Resources resources = null;


	private ArrayList<String> drawablePaths = null;

	/*
	 * コンストラクタ. 描画対象画像のリストを受け取り, タスク実行時にBitmapオブジェクトのリストとしてサムネイル画像を返す
	 */
	public CharacterSelectImageLoadTask(Context context, ArrayList<String> drawablePaths) {
		this.display = TerminalUtils.getDisplaySize(context);
		this.resources = context.getResources();
		this.drawablePaths = drawablePaths;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		if (drawablePaths != null) {
			ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();
			for (int i = 0; i < drawablePaths.size(); i++) {

				Bitmap tmpBitmap = null;
				String path		= drawablePaths.get(i);
				// A missing or undecodable file falls back to a bundled resource, so every path
				// produces one thumbnail and the list keeps its order.
				if (new File(path).exists()){
					tmpBitmap = BitmapFactory.decodeFile(drawablePaths.get(i));
				}
				if (tmpBitmap == null) {
					tmpBitmap = BitmapFactory.decodeResource(resources, R.drawable.protect);
				}
				// Crops a quarter of the image width from each side and from the top and bottom.
				// Example: a 640x960 image gives width 320, height 640, x 160 and y 160. On a
				// 1080-wide display the scale is 540 / 320 = 1.6875, so the thumbnail comes out
				// half the display width.
				int width	= tmpBitmap.getWidth() / 2;
				int height	= tmpBitmap.getHeight() - tmpBitmap.getWidth() / 2;
				int x		= (tmpBitmap.getWidth() - width) / 2;
				int y		= (tmpBitmap.getHeight() - height) / 2;
				float scale = display.x / 2.0f / width;
				
				tmpBitmap = BitmapUtils.clipAndResize(tmpBitmap, x, y, width, height, scale);
				
				thumbnailImages.add(tmpBitmap);
				if (isCancelled()) {
					return null;
				}
			}
			
			return thumbnailImages;
		}
		return null;
	}

	/**
	 * Left empty, so a cancelled task calls neither success nor failed.
	 */
	@Override
	protected void onCancelled() {

	}

	/**
	 * failed is reached only when drawablePaths was null, since a cancelled task does not get
	 * here.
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
