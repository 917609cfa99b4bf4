/*
 * Lists the current character's alarm voices, marks the saved choice, and on a tap saves the row
 * position as the alarm voice type and plays that voice. onCreate builds one VoiceSelectionRow per
 * raw path and leaves out the last unless the extra alarm is unlocked in AppPrefernce. Rows are
 * built in list order, so row position, index into rawPathsOfVoiceAlarm and saved voice type are
 * the same number. The single MediaPlayer is released before each new clip, when a clip ends, and
 * when the activity is destroyed.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

public class AlarmVoiceSelectionActivity extends TitleBarSupportActivity implements
        AdapterView.OnItemClickListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Kept from onCreate so onItemClick can map a tapped position to its clip.
     */
    private ArrayList<String> rawPathsOfVoiceAlarm;
    /**
     * Null when nothing is playing; audioRelease sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_voice_selection);
        this.enableCustomTitleBar(R.string.activity_title_alarm_voice_selection);
        this.enableTitleBerLeftButton(R.string.title_bar_alarm_setting_label,
                new View.OnClickListener() { // OnClickListener実装

                    @Override
                    public void onClick(View view) {
                        AlarmVoiceSelectionActivity.this.finish(); // アクティビティ終了させて元のメニューに戻る
                        AlarmVoiceSelectionActivity.this.overridePendingTransition(
                                R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });
        // ListViewの実装
        jp.co.zalrolin.draclock.character.Character character =
                new jp.co.zalrolin.draclock.character.Character(this, AppPrefernce.getCharacterType(this));
        this.rawPathsOfVoiceAlarm = character.getRawPathsOfVoiceAlarm();
        final int currentAlarmVoiceType = AppPrefernce.getAlarmVoiceType(this);

        ArrayList<VoiceSelectionRow> rows = new ArrayList<VoiceSelectionRow>();
        boolean isUnclockVoiceDracula = AppPrefernce.getUnLockexAlarm(this);
        // 未解放の場合は最後のボイスを一覧に出さない
        int differAlermcount;
        // With five paths and the voice still locked, differAlermcount is 1 and only rows 0 to 3
        // are built, so the fifth voice cannot be chosen here.
        if (isUnclockVoiceDracula) {
            differAlermcount = 0;
        } else {
            differAlermcount = 1;
        }
        for (int i = 0; i < rawPathsOfVoiceAlarm.size() - differAlermcount; i++) {
            boolean isChecked = false;
            // Marks the row whose index equals the saved voice type; if that type is outside the
            // built range, no row starts checked.
            if (currentAlarmVoiceType == i) {
                isChecked = true;
            }
            VoiceSelectionRow row = new VoiceSelectionRow(
                    this.rawPathsOfVoiceAlarm.get(i),
                    this.getString(R.string.text_format_alarm_voice_selection, (i + 1)),
                    isChecked);
            rows.add(row);
        }

        ListView listView = (ListView) this.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new AlarmVoiceSelectionAdapter(this, rows));
    }

    /**
     * 行がクリックされた時の処理．
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // リスト内のすべてのcheckをはずす
        ListView listview = (ListView) parent;
        // getChildCount counts only rows now on screen, so only those are cleared here. Rows
        // scrolled off get their level back from getView, which reads the saved voice type.
        int count = listview.getChildCount();

        for (int i = 0; i < count; i++) {
            View tmpView = listview.getChildAt(i);
            ImageView tmp = (ImageView) tmpView.findViewById(R.id.check_image_view);
            // Level 0 is the unchecked look and 1 the checked one, the same values getView sets.
            tmp.getDrawable().setLevel(0);
        }
        // クリックされたViewからImageViewを取得し、drawableをcheckしたときと同じにする
        ((ImageView) view.findViewById(R.id.check_image_view))
                .getDrawable().setLevel(1);
        // 選択されたvoiceno変更
        AppPrefernce.setAlarmVoiceType(this, position);

        // The position indexes rawPathsOfVoiceAlarm directly, which works because rows were built
        // in that order from 0.
        audioPlaybackFromRawId(this.rawPathsOfVoiceAlarm.get(position));
    }

    /**
     * {@link android.view.KeyEvent} Back Buttonが押された時のイベント実装．
     * 
     * @param event
     * @return boolean
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    this.finish(); // アクティビティ終了させて元のメニューに戻る
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // The search key is consumed on every action, so it does nothing here.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees a clip still playing when the screen closes.
        this.audioRelease();
    }

    // オーディオファイルの再生が終わった際にMediaPlayerを解放する
    /*
     * (非 Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    public void onCompletion(MediaPlayer mp) {
        this.audioRelease();
    }

    /**
     * MediaPlayerの参照を削除する
     */
    private void audioRelease() {
        if (this.mediaPlayer != null) {
            // The listener is detached before release, so the freed player no longer points back
            // to this activity.
            this.mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            // Cleared so a later audioRelease, from onCompletion or onDestroy, does not release it
            // twice.
            mediaPlayer = null;
        }
    }

    /**
     * @param voicePath 再生する音声のパス
     */
    private void audioPlaybackFromRawId(String voicePath) {

        // Releasing first stops any clip still playing, so quick taps only play the newest one.
        this.audioRelease();

        // 音声データの取得
        Uri myUri = Uri.parse(voicePath);
        this.mediaPlayer = MediaPlayer.create(this, myUri);
        // This activity receives onCompletion, which frees the player when the clip ends.
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.start();
    }

    public class AlarmVoiceSelectionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<VoiceSelectionRow> rows;

        /**
         * コンストラクタ
         * 
         * @param ctx
         * @param rows
         */
        public AlarmVoiceSelectionAdapter(Context ctx, ArrayList<VoiceSelectionRow> rows) {
            super();
            this.rows = rows;
            this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return this.rows.size();
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return this.rows.get(position);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            // The position doubles as the id because rows have no other key.
            return position;
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.activity_alarm_voice_selection_row,
                        null);
                holder = new ViewHolder();

                holder.textView = (TextView) convertView.findViewById(R.id.row_title_label);
                holder.imageView = (ImageView) convertView.findViewById(R.id.check_image_view);

                // The checked level is applied when a row view is first inflated, and set again
                // below on every reuse from the saved choice.
                VoiceSelectionRow row = this.rows.get(position);
                if (row.isChecked) {
                    holder.imageView.getDrawable().setLevel(1);
                }
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VoiceSelectionRow row = this.rows.get(position);
            holder.textView.setText(row.label);
            // Worked out from the saved voice type on every call, so a recycled view never keeps
            // the mark of the row it showed before; row.isChecked only seeds the first inflation.
            holder.imageView.getDrawable().setLevel(
                    position == AppPrefernce.getAlarmVoiceType(AlarmVoiceSelectionActivity.this) ? 1 : 0);
            return convertView;
        }

        /**
         * Holds the two child views, found once per inflated row and kept in that row view's tag.
         */
        private class ViewHolder {
            public ImageView imageView;
            public TextView textView;

        }
    }// end class

    /**
     * Plain data for one list row; isChecked is the selection at the moment onCreate built the
     * list.
     */
    public static class VoiceSelectionRow {
        public String voiceAlarmRawId;

        public String label;
        public boolean isChecked;

        /**
         * Rowデータオブジェクトコンストラクタ
         * 
         * @param voiceAlarmRawId
         * @param label
         * @param isChecked
         */
        public VoiceSelectionRow(String voiceAlarmRawId, String label, boolean isChecked) {
            super();
            this.voiceAlarmRawId = voiceAlarmRawId;
            this.label = label;
            this.isChecked = isChecked;
        }
    }

}
