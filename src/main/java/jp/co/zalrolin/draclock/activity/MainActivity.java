/*
 * Runs the main clock screen: a character on a surface view beside a digital clock, a spoken time
 * made of a chain of sound clips, and voices triggered by tapping or flinging the character.
 * Playback state lives in isVoicePlaying, voiceType and rawIdsVoiceClockIndex. voicePlayback
 * starts one clip, and onCompletion reads voiceType to decide whether to play the next clip of a
 * time reading, reset the character image after a touch voice, or play the exit message.
 * timeUpdate from the clock and taps on the clock area both start a reading, and the
 * isVoicePlaying check keeps either from starting over a running voice. The menu button and the
 * menu key save a snapshot of the screen layout to a private file before opening settings.
 */
package jp.co.zalrolin.draclock.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.QRActivity;
import jp.co.zalrolin.draclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.component.CharacterSurfaceView;
import jp.co.zalrolin.draclock.component.DigitalClock;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

/**
 * アプリ起動後はここがメインActivity
 */
public class MainActivity extends SupportActivity
		implements MediaPlayer.OnCompletionListener, DigitalClock.OnTimeUpdateListener {

    private static final String LOG_TAG
            = "jp.co.zalrolin.draclock";

    /**
     * Written by saveToFile into app-private storage just before the settings screen opens.
     */
    private static final String CLOCK_IMAGE_FILE = "clock_view_image.png";

    /**
     * Rebuilt on every onResume from the stored character type.
     */
    private Character character = null;

    private CharacterSurfaceView surfaceView;
    private DigitalClock digitalClock;

    private ImageButton menuButton;
    private ImageButton camButton;

    // キャラクタを触っている指の位置に反応する
    private GestureDetector gestureDetector;
    private View gestureDetectioView;

    private MediaPlayer mediaPlayer;
    /**
     * Ordered clip paths for one time reading; onCompletion walks them with rawIdsVoiceClockIndex
     * and resets the index to 0 when the last clip ends.
     */
    private ArrayList<String> rawIdsVoiceClock;
    private int rawIdsVoiceClockIndex = 0;

    private Calendar calendar;

    /**
     * One of the VoiceType constants; it tells onCompletion what the clip that just ended belonged
     * to.
     */
    private int voiceType = 0;
    private int readingTimeType = 0;
    /**
     * Guards all voice triggers so that only one voice sequence runs at a time.
     */
    private boolean isVoicePlaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        surfaceView = (CharacterSurfaceView) findViewById(R.id.character_surface_view);
        digitalClock = (DigitalClock) findViewById(R.id.digital_clock);
        digitalClock.setOnTimeUpdateListener(this);

        gestureDetector = new GestureDetector(this, onGestureListener);
        gestureDetectioView = findViewById(R.id.gesture_detectio_view);
        gestureDetectioView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The result is returned as is; onDown returning true is what lets the detector
                // keep receiving the rest of the gesture.
                return gestureDetector.onTouchEvent(event);
            }
        });

        this.calendar = Calendar.getInstance();

        menuButton = (ImageButton) this.findViewById(R.id.imageButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The snapshot is taken before the settings screen covers this layout.
            	saveToFile(CLOCK_IMAGE_FILE);
                startActivity(new Intent(MainActivity.this, SettingListActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
            }
        });

        camButton = (ImageButton) this.findViewById(R.id.imageButton2);
        camButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	  startActivity(new Intent(MainActivity.this, QRActivity.class));
                  overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notifiManager =
        		(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications whenever the clock screen comes to the front.
        notifiManager.cancelAll();
        
        character = new Character(this, AppPrefernce.getCharacterType(this));

        // Read again on every resume, so a change made in settings takes effect on return.
        readingTimeType = AppPrefernce.getReadingTimeType(this);

        if(!AppPrefernce.getFirstLaunch(this)){
            // While the first-launch preference reads false, every resume opens character
            // selection on top of this screen.
            startActivity(new Intent(this, CharacterSelectActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners so the clock and the view stop calling back into a destroyed
        // activity.
        digitalClock.removeOnTimeUpdateListener();
        digitalClock = null;

        gestureDetectioView.setOnTouchListener(null);
        gestureDetectioView = null;
        gestureDetector = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the key as handled, so the default processing does not run.
        boolean preventDefaultKeyProcess = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Set even while a voice is playing; in that case the event goes on to the default
                // handling below, and the running clip's completion plays the exit message through
                // the APP_END branch of onCompletion.
                voiceType = VoiceType.APP_END;

                // 音声を再生中の場合は、再生してから終了する
                if (!isVoicePlaying) {
                    voicePlayback(character.getRawPathOfVoiceAppEnd(), this);
                    // finish is called right after the exit clip starts, without waiting for it to
                    // end.
                    finish();

                    return preventDefaultKeyProcess;
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // The search key is swallowed.
            return preventDefaultKeyProcess;

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                saveToFile(CLOCK_IMAGE_FILE);
                startActivity(new Intent(this, SettingListActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
                return preventDefaultKeyProcess;
            }

        }

        preventDefaultKeyProcess = super.dispatchKeyEvent(event);

        return preventDefaultKeyProcess;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Released before the branch, so any branch can create a fresh player through
        // voicePlayback.
        releaseMediaPlayer();

        switch (voiceType) {
            case VoiceType.CURRENT_TIME:
                rawIdsVoiceClockIndex++;

                // 時報再生中
                if (rawIdsVoiceClockIndex < rawIdsVoiceClock.size()) {
                    voicePlayback(rawIdsVoiceClock.get(rawIdsVoiceClockIndex), this);
                    return;
                }

                // ここにくれば時報を再生し終え、次の再生を待つ状態
                isVoicePlaying = false;
                voiceType = VoiceType.NON;
                rawIdsVoiceClockIndex = 0;

                break;

            case VoiceType.TOUCH:
                isVoicePlaying = false;
                voiceType = VoiceType.NON;

                // Restores the normal character image that touchCharacterImage replaced.
                surfaceView.baseCharacterImage();
                break;

            case VoiceType.APP_END:

                // 終了時のメッセージが繰り返し再生されないようにする
                if (isVoicePlaying) {
                    isVoicePlaying = false;

                    // 終了時のメッセージ再生
                    voicePlayback(character.getRawPathOfVoiceAppEnd(), this);
                }
                break;

            default:
                Log.v(LOG_TAG, "Haunted house.");
                break;
        }
    }

    @Override
    public void timeUpdate(int noon, int hour, int minute) {
        boolean readingFlag = false;

        // NOT_READ and any unknown value leave readingFlag false; for example, minute 45 reads
        // under the 15-minute setting (45 % 15 == 0) but not under the 10-minute one (45 % 10 ==
        // 5).
        switch (readingTimeType) {
            case ReadingTimeType.READ_EVERY_1_MINUTES:
                readingFlag = true;
                break;
            case ReadingTimeType.READ_EVERY_5_MINUTES:
                readingFlag = (minute % 5 == 0);
                break;
            case ReadingTimeType.READ_EVERY_10_MINUTES:
                readingFlag = (minute % 10 == 0);
                break;
            case ReadingTimeType.READ_EVERY_15_MINUTES:
                readingFlag = (minute % 15 == 0);
                break;
            case ReadingTimeType.READ_EVERY_30_MINUTES:
                readingFlag = (minute % 30 == 0);
                break;
        }

        if (readingFlag && ! isVoicePlaying) {
            isVoicePlaying = true;
            voiceType = VoiceType.CURRENT_TIME;

            calendar.setTimeInMillis(System.currentTimeMillis());
            // AM/PM comes from the system clock, while hour and minute come from the clock's
            // callback.
            int AM_PM = calendar.get(Calendar.AM_PM);

            rawIdsVoiceClock = character.generateRawArrayPathsOfVoiceClock(AM_PM, hour, minute);

            // Starts at rawIdsVoiceClockIndex, which the end of a reading in onCompletion and the
            // stop in characterSingleTapAction reset to 0.
            voicePlayback(rawIdsVoiceClock.get(rawIdsVoiceClockIndex), this);
        }
    }


    public void pushClockArea(View view) {
        // 時報再生中
        if (isVoicePlaying || surfaceView.isFade()) {return;}

        isVoicePlaying = true;
        voiceType = VoiceType.CURRENT_TIME;

        calendar.setTimeInMillis(System.currentTimeMillis());

        int AM_PM   = calendar.get(Calendar.AM_PM);
        // Calendar.HOUR is the 12-hour field, 0 to 11, paired with the AM_PM value above.
        int hour    = calendar.get(Calendar.HOUR);
        int minute  = calendar.get(Calendar.MINUTE);

        rawIdsVoiceClock = character.generateRawArrayPathsOfVoiceClock(AM_PM, hour, minute);

        voicePlayback(rawIdsVoiceClock.get(rawIdsVoiceClockIndex), this);
    }

    /**
     * キャラクタを flick したときに呼ばれる
     * 再生中や切り替え中はキャラクタ切り替え動作を受け付けない
     * @param velocityX 左右 flick 速さ
     * @param velocityY 上下 flick 速さ
     */
    private void characterFlingAction(float velocityX, float velocityY) {
        // 再生中は動作しない
        if (isVoicePlaying || surfaceView.isFade()) {return;}

        // A negative velocity (leftward) moves to the next character; zero or positive moves to
        // the previous one.
        if (velocityX < 0) {
            surfaceView.flingNextCharacter();
        } else {
            surfaceView.flingPrevCharacter();
        }
    }

    /**
     * キャラクタを タッチしたときに呼ばれる
     * @param e 相対位置情報
     */
    private void characterSingleTapAction(MotionEvent e) {

    	// 誤作動防止のため切替を検知この動作で音声を停止する
    	isVoicePlaying = false;
        // 再生中のボイスがあれば止める
        if (mediaPlayer != null) {
            // Stopped and released here so a tap cuts off any voice, including a time reading in
            // progress.
            mediaPlayer.stop();
            releaseMediaPlayer();
            voiceType = VoiceType.NON;
            rawIdsVoiceClockIndex = 0;
        }

        // 再生中は動作しない
        if (isVoicePlaying || surfaceView.isFade()) {return;}

        float touchY = e.getY();
        float touchX = e.getX();

        int clockY = gestureDetectioView.getHeight();
        int clockX = gestureDetectioView.getWidth();

        // Splits the view into a 6-column by 3-row grid; for example, on a 600×900 view divX is
        // 100 and divY is 300, so a tap at (250, 100) is TOP and one at (150, 400) is LEFT.
        int divY = clockY / 3;
        int divX = clockX / 6;

        int touchPosition = 0;

        // The comparisons are strict, so taps exactly on a grid line, in the outer columns, or in
        // the upper or lower row of the side columns leave touchPosition at 0.
        if (touchX > divX && touchX < divX * 2) {
            if (divY < touchY && touchY < divY * 2) {
                touchPosition = CharacterTouchPosition.LEFT;
            }
        } else if (touchX > divX * 2 && touchX < divX * 4) {
            if (touchY < divY) {
                touchPosition = CharacterTouchPosition.TOP;
            } else if (divY < touchY && touchY < divY * 2) {
                touchPosition = CharacterTouchPosition.CENTER;
            } else {
                touchPosition = CharacterTouchPosition.BOTTOM;
            }
        } else if (touchX > divX * 4 && touchX < divX * 5) {
            if (divY < touchY && touchY < divY * 2) {
                touchPosition = CharacterTouchPosition.RIGHT;
            }
        }

        // 0 means no region was hit, so no voice plays and the image is left unchanged.
        if (touchPosition != 0) {
            voiceType = VoiceType.TOUCH;
            isVoicePlaying = true;
            voicePlayback(character.findVoiceTouchRawPathByIndex(touchPosition), this);
            surfaceView.touchCharacterImage(touchPosition);
        }
    }

    /**
     * GestureDetectio に関するリスナを登録している
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                // flick したときに呼ばれる
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    Log.v(LOG_TAG, "onFling");
                    characterFlingAction(velocityX, velocityY);
                    // The tap and fling handlers return the superclass result; only onDown forces
                    // true.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                // タッチしたときに呼ばれる
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Log.v(LOG_TAG, "onSingleTapUp");
                    Log.v(LOG_TAG, "x = " + e.getX() + " y = " + e.getY());
                    characterSingleTapAction(e);
                    return super.onSingleTapUp(e);
                }

                // タッチの起点を受け取る
                // true を返すようにしないと onFling が取れない
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            };

    /**
     * Region codes passed to Character and the surface view; 0 is left free to mean "no region",
     * and MAX is one past the last code.
     */
    public static final class CharacterTouchPosition {
        public static final int TOP = 1;
        public static final int CENTER = 2;
        public static final int BOTTOM = 3;
        public static final int RIGHT = 4;
        public static final int LEFT = 5;

        public static final int MAX = 6;
    }

    /**
     * NON marks that no voice is in progress; the other values select the branch onCompletion
     * takes.
     */
    public static final class VoiceType {
        public static final int NON = 0;
        public static final int CURRENT_TIME = 1;
        public static final int TOUCH = 2;
        public static final int APP_END = 3;
    }

    /**
     * The listener parameter is only checked for null; the activity itself is what gets
     * registered.
     */
    private void voicePlayback(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        Log.d("音声再生♫", path);
        mediaPlayer = MediaPlayer.create(this, Uri.parse(path));

        if (onCompletionListener != null) {
            mediaPlayer.setOnCompletionListener(this);
        }

        mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        // Needs a live player; onCompletion and characterSingleTapAction call this only after a
        // clip has been created.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Values stored in preferences and matched in timeUpdate to decide which minutes trigger a
     * spoken reading.
     */
    public static final class ReadingTimeType {
        public static final int NOT_READ = 0;
        public static final int READ_EVERY_1_MINUTES = 1;
        public static final int READ_EVERY_5_MINUTES = 2;
        public static final int READ_EVERY_10_MINUTES = 3;
        public static final int READ_EVERY_15_MINUTES = 4;
        public static final int READ_EVERY_30_MINUTES = 5;

        public static final int MAX = 6;
    }
    
    /**
     * 指定したViewから画像ファイルを保存
     * @param fileName
     */
    private void saveToFile(String fileName) {   
        LinearLayout layout = (LinearLayout)findViewById(R.id.screen_layout);
		try {       
		    FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
		    
		    //Bitmapを出力
		    layout.setDrawingCacheEnabled(false);
		    // Turning the cache off and then on forces a fresh capture of the current layout, and
		    // createBitmap copies it so the cache can be turned off again afterwards.
		    layout.setDrawingCacheEnabled(true);
		    Bitmap layoutBitmap = Bitmap.createBitmap(layout.getDrawingCache());
		    // PNG is lossless, so the quality value has no effect here.
		    layoutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    
		    // MODE_PRIVATE overwrites the previous snapshot each time a new one is saved.
		    out.close();
		    layout.setDrawingCacheEnabled(false);

		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
	    }
    }
}
