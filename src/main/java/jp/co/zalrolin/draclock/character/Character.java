/*
 * Builds every file path one character needs from one entry of the current profile's "characters"
 * JSON array. The paths cover expression and touch images per costume, costume thumbnails, and
 * touch, alarm, clock, dialect and extra voices, all under the app's external files directory. The
 * constructor fills all lists once. The getters only index into them, so they rely on that fill
 * having got far enough. generateRawArrayPathsOfVoiceClock strings several clips into one spoken
 * time. The name and identifier are static, so each new instance overwrites them for all
 * instances.
 */
package jp.co.zalrolin.draclock.character;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.json.JSONException;
import org.json.JSONObject;

public class Character {

    /**
     * 方言 追加時は ここに追加
     */
    public static enum HOUGEN {
        /**
         * Each id is also the index into voiceHougenPaths, and the constructor's switch maps ids 0
         * to 3 to area names. A new constant needs a matching case there, or its file names are
         * built with "null" as the area name.
         */
        AOMORI(0),
        HIROSHIMA(1),
        KOUCHI(2),
        HAKATA(3);

        private final int id;

        // コンストラクタ
        HOUGEN(int id) {
            this.id = id;
        }

        // idのゲッター
        public int getId() {
            return id;
        }
    }

    /**
     * Written by every constructor call, so getCharacterName returns the name of the last
     * character loaded, not necessarily this instance's.
     */
    public static  String CHARACTER_NAME;
    public static  String CHARACTER_IDENTIFILER;

    /**
     * Outer index is the costume (costume_count entries); inner index is the expression
     * (expression_count entries).
     */
    private ArrayList<ArrayList<String>> costumeTypeArrayPaths = new ArrayList<>();
    private int costumeType;
    private int expressionTypeIndex;
    /**
     * Holds the very same inner list objects as costumeTypeArrayPaths, not copies, so changing one
     * list changes both views.
     */
    private ArrayList<ArrayList<String>> expressionDrawablePathsOfCostumeType = new ArrayList<>();

    private ArrayList<ArrayList<String>> touchTypeArrayPaths = new ArrayList<>();
    /**
     * Same inner lists as touchTypeArrayPaths. Each costume has exactly seven touch image paths.
     */
    private ArrayList<ArrayList<String>> touchImageDrawablePathsOfTouchType = new ArrayList<>();
    /**
     * One thumbnail per costume; each is the expression-0 image path of that costume.
     */
    private ArrayList<String> costumeSelectionOfDrawablePaths = new ArrayList<>();

    private ArrayList<String> voiceTouchRawPaths = new ArrayList<>();
    private ArrayList<String> voiceAlarmRawPaths = new ArrayList<>();

    private ArrayList<String> voiceClockOptionRawPaths = new ArrayList<>();
    private ArrayList<String> voiceClockHourRawPaths = new ArrayList<>();
    private ArrayList<String> voiceClock_MM_RawPaths = new ArrayList<>();
    private ArrayList<String> voiceClock_M_M_RawPaths = new ArrayList<>();
    private ArrayList<String> voiceClock_MM_M_RawPaths = new ArrayList<>();
    /**
     * One inner list per HOUGEN id, each holding three pattern paths at indices 0 to 2.
     */
    private ArrayList<ArrayList<String>> voiceHougenPaths = new ArrayList<>();
    private ArrayList<String> voiceExPaths = new ArrayList<>();
    private String voiceAppEndRawPath;
    private String voiceBirthdayRawPath;

    //タッチリターン値から表情番号
    private int[] touchface_index = new int[5];
    //タッチリターン値から声
    private int[] touchvoice_index = new int[5];

    public String getCharacterName() {
        return CHARACTER_NAME;
    }


    public int getCostumeType() {
        return costumeType;
    }

    public int getExpressionTypeIndex() {
        return expressionTypeIndex;
    }

    public int getCostumeTypeMax() {
        return getStringArrayPathsOfCostumeType().size();
    }

    public int getExpressionTypeMaxByCostumeType(int type) {
        return  getExpressionFileNamesByCostumeType(type).size();
    }

    /**
     * 表情差分の画像パス取得（タイプに対して）
     * @param type タイプの番号
     * @return 表情のタイプに対しての画像パスの配列
     */
    public ArrayList<String> getExpressionDrawablePathsByCostumeType(int type) {
        return getExpressionFileNamesByCostumeType(type);
    }

    /**
     * 衣装の画像パス取得
     * @return 衣装タイプの配列の番号に対しての画像パスの配列
     */
    public ArrayList<String> getSelectCostumeDrawablePaths() {
        return getStringArrayOfSelectCostumeImageFileNames();
    }

    /**
     * 衣装と表情の番号から画像パスを取得
     * @param costumeTypeIndex 衣装のタイプの番号
     * @param expressionIndex 衣装に対しての表情の番号
     * @return 画像パス
     */
    public String findDrawablePathByTypeAndIndex(int costumeTypeIndex, int expressionIndex) {
        // No bounds check: an out-of-range costume or expression index throws
        // IndexOutOfBoundsException from ArrayList.get.
        return getExpressionFileNamesByCostumeType(costumeTypeIndex).get(expressionIndex);
    }
    /**
     * 衣装とタッチの番号から画像パスを取得
     * @param costumeTypeIndex 衣装のタイプの番号
     * @param touch_num タッチパターン（1始まり）
     * @return 画像パス
     */
    public String findTouchDrawablePathByTypeAndIndex(int costumeTypeIndex, int touch_num) {
        // touch_num is 1-based and only 1 to 5 are valid, since touchface_index has five slots.
        // The slot value from "touch_face" must be below 7. For example, touch_num 2 with
        // touch_face[1] = 4 returns image 4 of that costume's touch list.
        Log.d("debug","touch_face:" + touchface_index[touch_num-1]);
        return getStringArrayPathsOfTouchCostumeType(costumeTypeIndex).get(touchface_index[touch_num-1]);
    }

    /**
     * 番号からタッチタイプ音声を取得
     * @param touchAreaIndex タッチタイプ音声への番号
     * @return 音声ファイルのローカルpath
     */
    public String findVoiceTouchRawPathByIndex(int touchAreaIndex) {
        // Same 1-based mapping through "touch_voice". The stored value must be below
        // touch_sound_count, the size of voiceTouchRawPaths.
        Log.d("debug","touch_voice:" + touchvoice_index[touchAreaIndex-1]);
        return getRawArrayPathsOfVoiceTouch().get(touchvoice_index[touchAreaIndex-1]);
    }

    /**
     * 番号からアラームタイプ音声を取得
     * @param alarmRawTypeIndex アラームタイプ音声への番号
     * @return 音声ファイルのローカルpath
     */
    public String findVoiceAlarmRawPathByIndex(int alarmRawTypeIndex) {
        // Unlike the touch lookups, this index is used as-is (0-based).
        return getRawArrayPathsOfVoiceAlarm().get(alarmRawTypeIndex);
    }


    /**
     * アラーム配列を取得
     * @return 音声パス配列
     */
    public ArrayList<String> getRawPathsOfVoiceAlarm() {
        // Returns the internal list itself, so callers that modify it alter this character's alarm
        // list.
        return getRawArrayPathsOfVoiceAlarm();
    }

    /**
     * 時刻を配列
     * @param noonType (0:AM 1:PM)
     * @param hourIdInt
     * @param minuteIdInt
     * @return 音声パス配列
     */
    public ArrayList<String> generateRawArrayPathsOfVoiceClock(int noonType, int hourIdInt, int minuteIdInt) {

        // Builds an ordered clip list: period, hour, one or two minute clips, then the closing
        // clip. PM 3:47 gives [PM, hour[2], MM[3], M_M[7], END], while AM 7:30 gives [AM, hour[6],
        // MM_M[2], END].
        Log.d("debug", String.format("時刻の生成 %s %d:%d", ((noonType == 1)? "午後":"午前"),hourIdInt, minuteIdInt));
        ArrayList<String> optionMessageArray = getRawArrayPathsOfVoiceClockOptions();
        ArrayList<String> hourMessageArray = voiceClockHourRawPaths;
        ArrayList<String> minuteMessageTensArray = voiceClock_MM_RawPaths;
        ArrayList<String> minuteMessageOnesOnesArray = voiceClock_M_M_RawPaths;
        ArrayList<String> minuteMessageTensOnesArray = voiceClock_MM_M_RawPaths;

        ArrayList<String> rawPathsArray = new ArrayList<String>();

        //午前 or 午後
        if( noonType == 0) {
            rawPathsArray.add(optionMessageArray.get(0));
        }else{
            rawPathsArray.add(optionMessageArray.get(1));
        }
        //何時
        if( hourIdInt == 0) {
            rawPathsArray.add(hourMessageArray.get(11));
        }else{
            rawPathsArray.add(hourMessageArray.get(hourIdInt-1));
        }

        //何分？
        if( minuteIdInt > 9 ) {
            int minute_over9 = minuteIdInt;
            //10の倍数
            if(minute_over9%10 == 0) {
                rawPathsArray.add(minuteMessageTensOnesArray.get(minute_over9/10 - 1));
            } else {
                //十の位と一の位
                rawPathsArray.add(minuteMessageTensArray.get(minute_over9/10 - 1));
                // This is minute % 10; for 47, 47 - 40 = 7, so 47 is spoken as tens clip index 3
                // followed by ones clip index 7.
                rawPathsArray.add(minuteMessageOnesOnesArray.get(minute_over9 - (minute_over9/10)*10));
            }
        } else {
            //0~9
            rawPathsArray.add(minuteMessageOnesOnesArray.get(minuteIdInt));
        }

        // Index 2 is the closing clip added third in the constructor.
        rawPathsArray.add(optionMessageArray.get(2));

        return rawPathsArray;

    }

    /**
     * アプリ終了時の音声パス
     * @return 音声パス
     */
    public String getRawPathOfVoiceAppEnd() {
        return getVoiceAppEndRawPath();
    }

    /**
     * 誕生日アラーム音声パス
     * @return 音声パス
     */
    public String getRawPathOfVoiceBirthday() {
        return getVoiceBirthdayRawPath();
    }



    // 一度 もう一個 protectedに挟む
    protected String getVoiceAppEndRawPath() {
        return voiceAppEndRawPath;
    }

    /**
     * 画像配置ファイル配列
     * @return 衣装タイプごとの表情画像パスの配列
     */
    protected ArrayList<ArrayList<String>> getStringArrayPathsOfCostumeType() {
        return costumeTypeArrayPaths;
    }

    /**
     * 各服の イラストのパス
     * @return ArrayList<画像パス>
     */
    protected ArrayList<String> getStringArrayOfSelectCostumeImageFileNames() {
        return costumeSelectionOfDrawablePaths;
    }
    /**
     * 画像配置ファイル配列を取得（タイプに対して）
     * @param costumeType 衣装のタイプ
     * @return 衣装のタイプに対しての画像パスの配列
     */
    protected ArrayList<String> getExpressionFileNamesByCostumeType(int costumeType) {
        // Throws IndexOutOfBoundsException for a costume type outside 0 to costume_count-1.
        return expressionDrawablePathsOfCostumeType.get(costumeType);
    }
    /**
     * タッチ画像配置ファイル配列を取得（タイプに対して）
     * @param costumeType 衣装のタイプ
     * @return 衣装のタイプに対しての画像パスの配列
     */
    protected ArrayList<String> getStringArrayPathsOfTouchCostumeType(int costumeType) {
        return touchImageDrawablePathsOfTouchType.get(costumeType);
    }
    /**
     * タッチ音声配列パス
     */
    protected ArrayList<String> getRawArrayPathsOfVoiceTouch() {
        return voiceTouchRawPaths;
    }

    /**
     * アラーム音声配列パス
     */
    protected ArrayList<String> getRawArrayPathsOfVoiceAlarm() {
        return voiceAlarmRawPaths;
    }

    /**
     * 時計 音声配列パス（午前・午後・終わり）
     */
    protected ArrayList<String> getRawArrayPathsOfVoiceClockOptions() {
        return voiceClockOptionRawPaths;
    }
    /**
     * 常に空の配列を返す
     */
    protected int[] getRawArrayPathsOfVoiceClockHour() {
        return new int[0];
    }
    /**
     * 常に空の配列を返す
     */
    protected int[] getRawArrayPathsOfVoiceClockMinute() {
        return new int[0];
    }

    /**
     * Birthdayアラーム 音声パス
     * @return String AudioRawPath
     */
    protected String getVoiceBirthdayRawPath() {
        return voiceBirthdayRawPath;
    }

    /**
     * 方言音声パス
     * @param context  未使用
     * @param hougenArea 方言エリア
     * @param randomPatternIndex1to3 ランダムパターン index:1 - 3
     * @return 音声パス
     */
    public String getHougen(Context context, HOUGEN hougenArea, int randomPatternIndex1to3) {

       // hougenArea's id picks the area list and the 1-based pattern picks the file. For example,
       // HIROSHIMA with 2 gives the path ending in identifier + "_hiroshima_2.mp3"; values outside
       // 1 to 3 throw.
       return  voiceHougenPaths.get( hougenArea.getId() ).get(randomPatternIndex1to3-1);

    }
    /**
     * Ex音声パス
     * @param context  未使用
     * @param index 1 - 3
     * @return 音声パス
     */
    public String getExVoice(Context context,int index) {
       // index 1 to 3 maps to list slots 0 to 2, i.e. the "_ex1" to "_ex3" files.
       return  voiceExPaths.get( index-1 );

    }


    /**
     * CharacterPath is the index of the entry in the profile's "characters" array. Name and
     * identifier are read first because every path below is formatted with CHARACTER_IDENTIFILER.
     */
    public Character(Context context, int CharacterPath) {

        JSONObject json_object = null;
        try {
            //キャラクター設定ファイル読み込み
            json_object = AppPrefernce.getCurrentProfile(context).getJSONArray("characters").getJSONObject(CharacterPath);

            //キャラクター名取得
            CHARACTER_NAME = json_object.getString("name");
            //キャラクター命名読み取り
            CHARACTER_IDENTIFILER = json_object.getString("identifiler");

            // costumeType*expressionTypeIndices
            for (int costumeTypeIndex = 0; costumeTypeIndex < json_object.getInt("costume_count") ; costumeTypeIndex++) {
                ArrayList<String> assetsPaths = new ArrayList<>();
                // expression_count is read from the JSON on every pass; each path is formatted
                // from the identifier, the costume index and the expression index.
                for (int expressionTypeIndex = 0; expressionTypeIndex < json_object.getInt("expression_count"); expressionTypeIndex++) {
                    assetsPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_IMAGE), CHARACTER_IDENTIFILER,costumeTypeIndex, expressionTypeIndex));
                }
                costumeTypeArrayPaths.add(assetsPaths);
            }

            // Adds references, so both outer lists share the same inner lists.
            for (int costumeTypeIndex = 0; costumeTypeIndex < costumeTypeArrayPaths.size(); costumeTypeIndex++) {
                expressionDrawablePathsOfCostumeType.add( costumeTypeArrayPaths.get(costumeTypeIndex));
            }

            //タッチ衣装、表情
            for (int costumeTypeIndex = 0; costumeTypeIndex < json_object.getInt("costume_count") ; costumeTypeIndex++) {
                ArrayList<String> assetsPaths = new ArrayList<>();
                // Touch images use the same CHARACTER_IMAGE format as expressions, with a fixed
                // count of 7. For indices below expression_count they are therefore the same path
                // strings as the expression images.
                for (int expressionTypeIndex = 0; expressionTypeIndex < 7; expressionTypeIndex++) {
                    assetsPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_IMAGE), CHARACTER_IDENTIFILER ,costumeTypeIndex, expressionTypeIndex));
                }
                touchTypeArrayPaths.add(assetsPaths);
            }

            for (int costumeTypeIndex = 0; costumeTypeIndex < touchTypeArrayPaths.size(); costumeTypeIndex++) {
                touchImageDrawablePathsOfTouchType.add( touchTypeArrayPaths.get(costumeTypeIndex));
            }

            // 衣装選択サムネ 生成
            for (int costumeImageIndex = 0; costumeImageIndex < json_object.getInt("costume_count"); costumeImageIndex++) {
                // Same string as costumeTypeArrayPaths.get(i).get(0), so the thumbnail is the
                // costume's first expression image.
                costumeSelectionOfDrawablePaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_IMAGE), CHARACTER_IDENTIFILER ,costumeImageIndex, 0));
            }



            // タッチ音声
            for(int i = 0; i < json_object.getInt("touch_sound_count"); i++){
                // File index i runs from 0 to touch_sound_count-1; touchvoice_index values must
                // fall in that range.
                voiceTouchRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_TOUCH_VOICE), CHARACTER_IDENTIFILER ,i));
            }

            // アラーム音声
            for(int i = 0; i < json_object.getInt("touch_sound_count"); i++){
                // Sized by touch_sound_count as well, so the alarm list always has as many entries
                // as the touch list.
                voiceAlarmRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_ALARM_VOICE), CHARACTER_IDENTIFILER ,i));
            }

            // 時計音声 生成
            voiceClockOptionRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_AM), CHARACTER_IDENTIFILER));
            voiceClockOptionRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_PM), CHARACTER_IDENTIFILER));
            voiceClockOptionRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_END), CHARACTER_IDENTIFILER));

            // 時間
            for(int i = 0; i < 12; i++){
                // Here getString applies the format arguments itself. Clip numbers 1 to 12 are
                // stored at indices 0 to 11.
                voiceClockHourRawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_hour, CHARACTER_IDENTIFILER ,i+1)));
            }
            // 分
            for(int i = 0; i < 6; i++){
                // Tens clips numbered 1 to 6 at indices 0 to 5, read as minute/10 - 1.
                voiceClock_MM_RawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_MM, CHARACTER_IDENTIFILER ,i+1)));
            }
            for(int i = 0; i < 10; i++){
                // Ones-digit clips numbered 0 to 9, so file number equals list index.
                voiceClock_M_M_RawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_M_M, CHARACTER_IDENTIFILER ,i)));
            }
            for(int i = 0; i < 6; i++){
                // Whole-tens clips numbered 1 to 6, read at minute/10 - 1 for minutes divisible by
                // ten.
                voiceClock_MM_M_RawPaths.add(context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_CLOCK_MM_M, CHARACTER_IDENTIFILER ,i+1)));
            }

            // アプリ終了する音声ファイル
            voiceAppEndRawPath = context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_APP_END), CHARACTER_IDENTIFILER);
            //　誕生日アラーム　
            voiceBirthdayRawPath = context.getExternalFilesDir(null) + String.format(context.getString(R.string.CHARACTER_ALARM_BIRTH), CHARACTER_IDENTIFILER);


            /*方言音声パス*/
            for(int type_index = 0; type_index < EnumSet.allOf(HOUGEN.class).size(); type_index++) {

                // Collects the three pattern paths for this area, numbered 1 to 3 in the file
                // names.
                ArrayList<String> filepaths = new ArrayList<String>();
                String areaname = null;
                switch (type_index) {
                    case 0: areaname = "aomori"; break;
                    case 1: areaname = "hiroshima"; break;
                    case 2: areaname = "kouchi"; break;
                    case 3: areaname = "hakata"; break;
                }
                for(int i = 1; i < 4; i++) {
                    String  filename = CHARACTER_IDENTIFILER + "_" + areaname + "_" + i + ".mp3";
                    filepaths.add(context.getExternalFilesDir(null) + "/" + filename);
                }

                // Appended in switch order, so list index equals HOUGEN id.
                voiceHougenPaths.add( filepaths);
            }

            for(int i = 1; i < 4; i++) {
                    // Extra voices numbered 1 to 3, stored at indices 0 to 2.
                    voiceExPaths.add((context.getExternalFilesDir(null) + "/" + String.format("%s_ex%d.mp3",CHARACTER_IDENTIFILER,i)));            }

            //タッチリターン値から表情取得
            for(int i = 0; i < touchface_index.length ; i++){
                // Both "touch_face" and "touch_voice" need at least five entries. A shorter array
                // throws JSONException here, ending the constructor after every other list is
                // already filled.
                touchface_index[i] = json_object.getJSONArray("touch_face").getInt(i);
                touchvoice_index[i] = json_object.getJSONArray("touch_voice").getInt(i);
            }

        } catch (JSONException e) {
            // The error is only printed, so the object still exists with whatever lists were
            // filled before the failure. If it failed before "name" was read, the static name and
            // identifier keep the previous character's values.
            e.printStackTrace();
        }

    }
}
