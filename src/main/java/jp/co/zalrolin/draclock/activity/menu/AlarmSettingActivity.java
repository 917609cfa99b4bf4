/*
 * Lets the user turn a daily alarm on or off, choose its hour and minute, switch automatic voice
 * choice, and open the voice list. Four paths run the same save step when the saved alarm flag is
 * on: the menu and complete title-bar buttons, the back key and switching the alarm toggle on. In
 * that step registerAlarm schedules a repeating daily broadcast from the picker's current time,
 * then the hour and minute go to AppPrefernce. registerAlarm and unregisterAlarm both get their
 * PendingIntent from getAlarmSender, so a cancel matches what was scheduled. onCreate restores the
 * picker and toggles from saved preferences.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.receiver.VoiceAlarmNotificationReceiver;

public class AlarmSettingActivity extends TitleBarSupportActivity {
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    private ToggleButton automaticVoiceToggleButton;
    private ToggleButton alarmToggleButton;
    private TimePicker timePicker;
    private Button alarmNowTimeButton;
    /**
     * Disabled and dimmed while the automatic voice toggle is on, so a manual voice choice is only
     * possible with it off.
     */
    private Button vioceAlarmSelectionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_setting);
        this.enableCustomTitleBar(R.string.activity_title_alarm_setting);
        // Menu button: saves and schedules only when the alarm is enabled, then goes back. With
        // the alarm off nothing is written, so a time changed on the picker is dropped.
        this.enableTitleBerLeftButton(R.string.title_bar_button_menu_label,
                new View.OnClickListener() { // OnClickListener実装

                    @Override
                    public void onClick(View view) {
                        // アラームを登録
                        if (AppPrefernce.getAlarmFlag(AlarmSettingActivity.this)) {
                            AlarmSettingActivity.this.registerAlarm();
                            AppPrefernce.setAlarmHourAndMinute(
                                    AlarmSettingActivity.this,
                                    AlarmSettingActivity.this.timePicker.getCurrentHour(),
                                    AlarmSettingActivity.this.timePicker.getCurrentMinute());
                        }
                        AlarmSettingActivity.this.finish(); // アクティビティ終了させて元のメニューに戻る
                        // overridePendingTransition must directly follow finish() or
                        // startActivity() to replace the default animation of that switch.
                        AlarmSettingActivity.this.overridePendingTransition(
                                R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });
        // Complete button: same save step as the menu button, but it opens MainActivity before
        // finishing, with a downward push animation.
        this.enableTitleBerRightButton(R.string.title_bar_button_complete_label,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // アラームを登録
                        if (AppPrefernce.getAlarmFlag(AlarmSettingActivity.this)) {
                            AlarmSettingActivity.this.registerAlarm();
                            AppPrefernce.setAlarmHourAndMinute(
                                    AlarmSettingActivity.this,
                                    AlarmSettingActivity.this.timePicker.getCurrentHour(),
                                    AlarmSettingActivity.this.timePicker.getCurrentMinute());
                        }

                        AlarmSettingActivity.this.startActivity(new Intent(
                                AlarmSettingActivity.this, MainActivity.class));
                        AlarmSettingActivity.this.finish();
                        AlarmSettingActivity.this.overridePendingTransition(
                                R.anim.push_no_move_in, R.anim.push_down_out);
                    }
                });
        /****************** アラーム有効化ボタンの実装 ******************/
        this.alarmToggleButton = (ToggleButton) this.findViewById(R.id.alarm_toggle_button);
        // The saved state is applied before the listener is attached, so restoring it neither
        // schedules nor cancels anything.
        this.alarmToggleButton.setChecked(AppPrefernce.getAlarmFlag(this));
        this.alarmToggleButton
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag is saved first. Switching on schedules from the picker and
                        // saves its time; switching off cancels the broadcast but keeps the saved
                        // hour and minute. timePicker is assigned further down in onCreate, and
                        // this listener only runs on a later change.
                        AppPrefernce.setAlarmFlag(AlarmSettingActivity.this, isChecked);
                        buttonView.setChecked(isChecked);

                        if (isChecked) {
                            AlarmSettingActivity.this.registerAlarm();
                            AppPrefernce.setAlarmHourAndMinute(AlarmSettingActivity.this,
                                    AlarmSettingActivity.this.timePicker.getCurrentHour(),
                                    AlarmSettingActivity.this.timePicker.getCurrentMinute());
                        } else {
                            AlarmSettingActivity.this.unregisterAlarm();
                        }
                    }

                });
        /****************** 自動ボイスボタンの実装 ******************/
        // トグルボタン実装
        this.automaticVoiceToggleButton = (ToggleButton) this
                .findViewById(R.id.automatic_voice_toggle_button);
        this.automaticVoiceToggleButton.setChecked(AppPrefernce
                .getAlarmAutomaticVoiceFlag(this));
        // Uses vioceAlarmSelectionButton, which is looked up a few lines below; the listener only
        // runs on a change after onCreate.
        this.automaticVoiceToggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefernce.setAlarmAutomaticVoiceFlag(AlarmSettingActivity.this, isChecked);
                buttonView.setChecked(isChecked);
                // 音声選択ボタンのセンシティブ設定
                AlarmSettingActivity.this.vioceAlarmSelectionButton.setEnabled(!isChecked);
                if (isChecked) {
                    // Alpha 122 of 255 draws the background at about 48% opacity to show the
                    // button as off; 255 restores it fully.
                    AlarmSettingActivity.this.vioceAlarmSelectionButton.getBackground().setAlpha(122);
                } else {
                    AlarmSettingActivity.this.vioceAlarmSelectionButton.getBackground().setAlpha(255);
                }
            }
        });
        /****************** 音声選択ボタンの実装 ******************/
        this.vioceAlarmSelectionButton = (Button) this
                .findViewById(R.id.vioce_alarm_selection_button);

        // The same enabled state and alpha are applied once from the saved flag, because the
        // listener above only reacts to later changes.
        boolean automaticSetFlag = AppPrefernce.getAlarmAutomaticVoiceFlag(this);
        if (automaticSetFlag) {
            vioceAlarmSelectionButton.getBackground().setAlpha(122);
        } else {
            vioceAlarmSelectionButton.getBackground().setAlpha(255);
        }
        this.vioceAlarmSelectionButton.setEnabled(!automaticSetFlag);

        /****************** 現在時刻ボタンの実装 ******************/
        this.alarmNowTimeButton = (Button) this.findViewById(R.id.time_set_now_button);
        // Only fills the picker with the current hour and minute; nothing is saved or scheduled
        // until a save path runs.
        this.alarmNowTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The device's time zone, the one registerAlarm's Calendar uses.
                Time myTime = new Time();
                myTime.setToNow(); // 現在時刻をセットして
                AlarmSettingActivity.this.timePicker.setCurrentHour(myTime.hour); // 時刻をセット
                AlarmSettingActivity.this.timePicker.setCurrentMinute(myTime.minute); // 分をセット

            }
        });
        /****************** 時間・分 設定 ******************/
        this.timePicker = (TimePicker) this.findViewById(R.id.time_picker);
        // In the 24-hour view, hours run 0 to 23, the same range Calendar.HOUR_OF_DAY takes in
        // registerAlarm.
        this.timePicker.setIs24HourView(true);
        // The picker starts at the saved time, so leaving without changes schedules that same time
        // again.
        this.timePicker.setCurrentHour(AppPrefernce.getAlarmHour(this));
        this.timePicker.setCurrentMinute(AppPrefernce.getAlarmMinute(this));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is handled on ACTION_DOWN only. It saves and schedules like the menu
        // button. ACTION_UP and other keys go on to the window and its views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // アラームを登録
                    if (AppPrefernce.getAlarmFlag(AlarmSettingActivity.this)) {
                        AlarmSettingActivity.this.registerAlarm();
                        AppPrefernce.setAlarmHourAndMinute(AlarmSettingActivity.this,
                                AlarmSettingActivity.this.timePicker.getCurrentHour(),
                                AlarmSettingActivity.this.timePicker.getCurrentMinute());
                    }
                    AlarmSettingActivity.this.finish();
                    AlarmSettingActivity.this.overridePendingTransition(
                            R.anim.slide_in_left, R.anim.slide_out_right);
                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // The search key is consumed on every action, so it does nothing on this screen.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * {@link android.widget.Button} View.OnClickListenerからアラーム音選択ボタンクリック時の処理をする．
     * 
     * @param view
     */
    public void pushVoiceAlarmSelection(View view) {
        // アラーム音選択画面へ
        this.startActivity(new Intent(AlarmSettingActivity.this, AlarmVoiceSelectionActivity.class));
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // 毎日決められた時刻になるたびにonReceive()を呼ぶ
    private void registerAlarm() {
        // 現在の時間を保存 Calendarクラスのインスタンス化
        // ※ Calendarクラスを利用するとかなり時間計算などが楽です｡
        Calendar myDate = Calendar.getInstance();

        // 現在のミリ秒に時間をセット
        myDate.setTimeInMillis(System.currentTimeMillis());
        // targetと同じ時間をセット
        myDate.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
        // Keeps today's date and replaces only the time. A time already past today moves to
        // tomorrow: if it is now 10:30 and the picker shows 07:15, the first trigger is tomorrow
        // at 07:15:00.000.
        myDate.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
        myDate.set(Calendar.SECOND, 0);
        myDate.set(Calendar.MILLISECOND, 0);
        // The test is <=, so a time equal to now also moves to tomorrow. With seconds zeroed,
        // choosing the current minute lands tomorrow: at 10:30:20, picking 10:30 gives 10:30:00
        // tomorrow.
        if (myDate.getTimeInMillis() <= System.currentTimeMillis()) {
            // Calendar.add rolls over month and year, so 31 January becomes 1 February.
            myDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.d("Calendar", myDate.toString());
        Log.d("Calendar", "hour = " + this.timePicker.getCurrentHour() + "  minute"
                + this.timePicker.getCurrentMinute());
        PendingIntent pi = this.getAlarmSender();

        // 繰り返しアラームをセットする
        AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and can wake the device. Each later trigger comes
        // INTERVAL_DAY, 24 hours, after the one before. Calling this again with an equal
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, myDate.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * アラームの登録を解除する．
     */
    private void unregisterAlarm() {
        PendingIntent pi = this.getAlarmSender();
        // アラームキャンセル
        AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // Cancels the alarm whose PendingIntent matches this one, which is the one registerAlarm
        // set. If none is set, nothing happens.
        am.cancel(pi);
    }

    /**
     * アラーム設定に使うPendingIntentを取得する．
     * 
     * @return
     */
    private PendingIntent getAlarmSender() {
        // BroadcastReceiverへのIntentを作成
        Intent intent = new Intent(this, VoiceAlarmNotificationReceiver.class);
        // An explicit intent to VoiceAlarmNotificationReceiver with request code 0 and no extras.
        // Equal intents give a matching PendingIntent, and that is what lets unregisterAlarm
        // cancel the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        return pi;
    }

}
