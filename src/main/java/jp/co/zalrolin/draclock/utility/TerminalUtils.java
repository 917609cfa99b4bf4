/*
 * Returns the default display's size in pixels as reported by Display.getSize, which can exclude
 * system decor such as the navigation bar.
 */
package jp.co.zalrolin.draclock.utility;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 端末情報を取得するユーティリティ
 */
public final class TerminalUtils {

	private TerminalUtils() {
	}

	/**
	 * デフォルトディスプレイのサイズを取得する
	 * @param context
	 * @return 幅(x)と高さ(y)のピクセル数
	 */
	public static Point getDisplaySize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}
