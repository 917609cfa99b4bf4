/*
 * Edits the birthday and its on/off flag, writing nothing until the user leaves through the title
 * bar button or the back key, both of which call saveAndFinish. That method saves the date with a
 * 1-based month. It then either schedules a daily RTC_WAKEUP broadcast to
 * VoiceBirthdayNotificationReceiver at the stored alarm hour and minute, or cancels it. Both
 * branches build the PendingIntent identically, so cancel matches the alarm set earlier.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.receiver.VoiceBirthdayNotificationReceiver;

/**
 * 誕生日設定画面
 * 画面を離れるときに誕生日とオン/オフを保存し、オンなら毎日アラーム時刻に
 * VoiceBirthdayNotificationReceiverを呼ぶアラームを登録、オフなら解除する
 */
public class BirthdaySettingActivity extends TitleBarSupportActivity {

    private ToggleButton birthdayToggleButton;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_setting);
        enableCustomTitleBar(R.string.activity_title_alarm_birthday_setting);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });

        birthdayToggleButton = (ToggleButton) findViewById(R.id.birthday_setting_button);
        birthdayToggleButton.setChecked(AppPrefernce.getBirthdayAlarmFlag(this));

        // 未設定(年が0)のときは今日の日付のまま
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        // The stored month is 1-12, while DatePicker months are 0-based, so a stored 4 becomes
        // picker month 3, which is still April.
        if (AppPrefernce.getBirthdayYear(this) != 0) {
            datePicker.updateDate(AppPrefernce.getBirthdayYear(this),
                    AppPrefernce.getBirthdayMonth(this) - 1, AppPrefernce.getBirthdayDay(this));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                saveAndFinish();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 設定を保存してアラームを登録または解除し、メニューに戻る
     */
    private void saveAndFinish() {
        boolean flag = birthdayToggleButton.isChecked();
        // 月は1-12で保存する
        AppPrefernce.setBirthdayParam(this, flag, datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth());

        // Request code 0 with the same explicit intent yields a matching PendingIntent each time,
        // so setRepeating replaces an earlier alarm and cancel removes it.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                new Intent(this, VoiceBirthdayNotificationReceiver.class), 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (flag) {
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, AppPrefernce.getAlarmHour(this));
            alarmTime.set(Calendar.MINUTE, AppPrefernce.getAlarmMinute(this));
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
            // 今日の時刻が過ぎていれば明日から
            if (alarmTime.getTimeInMillis() <= System.currentTimeMillis()) {
                alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The alarm repeats every day at that time, and the birthday date itself plays no part
            // in the schedule.
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        } else {
            am.cancel(pi);
        }

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
