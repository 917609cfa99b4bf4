/*
 * Shows the time as H:mm in a TextView and reports minute changes to an optional listener. While
 * the view is attached, a Handler ticker updates the text every second, aligned to whole seconds
 * of the uptime clock. Detaching stops it.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventListener;

public class DigitalClock extends TextView {
	private String mFormat = "H:mm";
	private Calendar mCalendar;
	private SimpleDateFormat sdf;
	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;

	/**
	 * Minute last passed to the listener. It starts at 0 and is stored only when a listener is
	 * set.
	 */
	private int preMinute = 0;
	
	public interface OnTimeUpdateListener extends EventListener {
		
		/**
		 * amPm and hour come from Calendar.AM_PM and Calendar.HOUR, so hour runs from 0 to 11 and
		 * amPm is Calendar.AM or Calendar.PM.
		 */
		public void timeUpdate(int amPm, int hour, int minute);
	}
	private OnTimeUpdateListener timeUpdateListener;
	public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
		timeUpdateListener = listener;
	}
	public void removeOnTimeUpdateListener() {
		timeUpdateListener = null;
	}

	public DigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}
	
	private void initClock(Context context) {
		sdf = new SimpleDateFormat(mFormat);
		
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			
			@Override
			public void run() {
				
				// This flag is also set by onDetachedFromWindow, so a tick already queued ends the
				// loop instead of rescheduling.
				if (mTickerStopped) {
					mHandler.removeCallbacks(mTicker);
					return;
				}
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				
				// 分を検知したときだけイベントハンドラを呼ぶ
				if (preMinute != mCalendar.get(Calendar.MINUTE)) {
					if (timeUpdateListener != null) {
						int am_pm = mCalendar.get(Calendar.AM_PM);
						int hour = mCalendar.get(Calendar.HOUR);
						int minute = mCalendar.get(Calendar.MINUTE);
						preMinute = minute;
						timeUpdateListener.timeUpdate(am_pm, hour, minute);
					}
				}
				
				setText(sdf.format(mCalendar.getTime()));
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second; for example, an uptime of 12,345 ms gives
				// 13,000. A value already on the boundary gives the following second.
				long next = now + (1000 - now % 1000);
				
				mHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
	}

	public void setFormat(String fmt) {
		mFormat = fmt;
	}
}
