/*
 * Records per-trophy unlock flags, plus the id of the trophy that was most recently newly set. It
 * uses the same preference file as AppPrefernce, so its keys share that namespace and are wiped by
 * deletePreference. Saving checks the current state first.
 */
package jp.co.zalrolin.draclock.prefernce;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TrophyのSharedPreferenceを呼び出すためのstaticラッパーです
 */
public class TrophyManager {
    /**
     * Must equal AppPrefernce's file name for both classes to share one store.
     */
    private static final String PREFERENCE_KEY = "application_prefernce_draclock";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Trophyの状態を取得します
     * @param context
     * @param id(TrophyID)
     * @return Trophyの状態
     */
    public static boolean getUnlockedTrophyWithTrophyID(final Context context, final int id) {
        final String UNLOCKED_TROPHY = String.format("trophy_%d", id);
        final SharedPreferences preference = getSharedPreferences(context);

        return preference.getBoolean(UNLOCKED_TROPHY, false);
    }

    /**
     * Trophyの状態を保存します
     * @param context
     * @param id(TrophyID)
     */
    public static void setUnlockedTrophyWithTrophyID(final Context context, final int id, final boolean unlock) {
        final String UNLOCKED_TORPHY = String.format("trophy_%d",id);
        final SharedPreferences preference = getSharedPreferences(context);

        // The check must run before the flag is written, or the trophy would already read as
        // unlocked and the newest id would never update. It runs whatever unlock is, so saving a
        // locked trophy 7 as false still records 7.
        if (!getUnlockedTrophyWithTrophyID(context, id)) {
            preference.edit().putInt("Newest_Trophy", id).apply();
        }

        preference.edit().putBoolean(UNLOCKED_TORPHY, unlock).apply();
    }

    /**
     * 最新のTrophyIDを取得します
     * @param context
     * @return 最新のTrophyID
     */
    public static int getNewestTrophy(final Context context) {
        final String NEWEST_TROPHY = "Newest_Trophy";
        final SharedPreferences preference = getSharedPreferences(context);

        // 0 when no id was recorded, which cannot be told apart from trophy id 0.
        return preference.getInt(NEWEST_TROPHY, 0);
    }
}
