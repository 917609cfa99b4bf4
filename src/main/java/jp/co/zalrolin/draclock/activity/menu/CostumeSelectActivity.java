/*
 * Shows one character's costumes as a grid and opens the expression screen for the one tapped.
 * onCreate reads the character type from the intent, asks Character for its costume image paths,
 * and loads thumbnails with CharacterSelectImageLoadTask. The task's success callback stores the
 * bitmaps, hides the progress bar, and only then attaches the adapter and click listener. A tap
 * needs both the costume's unlock flag and its image file on disk, and it passes the character
 * type and costume position on through ExpressionSelectActivity's keys. The first-launch flag
 * controls whether the title-bar buttons appear and whether back can leave this screen.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

/**
 * コスチュームセレクトアクティビティ
 * キャラクター選択後表示される
 */
public class CostumeSelectActivity
    extends TitleBarSupportActivity
    implements AdapterView.OnItemClickListener
{
    /**
     * ロギングに使用する識別タグ
     */
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    /**
     * キャラクタータイプのインテントパラメータキー
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    /**
     * キャラクタタイプ
     */
    private int characterType;

    /**
     * コスチューム画像のパスを格納
     */
    private ArrayList<String> drawableIds;

    /**
     * サムネイル画像の格納
     */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /**
     * 画像ロードタスク
     */
    private CharacterSelectImageLoadTask imageLoadAsyncTask = null;

    /**
     * アクティビティの作成
     *
     * @param savedInstanceState 状態の保存
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_costume_select);

        // カスタムタイトルの有効化
        enableCustomTitleBar(R.string.activity_title_uniform_select);

        // Before a selection has been saved, neither title-bar button is shown, so this screen
        // offers no button back to the character grid.
        if (AppPrefernce.getFirstLaunch(this))
        {
            // 左ナビゲーション設定
            enableTitleBerLeftButton(R.string.title_bar_button_character_select_label,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Finishing returns to the character screen, and the transition override
                        // right after finish makes the exit slide to the right.
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            );

            // 右ナビゲーション設定
            enableTitleBerRightButton(R.string.title_bar_button_cancel_label,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Cancel opens MainActivity and finishes this screen without saving
                        // anything.
                        Intent intent = new Intent(CostumeSelectActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
                    }
                }
            );
        }

        // キャラクタータイプをインテントで受け取る
        Intent intent = this.getIntent();
        // The key string matches CharacterSelectActivity's, which is how the tapped grid position
        // arrives here; a missing extra falls back to type 0, the same index as that grid's first
        // cell.
        this.characterType = intent.getIntExtra(INTENT_KEY_CHARACTER_TYPE, 0);

        // インテントから受け取ったキャラクター情報で画像ロード
        final Character character = new Character(this, characterType);
        // The list returned by Character is both the task's input and the adapter's data, so its
        // order defines the costume positions that are checked for unlock and passed on.
        this.drawableIds = character.getSelectCostumeDrawablePaths();

        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, drawableIds)
        {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages)
            {
                // 画像ロードの完了
                CostumeSelectActivity.this.thumbnailImages = thumbnailImages;

                // プログレス非表示
                ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // セットアダプタ
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is attached only after the thumbnails are stored, so getView never
                // indexes the initial empty list.
                gridView.setAdapter(
                    new CostumeSelectAdapter(CostumeSelectActivity.this, CostumeSelectActivity.this.drawableIds)
                );

                // Taps are accepted only once loading has succeeded.
                gridView.setOnItemClickListener(CostumeSelectActivity.this);


            }

            // On failure the progress bar stays visible and the grid remains empty and
            // unclickable.
            @Override
            public void failed()
            {
            }
        };

        imageLoadAsyncTask.execute();
    }

    /**
     * イメージがクリックされたとき呼ばれます
     *
     * @param parent  対象のAdapterView
     * @param view    クリックされたビュー
     * @param position  Adapterでのビューの位置
     * @param id row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // ロック状態の確認
        if(AppPrefernce.getUnLockCostume(this, characterType , position)){
            // A tap goes on only when the costume is unlocked and its image path exists as a file;
            // if either check fails, nothing happens.
            File file = new File(drawableIds.get(position));
            if(file.exists()) {
                Intent intent = new Intent(this, ExpressionSelectActivity.class);
                // The character type is passed on unchanged, and the costume's grid position
                // becomes the uniform type that the expression screen uses to pick its image list.
                intent.putExtra(ExpressionSelectActivity.INTENT_KEY_CHARACTER_TYPE, characterType);
                intent.putExtra(ExpressionSelectActivity.INTENT_KEY_UNIFORM_TYPE, position);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * アクティビティの終了
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The load is cancelled before the bitmaps are recycled, so a load that is still running
        // is asked to stop first.
        this.imageLoadAsyncTask.cancel(true);

        // Until success replaces it, the field is the initial empty list, so only bitmaps the task
        // delivered are recycled, null entries are skipped, and nulling the field stops a repeat.
        if (this.thumbnailImages != null)
        {
            // サムネイルイメージの破棄
            for (Bitmap thumbnail : thumbnailImages)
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

    /**
     * キーイベントのディスパッチ
     * 独自の動作をするためバックキーを処理
     *
     * @param keyEvent キーイベント
     * @return 処理結果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Every back press is consumed here, but the activity finishes only when the flag is
            // true, so before a selection is saved the back key does nothing on this screen.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                // 初回起動フラグが立っている場合のみ戻る
                if (AppPrefernce.getFirstLaunch(this))
                {
                    // 現在のアクティビティを終了させる
                    this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }

                return true;
            }
        }
        else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key is swallowed for every action.
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * コスチュームセレクトアダプタ
     */
    private class CostumeSelectAdapter extends BaseAdapter
    {
        /**
         * インフレータ
         */
        private LayoutInflater inflater;

        /**
         * 描画ID
         */
        private ArrayList<String> drawableIds;

        /**
         * コンストラクタ
         */
        public CostumeSelectAdapter(Context context, ArrayList<String> drawablePaths)
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            drawableIds = drawablePaths;
        }

        /**
         * アダプタ内のアイテム数を返します
         * @return アイテム数
         */
        @Override
        public int getCount()
        {
            // There is one cell per costume path from Character, whatever the thumbnail list
            // holds.
            return drawableIds.size();
        }

        /**
         * 指定した位置のキャラクタイメージを返します
         * @param position 取得するイメージの位置
         * @return キャラクタイメージ
         */
        @Override
        public Object getItem(int position)
        {
            // getItem returns the path string, not the bitmap.
            return drawableIds.get(position);
        }

        /**
         * 指定した位置のアイテムIDを返します
         *
         * @param position 取得するアイテムの位置
         * @return アイテムID
         */
        @Override
        public long getItemId(int position)
        {
            // The id is the position, which onItemClick passes on as the uniform type.
            return position;
        }

        /**
         * 表示するViewを返します
         *
         * @param position    取得するviewの位置
         * @param convertView convertViw
         * @param parent      親
         * @return 画像ビュー
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                // A row is inflated only when nothing is recycled; the image view is looked up
                // once and kept in the tag.
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.image_view);

                convertView.setTag(holder);
            }
            else
            {
                // A reused row already has its holder, so the lookup is skipped.
                holder = (ViewHolder)convertView.getTag();
            }

            // Thumbnails are read by the same position as the paths, so the two lists must line
            // up.
            holder.imageView.setImageBitmap(CostumeSelectActivity.this.thumbnailImages.get(position));

            // Locked costumes are drawn at alpha 0x80, about half, and unlocked ones at 0xff; both
            // branches set the value because a recycled row may carry the other one.
            if (!AppPrefernce.getUnLockCostume(CostumeSelectActivity.this, CostumeSelectActivity.this.characterType, position))
            {
                holder.imageView.setAlpha(0x80);
            }

            else
            {
                holder.imageView.setAlpha(0xff);
            }

            return convertView;
        }

        /**
         * View Holder
         */
        private class ViewHolder
        {
            public ImageView imageView;
        }
    }


}
