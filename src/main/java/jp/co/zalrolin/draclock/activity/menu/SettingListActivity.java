/*
 * Top-level settings menu. Each label in R.array.setting_list_row_labels opens the activity at the
 * same index in ROW_ACTIVITIES, sliding in from the right. The two lists are matched only by
 * order, so adding, removing or reordering a row means changing both. A label past the eighth
 * would index beyond ROW_ACTIVITIES. Leaving the menu reverses the animation used when it was
 * opened from the main screen.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.ShopListActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;

/**
 * 設定メニュー
 * R.array.setting_list_row_labels の行をタップすると、その行の画面を開く
 */
public class SettingListActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /**
     * 行ごとに開く画面 (R.array.setting_list_row_labels と同じ順)
     */
    private static final Class<?>[] ROW_ACTIVITIES = {
            CharacterSelectActivity.class,
            BackgroundSelectActivity.class,
            AlarmSettingActivity.class,
            BirthdaySettingActivity.class,
            ReadingTimeSettingActivity.class,
            TrophyActivity.class,
            ShopListActivity.class,
            TweetActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        enableCustomTitleBar(R.string.activity_title_setting_list);
        enableTitleBerLeftButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.activity_setting_list_row,
                R.id.row_title_label, getResources().getTextArray(R.array.setting_list_row_labels)));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The target activity is started without extras, so ShopListActivity opened from here gets
        // none of the shop extras that QRActivity supplies.
        startActivity(new Intent(this, ROW_ACTIVITIES[position]));
        // This transition must follow startActivity to apply to the opening screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back acts on ACTION_DOWN, and both actions are consumed, so leaving always goes through
        // close() and its animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                close();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * メイン画面に戻る (メイン画面から開いたときの逆のアニメーション)
     */
    private void close() {
        finish();
        // These animations mirror the ones the main screen uses to open this menu.
        overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
    }
}
