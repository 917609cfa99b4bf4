/*
 * Covers the settings list, alarm and birthday scheduling, the alarm voice list and how keys reach
 * each screen's views. Setup downloads content, keeps the AlarmManager and makes MainActivity the
 * top task; the alarm test shows that no notification or voice comes while another activity is on
 * top. fireAlarm checks that the next scheduled alarm is a daily RTC_WAKEUP alarm aimed at the
 * given receiver, sends its PendingIntent and lets the broadcast run. Tests then count posted
 * notifications and read the played voice paths. Each test that turns an alarm on either turns it
 * off again or fires it, so the next scheduled alarm is the one under test.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.ShopListActivity;
import jp.co.zalrolin.draclock.activity.menu.AlarmSettingActivity;
import jp.co.zalrolin.draclock.activity.menu.AlarmVoiceSelectionActivity;
import jp.co.zalrolin.draclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.CostumeSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.ExpressionSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.ReadingTimeSettingActivity;
import jp.co.zalrolin.draclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.draclock.activity.menu.TrophyActivity;
import jp.co.zalrolin.draclock.activity.menu.TweetActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.receiver.VoiceAlarmNotificationReceiver;
import jp.co.zalrolin.draclock.receiver.VoiceBirthdayNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class SettingsTest extends AppTest {
    private AlarmManager alarms;

    @Before
    public void downloadContent() throws Exception {
        download();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With MainActivity on top, a fired alarm speaks unless a test changes the top task.
        onTop(MainActivity.class);
    }

    /** The running task that the receivers look at. */
    private void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** Fires the one scheduled alarm: its broadcast reaches the manifest's receiver. */
    private void fireAlarm(Class<?> receiver) throws Exception {
        // Only the next scheduled alarm is read, so the callers keep at most one alarm scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(receiver.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        // Runs the broadcast that send() delivered before the caller checks its effects.
        idle(0);
    }

    private static Calendar time(long millis) {
        Calendar calendar = Calendar.getInstance();
        // Turns a trigger time in milliseconds into a Calendar so its hour and minute can be read.
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.list_view);
        // Rows open these screens in this order; row 6 opens the shop list, the row whose label
        // RulesTest finds has no string reference.
        Class<?>[] screens = {CharacterSelectActivity.class, BackgroundSelectActivity.class, AlarmSettingActivity.class,
                BirthdaySettingActivity.class, ReadingTimeSettingActivity.class, TrophyActivity.class,
                ShopListActivity.class, TweetActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            started(settings, screens[i]);
        }
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void alarmOnRegistersOffCancelsAndTheVoiceIsChosen() throws Exception {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        TimePicker picker = setting.findViewById(R.id.time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(15);
        // Turning the alarm on with 7:15 chosen schedules it for 7:15 and stores minute 15.
        setting.findViewById(R.id.alarm_toggle_button).performClick();
        Calendar trigger = time(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, trigger.get(Calendar.MINUTE));
        assertEquals(15, AppPrefernce.getAlarmMinute(app));
        assertEquals(VoiceAlarmNotificationReceiver.class.getName(), shadowOf(shadowOf(alarms)
                .peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // The second click turns the alarm off and cancels it, leaving nothing scheduled.
        setting.findViewById(R.id.alarm_toggle_button).performClick();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // a time already past today: the first alarm is tomorrow's
        Calendar now = Calendar.getInstance();
        // The current hour and minute have already begun, so that moment today is past; for
        // example, at 13:45:30, choosing 13:45 gives tomorrow's 13:45:00, a wait of 86,370,000 ms.
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        setting.findViewById(R.id.alarm_toggle_button).performClick();
        long wait = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - now.getTimeInMillis();
        assertTrue(String.valueOf(wait), wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        // Turned off again, so no alarm stays scheduled for the rest of the test.
        setting.findViewById(R.id.alarm_toggle_button).performClick();

        setting.findViewById(R.id.vioce_alarm_selection_button).performClick();
        started(setting, AlarmVoiceSelectionActivity.class);
        AlarmVoiceSelectionActivity voices = Robolectric.buildActivity(AlarmVoiceSelectionActivity.class).setup().get();
        ListView list = voices.findViewById(R.id.list_view);
        // the last (extra) voice stays hidden until it is unlocked
        assertEquals(4, list.getAdapter().getCount());
        // Tapping row 2 stores voice 2 and plays that voice once.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, AppPrefernce.getAlarmVoiceType(app));
        assertEquals(List.of(externalFile("chara0_alarm_2.mp3")), played());
    }

    @Test
    public void scrolledVoiceListChecksTheChosenRowOnly() {
        AlarmVoiceSelectionActivity voices = Robolectric.buildActivity(AlarmVoiceSelectionActivity.class).setup().get();
        ListView list = voices.findViewById(R.id.list_view);
        // With nothing stored, row 0 is the checked row.
        assertEquals(1, checkLevel(list, 0));
        // two rows tall: scrolling reuses the row views
        list.getLayoutParams().height = list.getChildAt(0).getHeight() * 2;
        list.requestLayout();
        idle(100);
        // Scrolls to row 3; its child view is at index 3 minus the first visible position, so
        // child 1 when row 2 is the first visible.
        list.setSelection(3);
        idle(100);
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
        assertEquals(3, AppPrefernce.getAlarmVoiceType(app));
        assertEquals(1, checkLevel(list, 3));
        list.setSelection(0);
        idle(100);
        // After scrolling back, rows 0 and 1 are unchecked even though their views may have been
        // reused, so the check follows the stored choice, not the view.
        assertEquals(0, checkLevel(list, 0));
        assertEquals(0, checkLevel(list, 1));
    }

    @Test
    public void keysOtherThanBackAndSearchReachTheScreensViews() throws Exception {
        List<Class<? extends Activity>> screens = List.of(CharacterSelectActivity.class, CostumeSelectActivity.class,
                ExpressionSelectActivity.class, AlarmSettingActivity.class, AlarmVoiceSelectionActivity.class,
                TrophyActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The first child under the activity's content frame, made focusable so the focus can
            // be requested in tests.
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            content.setFocusableInTouchMode(true);
            waitFor(content::requestFocus); // a grid takes the focus once its pictures are in
            List<Integer> keys = new ArrayList<>();
            // the focus may go on to a view inside, which gets the key
            content.findFocus().setOnKeyListener((view, keyCode, event) -> keys.add(keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            // DPAD_DOWN reaches the focused view's listener exactly once on each screen.
            assertEquals(screen.getSimpleName(), List.of(KeyEvent.KEYCODE_DPAD_DOWN), keys);
        }
    }

    @Test
    public void alarmPostsTheNotificationAndPlaysTheVoice() throws Exception {
        // Voice 3 is chosen before the alarm is turned on with the screen's default time.
        AppPrefernce.setAlarmVoiceType(app, 3);
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        setting.findViewById(R.id.alarm_toggle_button).performClick();

        // While the alarm setting screen is on top, the alarm posts nothing and plays nothing.
        onTop(AlarmSettingActivity.class);
        fireAlarm(VoiceAlarmNotificationReceiver.class);
        assertEquals(0, notifications());
        assertTrue(played().isEmpty());

        onTop(MainActivity.class);
        // With MainActivity on top, one notification is posted and the chosen voice 3 plays.
        fireAlarm(VoiceAlarmNotificationReceiver.class);
        assertEquals(1, notifications());
        assertEquals(List.of(externalFile("chara0_alarm_3.mp3")), played());

        AppPrefernce.setAlarmAutomaticVoiceFlag(app, true);
        fireAlarm(VoiceAlarmNotificationReceiver.class);
        // With the automatic flag on, the second voice is any of alarm voices 0 to 4, not
        // necessarily 3.
        assertTrue(played().get(1).matches(".*chara0_alarm_[0-4]\\.mp3"));
    }

    @Test
    public void birthdayIsStoredAndPlaysOnThatDayOnly() throws Exception {
        // The stored alarm time, 8:30, is also the time the birthday alarm is scheduled for.
        AppPrefernce.setAlarmHourAndMinute(app, 8, 30);
        Calendar today = Calendar.getInstance();
        BirthdaySettingActivity setting = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        DatePicker date = setting.findViewById(R.id.date_picker);
        // Year 2000 with today's month and day, so the birthday falls on today.
        date.updateDate(2000, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        setting.findViewById(R.id.birthday_setting_button).performClick();
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing());
        assertTrue(AppPrefernce.getBirthdayAlarmFlag(app));
        assertEquals(2000, AppPrefernce.getBirthdayYear(app));
        // The stored month is one-based while Calendar's is zero-based: March is 2 in Calendar and
        // is stored as 3.
        assertEquals(today.get(Calendar.MONTH) + 1, AppPrefernce.getBirthdayMonth(app));

        Calendar trigger = time(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // The birthday alarm is scheduled in the future at 8:30, and on the birthday it posts one
        // notification and plays the birthday voice.
        assertTrue(trigger.after(Calendar.getInstance()));
        assertEquals(8, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        fireAlarm(VoiceBirthdayNotificationReceiver.class);
        assertEquals(1, notifications());
        assertEquals(List.of(externalFile("chara0_birthday.mp3")), played());

        // another day: the stored date shows again, and the alarm says nothing
        AppPrefernce.setBirthdayParam(app, true, 2000, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) % 28 + 1);
        setting = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        // The picker opens on the stored day.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) % 28 + 1, ((DatePicker) setting.findViewById(R.id.date_picker)).getDayOfMonth());
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fireAlarm(VoiceBirthdayNotificationReceiver.class);
        // Fired on a day that is not the birthday, the alarm plays nothing, so the count stays at
        // 1.
        assertEquals(1, played().size());

        // off cancels the alarm
        setting = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        // With the birthday alarm already on, the button turns it off, and leaving the screen
        // leaves no alarm scheduled.
        setting.findViewById(R.id.birthday_setting_button).performClick();
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
