/*
 * Scales a list of bitmaps already in memory to 100x100 thumbnails on a worker thread. The
 * thumbnails are returned in the same order through success, or failed is called when the list is
 * null.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.utility.TerminalUtils;

public abstract class TrophySelectImageLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

	private Point display = null;
	private Resources resources = null;

	private ArrayList<Bitmap> drawableBitmaps = null;

	/*
	 * コンストラクタ. 描画対象画像のリストを受け取り, タスク実行時にBitmapオブジェクトのリストとしてサムネイル画像を返す
	 */
	public TrophySelectImageLoadTask(Context context, ArrayList<Bitmap> drawableBitmaps) {
		this.display = TerminalUtils.getDisplaySize(context);
		this.resources = context.getResources();
		this.drawableBitmaps = drawableBitmaps;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		if (drawableBitmaps != null) {
			ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();
			for (int i = 0; i < drawableBitmaps.size(); i++) {

				// The fixed 100x100 size ignores the aspect ratio, and passing false turns off
				// bilinear filtering. The source bitmaps are left as they are.
				Bitmap tmpBitmap = Bitmap.createScaledBitmap(drawableBitmaps.get(i), 100, 100, false);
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
	 * Left empty, so a cancelled task calls neither callback.
	 */
	@Override
	protected void onCancelled() {

	}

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
