/*
 * Lists the reading-time types from NOT_READ through READ_EVERY_30_MINUTES as rows and saves the
 * tapped row's position as the type. Saving the position directly requires NOT_READ to be 0 and
 * the types to be consecutive. Check marks are not stored in the rows. Each getView compares its
 * position with the saved preference, so notifyDataSetChanged after a tap moves the mark.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

/**
 * 時報設定画面
 * MainActivity.ReadingTimeType の行から1つを選ぶと保存し、チェックを移す
 */
public class ReadingTimeSettingActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_time_setting);
        enableCustomTitleBar(R.string.activity_title_reading_time_setting);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // 行の位置がそのまま ReadingTimeType になる
        String[] minutes = getResources().getStringArray(R.array.reading_time_minutes);
        ArrayList<String> labels = new ArrayList<String>();
        // If the types run from 0 to 3, there are four rows: row 0 uses the not-read label, and
        // row 2 formats minutes[1].
        for (int type = MainActivity.ReadingTimeType.NOT_READ; type <= MainActivity.ReadingTimeType.READ_EVERY_30_MINUTES; type++) {
            if (type == MainActivity.ReadingTimeType.NOT_READ) {
                labels.add(getString(R.string.reading_time_not_read_time));
            } else {
                // reading_time_minutes needs at least READ_EVERY_30_MINUTES entries, with type t
                // using entry t-1.
                labels.add(getString(R.string.text_format_reading_time, minutes[type - 1]));
            }
        }

        adapter = new ArrayAdapter<String>(this, R.layout.activity_reading_time_setting_row, R.id.row_title_label, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // レベル0はチェックなし、レベル1はチェックあり
                boolean checked = position == AppPrefernce.getReadingTimeType(getContext());
                ((ImageView) row.findViewById(R.id.check_image_view)).setImageLevel(checked ? 1 : 0);
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppPrefernce.setReadingTimeType(this, position);
        // Redrawing all rows moves the check from the old type to the new one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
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
     * メニューに戻る
     */
    private void close() {
        finish();
        // The slide-back transition replaces the default animation after finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
