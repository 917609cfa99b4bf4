/*
 * Checks the rules beneath the screens directly on the Robolectric application, without building
 * any activity. The clips helper stores the default profile, asks character 2 for its clock clip
 * paths, checks that each lies in the external files directory under the chara2_clock_ prefix, and
 * cuts each path down to its bare clip name so the expected lists stay short. The other tests each
 * cover one helper, with worked inputs: touch lookups, the newest trophy, fallbacks for a missing
 * or broken stored profile, the running-process check, and reading the resource ids of an array.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.util.List;

import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.prefernce.TrophyManager;
import jp.co.zalrolin.draclock.utility.AndroidSystemUtils;
import jp.co.zalrolin.draclock.utility.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the screens: clock clips, touch lists, trophies, profile, utilities. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Robolectric's application, used as the context for every call below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> clips(int noon, int hour, int minute) throws Exception {
        // The default profile is stored before the Character is built, on every call.
        AppPrefernce.setCurrentProfile(app, new JSONObject(Files.readString(ContentServer.DEFAULT_PROFILE)));
        List<String> paths = new Character(app, 2).generateRawArrayPathsOfVoiceClock(noon, hour, minute);
        String dir = app.getExternalFilesDir(null) + "/chara2_clock_";
        for (int i = 0; i < paths.size(); i++) {
            assertTrue(paths.get(i), paths.get(i).startsWith(dir));
            // For example ".../chara2_clock_hour_3.mp3" becomes "hour_3".
            paths.set(i, paths.get(i).substring(dir.length()).replace(".mp3", ""));
        }
        return paths;
    }

    @Test
    public void clockClipsForHourZeroWholeTensAndSingleMinutes() throws Exception {
        // Hour 0 is read as hour_12, and minute 0 gives ones_0 only.
        assertEquals(List.of("am", "hour_12", "ones_0", "end"), clips(0, 0, 0));
        // A whole ten gives one tens_just clip: minute 40 is tens_just_4.
        assertEquals(List.of("pm", "hour_3", "tens_just_4", "end"), clips(1, 3, 40));
        // Minute 59 gives tens_5 followed by ones_9.
        assertEquals(List.of("am", "hour_11", "tens_5", "ones_9", "end"), clips(0, 11, 59));
        // Minute 7 gives ones_7 with no tens clip.
        assertEquals(List.of("pm", "hour_1", "ones_7", "end"), clips(1, 1, 7));
    }

    @Test
    public void touchReadsTheFirstFiveEntriesOfTheProfileLists() throws Exception {
        JSONObject profile = new JSONObject(Files.readString(ContentServer.DEFAULT_PROFILE));
        JSONObject entry = profile.getJSONArray("characters").getJSONObject(0);
        // A sixth entry is appended to each list, yet the lookups at index 5 below return
        // expression 5 and voice 4, not the appended 6 and 0.
        entry.getJSONArray("touch_face").put(6);
        entry.getJSONArray("touch_voice").put(0);
        AppPrefernce.setCurrentProfile(app, profile);
        Character character = new Character(app, 0);
        assertEquals(app.getExternalFilesDir(null) + "/chara0_0_5.png", character.findTouchDrawablePathByTypeAndIndex(0, 5));
        assertEquals(app.getExternalFilesDir(null) + "/chara0_touch_4.mp3", character.findVoiceTouchRawPathByIndex(5));
    }

    @Test
    public void newestTrophyIsTheLastNewlyUnlockedOne() {
        // With no trophy unlocked, the newest trophy is 0.
        assertEquals(0, TrophyManager.getNewestTrophy(app));
        TrophyManager.setUnlockedTrophyWithTrophyID(app, 5, true);
        TrophyManager.setUnlockedTrophyWithTrophyID(app, 9, true);
        assertEquals(9, TrophyManager.getNewestTrophy(app));
        // Unlocking 5 again does not make it the newest; 9 stays newest.
        TrophyManager.setUnlockedTrophyWithTrophyID(app, 5, true);
        assertEquals(9, TrophyManager.getNewestTrophy(app));
        assertTrue(TrophyManager.getUnlockedTrophyWithTrophyID(app, 5));
        assertFalse(TrophyManager.getUnlockedTrophyWithTrophyID(app, 6));
    }

    @Test
    public void profileAndVersionFallBackToNullAndZero() throws Exception {
        // Nothing is stored yet, so the profile is null and the version 0.
        assertNull(AppPrefernce.getCurrentProfile(app));
        assertEquals(0, AppPrefernce.getCurrentVersion(app));
        SharedPreferences preferences = app.getSharedPreferences("application_prefernce_draclock", Context.MODE_PRIVATE);
        // A value that is not valid JSON, written straight under the stored key, also reads back
        // as null instead of raising an error.
        preferences.edit().putString("current_profile", "{broken").commit();
        assertNull(AppPrefernce.getCurrentProfile(app));
        // A version that is not a number reads as 0, while the number 4 reads as 4.
        AppPrefernce.setCurrentProfile(app, new JSONObject("{\"version\":\"x\"}"));
        assertEquals(0, AppPrefernce.getCurrentVersion(app));
        AppPrefernce.setCurrentProfile(app, new JSONObject("{\"version\":4}"));
        assertEquals(4, AppPrefernce.getCurrentVersion(app));
    }

    @Test
    public void appRunningLooksAtProcessesThatArePackages() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("no.such.process", 1, null);
        shadowOf(manager).setProcesses(List.of(other));
        // A process whose name is not a package counts for neither its own name nor the app's
        // package; once a process with the app's package name is added, the check is true.
        assertFalse(AndroidSystemUtils.isAppRunning(app, app.getPackageName()));
        assertFalse(AndroidSystemUtils.isAppRunning(app, "no.such.process"));
        shadowOf(manager).setProcesses(List.of(other, new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2, null)));
        assertTrue(AndroidSystemUtils.isAppRunning(app, app.getPackageName()));
    }

    @Test
    public void resourceIdsOfAnArrayAreItsReferencesOrZero() {
        int[] ids = ResourceUtils.foundResourceIdsByArrayId(app.getResources(), R.array.setting_list_row_labels);
        // Each entry is the string it references, or 0 for the seventh entry (index 6), which
        // references none.
        assertArrayEquals(new int[] {R.string.activity_title_character_select, R.string.activity_title_background_select,
                R.string.activity_title_alarm_setting, R.string.activity_title_alarm_birthday_setting,
                R.string.activity_title_reading_time_setting, R.string.activity_title_trophy, 0,
                R.string.activity_title_tweet}, ids);
    }
}
