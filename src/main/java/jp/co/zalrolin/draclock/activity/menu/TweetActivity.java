/*
 * Builds a share post, sends it through an ACTION_SEND intent and then closes itself at once. With
 * share type 0, which is also the default when the extra is absent, it stacks background,
 * character and clock images into a screen-sized PNG in private storage and reads it back. Any
 * other type produces a text of trophy and shop counts, paired with the newest trophy's image or
 * the launcher icon. Each successful run counts as one post through posted(), which may unlock a
 * milestone trophy. The chosen bitmap is saved as a JPEG on external storage and registered with
 * the media store, and the resulting content URI goes into the intent.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.AchivementGetActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.model.Trophy;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.prefernce.TrophyManager;
import jp.co.zalrolin.draclock.utility.BitmapUtils;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetActivity extends TitleBarSupportActivity {

    /**
     * パスをセット
     */
    private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/PATOM";
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";
    /**
     * Media-store table where addImageAsApplication registers each saved JPEG.
     */
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /*+++++++ Save & Load path +++++++*/
    private static final String TWEET_IMAGE_FILE = "tweet_image.png";
    /**
     * Read from the app's private files dir; saveTweetImage draws it as the top layer.
     */
    private static final String CLOCK_IMAGE_FILE = "clock_view_image.png";
    /**
     * Private-dir image used as the background when gallery mode is on. If it cannot be decoded,
     * getBackgroundBitmap switches gallery mode off.
     */
    private static final String GALLERY_BACKGROUND_FILE = "gallery_background.png";
    /**
     * Intent extra choosing the post: 0 or absent shares the composed screen image, and any other
     * value shares trophy statistics.
     */
    public static final String INTENT_KEY_SHARE_TYPE = "intent_key_share_type";

    // Twitter OAuth response code
    private static final int REQUEST_OAUTH = 1;

    private static final String APPLICATION_NAME = "PATOM";
    private static final String TAG = "ImageManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet);

        enableCustomTitleBar(R.string.activity_title_tweet);

        try {
            Bitmap bmp = null;
            String contentText;
            // getIntExtra falls back to 0, so a caller that omits the extra gets the screen-image
            // post.
            if (getIntent().getIntExtra(INTENT_KEY_SHARE_TYPE, 0) == 0) {
                saveTweetImage();
                // saveTweetImage writes through openFileOutput, so it is read back from the files dir.
                File f = getFileStreamPath(TWEET_IMAGE_FILE);
                FileInputStream fis = new FileInputStream(f);
                contentText = "#example_studio #サノバウォッチ";
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            else {
                //獲得したトロフィーの数
                int count = 0;
                //集めたカケラコードの数
                int code_count = 0;
                // Trophy IDs run from 1 to 40. IDs 33 to 38 (i > 32 and i < 39) are the six
                // fragment-code trophies; they are counted separately and also add to the total.
                for (int i = 1; i < 41; i++) {
                    if (TrophyManager.getUnlockedTrophyWithTrophyID(this, i)) {
                        count++;
                    }
                    if (TrophyManager.getUnlockedTrophyWithTrophyID(this, i) && i > 32 && i < 39) {
                        code_count++;
                    }
                }
                //ショップ買った数を取得
                for (int i = 0; i < 100; i++) {
                    // Each bought shop item among indices 0 to 99 adds one to the same total, so 5
                    // unlocked trophies and 2 purchases show as 7.
                    if (AppPrefernce.getShopCode(this, i)) {
                        count++;
                    }
                }

                int newestTrophy_No = TrophyManager.getNewestTrophy(this);

                // A newest ID of 0 means there is no trophy to show, so the text leaves out the
                // latest achievement and the launcher icon is attached instead.
                if (newestTrophy_No != 0) {
                    Trophy newestTrophy = new Trophy(newestTrophy_No);

                    contentText = String.format("トロフィー数：%d 最新の実績：%s 集めたカケラコード：%d",
                                                count, newestTrophy.getTitle(), code_count);
                    bmp = newestTrophy.getTrophy_image(this);

                }
                else {
                    contentText = String.format("トロフィー数：%d 集めたカケラコード：%d",
                                                count, code_count);
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                }
            }
            // 送信ボタンを押した回数を+1
            posted();

            ContentResolver cr = getContentResolver();
            // ツイートの準備
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Saves bmp as a JPEG file and returns its media-store URI. If the file could not be
            // created or written, the URI is null and the intent carries no stream to open.
            Uri imageuri = addImageAsApplication(cr, bmp);
            //MIMEタイプの指定
            intent.setType("image/jpeg");
            // The declared type image/jpeg matches the JPEG compression used when saving.
            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
            intent.putExtra(Intent.EXTRA_TEXT, contentText);
            startActivity(intent);

            // Finishing right after the hand-off keeps this screen from staying on the back stack.
            finish();
        }
        catch (IOException e) {
            // If reading the composed PNG fails, the screen closes before posted() runs, so the
            // attempt is not counted.
            e.printStackTrace();
            finish();
        }

    }

    /**
     * ツイート画像の添付
     *
     * @param cr
     * @param bmp
     * @return
     */
    public static Uri addImageAsApplication(ContentResolver cr, Bitmap bmp) {
        // いつ作成されたのか
        long dateTaken = System.currentTimeMillis();
        // 日時からファイル名を作る
        String title = createName(dateTaken) + ".jpg";
        // 書き込むファイルの名前
        String filename = title;

        // ファイルの書き込み
        return addImageAsApplication(cr, title, dateTaken,
                                     PATH, filename, bmp, null);
    }

    /**
     * 識別名の生成
     *
     * @param dateTaken
     * @return
     */
    private static String createName(long dateTaken) {
        //自分が好きな指定方法で時間を取得していい
        // ミリ秒まで入れて、同じ秒の次の画像も別のファイルにする
        String name = DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken)
            .toString() + "." + dateTaken % 1000;
        // The millisecond part is dateTaken % 1000 with no padding, so 7 ms past a second gives a
        // name ending ".7" and 70 ms gives ".70".
        return name;
    }

    /**
     * ファイルの書き込み
     *
     * @param cr
     * @param title
     * @param dateTaken
     * @param directory
     * @param filename
     * @param source
     * @param jpegData
     * @return
     */
    public static Uri addImageAsApplication(ContentResolver cr, String title,
                                            long dateTaken,
                                            String directory,
                                            String filename,
                                            Bitmap source, byte[] jpegData) {

        // Opened only after a new file has been created; the finally block closes it on every exit
        // path.
        OutputStream outputStream = null;
        // 書き込み先のパスを指定
        String filePath = directory + "/" + filename;
        try {

            // ストリームに書き込み
            File dir = new File(directory);
            //ディレクトリが存在しない
            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders of the target directory.
                dir.mkdirs();  // 作る
                Log.d(TAG, dir.toString() + " create");
            }
            // 書き込み先のファイル名を指定
            File file = new File(directory, filename);

            // ファイルを書き出し
            if (file.createNewFile()) {
                // createNewFile is true only when no file of that name existed, so an earlier
                // image is never overwritten. The bitmap is compressed at quality 75 when present;
                // otherwise the raw jpegData bytes are written.
                outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                }
                else {
                    outputStream.write(jpegData);
                }
            }
            else {
                // The file already exists and holds another picture
                return null;
            }
        }
        catch (FileNotFoundException ex) {
            // Any failure to create or write the file returns null before the media store is
            // touched.
            Log.w(TAG, ex);
            return null;
        }
        catch (IOException ex) {
            // 書き込み失敗
            Log.w(TAG, ex);
            return null;
        }
        finally {
            // Close errors are swallowed, so they cannot replace the method's return value.
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (Throwable t) {
                }
            }
        }
        // 画像をデータベースに登録
        //contentvalueクラスの使い方
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATA holds the absolute path PATH/filename, which ties the media-store row to the file
        // just written.
        values.put(MediaStore.Images.Media.DATA, filePath);
        // Returns the new row's content URI, which onCreate puts into EXTRA_STREAM.
        return cr.insert(IMAGE_URI, values);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ツイート用画像を保存
     */
    private void saveTweetImage() {

        //画面サイズを取得
        Point size = TerminalUtils.getDisplaySize(this);

        //ビットマップ画像の取得
        Bitmap clock = BitmapFactory.decodeFile(getFileStreamPath(CLOCK_IMAGE_FILE).getPath());
        Bitmap background = getBackgroundBitmap();
        Bitmap character = getCharacterBitmap();


        // Declared outside the try so it can be recycled after any exit from the block.
        Bitmap outputImage = null;
        try {
            FileOutputStream fos = openFileOutput(TWEET_IMAGE_FILE, Context.MODE_PRIVATE);
            outputImage = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);

            // The canvas matches the display size. Layers drawn at the origin stack background,
            // then character, then clock, each later one covering the earlier.
            Canvas c = new Canvas(outputImage);
            c.drawBitmap(background, 0, 0, null);
            c.drawBitmap(character, 0, 0, null);
            c.drawBitmap(clock, 0, 0, null);

            // PNG is lossless, so the quality value 100 has no effect. onCreate reads this file
            // back.
            outputImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // All four bitmaps are recycled once the PNG is written; onCreate decodes a fresh copy
        // from the file.
        BitmapUtils.safeRecycleBitmap(clock);
        BitmapUtils.safeRecycleBitmap(background);
        BitmapUtils.safeRecycleBitmap(character);
        BitmapUtils.safeRecycleBitmap(outputImage);
    }

    /**
     * 現在の状態から背景図を取得
     *
     * @return
     */
    private Bitmap getBackgroundBitmap() {
        // Wallpaper_count in the current profile decides how many candidate paths exist. Each path
        // is the external files dir plus WALLPAPER_DEFINE formatted with its index, so a count of
        // 3 gives indices 0, 1 and 2.
        JSONObject wallpaper = AppPrefernce.getCurrentProfile(this);
        ArrayList<String> background_array = new ArrayList<String>();
        try {
            for (int i = 0; i < (wallpaper.getInt("Wallpaper_count")); i++) {
                background_array.add(this.getExternalFilesDir(null) + "/" + this.getString(R.string.WALLPAPER_DEFINE, i));
            }
        }
        catch (JSONException e) {
            // A missing or unreadable count leaves the path list empty.
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        // Get desired size
        Point size = TerminalUtils.getDisplaySize(this);

        // get background by index
        String background = background_array.get(AppPrefernce.getBackgroundType(this));
        // The stored background type must be a valid index into the path list even in gallery
        // mode, because the lookup above runs first. For example, type 2 with a count of 2 throws
        // IndexOutOfBoundsException.
        if (AppPrefernce.getBackgroundGalleryModeFlag(this) == false) {
            bitmap = BitmapUtils.decodeFitCenter(getResources(), background, size.x, size.y);
        }
        else {
            bitmap = BitmapFactory.decodeFile(getFileStreamPath(GALLERY_BACKGROUND_FILE).getPath());
            // A missing or unreadable gallery file turns gallery mode off in preferences, so later
            // calls go straight to the wallpaper path; this call falls back to it as well.
            if (null == bitmap) {
                AppPrefernce.setBackgroundGalleryModeFlag(this, false);
                bitmap = BitmapUtils.decodeFitCenter(getResources(), background, size.x, size.y);
            }
        }
        return bitmap;
    }

    /**
     * キャラクター画像を取得する
     *
     * @return
     */
    private Bitmap getCharacterBitmap() {
        // キャラクター画像の取得。どのキャラクターを取得するか
        Point size = TerminalUtils.getDisplaySize(this);
        // The selected character, costume and expression together pick one drawable path, which is
        // decoded to fit the display size.
        int character_no = AppPrefernce.getCharacterType(this);
        // 服の種類を取得
        int costume_no = AppPrefernce.getCostumeType(this);
        // 表情の種類を取得
        int expression_no = AppPrefernce.getExpressionType(this);

        // キャラクタークラスをインスタンス化
        jp.co.zalrolin.draclock.character.Character character =
            new jp.co.zalrolin.draclock.character.Character(this, character_no);
        String character_path = character
            .findDrawablePathByTypeAndIndex(costume_no, expression_no);
        return BitmapUtils.decodeFitCenter(getResources(), character_path, size.x, size.y);
    }

    /**
     * 実績を獲得しているかどうかを能データ更新
     */
    private void posted() {
        //ツイート回数を増やす。
        int nowPostedCount = AppPrefernce.getTweetCount(this);
        // The local count is raised on its own, separately from the stored one, and the thresholds
        // below test this new value. For example, a stored 9 becomes 10 and unlocks trophy 27.
        nowPostedCount++;

        //設定の保存
        AppPrefernce.addTweetCount(this);

        // Exact matches at 1, 10, 50, 100, 200 and 500 unlock trophies 26 to 31 in that order and
        // open the achievement screen. Each one fires on the post that brings the count to that
        // number.
        if (nowPostedCount == 1) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 26, true);
            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 26);
            startActivity(intent);
        }
        else if (nowPostedCount == 10) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 27, true);

            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 27);
            startActivity(intent);
        }
        else if (nowPostedCount == 50) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 28, true);

            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 28);
            startActivity(intent);
        }
        else if (nowPostedCount == 100) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 29, true);

            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 29);
            startActivity(intent);
        }
        else if (nowPostedCount == 200) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 30, true);

            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 30);
            startActivity(intent);
        }
        else if (nowPostedCount == 500) {
            TrophyManager.setUnlockedTrophyWithTrophyID(this, 31, true);

            Intent intent = new Intent(TweetActivity.this, AchivementGetActivity.class);
            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 31);
            startActivity(intent);
        }
    }
}
