/*
 * Persists the app's settings and unlock state as key/value pairs in one private SharedPreferences
 * file, and reads them back through static getter and setter pairs. Each accessor fetches that
 * file, so the class holds no state of its own. Fixed keys come from the constants below. Per-item
 * unlock, shop, area and trophy-note flags build their keys from ids with String.format. Setters
 * write with apply, and the multi-field setters put several keys through one editor so they land
 * together. Getters fall back to 0, false or a null profile when a key is absent, and
 * deletePreference wipes the whole file.
 */
package jp.co.zalrolin.draclock.prefernce;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferenceを簡単に呼び出すためのstatic ラッパーです
 */
public final class AppPrefernce {    
    // 定数のpreference名
    private static final String PREFERENCE_KEY = "application_prefernce_draclock";
    /**
     * Key names inside the shared file. Each must stay unique and unchanged: renaming one makes
     * earlier saved values unreachable, and its getter then falls back to its default.
     */
    private static final String SELECTED_CHARACTER = "selected_character";
    private static final String SELECTED_COSTUME = "selected_costume";
    private static final String SELECTED_EXPRESSION = "selected_expression";
    private static final String SELECTED_BACKGROUND = "selected_background";
    private static final String BACKGROUND_GALLERY_MODE_FLAG = "background_mode_flag";
    private static final String BIRTHDAY_ALARM_FLAG = "birthday_alarm_flag";
    private static final String BIRTHDAY_YEAR = "birthday_year";
    private static final String BIRTHDAY_MONTH = "birthday_month";
    private static final String BIRTHDAY_DAY = "birthday_day";
    private static final String ALARM_FLAG = "alarm_flag";
    private static final String ALARM_AUTOMATIC_VOICE_FLAG = "alarm_automatic_voice_flag";
    private static final String SELECTED_ALARM_VOICE = "selected_alarm_voice";
    private static final String ALARM_HOUR = "alarm_hour";
    private static final String ALARM_MINUTE = "alarm_minute";
    private static final String SELECTED_READING_TIME = "selected_reading_time";
    private static final String TWITTER_ACCESS_TOKEN = "twitter_access_token";
    private static final String TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
    
    /**
     * Holds the current profile as JSON text, produced by JSONObject.toString and parsed back in
     * getCurrentProfile.
     */
    private static final String CURRENT_PROFILE = "current_profile";
        
    /**
     * 選択キャラクター番号を保存します
     * @param context
     * @param characterType
     */
    public static void setCharacterType(final Context context, final int characterType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after this sees the new value.
        preferences.edit().putInt(SELECTED_CHARACTER, characterType).apply();
    }
    
    /**
     * 選択キャラクター番号を取得します
     * @param context
     * @return キャラクター番号
     */
    public static int getCharacterType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // A stored 0 and a missing key both yield 0, so callers cannot tell them apart.
        return preferences.getInt(SELECTED_CHARACTER, 0);
    }

    /**
     * 選択衣装番号を保存します
     * @param context
     * @param costumeType
     */
    public static void setCostumeType(final Context context, final int costumeType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(SELECTED_COSTUME, costumeType).apply();
    }
    
    /**
     * 選択衣装番号を取得します
     * @param context
     * @return 衣装番号
     */
    public static int getCostumeType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(SELECTED_COSTUME, 0);
    }
    
    /**
     * 選択表情番号を保存します
     * @param context
     * @param expressionType
     */
    public static void setExpressionType(final Context context, final int expressionType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(SELECTED_EXPRESSION, expressionType).apply();
    }
    
    /**
     * 選択表情番号を取得します
     * @param context
     * @return 表情番号
     */
    public static int getExpressionType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(SELECTED_EXPRESSION, 0);
    }
    
    /**
     * キャラクター画像の種類をまとめて保存します
     * @param context
     * @param characterType
     * @param costumeType
     * @param expressionType
     */
    public static void setCharacterImageType(final Context context, final int characterType, final int costumeType, final int expressionType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // One editor carries all three values, so a single apply publishes them together and no
        // reader sees a new character paired with an old costume or expression.
        final Editor editor = preferences.edit();
        editor.putInt(SELECTED_CHARACTER, characterType);
        editor.putInt(SELECTED_COSTUME, costumeType);
        editor.putInt(SELECTED_EXPRESSION, expressionType);
        editor.apply();
    }
    
    /**
     * 選択背景番号を保存します
     * @param context
     * @param backgroundType
     */
    public static void setBackgroundType(final Context context, final int backgroundType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(SELECTED_BACKGROUND, backgroundType).apply();
    }
    
    /**
     * 選択背景を取得します
     * @param context
     * @return 背景番号
     */
    public static int getBackgroundType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(SELECTED_BACKGROUND, 0);
    }
    
    /**
     * 背景ギャラリーモードフラグを保存します
     * @param context
     * @param flag
     */
    public static void setBackgroundGalleryModeFlag(final Context context, final boolean flag) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean(BACKGROUND_GALLERY_MODE_FLAG, flag).apply();
    }
    
    /**
     * 背景ギャラリーモードフラグを取得します
     * @param context
     * @return 背景ギャラリーモードフラグ 未設定時はfalse
     */
    public static boolean getBackgroundGalleryModeFlag(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // False when unset, so gallery mode stays off until a setter stores true.
        return preferences.getBoolean(BACKGROUND_GALLERY_MODE_FLAG, false);
    }
    
    /**
     * オリジナルアラームの設定フラグを保存します
     * @param context
     * @param flag
     */
    public static void setAlarmFlag(final Context context, final boolean flag) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean(ALARM_FLAG, flag).apply();
    }
    
    /**
     * オリジナルアラームの設定フラグを取得します
     * @param context
     * @return 真理値 オンの場合ture, オフの場合false 
     */
    public static boolean getAlarmFlag(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(ALARM_FLAG, false);
    }
    
    /**
     * 自動アラーム音声の設定フラグを保存します
     * @param context
     * @param flag
     */
    public static void setAlarmAutomaticVoiceFlag(final Context context, final boolean flag) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean(ALARM_AUTOMATIC_VOICE_FLAG, flag).apply();
    }
    
    /**
     * 自動アラーム音声の設定フラグを取得します
     * @param context
     * @return 真理値 オンの場合ture, オフの場合false 
     */
    public static boolean getAlarmAutomaticVoiceFlag(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(ALARM_AUTOMATIC_VOICE_FLAG, false);
    }
    
    /**
     * アラーム音声の種類を保存します
     * @param context
     * @param alarmVoiceType
     */
    public static void setAlarmVoiceType(final Context context, final int alarmVoiceType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(SELECTED_ALARM_VOICE, alarmVoiceType).apply();
    }
    
    /**
     * アラーム音声の種類を取得します
     * @param context
     * @return アラーム音声番号
     */
    public static int getAlarmVoiceType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(SELECTED_ALARM_VOICE, 0);
    }
    
    /**
     * アラームの時間を保存します
     * @param context 
     * @param hour
     * @param minute
     */
    public static void setAlarmHourAndMinute(final Context context, final int hour, final int minute) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // Hour and minute go through one editor so the stored alarm time changes as a unit;
        // setAlarmHour and setAlarmMinute each apply alone.
        final Editor editor = preferences.edit();
        editor.putInt(ALARM_HOUR, hour);
        editor.putInt(ALARM_MINUTE, minute);
        editor.apply();
    }
    
    /**
     * 選択アラームの時を保存します
     * @param context
     * @param hour
     */
    public static void setAlarmHour(final Context context, final int hour) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(ALARM_HOUR, hour).apply();
    }
    
    /**
     * 選択アラームの時を取得します
     * @param context
     * @return アラームの時
     */
    public static int getAlarmHour(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // Values come back as stored, with no range check. For example, after
        // setAlarmHourAndMinute(context, 7, 30) this yields 7 and getAlarmMinute yields 30. If
        // neither was ever set, both yield 0, which reads as 0:00.
        return preferences.getInt(ALARM_HOUR, 0);
    }
    
    /**
     * 選択アラームの分を保存します
     * @param context
     * @param minute
     */
    public static void setAlarmMinute(final Context context, final int minute) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(ALARM_MINUTE, minute).apply();
    }
    
    /**
     * 選択アラームの分を取得します
     * @param context 
     * @return アラームの分
     */
    public static int getAlarmMinute(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(ALARM_MINUTE, 0);
    }
    
    /**
     * 誕生日アラーム設定をまとめて保存します
     * @param context
     * @param flag 誕生日アラームフラグ
     * @param year 誕生年
     * @param month 誕生月
     * @param day 誕生日
     */
    public static void setBirthdayParam(final Context context, final boolean flag, final int year, final int month, final int day) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // The flag and all three date parts are written in one apply, so the birthday alarm is
        // never switched on alongside a half-updated date.
        final Editor editor = preferences.edit();
        editor.putBoolean(BIRTHDAY_ALARM_FLAG, flag);
        editor.putInt(BIRTHDAY_YEAR, year);
        editor.putInt(BIRTHDAY_MONTH, month);
        editor.putInt(BIRTHDAY_DAY, day);
        editor.apply();
    }
    
    /**
     * 誕生日アラーム設定ののフラグを保存します
     * @param context 
     * @param flag アラーム設定のフラグ
     */
    public static void setBirthdayAlarmFlag(final Context context, final boolean flag) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean(BIRTHDAY_ALARM_FLAG, flag).apply();
    }
    
    /**
     * 誕生日アラーム設定のフラグを取得します
     * @param context
     * @return アラーム設定のフラグ
     */
    public static boolean getBirthdayAlarmFlag(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(BIRTHDAY_ALARM_FLAG, false);
    }
    
    /**
     * 誕生年を保存します
     * @param context
     * @param year 誕生年
     */
    public static void setBirthdayYear(final Context context, final int year) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(BIRTHDAY_YEAR, year).apply();
    }
    
    /**
     * 誕生年を取得します
     * @param context
     * @return 誕生年 未設定時は0
     */
    public static int getBirthdayYear(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // 0 stands for unset here because no year is stored by default; the month and day getters
        // follow the same rule.
        return preferences.getInt(BIRTHDAY_YEAR, 0);
    }
    
    /**
     * 誕生月を保存します
     * @param context
     * @param month 誕生月
     */
    public static void setBirthdayMonth(final Context context, final int month) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(BIRTHDAY_MONTH, month).apply();
    }
    
    /**
     * 誕生月を取得します
     * @param context
     * @return 誕生月 未設定時は0
     */
    public static int getBirthdayMonth(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(BIRTHDAY_MONTH, 0);
    }
    
    /**
     * 誕生日を保存します
     * @param context
     * @param day 誕生日
     */
    public static void setBirthdayDay(final Context context, final int day) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(BIRTHDAY_DAY, day).apply();
    }
    
    /**
     * 誕生日を取得します
     * @param context
     * @return 誕生日 未設定時は0
     */
    public static int getBirthdayDay(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(BIRTHDAY_DAY, 0);
    }
    
    /**
     * 選択された読書時間を保存します
     * @param context
     * @param readingTimeType
     */
    public static void setReadingTimeType(final Context context, final int readingTimeType) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(SELECTED_READING_TIME, readingTimeType).apply();
    }

    /**
     * 選択された読書時間を取得します
     * @param context
     * @return 選択読書時間番号
     */
    public static int getReadingTimeType(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(SELECTED_READING_TIME, 0);
    }
    
    /**
     * Twitterのaccess tokenを保存します
     * @param context
     * @param token Twitter access token 
     */
    public static void setTwitterAccessToken(final Context context, final String token) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // Under the SharedPreferences contract, putting a null string removes the key, so the
        // getter then returns its default again.
        preferences.edit().putString(TWITTER_ACCESS_TOKEN, token).apply();
    }
    
    /**
     * Twitterのaccess tokenを取得します
     * @param context
     * @return token Twitter access token 未設定時は""
     */
    public static String getTwitterAccessToken(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(TWITTER_ACCESS_TOKEN, "");
    }
    
    /**
     * Twitterのaccess token secretを保存します
     * @param context
     * @param tokenSecret Twitter access token secret
     */
    public static void setTwitterAccessTokenSecret(final Context context, final String tokenSecret) {
        final SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString(TWITTER_ACCESS_TOKEN_SECRET, tokenSecret).apply();
    }
    
    /**
     * Twitterのaccess token secretを取得します
     * @param context
     * @return tokenSecret Twitter access token secret 未設定時は""
     */
    public static String getTwitterAccessTokenSecret(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(TWITTER_ACCESS_TOKEN_SECRET, "");
    }
    
    /**
     * 現在のプロファイルをJSONObjectで取得します<br />
     * JSONObject parse時のエラーはJSONExceptionではなくnullで処理します
     * @param context
     * @return 現在のプロファイル、ない場合はnull
     */
    public static JSONObject getCurrentProfile(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // Stays null unless parsing succeeds.
        JSONObject jsonObject = null;
        try {
            // Any JSONException from the stored text, such as text that is not a JSON object, is
            // caught below and turned into a null result. A new JSONObject is built on each call,
            // so edits to it are not saved until they are passed to setCurrentProfile.
            jsonObject = new JSONObject(preferences.getString(CURRENT_PROFILE, ""));
        } catch (final JSONException exception) {
            // NOP
        }
        return jsonObject;
    }
    
    /**
     * 現在有効になっているプロファイルを保存します
     * @param context
     */
    public static void setCurrentProfile(final Context context, final JSONObject jsonObject) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // Stores the object's compact JSON text; a null jsonObject throws NullPointerException at
        // toString before anything is written.
        preferences.edit().putString(CURRENT_PROFILE, jsonObject.toString()).apply();
    }
    
    /**
     * 現在有効になっているプロファイルのバージョンを取得します
     * プロファイルがないとき、versionがないときは0になります
     * @param context
     * @return 現在のプロファイルバージョン
     */
    public static int getCurrentVersion(final Context context) {
        // Starts at 0 and changes only when both the profile and its version field can be read.
        int version = 0;
        final JSONObject jsonObject = getCurrentProfile(context);
        if (jsonObject != null) {
            try {
                // getInt throws when the key is missing or its value cannot be read as a number,
                // and the version then stays 0. For example, a stored profile {"version":3}
                // returns 3, while {"name":"a"} returns 0.
                version = jsonObject.getInt("version");
            } catch (final JSONException e) {
                // NOP
            }
        }
        return version;
    }
    
    /**
     * SharedPreferenceをクリアします
     * @param context
     */
    public static void deletePreference(final Context context) {
        final SharedPreferences preferences = getSharedPreferences(context);
        // clear removes every key in this file, including those TrophyManager writes under the
        // same file name. commit writes synchronously and returns only after the disk write,
        // unlike the apply calls used by the setters.
        preferences.edit().clear().commit();
    }
    
    /**
     * アプリのSharedPreferenceを取得します
     * @param context
     * @return sharedPreferences
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        // Every accessor comes through here with the same name and MODE_PRIVATE, so all reads and
        // writes hit the one file private to this app.
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
    
    /**
     * キャラクター解放状態を取得します
     * @param context
     * @param id
     * @return キャラクター解放フラグ
     */
    public static boolean getUnLockedCharacter(Context context, int id){
    	// The key embeds the id, so id 3 gives unlock_character_3. Each character therefore has
    	// its own flag, which defaults to false.
    	final String UNLOCKED_CHARACTER = String.format("unlock_character_%d",id);
    	
    	final SharedPreferences preference = getSharedPreferences(context);
    	return preference.getBoolean(UNLOCKED_CHARACTER, false);
    }
    /**
     * キャラクター解放状態を保存します
     * @param context
     * @param id
     * @param flag キャラクター解放フラグ
     */
    public static void setUnLockCharacer(final Context context, final int id, final Boolean flag) {
        // flag is a boxed Boolean that putBoolean unboxes, so passing null throws
        // NullPointerException.
        final String UNLOCKED_CHARACTER = String.format("unlock_character_%d",id);
    	final SharedPreferences preference = getSharedPreferences(context);
        preference.edit().putBoolean(UNLOCKED_CHARACTER,flag).apply();
    }
    /**
     * 衣装解放状態を取得します
     * @param context
     * @param characterId
     * @param costumeId
     * @return 衣装解放フラグ
     */
    public static boolean getUnLockCostume(final Context context, final int characterId, final int costumeId){
    	// The key joins both ids, so character 2 with costume 5 gives unlock_costume_2_5. The
    	// setter below must format the same pattern, or the flag is never found.
    	final String UNLOCKED_COSTUME = String.format("unlock_costume_%d_%d", characterId, costumeId);
    	
    	final SharedPreferences preference = getSharedPreferences(context);
    	return preference.getBoolean(UNLOCKED_COSTUME, false);
    }
    /**
     * 衣装解放状態を保存します
     * @param context
     * @param characterId
     * @param costumeId
     * @param flag 衣装解放フラグ
     */
    public static void setUnLockCostume(final Context context, final int characterId, final int costumeId, final boolean flag){
    	final String UNLOCKED_COSTUME = String.format("unlock_costume_%d_%d", characterId, costumeId);
    	
    	final SharedPreferences preference = getSharedPreferences(context);
    	preference.edit().putBoolean(UNLOCKED_COSTUME, flag).apply();
    }
    /**
     * 表情解放状態を取得します
     * @param context
     * @param characterId
     * @param costumeId
     * @param expressionId
     * @return 表情解放フラグ
     */
    public static boolean getUnLockExpression(final Context context, final int characterId, final int costumeId, final int expressionId){
    	// Three ids form the key, so 1, 0, 4 gives unlock_expression_1_0_4, and an expression's
    	// unlock is scoped to one character and costume.
    	final String UNLOCK_EXPRESSION = String.format("unlock_expression_%d_%d_%d", characterId, costumeId, expressionId);
    	
    	final SharedPreferences preference = getSharedPreferences(context);
    	return preference.getBoolean(UNLOCK_EXPRESSION, false);
    }
    /**
     * 表情解放状態を保存します
     * @param context
     * @param characterId
     * @param costumeId
     * @param expressionId
     * @param flag 表情解放フラグ
     */
    public static void setUnLockExpression(final Context context, final int characterId, final int costumeId, final int expressionId, final boolean flag){
    	final String UNLOCK_EXPRESSION = String.format("unlock_expression_%d_%d_%d", characterId, costumeId, expressionId);
    	
    	final SharedPreferences preference = getSharedPreferences(context);
    	preference.edit().putBoolean(UNLOCK_EXPRESSION, flag).apply();
    }
    /**
     * 特別アラーム解放状態を取得します。
     * @param context
     * @return アラーム解放フラグ
     */
    public static boolean getUnLockexAlarm (final Context context) {
        // The key is a local literal repeated in the setter below; both must match.
        final String UNLOCKED_EXALARM = "unlock_exalarm";
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getBoolean(UNLOCKED_EXALARM, false);
    }
    /**
     * 特別アラーム解放状態を保存します
     * @param context
     * @param flag アラーム解放フラッグ
     */
    public static void setUnLockexAlarm (final Context context, final Boolean flag) {
        final String UNLOCKED_EXALARM = "unlock_exalarm";
        final SharedPreferences preference = getSharedPreferences(context);
        // As in setUnLockCharacer, a null flag throws NullPointerException on unboxing.
        preference.edit().putBoolean(UNLOCKED_EXALARM, flag).apply();
    }
    /**
     * 特別パスワード解放ショップの状態を保存します
     * @param context
     * @param id ショップ名前ID
     */
    public static void setShopCode(final Context context, final int id) {
        // Only ever stores true, so the one way shown here to clear a shop flag is
        // deletePreference.
        final String CODE_ID = String.format("Shop_%d",id);
        final SharedPreferences preference = getSharedPreferences(context);
        preference.edit().putBoolean(CODE_ID, true).apply();
    }
    /**
     * 特別パスワード解放ショップの状態を取得します
     * @param context
     * @param id ショップ名前ID
     * @return
     */
    public static boolean getShopCode(final Context context, final int id) {
        final String CODE_ID = String.format("Shop_%d",id);
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getBoolean(CODE_ID,false);
    }
    /**
     * 地域ボーナス解放ショップの状態を保存します
     * @param context
     * @param id
     */
    public static void setArea(final Context context, final int id) {
        // Like setShopCode, this marks the area with true and has no unset path apart from
        // deletePreference.
        final String AREA_ID = String.format("Area_%d",id);
        final SharedPreferences preference = getSharedPreferences(context);
        preference.edit().putBoolean(AREA_ID, true).apply();
    }
    /**
     * 地域ボーナス解放ショップの状態を取得します
     * @param context
     * @param id
     * @return
     */
    public static boolean getArea(final Context context, final int id) {
        final String AREA_ID = String.format("Area_%d",id);
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getBoolean(AREA_ID,false);
    }
    /**
     * ツイート回数をカウントします。
     * @param context
     */
    public static void addTweetCount(final Context context) {
        final String TROPHY_TWEETCOUNT = "TROPHY_TWEETCOUNT";
        final SharedPreferences preference = getSharedPreferences(context);
        // Read-modify-write: the current count comes from getTweetCount, which reads the same key,
        // and is written back plus one, so 4 becomes 5. Because apply updates memory at once,
        // back-to-back calls on one thread each see the previous increment.
        int tweetCount = getTweetCount(context);
        tweetCount++;
        preference.edit().putInt(TROPHY_TWEETCOUNT, tweetCount).apply();
    }
    /**
     * Counts addTweetCount calls since the file was last cleared, 0 if none.
     */
    public static int getTweetCount(final Context context) {
        final String TROPHY_TWEETCOUNT ="TROPHY_TWEETCOUNT";
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getInt(TROPHY_TWEETCOUNT, 0);
    }
    /**
     * 初めて起動かをチェックします
     * @param context
     */
    public static boolean getFirstLaunch(final Context context) {
        final String FIRST_LAUNCH = "first_launch";
        final SharedPreferences preference = getSharedPreferences(context);
        // Returns false until setFirstLaunch stores a value, so the meaning of true is whatever
        // callers choose to store.
        return preference.getBoolean(FIRST_LAUNCH, false);
    }
    /**
     * A null flag throws NullPointerException when putBoolean unboxes it.
     */
    public static void setFirstLaunch(final Context context, final Boolean flag) {
        final String FIRST_LAUNCH = "first_launch";
        final SharedPreferences preference = getSharedPreferences(context);
        preference.edit().putBoolean(FIRST_LAUNCH, flag).apply();
    }
    /**
     * トロフィーただし書きを読んだかと解放状態を取得・保存します
     * @param context
     * @param id
     * @param flag
     */
    public static void setTrophyPreActionUsed(final Context context, final int id, final boolean flag) {
        // The key is trophy_preaction_used_ plus the id, which keeps it apart from TrophyManager's
        // trophy_ keys in the same file.
        final String trophyPreActionUsed = String.format("trophy_preaction_used_%d", id);
        final SharedPreferences preference = getSharedPreferences(context);
        preference.edit().putBoolean(trophyPreActionUsed, flag).apply();
    }
    /**
     * Reads the flag setTrophyPreActionUsed stored for the same id, false if none.
     */
    public static boolean getTrophyPreActionUsed(final Context context, final int id) {
        final String trophyPreActionUsed = String.format("trophy_preaction_used_%d", id);
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getBoolean(trophyPreActionUsed, false);
    }
}
