/*
 * Shows today's date in a TextView: a month, day and weekday pattern in the default locale,
 * followed by the weekday in US English in parentheses. While the view is attached, a Handler
 * ticker refreshes the text and reschedules itself for the next midnight. Detaching stops it.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DigitalCalendar extends TextView {
	private String mFormatJp = " M月d日 \n E ";
	private String mFormatUs = "(E)";
	private Calendar mCalendar;
	private SimpleDateFormat sdfJp;
	private SimpleDateFormat sdfUS;
	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;

	public DigitalCalendar(Context context) {
		super(context);
		initClock(context);
	}

	public DigitalCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}
	
	private void initClock(Context context) {
		sdfJp = new SimpleDateFormat(mFormatJp);
		sdfUS = new SimpleDateFormat(mFormatUs, Locale.US);
		
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped) return;
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				String text = sdfJp.format(mCalendar.getTime()) + sdfUS.format(mCalendar.getTime());
				setText(text);
				invalidate();
				long now = SystemClock.uptimeMillis();
				
				// 日付が変わる瞬間だけ更新
				long next =0;
				long oneDay = 1000L * 60L * 60L * 24L;
				
				TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
				// Milliseconds left until the next midnight at the fixed UTC+9 raw offset, added
				// to the uptime clock that postAtTime uses. Example: at 23:59:00 there the
				// remainder is 86,340,000, so the ticker fires 60,000 ms later.
				next = now + (oneDay - (System.currentTimeMillis() + tz.getRawOffset()) % oneDay );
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
		mFormatJp = fmt;
	}
}
