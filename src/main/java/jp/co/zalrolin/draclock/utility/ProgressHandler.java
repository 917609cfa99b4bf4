/*
 * Polls an AsyncFileDownload every 100 ms on this handler's thread and shows its percentage in a
 * ProgressDialog. When the task is cancelled or finished, it dismisses the dialog and tells the
 * listener. Callers must set both public fields and the listener, then send a first message to
 * start polling.
 */
package jp.co.zalrolin.draclock.utility;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {
	private ProgressListenerInterface	listener = null;

	public ProgressDialog		progressDialog;
	public AsyncFileDownload	asyncfiledownload;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Cancellation is checked first because a cancelled AsyncTask also ends with status
		// FINISHED.
		if (asyncfiledownload.isCancelled()) {
			progressDialog.dismiss();
			listener.ProgressFaild();
		} else if (asyncfiledownload.getStatus () == AsyncTask.Status.FINISHED) {
			progressDialog.dismiss();
			listener.ProgressCompletion();
		} else {
			// ---- ダイアログ更新
			progressDialog.setProgress (asyncfiledownload.getLoadedBytePercent());
			// Polling repeats until one of the first two branches stops it.
			this.sendEmptyMessageDelayed(0, 100);
		}
	}
	
	/**
	 * setListener
	 * @param listener
	 */
	public void setListener(ProgressListenerInterface listener) {
		this.listener = listener;
	}
	
	/**
	 * removeListener
	 */
	public void removeListener() {
		this.listener = null;
	}
	
}
