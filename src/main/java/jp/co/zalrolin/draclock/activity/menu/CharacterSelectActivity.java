/*
 * Shows a grid of character thumbnails and opens the costume screen for the one tapped. onCreate
 * turns each entry of the current profile's "characters" JSON array into an image path and hands
 * the paths to CharacterSelectImageLoadTask. The adapter, the click listener and the stored
 * thumbnails are all set only in the task's success callback, so nothing can be tapped before
 * thumbnails exist. The first-launch flag, which ExpressionSelectActivity sets to true once a
 * choice is saved, decides whether the title-bar buttons appear and whether positions 0 to 3 are
 * treated as open. onDestroy cancels the task and recycles whatever bitmaps the callback stored.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * キャラクタセレクトアクティビティ
 */
public class CharacterSelectActivity
    extends TitleBarSupportActivity
    implements AdapterView.OnItemClickListener
{
    /**
     * ロギングに使用する識別タグ
     */
    private static final String LOG_TAG = "jp.co.zalrolin.draclock";

    /**
     * キャラクター画像パスをまとめた配列リソースID
     */
    private static final int ARRAY_ID_CHARACTER_SELECTION_IMAGES = 0;

    /**
     * キャラクタータイプのインテントパラメータキー
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    /**
     * キャラクタータ画像パスの格納
     */
    private ArrayList<String> drawablePaths = new ArrayList<String>();

    /**
     * キャラクター名の格納
     */
    private ArrayList<String> names = new ArrayList<String>();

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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_character_select);
        // Names are added in a fixed order and matched to grid cells by position, so entry i
        // labels the thumbnail built from the profile's i-th character.
        names.add("寧々");
        names.add("めぐる");
        names.add("紬");
        names.add("憧子");
        names.add("和奏");

        // カスタムタイトルの有効化
        enableCustomTitleBar(R.string.activity_title_character_select);

        // The title-bar buttons exist only once the flag is true; before any selection has been
        // saved, this screen has neither a menu button nor a cancel button.
        if (AppPrefernce.getFirstLaunch(this))
        {
            // 左ナビゲーション設定
            enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Finishing returns to the previous screen, and calling
                    // overridePendingTransition right after finish replaces the default exit
                    // animation with a slide to the right.
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            // 右ナビゲーション設定
            enableTitleBerRightButton(R.string.title_bar_button_cancel_label, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel opens MainActivity and finishes this screen without writing any
                    // preference, so the stored selection stays as it was.
                    Intent intent = new Intent(CharacterSelectActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
                }
            });
        }

        // プロファイルから画像パスを取得してdrawablePathsに格納
        JSONObject jsonObject = AppPrefernce.getCurrentProfile(this);
        try {
            // The loop runs once per profile character, fetching the array again on each pass, so
            // a profile with three characters yields three paths and three grid cells.
            for (int i = 0; i < jsonObject.getJSONArray("characters").length(); i++) {
                Log.d("debug", "count");
                JSONObject status = jsonObject.getJSONArray("characters").getJSONObject(i);
                // Each path is the app's external files directory, a slash, and the
                // CHARACTER_IMAGE format string filled with the entry's "identifiler" value and
                // two zeros.
                drawablePaths.add(getExternalFilesDir(null) + "/" + getString(R.string.CHARACTER_IMAGE, status.getString("identifiler"), 0, 0));
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop, but the paths added before it are kept and still
            // loaded, so the grid shows only the characters read so far.
            e.printStackTrace();
        }

        // The task gets the same list that the adapter later uses for its count, and getView reads
        // thumbnails by that same position, so the two lists are read as parallel.
        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, drawablePaths)
        {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages)
            {
                // 画像ロードの完了
                CharacterSelectActivity.this.thumbnailImages = thumbnailImages;

                // プログレス非表示
                ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // セットアダプタ
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is built only after the thumbnails are stored, because getView reads
                // thumbnailImages by position and would otherwise find the initial empty list.
                gridView.setAdapter(new CharacterSelectAdapter(CharacterSelectActivity.this,
                                                                drawablePaths, names));
                // Clicks are wired only here, so the grid ignores input until loading has
                // succeeded.
                gridView.setOnItemClickListener(CharacterSelectActivity.this);
            }

            // An empty failure handler leaves the progress bar showing and the grid with no
            // adapter and no click listener.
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
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // ロック状態の確認
        if(!AppPrefernce.getFirstLaunch(this) && position < 4) {
            // Before any selection is saved, positions 0 to 3 go through this warning, which says
            // the other characters stay locked until achievements unlock them; the costume screen
            // opens only on OK, and Cancel just closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("注意");
            alert.setMessage("最初に選んだキャラクター以外は実績をアンロックするまで選択できなくなります。");

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // キャラクタータイプをインテントで渡す
                    Intent intent = new Intent(CharacterSelectActivity.this, CostumeSelectActivity.class);
                    // The grid position is the character type. CostumeSelectActivity reads it with
                    // its own constant, whose string equals INTENT_KEY_CHARACTER_TYPE here, so the
                    // two keys must stay identical; position is final so this listener can still
                    // read it after onItemClick returns.
                    intent.putExtra(INTENT_KEY_CHARACTER_TYPE, position);
                    startActivity(intent);

                    // アニメーション付きで遷移
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            });
            alert.setNegativeButton("キャンセル", null);
            alert.show();
        } else {
            // Once a selection exists, and for positions 4 and up before that, a tap needs the
            // character's unlock flag; tapping a position whose flag is false does nothing and
            // gives no feedback.
            if(AppPrefernce.getUnLockedCharacter(this , position)) {
                Intent intent = new Intent(this, CostumeSelectActivity.class);
                intent.putExtra(INTENT_KEY_CHARACTER_TYPE, position);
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

        // Cancelling first asks a load that is still running to stop before the bitmaps are freed.
        this.imageLoadAsyncTask.cancel(true);

        // The field holds the initial empty list until success replaces it, so the loop frees only
        // bitmaps the task delivered and skips null entries.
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
            // Setting the field to null after clearing it makes a second pass through this block
            // do nothing.
            this.thumbnailImages = null;
        }
    }

    /**
     * キーのディスパッチ
     * 独自動作のためバックボタンを処理し、検索ボタンを無効化
     * @param keyEvent キーイベント
     * @return 処理結果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Only ACTION_DOWN finishes the activity; ACTION_UP of the back key falls through to
            // the window, like every other key.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                // 現在のアクティビティを終了させる
                this.finish();
                // The slide-right exit matches the menu button, so both ways back out of the
                // screen look the same.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                return true;
            }
        }
        else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key is consumed for every action, so it never reaches the window.
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * キャラクタ選択アダプタ
     */
    private class CharacterSelectAdapter extends BaseAdapter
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
         * 名前
         */
        private ArrayList<String> names;

        /**
         * コンストラクタ
         */
        public CharacterSelectAdapter(Context context, ArrayList<String> drawableIds, ArrayList<String> names)
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
            this.names = names;
        }

        /**
         * アダプタ内のアイテム数を返します
         * @return アイテム数
         */
        @Override
        public int getCount()
        {
            // The count comes from the path list, not from names or thumbnails, so there is one
            // cell per character read from the profile.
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
            // The item id is simply the position, which onItemClick also uses as the character
            // type.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; its two child views are
                // looked up once and kept in the tag.
                convertView = inflater.inflate(R.layout.character_select_row, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries its ViewHolder, so the child lookups are not
                // repeated.
                holder = (ViewHolder) convertView.getTag();
            }
            // テキストのセット
            holder.textView.setText(names.get(position));
            holder.imageView.setImageBitmap(CharacterSelectActivity.this.thumbnailImages.get(position));
            convertView.setBackgroundColor(Color.rgb(1,0,0));

            // Both branches set the text's visibility, as a reused row may come from the other one.
            if (AppPrefernce.getUnLockedCharacter(CharacterSelectActivity.this, position)) {
                // Unlocked characters are fully opaque with the name shown; locked ones are drawn
                // at alpha 128 of 255 with the name INVISIBLE, which still keeps its space in the
                // cell.
                holder.imageView.setAlpha(255);
                holder.textView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setAlpha(128);
                holder.textView.setVisibility(View.INVISIBLE);
            }
            // This later check overrides the lock styling: before a selection is saved, positions
            // 0 to 3 always look open. For example, with nothing unlocked, position 2 is first set
            // to 128 and hidden, then reset to 255 and shown, while position 4 stays dimmed.
            if (!AppPrefernce.getFirstLaunch(CharacterSelectActivity.this) && position < 4) {
                holder.imageView.setAlpha(255);
                holder.textView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * View Holder
         */
        private class ViewHolder
        {
            public ImageView imageView;
            public TextView textView;
        }


    }
}
