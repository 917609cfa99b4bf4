/*
 * Shows a five-column grid of 40 trophy images and lets the user open the detail screen of any
 * unlocked one. onCreate decodes drawables trophy_1 to trophy_40 in order, so list index i stands
 * for trophy ID i+1. It hands them to an image-load task and builds the grid from that task's
 * result list in the success callback. That result replaces thumbnailImages, which onDestroy
 * recycles after cancelling the task. Both the title-bar button and the Back key close the screen
 * with the same slide animation.
 */
package jp.co.zalrolin.draclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.AchivementGetActivity;
import jp.co.zalrolin.draclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.draclock.component.TrophySelectImageLoadTask;
import jp.co.zalrolin.draclock.prefernce.TrophyManager;

/*****************************************************************/
/**
 * @class TrophyActivity
 */
/*****************************************************************/
public class TrophyActivity extends TitleBarSupportActivity {
    private final static String LOG_TAG = "jp.co.zalrolin.draclock";

    /**
     * Bitmaps backing the grid. It starts as the decoded drawables and is replaced by the load
     * task's result on success, so onDestroy recycles whichever list is current. It is set to null
     * once recycled.
     */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /**
     * Kept so onDestroy can cancel it. It is created and executed once, in onCreate.
     */
    private TrophySelectImageLoadTask imageLoadAsyncTask = null;

    /*#################################################################*/

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trophy);

        enableCustomTitleBar(R.string.activity_title_trophy);
        // Closes with a right slide, matching the Back-key exit in dispatchKeyEvent.
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Prepare data
        for (int achivementIdx = 0; achivementIdx < 40; ++achivementIdx) {
            // Resource names are 1-based: index 0 looks up trophy_1 and index 39 looks up
            // trophy_40. This keeps each list position one below its trophy ID.
            int imageResourceId = getResources()
                    .getIdentifier("trophy_" + (achivementIdx + 1), "drawable",
                                   getPackageName());
            thumbnailImages.add(BitmapFactory.decodeResource(getResources(), imageResourceId));
        }

        // Load thumbnail
        imageLoadAsyncTask = new TrophySelectImageLoadTask(this, thumbnailImages) {
            @Override
            public void success(ArrayList<Bitmap> res) {
                // Storing the result lets onDestroy recycle the bitmaps the grid actually shows.
                thumbnailImages = res;
                GridView gridView = (GridView) findViewById(R.id.gridView);
                gridView.setNumColumns(5);

                TrophySelectAdapter adapter = new TrophySelectAdapter(TrophyActivity.this, res);

                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        // Grid positions are zero-based and trophy IDs start at 1, so tapping the
                        // third cell (position 2) checks and opens trophy 3. Taps on locked
                        // trophies do nothing.
                        if (TrophyManager.getUnlockedTrophyWithTrophyID(TrophyActivity.this,
                                                                        position + 1)) {
                            Intent intent = new Intent(TrophyActivity.this,
                                                       AchivementGetActivity.class);
                            intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, position + 1);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void failed() {

            }
        };
        imageLoadAsyncTask.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling comes first, so the task is told to stop before the bitmaps are recycled and
        // the list is cleared.
        imageLoadAsyncTask.cancel(true);
        if (null != thumbnailImages) {
            for (Bitmap bitmap : thumbnailImages) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            thumbnailImages.clear();
            thumbnailImages = null;
        }
    }

    /**
     * Select Image Adapter class
     */
    private class TrophySelectAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<Bitmap> drawableBitmaps = null;

        /**
         * Keeps a reference to the caller's list rather than a copy, so the cell count and images
         * follow that list.
         */
        public TrophySelectAdapter(Context context, ArrayList<Bitmap> drawableBitmaps) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableBitmaps = drawableBitmaps;
        }

        @Override
        public int getCount() {
            // The cell count equals the list size, so each grid position maps one-to-one onto a
            // list index.
            return drawableBitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return drawableBitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * imageView holder object with performance improve
         */
        private class ViewHolder {
            public ImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuse convertView object (latency improve)
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.trophy_select_row, null);
                // hold reference to member id
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                // The holder is stored as the view's tag, so a recycled view finds its ImageView
                // without another lookup.
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Update image
            viewHolder.imageView.setImageBitmap(drawableBitmaps.get(position));
            // Both branches set alpha because recycled views keep their previous alpha. Without
            // the 255 branch, a cell once used for a locked trophy (alpha 20 of 255) would stay
            // dim when reused for an unlocked one.
            if (TrophyManager.getUnlockedTrophyWithTrophyID(TrophyActivity.this, position + 1) ==
                false) {
                viewHolder.imageView.setAlpha(20);
            }
            else {
                viewHolder.imageView.setAlpha(255);
            }
            return convertView;
        }
    }

    /*#################################################################*/

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Only the key-down half of Back finishes, so the matching key-up does not trigger
                // a second finish; other actions go on to the window like every other key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    return true;
                }
                break;
            // The Search key is consumed and does nothing on this screen.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }
}
