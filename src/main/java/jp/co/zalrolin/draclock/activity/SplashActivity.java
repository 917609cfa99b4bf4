/*
 * Plays the logo animation at start-up. When the animation ends, it opens IntroActivity and
 * finishes itself, so going back from the intro does not return here. While the animation runs,
 * the back press and the search key are swallowed.
 */
package jp.co.zalrolin.draclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.zalrolin.draclock.R;

/**
 * スプラッシュ画面用アニメーション実行アクティビティ
 */
public class SplashActivity extends SupportActivity implements Animation.AnimationListener{

	public static final String INTENT_KEY_END_FLAG = "intent_key_end_flag";
	
	/** ロググループ */
	private static final String LOG_TAG = "jp.co.zalrolin.draclock";

	/** イメージビュー：スプラッシュ画面ロゴ画像 */
	private ImageView imageView;
		
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		Log.v( LOG_TAG, "SplashTypeAnimationActivity : onCreate" );
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_splash );
		
		//スプラッシュ画面イメージビューの取得、画像セットアニメーションの発動、アニメーションセット
		imageView = (ImageView) findViewById( R.id.splash );
		Animation anim = AnimationUtils.loadAnimation( this, R.anim.splash );
		anim.setAnimationListener( this );
		// Keeps the last frame of the animation on screen until onAnimationEnd hides the view.
		anim.setFillAfter( true );
		imageView.setAnimation( anim );
	}
	
	@Override
	public boolean dispatchKeyEvent( KeyEvent event ){
		//戻るキーの押下と検索キーをロック
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			// Only the back press is consumed; the back release still goes through the default
			// dispatch.
			if( event.getAction() == KeyEvent.ACTION_DOWN ){
				return true;
			}
			return super.dispatchKeyEvent( event );
		} else if( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ){
			return true;
		} else {
			return super.dispatchKeyEvent( event );
		}
	}

	@Override
	public void onAnimationEnd( Animation animation ){
		//アニメーション終了後、アニメーション関連の設定の破棄
		imageView.getAnimation().setAnimationListener( null );
		imageView.setAnimation( null );
		imageView.setVisibility( View.GONE );
		
		Intent intent = new Intent( this, IntroActivity.class );
		startActivity( intent );
		
		finish();
	}
	@Override
	public void onAnimationRepeat( Animation animation ){
	}
	@Override
	public void onAnimationStart( Animation animation ){
	}
}
