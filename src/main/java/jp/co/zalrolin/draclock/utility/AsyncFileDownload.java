/*
 * Downloads one URL into a file on a background thread. Byte counts are kept in volatile fields so
 * another thread can poll getLoadedBytePercent during the copy. doInBackground returns true after
 * copying. Any IOException, including a non-200 status, is logged, marks the task cancelled and
 * returns false. Cancellation is also checked between buffers.
 */
package jp.co.zalrolin.draclock.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URLの内容をファイルにダウンロードするタスク
 * 進捗は{@link #getLoadedBytePercent()}で{@link ProgressHandler}が読み取る
 * 失敗したときはキャンセル状態で終わるので、ProgressHandlerは失敗として通知する
 */
public class AsyncFileDownload extends AsyncTask<Void, Void, Boolean> {
	private static final String LOG_TAG = "jp.co.zalrolin.draclock";

	private final String urlString;
	private final File outputFile;

	private volatile long totalByte = 0;
	private volatile long currentByte = 0;

	/**
	 * @param activity 呼び出し元のアクティビティ
	 * @param url ダウンロードするURL
	 * @param outputFile 保存先のファイル
	 */
	public AsyncFileDownload(Activity activity, String url, File outputFile) {
		this.urlString = url;
		this.outputFile = outputFile;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// Every status other than 200 is routed into the IOException path as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " : " + urlString);
			}
			// getContentLength gives -1 when the length is unknown, which keeps the percentage at
			// 0.
			totalByte = connection.getContentLength();
			// 止められたタスクは、やり直しのタスクが書くファイルに触れない
			if (isCancelled()) {
				return false;
			}

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(outputFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Cancellation is checked before each read, so a cancelled copy stops within one 8
				// KiB buffer.
				while (!isCancelled() && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					currentByte += len;
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.w(LOG_TAG, "download failed", e);
			// cancel(false) does not interrupt the thread, but AsyncTask then delivers onCancelled
			// instead of onPostExecute.
			cancel(false);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * ダウンロード済みの割合
	 * @return 0から100、全体のサイズが分からないときは0
	 */
	public int getLoadedBytePercent() {
		if (totalByte <= 0) {
			return 0;
		}
		// The multiplication happens in long before dividing. For example, 3,000,000 of 12,000,000
		// bytes gives 300,000,000 / 12,000,000 = 25.
		return (int) (currentByte * 100 / totalByte);
	}
}
