/*
 * Handles a birthday broadcast. Unless the birthday setting screen is in front, it compares
 * today's local month and day with the stored birthday. Only on a match does it post a vibrating
 * notification that opens the main screen, play the current character's birthday voice and briefly
 * turn the screen on. The Context is kept in a field before readingTime runs, and the MediaPlayer
 * stays in a field until onCompletion releases it.
 */
package jp.co.zalrolin.draclock.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import java.util.Calendar;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.apache.commons.lang3.StringUtils;

public class VoiceBirthdayNotificationReceiver extends BroadcastReceiver implements MediaPlayer.OnCompletionListener {
	private Character character = null;
	/**
	 * Holds the player from start until onCompletion, and is null after that.
	 */
	private MediaPlayer mediaPlayer;
	private Context context;

	public VoiceBirthdayNotificationReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		// ---- 設定中にアラームが鳴るのを回避する
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Index 0 of getRunningTasks is the task in the foreground, and its top activity is
		// compared with the setting screen.
		String runningActivity = activityManager.getRunningTasks(3).get(0).topActivity.getClassName();
		// When the birthday setting screen is on top, nothing is posted or played for this
		// broadcast.
		if (StringUtils.equals(runningActivity, BirthdaySettingActivity.class.getName())) {
			return;
		}


		// ---- 今日が誕生日かどうか
		// 0-11の指定のため-1する
		Calendar cal = Calendar.getInstance();
		// Calendar uses the default time zone, so the comparison is made against the local date.
		cal.setTimeInMillis(System.currentTimeMillis());
		// Example: a stored birthday of 12/25 becomes month 11, which matches Calendar.MONTH in
		// December, and day 25 must also match; on any other date the method ends without doing
		// anything.
		if (AppPrefernce.getBirthdayMonth(this.context)-1 == cal.get(Calendar.MONTH) &&
				AppPrefernce.getBirthdayDay(this.context) == cal.get(Calendar.DAY_OF_MONTH) ) {
			
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon, "Happy birthday!", System.currentTimeMillis());

			Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			// 0 ms delay, then three 200 ms vibrations with 100 ms gaps.
			long[] vibration = new long[] { 0, 200, 100, 200, 100, 200 };
			notification.vibrate = vibration;
			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, "サノバウォッチ");
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, "Happy birthday!");
			// The id R.string.app_name replaces any notification already shown under that id.
			notificationManager.notify(R.string.app_name, notification);

			// ---- 誕生日の音声を再生する
			readingTime();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The screen turns on when the lock is acquired and, through ON_AFTER_RELEASE, stays
			// lit for a while after the immediate release.
			PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
					"SANOVA");
			wl.acquire();
			wl.release();
		}
	}

	/**
	 * 音声再生の終了を通知する
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * 誕生日の音声を再生する
	 */
	private void readingTime() {
		this.character = new Character(this.context, AppPrefernce.getCharacterType(this.context));
		String rawId = this.character.getRawPathOfVoiceBirthday();
		audioPlaybackFromRawId(rawId);
	}

	/**
	 * 指定したリソースを音声再生する
	 * 
	 * @param resourceId
	 */
	private void audioPlaybackFromRawId(String resourceId) {
		// The path is parsed as a Uri; the listener is set before start so that onCompletion can
		// release the player.
		this.mediaPlayer = MediaPlayer.create(this.context, Uri.parse(resourceId));
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.start();
	}
}
