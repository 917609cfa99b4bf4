/*
 * Shows the expressions for one character and costume, and saves the tapped one as the app's
 * selection. onCreate reads the character and costume types from the intent, gets the expression
 * image paths from Character, and loads thumbnails with CharacterSelectImageLoadTask; only the
 * task's success callback attaches the adapter and click listener. Tapping an unlocked expression
 * ends the character, costume and expression chain: it stores the first-launch flag as true, marks
 * the character unlocked, saves the three indexes and opens MainActivity. That stored flag is what
 * the two earlier screens read to show their title-bar buttons and to change their lock rules.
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

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

/**
 * 表情セレクトアクティビティ
 * コスチュームをクリックした際に表示される
 */
public class ExpressionSelectActivity
    extends TitleBarSupportActivity
    implements AdapterView.OnItemClickListener
{

    /**
     * ロギングに使用する識別タグ
     */
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    /**
     * キャラクタタイプのインテントパラメータキー
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    /**
     * コスチュームタイプのインテントパラメータキー
     */
    public static final String INTENT_KEY_UNIFORM_TYPE = "intent_key_uniform_type";

    /**
     * キャラクタータイプ
     */
    private int characterType;

    /**
     * コスチュームタイプ
     */
    private int uniformType;

    /**
     * 表情画像のパスを格納
     */
    private ArrayList<String> drawableIds;

    /**
     * サムネイル画像の格納
     */
    private ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();

    /**
     * 画像ロードタスク
     */
    private CharacterSelectImageLoadTask imageLoadAsyncTask = null;

    /**
     * アクティビティの作成
     * @param savedInstanceState 状態の保存
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This screen reuses the costume layout, which provides the progressbar and grid_view ids
        // that the success callback looks up.
        setContentView(R.layout.activity_costume_select);

        // カスタムタイトルの有効化
        enableCustomTitleBar(R.string.activity_title_expression_select);

        // 左ナビゲーション設定
        enableTitleBerLeftButton(R.string.title_bar_button_costume_select_label,
                                 new View.OnClickListener()
                                 {
                                     // This back button is shown whatever the flag says, matching
                                     // the back key, which always finishes this screen.
                                     @Override
                                     public void onClick(View view)
                                     {
                                         finish();
                                         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                     }
                                 }
        );

        // Cancel appears only once a selection has been saved, as on the two earlier screens.
        if (AppPrefernce.getFirstLaunch(this))
        {
            // 右ナビゲーション設定
            enableTitleBerRightButton(R.string.title_bar_button_cancel_label,
                                      new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View view)
                                          {
                                              Intent intent = new Intent(ExpressionSelectActivity.this, MainActivity.class);
                                              startActivity(intent);
                                              finish();
                                              overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
                                          }
                                      }
            );
        }
        // キャラクタータイプとコスチュームタイプをインテントで受け取る
        Intent intent = this.getIntent();
        // Both values fall back to 0 when missing; CostumeSelectActivity fills them from its
        // character type and the tapped costume position.
        this.characterType = intent.getIntExtra(INTENT_KEY_CHARACTER_TYPE, 0);
        this.uniformType = intent.getIntExtra(INTENT_KEY_UNIFORM_TYPE, 0);

        // 画像パスの取得してdrawableIdsに格納
        final Character character = new Character(this, this.characterType);
        // The expression paths depend on the costume index, and their order defines the positions
        // checked for unlock and saved on a tap.
        this.drawableIds = character.getExpressionDrawablePathsByCostumeType(this.uniformType);

        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, drawableIds)
        {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages)
            {
                // 画像ロードの完了
                ExpressionSelectActivity.this.thumbnailBitmaps = thumbnailImages;

                // プログレス非表示
                ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // セットアダプタ
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is created only after the bitmaps are stored, because getView reads
                // thumbnailBitmaps by position.
                gridView.setAdapter(
                    new ExpressionSelectAdapter(ExpressionSelectActivity.this, ExpressionSelectActivity.this.drawableIds)
                );

                // Clicks work only after loading has succeeded, so no selection can be saved
                // before the grid is shown.
                gridView.setOnItemClickListener(ExpressionSelectActivity.this);
            }

            // On failure the progress bar keeps showing and the grid stays empty.
            @Override
            public void failed()
            {
            }
        };

        imageLoadAsyncTask.execute();
    }

    /**
     * アクティビティの終了
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The load is cancelled before recycling, so a load that is still running is asked to stop
        // first.
        imageLoadAsyncTask.cancel(true);

        // Only bitmaps the task delivered are freed, since the field holds the initial empty list
        // until success replaces it; null entries are skipped and nulling the field stops a
        // repeat.
        if (this.thumbnailBitmaps != null)
        {
            // サムネイルイメージの破棄
            for (Bitmap thumbnail : this.thumbnailBitmaps)
            {
                if (thumbnail != null)
                {
                    thumbnail.recycle();
                }
            }

            this.thumbnailBitmaps.clear();
            this.thumbnailBitmaps = null;
        }
    }

    /**
     * イメージがクリックされたとき呼ばれます
     *
     * @param parent   対象のAdapterView
     * @param view     クリックされたビュー
     * @param position Adapterでのビューの位置
     * @param id       row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A locked expression ignores the tap. An unlocked one saves the selection before leaving,
        // and writing the flag as true is what gives the earlier screens their title-bar buttons
        // and ends the warning path for positions 0 to 3.
        if(AppPrefernce.getUnLockExpression(this, this.characterType, this.uniformType, position)){
            // 選択内容の保存
            AppPrefernce.setFirstLaunch(this, true);
            // Unlocking the chosen character keeps it selectable on the character screen, where,
            // once the flag is true, every position needs its own unlock flag.
            AppPrefernce.setUnLockCharacer(this, characterType, true);
            // The three indexes are stored together; for example, character 1, costume 2 and
            // expression 0 are saved as the triple (1, 2, 0).
            AppPrefernce.setCharacterImageType(this, characterType, uniformType, position);

            // MainActivity is started and only this screen is finished here; the character and
            // costume screens are not finished by this code.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
        }
    }

    /**
     * キーイベントのディスパッチ
     * 独自の動作をするために処理
     *
     * @param keyEvent キーイベント
     * @return 処理結果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Back finishes on ACTION_DOWN at all times, unlike the costume screen, which does so
            // only when the flag is true; ACTION_UP falls through to the window.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                // 現在のアクティビティを終了させる
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        }
        else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key is consumed for every action.
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * 表情セレクトアダプタ
     */
    private class ExpressionSelectAdapter extends BaseAdapter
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
        public ExpressionSelectAdapter(Context context, ArrayList<String> drawableIds)
        {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
        }

        /**
         * アダプタ内のアイテム数を返します
         * @return アイテム数
         */
        @Override
        public int getCount()
        {
            // The count follows the expression path list for the current costume.
            return this.drawableIds.size();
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
            return this.drawableIds.get(position);
        }


        /**
         * 指定した位置のアイテムIDを返します
         * @param position 取得するアイテムの位置
         * @return アイテムID
         */
        @Override
        public long getItemId(int position)
        {
            // The id is the position, which onItemClick saves as the expression index.
            return position;
        }

        /**
         * 表示するViewを返します
         * @param position 取得するviewの位置
         * @param convertView convertViw
         * @param parent 親
         * @return 画像ビュー
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                // A row is inflated only when nothing is recycled, and its image view is cached in
                // the tag.
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.image_view);

                convertView.setTag(holder);
            }
            else
            {
                // A recycled row reuses its cached holder.
                holder = (ViewHolder)convertView.getTag();
            }

            // The bitmap is taken at the same position as the path, so the thumbnail list must
            // line up with drawableIds.
            holder.imageView.setImageBitmap(ExpressionSelectActivity.this.thumbnailBitmaps.get(position));

            // Unlock is checked with the same three indexes that onItemClick uses, so a dimmed
            // cell is exactly one that ignores taps.
            if (!AppPrefernce.getUnLockExpression(ExpressionSelectActivity.this, ExpressionSelectActivity.this.
                    characterType, ExpressionSelectActivity.this.uniformType, position))
            {
                // Locked expressions are drawn at alpha 0x80; the else branch resets recycled rows
                // to 0xff.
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
