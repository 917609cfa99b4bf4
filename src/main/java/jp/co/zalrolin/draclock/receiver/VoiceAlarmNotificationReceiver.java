/*
 * Handles an alarm broadcast. Unless the alarm setting screen is in front, it posts a vibrating
 * notification that opens the main screen, picks a voice clip for the chosen character (at random
 * or the one set in preferences), plays it, and briefly turns the screen on. onReceive stores the
 * Context in a field that readingTime and audioPlaybackFromRawId read, so it must be set before
 * playback. The MediaPlayer stays in a field until onCompletion, registered as its listener,
 * releases it when the clip ends.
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
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.menu.AlarmSettingActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.apache.commons.lang3.StringUtils;

public class VoiceAlarmNotificationReceiver extends BroadcastReceiver implements MediaPlayer.OnCompletionListener {
	private static final String LOG_TAG = "jp.co.zalrolin.draclock";

	private Calendar calendar;
	private Character character = null;
	private int rawIdsVoiceClock[];
	private int rawIdsVoiceClockIndex = 0;
	/**
	 * Holds the player from start until onCompletion, and is null after that.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set at the start of onReceive and cleared in onCompletion; both playback helpers read it.
	 */
	private Context context;

	public VoiceAlarmNotificationReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;


		// ---- 設定中にアラームが鳴るのを回避する
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks lists the most recent task first, so index 0 is the task in the
		// foreground.
		String runningActivity = activityManager.getRunningTasks(3).get(0).topActivity.getClassName();
		// StringUtils.equals is null-safe. When the setting screen is on top, the broadcast is
		// dropped with no notification, sound or screen wake.
		if (StringUtils.equals(runningActivity, AlarmSettingActivity.class.getName())) {
			Log.v(LOG_TAG, "VoiceAlarmNotificationReceiver : onCreate");
			return;
		}


	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.icon, "Alarm is ringing", System.currentTimeMillis());

	    Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
	    notificationIntent.setAction(Intent.ACTION_VIEW);
	    // Tapping the notification starts MainActivity; if it is already in the task, the
	    // activities above it are cleared.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        // Vibration pattern in milliseconds: a 0 ms delay, then three 200 ms pulses split by 100
        // ms pauses, for 800 ms in all.
        long[] vibration = new long[] { 0, 200, 100, 200, 100, 200 };
	    notification.vibrate = vibration;
	    notification.contentIntent = contentIntent;
	    notification.extras.putCharSequence(Notification.EXTRA_TITLE, "サノバウォッチ");
	    notification.extras.putCharSequence(Notification.EXTRA_TEXT, "Alarm is ringing");
	    // Using R.string.app_name as the id replaces any notification already posted under that
	    // id.
	    notificationManager.notify(R.string.app_name, notification);
	    
	    
		// ---- アラーム音声を再生する
	    readingTime();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it lit for a while after the release on the next lines.
		PowerManager.WakeLock wl = pm.newWakeLock(
				(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "SANOVA");
		wl.acquire();
		wl.release();
		
		Log.v(LOG_TAG, "VoiceAlarmNotificationReceiver : onCreate");
	}

	/**
	 * 音声再生の終了を通知する
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.release();
		mediaPlayer = null;
		this.context = null;
	}

	/**
	 * アラーム音声を選んで再生する
	 */
	private void readingTime() {
		this.character = new Character(this.context, AppPrefernce.getCharacterType(this.context));

		
		String rawId;
		if (AppPrefernce.getAlarmAutomaticVoiceFlag(this.context)) {
			Random random = new Random();
			// nextInt(size) returns 0 to size-1, so 5 clips give an index from 0 to 4; an empty
			// list makes nextInt throw IllegalArgumentException.
			int index = random.nextInt(this.character.getRawPathsOfVoiceAlarm().size());
			rawId = this.character.getRawPathsOfVoiceAlarm().get(index);
		} else {
			// ---- 設定されたアラーム音声を使う
			rawId = this.character.findVoiceAlarmRawPathByIndex(AppPrefernce.getAlarmVoiceType(this.context));
		}
		
		audioPlaybackFromRawId(rawId);
	}

	/**
	 * 指定したリソースを音声再生する
	 * 
	 * @param resourceId
	 */
	private void audioPlaybackFromRawId(String resourceId) {
		// The path string is parsed as a Uri, so the character must supply a full URI the player
		// can open from this Context.
		this.mediaPlayer = MediaPlayer.create(this.context, Uri.parse(resourceId));
		// The listener is set before start so that the end of the clip reaches onCompletion on
		// this receiver.
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.start();
	}

}
