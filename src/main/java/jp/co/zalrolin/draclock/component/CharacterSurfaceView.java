/*
 * Draws a background image with a character portrait over it on a SurfaceView and cross-fades
 * between portraits when the expression changes. surfaceChanged reads the stored character,
 * costume, expression and background settings, decodes both bitmaps at display size and draws them
 * once. The fling methods swap in the next or previous expression and start a thread running this
 * class's run loop. That loop blends the old and new portraits for about a third of a second and
 * then draws the final image. surfaceDestroyed stops the thread before recycling the bitmaps,
 * which both threads share.
 */
package jp.co.zalrolin.draclock.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.utility.BitmapUtils;
import jp.co.zalrolin.draclock.utility.TerminalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
	Runnable {
	
	/*
	 * キャラクターの表情を表示するSurafceVIewクラス
	 * このクラスで背景画像とキャラ立ち絵の結合処理を行う
	 * キャラクターの表示変更を行う場合は原則このクラスを使う
	 */
	
	private static final String GALLERY_BACKGROUND_FILE		= "gallery_background.png";
	private static final String LOG_TAG = "jp.co.zalrolin.draclock";

	/**
	 * characterBitmap is the portrait on screen; prevCharacterBitmap holds the outgoing portrait
	 * while a fade is drawn.
	 */
	private Bitmap characterBitmap	= null;
	private Bitmap prevCharacterBitmap	= null;
	private Bitmap backgroundBitmap	= null;

	private int displayWidth	= 0;
	private int displayHeight	= 0;

	private jp.co.zalrolin.draclock.character.Character character;

	/**
	 * expressionType is the index of the current expression within the costume given by
	 * uniformType, and it is saved to preferences when it changes.
	 */
	private int characterType	= 0;
	private int uniformType		= 0;
	private int expressionType	= 0;
	
	// 60FPSの場合の１フレームあたりの時間をナノ秒で保持
	private static final long FREQUENCY = (long) Math.floor(TimeUnit.SECONDS.toNanos(1) / 60.0);
	
	private static final long ONE_SECOND = TimeUnit.SECONDS.toNanos(1);
	/**
	 * A fade lasts ONE_SECOND / 3 = 333,333,333 ns. The float form, about 0.333, is the same span
	 * in seconds for drawFrame.
	 */
	private static final long SWITCHING_IMAGE_SECOND = ONE_SECOND / 3;
	private static final float SWITCHING_IMAGE_SECOND_FLOAT = (float) SWITCHING_IMAGE_SECOND / ONE_SECOND;

	private Paint fadeinAlphaPaint = new Paint();
	private Paint fadeoutAlphaPaint = new Paint();
	/**
	 * Alpha values from 0 to 255 for the incoming and outgoing portrait, recomputed on every fade
	 * frame.
	 */
	private float fadeinValue = 0;
	private float fadeoutValue = 0;
	
	// Written and read by the UI thread and the fade thread.
	private volatile boolean fadeFlag		= false;
	private volatile boolean threadAliveFlag	= true;
	private Thread fadeThread;

	/**
	 * Seconds into the current fade as summed by drawFrame, reset to 0 by the fling methods before
	 * the thread starts. run keeps its own local nanosecond count under the same name.
	 */
	private float secondsElapsed = 0;

	
	public boolean isFade() {
		return fadeFlag;
	}

	public CharacterSurfaceView(Context context) {
		super(context);
		this.init(context);
	}

	public CharacterSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	public void init(Context context) {
		setFocusable(true);
		
		// 画面サイズの取得
		Point display = TerminalUtils.getDisplaySize(context);
		displayWidth = display.x;
		displayHeight = display.y;
		
		// ホルダーの設定
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Context context = this.getContext().getApplicationContext();

		characterType	= AppPrefernce.getCharacterType(context);
		uniformType		= AppPrefernce.getCostumeType(context);
		expressionType	= AppPrefernce.getExpressionType(context);

		character = new jp.co.zalrolin.draclock.character.Character(context, characterType);
		JSONObject jsonObject = AppPrefernce.getCurrentProfile(context);
		int WallPaperCount = 0;
		try {
			WallPaperCount = jsonObject.getInt("Wallpaper_count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Wallpaper paths are the external files directory plus the WALLPAPER_DEFINE string
		// formatted with each index from 0 to Wallpaper_count - 1. If the profile lacks that key,
		// the count stays 0.
		String[] drawableIds = new String[WallPaperCount];
		for (int i = 0; i < drawableIds.length; i++) {
			drawableIds[i] = context.getExternalFilesDir("")
				+ "/" + context.getString(R.string.WALLPAPER_DEFINE, i);
		}

		if (!AppPrefernce.getBackgroundGalleryModeFlag(context)) {
			backgroundBitmap = BitmapUtils.decodeFitCenter(
					this.getResources(), drawableIds[AppPrefernce.getBackgroundType(context)], displayWidth, displayHeight);
		} else {
			// Gallery mode reads a saved file from the app's internal files. If that file cannot
			// be decoded, the mode is switched off in preferences and the stored wallpaper index
			// is used instead.
			backgroundBitmap = BitmapFactory.decodeFile(context.getFileStreamPath(GALLERY_BACKGROUND_FILE).getPath());
			if (backgroundBitmap == null) {
				AppPrefernce.setBackgroundGalleryModeFlag(context, false);
				backgroundBitmap = BitmapUtils.decodeFitCenter(
						this.getResources(), drawableIds[AppPrefernce.getBackgroundType(context)], displayWidth, displayHeight);
			}
		}
		String drawableId = character.findDrawablePathByTypeAndIndex(uniformType, expressionType);
		characterBitmap = createBitmapFromDrawableId(drawableId);

		// Re-enables drawing, which surfaceDestroyed turned off, before the first frame is drawn.
		threadAliveFlag = true;
		this.onDraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the fade thread's loop and waits for it to end before the bitmaps it draws are
		// recycled.
		threadAliveFlag = false;
		if (fadeThread != null) {
			try {
				fadeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		BitmapUtils.safeRecycleBitmap(backgroundBitmap);
		backgroundBitmap = null;
		BitmapUtils.safeRecycleBitmap(characterBitmap);
		characterBitmap = null;
		BitmapUtils.safeRecycleBitmap(prevCharacterBitmap);
		prevCharacterBitmap = null;
	}

	/**
	 * Restores the portrait of the current expression, for example after touchCharacterImage, and
	 * stores the expression.
	 */
	public void baseCharacterImage() {
		String drawableId = character.findDrawablePathByTypeAndIndex(uniformType, expressionType);
		BitmapUtils.safeRecycleBitmap(characterBitmap);
		characterBitmap = createBitmapFromDrawableId(drawableId);
		this.onDraw();
		AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
	}

	/**
	 * Shows the touch image for the given type without changing or saving expressionType.
	 */
	public void touchCharacterImage(int type) {
		String drawableId = character.findTouchDrawablePathByTypeAndIndex(uniformType, type);
		BitmapUtils.safeRecycleBitmap(characterBitmap);
		characterBitmap = createBitmapFromDrawableId(drawableId);
		this.onDraw();
	}

	/**
	 * Moving past the last expression of the costume clamps the index and does nothing else.
	 * Otherwise a locked expression puts the index back, and the fade still runs from the old
	 * portrait to the one at the resulting index.
	 */
	public void flingNextCharacter() {
		expressionType++;
		if (character.getExpressionTypeMaxByCostumeType(uniformType) <= expressionType) {
			expressionType = character.getExpressionTypeMaxByCostumeType(uniformType) - 1;
		} else {
			if (!AppPrefernce.getUnLockExpression(getContext(), characterType, uniformType, expressionType)) {
				expressionType--;
			}
			prevCharacterBitmap = characterBitmap;
			String drawableId = character.findDrawablePathByTypeAndIndex(uniformType, expressionType);
			characterBitmap = createBitmapFromDrawableId(drawableId);
			fadeFlag = true;
			secondsElapsed = 0;
			fadeThread = new Thread(this);
			fadeThread.start();
			AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
		}
	}

	/**
	 * Going below 0 clamps the index to 0 with no redraw; otherwise the previous expression fades
	 * in. No unlock check is made in this direction.
	 */
	public void flingPrevCharacter() {
		expressionType--;
		if (expressionType < 0) {
			expressionType = 0;
		} else {
			prevCharacterBitmap = characterBitmap;
			String drawableId = character.findDrawablePathByTypeAndIndex(uniformType, expressionType);
			characterBitmap = createBitmapFromDrawableId(drawableId);
			fadeFlag = true;
			secondsElapsed = 0;
			AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
			fadeThread = new Thread(this);
			fadeThread.start();
		}
	}

	/**
	 * Draws the background and then the portrait at full opacity. Drawing is skipped after
	 * surfaceDestroyed until the next surfaceChanged.
	 */
	private void onDraw() {
		if (threadAliveFlag) {
			Canvas canvas = getHolder().lockCanvas();
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			
			canvas.drawBitmap(characterBitmap, 0, 0, null);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	private Bitmap createBitmapFromDrawableId(String path) {
		return BitmapUtils.decodeFitCenter(this.getResources(), path, displayWidth, displayHeight);
	}

	/**
	 * Returns a new display-size ARGB_8888 bitmap holding the same composite as onDraw, made apart
	 * from the surface; the caller owns it.
	 */
	public Bitmap getViewImageBitmap() {
		Bitmap reslutBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(reslutBitmap);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		canvas.drawBitmap(characterBitmap, 0, 0, null);
		return reslutBitmap;
	}

	@Override
	public void run() {

		long lastTime = System.nanoTime();
		// Nanoseconds counted since the loop began; this local shadows the field of the same name.
		long secondsElapsed = 0;
		while(threadAliveFlag) {
			
			// 秒がすぎた場合
			// The fade ends only after its last draw, so the UI thread, which waits for isFade()
			// to turn false, never swaps a bitmap that this thread still draws.
			if (SWITCHING_IMAGE_SECOND < secondsElapsed) {
				this.onDraw();
				fadeFlag = false;
				return;
			}
			
			// 時間更新
			long currTime = System.nanoTime();
			long elapsedTime = currTime - lastTime;
			
			// 前回の描画より次のフレームまではFREQUENCY[ナノ秒]空けて描画したい
			//	elapsgedTimeはこの描画周期以上かもしれないし、実はかなり早く動いてしまう場合があるかもしれない.
			//	本来は刺さないのが正しいが、コードの簡略化のこともあるし、
			//	周期と完全合致するまでの時間に関しては無視.
			if (elapsedTime > FREQUENCY) {
				
				// 前回の描画時間を更新
				lastTime = currTime;
				// Counted only here, where lastTime moves on, so no interval is counted twice.
				secondsElapsed += elapsedTime;
				
				// Frame time in seconds for drawFrame; for example, 17,000,000 ns gives 0.017.
				float second = (float) ((double) elapsedTime / ONE_SECOND);
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
	
					this.drawFrame(canvas, second);
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
			
			// 休止するのは次の描画時間までにする
			else {
				
				// FREQUENCYからelapsedTimeを引いて1フレーム待つ
				//		60fpsの場合、1フレームは1/60(s) = 1/60 *1000(ms) = 1/60 * 1000000(us) =1/60 * 1000000000(ns)
				long intervalTimeNanoseconds = FREQUENCY - elapsedTime;
		
				try {
					
					// 寝る
					TimeUnit.NANOSECONDS.sleep(intervalTimeNanoseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Stopped by surfaceDestroyed before the fade finished.
		fadeFlag = false;
	}
	
	/*
	 * 経過時間に応じて新旧の立ち絵をクロスフェードさせ, 背景と合わせて描画する
	 */
	private void drawFrame(Canvas canvas, float elapsedTime) {
		
		// Example: 0.1 s into a fade gives a fade-in alpha of 0.1 / 0.333 * 255 = 76.5 and a
		// fade-out alpha of 178.5, cast to 76 and 178. Past 0.333 s they are clamped to 255 and 0.
		// The outgoing portrait is drawn last, on top, so the new one shows through as its alpha
		// falls.
		secondsElapsed += elapsedTime;
		
		// fade in and out
		fadeinValue = (secondsElapsed / SWITCHING_IMAGE_SECOND_FLOAT) * 255;
		fadeoutValue = (SWITCHING_IMAGE_SECOND_FLOAT - secondsElapsed) / SWITCHING_IMAGE_SECOND_FLOAT * 255;

		if (255 < fadeinValue) {
			fadeinValue = 255;
		}
		fadeinAlphaPaint.setAlpha((int) fadeinValue);

		if (fadeoutValue < 0) {
			fadeoutValue = 0;
		}
		fadeoutAlphaPaint.setAlpha((int) fadeoutValue);

		// draw background
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);

		// draw character
		canvas.drawBitmap(characterBitmap, 0, 0, fadeinAlphaPaint);
		// draw prev Character
		canvas.drawBitmap(prevCharacterBitmap, 0, 0, fadeoutAlphaPaint);
	}
}
