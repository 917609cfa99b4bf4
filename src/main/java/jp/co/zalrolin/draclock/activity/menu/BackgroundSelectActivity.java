/*
 * Lets the user choose the main background, either a downloaded wallpaper from a thumbnail grid or
 * any image picked from the gallery. onCreate builds one path per wallpaper from the current
 * profile and starts BackgroundSelectImageLoadTask. Only the task's success callback stores the
 * thumbnails and attaches the adapter and click listener, so the grid is empty behind the progress
 * bar until loading ends. A grid tap saves the position and clears gallery mode, while a gallery
 * result is saved as a private PNG and sets gallery mode. onDestroy cancels the load and recycles
 * the thumbnails.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.component.BackgroundSelectImageLoadTask;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.json.JSONException;

/**
 * 背景セレクトアクティビティ
 * 壁紙をタップするとその背景を保存し、タイトルバーの右ボタンでギャラリーの画像を背景にする
 */
public class BackgroundSelectActivity
    extends TitleBarSupportActivity
    implements AdapterView.OnItemClickListener
{
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    /**
     * ギャラリー画像の保存ファイル名 (CharacterSurfaceView, TweetActivityが読む)
     */
    private static final String GALLERY_BACKGROUND_FILE = "gallery_background.png";

    /**
     * ギャラリー画像選択のリクエストコード
     */
    private static final int REQUEST_GALLERY = 1;

    /**
     * 壁紙画像パスの格納
     */
    private ArrayList<String> drawablePaths = new ArrayList<String>();

    /**
     * サムネイル画像の格納
     */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /**
     * 画像ロードタスク
     */
    private BackgroundSelectImageLoadTask imageLoadAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_select);

        // カスタムタイトルの有効化
        enableCustomTitleBar(R.string.activity_title_background_select);

        // 左ナビゲーション設定
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });

        // 右ナビゲーション設定 ギャラリーから画像を選ぶ
        enableTitleBerRightButton(R.string.title_bar_button_gallery_label, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });

        // 壁紙のパスはCharacterSurfaceViewと同じくプロファイルの枚数から作る
        try {
            // Every iteration reads the same Wallpaper_count key, so a missing or non-integer
            // value throws before the first add and leaves the list empty. A count of 3 yields
            // three paths, built from WALLPAPER_DEFINE with indexes 0, 1 and 2 under the external
            // files directory.
            for (int i = 0; i < AppPrefernce.getCurrentProfile(this).getInt("Wallpaper_count"); i++) {
                drawablePaths.add(getExternalFilesDir(null) + "/" + getString(R.string.WALLPAPER_DEFINE, i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imageLoadAsyncTask = new BackgroundSelectImageLoadTask(this, drawablePaths)
        {
            @Override
            public void success(ArrayList<Bitmap> images)
            {
                // 画像ロードの完了
                BackgroundSelectActivity.this.thumbnailImages = images;

                // プログレス非表示
                ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // セットアダプタ
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                gridView.setAdapter(new BackgroundSelectAdapter(BackgroundSelectActivity.this));
                // The click listener is attached only here, so no tap can reach onItemClick before
                // thumbnails exist.
                gridView.setOnItemClickListener(BackgroundSelectActivity.this);
            }

            // A failed load leaves the progress bar visible and sets no adapter.
            @Override
            public void failed()
            {
            }
        };

        imageLoadAsyncTask.execute();
    }

    /**
     * 壁紙がクリックされたとき、その壁紙を背景にする
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position is stored directly as the background type, so the grid order must
        // match the WALLPAPER_DEFINE index order used to build drawablePaths.
        AppPrefernce.setBackgroundType(this, position);
        // Clearing the gallery flag makes the chosen wallpaper take effect even if a gallery image
        // was saved earlier.
        AppPrefernce.setBackgroundGalleryModeFlag(this, false);
        close();
    }

    /**
     * ギャラリーで選ばれた画像を背景として保存する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes leave the current background
        // unchanged.
        if (requestCode != REQUEST_GALLERY || resultCode != RESULT_OK || data == null)
        {
            return;
        }

        Bitmap picture = null;
        try {
            // Both an IOException and data that decodeStream cannot read as an image leave picture
            // null, which leads to the toast below.
            InputStream in = getContentResolver().openInputStream(data.getData());
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "gallery image", e);
        }
        if (picture == null)
        {
            Toast.makeText(this, R.string.toast_gallery_invalid_image, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // MODE_PRIVATE with a fixed name overwrites the previous gallery image each time.
            FileOutputStream out = openFileOutput(GALLERY_BACKGROUND_FILE, MODE_PRIVATE);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "gallery background", e);
            return;
        } finally {
            // The finally block recycles the decoded bitmap on both success and write failure. On
            // failure, the return above skips setting the flag, so the previous background stays.
            picture.recycle();
        }
        // Gallery mode is turned on only after the file has been written.
        AppPrefernce.setBackgroundGalleryModeFlag(this, true);
        close();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The task is created in onCreate, so it is not null here. cancel(true) interrupts it if
        // it is still loading.
        this.imageLoadAsyncTask.cancel(true);

        if (this.thumbnailImages != null)
        {
            // サムネイルイメージの破棄
            for (Bitmap thumbnail : this.thumbnailImages)
            {
                if (thumbnail != null)
                {
                    thumbnail.recycle();
                }
            }

            this.thumbnailImages.clear();
            this.thumbnailImages = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        // Back acts only on ACTION_DOWN, but the ACTION_UP event is also consumed, so the default
        // back handling never finishes the activity without the slide animation. The search key is
        // swallowed as well.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                close();
            }
            return true;
        }
        else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * メニューに戻る
     */
    private void close()
    {
        finish();
        // Set right after finish, this plays the slide-back transition instead of the default one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 背景セレクトアダプタ
     */
    private class BackgroundSelectAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public BackgroundSelectAdapter(Context context)
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // The adapter is created only in the success callback, so thumbnailImages is the
            // loaded list here.
            return thumbnailImages.size();
        }

        @Override
        public Object getItem(int position)
        {
            return thumbnailImages.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Views are reused when offered, and only a fresh row is inflated.
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);
            }
            ((ImageView)convertView.findViewById(R.id.image_view)).setImageBitmap(thumbnailImages.get(position));
            return convertView;
        }
    }
}
