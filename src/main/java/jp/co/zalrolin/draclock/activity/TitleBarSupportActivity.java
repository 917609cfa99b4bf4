/*
 * Base activity that replaces the window title with a custom layout holding a label and optional
 * left and right buttons. onCreate requests the custom title feature before a subclass sets its
 * content. The subclass then calls enableCustomTitleBar, which installs the title layout and sets
 * its label. The enableTitleBer…Button methods look up the button references lazily and cache them
 * until onDestroy clears them. The setters for button text and listeners use those cached
 * references, so the matching enable method must run first.
 */
package jp.co.zalrolin.draclock.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zalrolin.draclock.R;

/**
 * タイトルバーのカスタマイズをサポートする共通スーパークラス<br/>
 * 使用時はonCreateで{@link TitleBarSupportActivity#enableCustomTitleBar(int)}または
 * {@link TitleBarSupportActivity#enableCustomTitleBar(String)}をコールすること
 */
public class TitleBarSupportActivity extends SupportActivity {
	
	private static final int TITLE_BAR_LAYOUT_ID = R.layout.title_bar;
	private static final int LEFT_BUTTON_ID = R.id.title_bar_left_button;
	private static final int RIGHT_BUTTON_ID = R.id.title_bar_right_button;
	
	private Button titleBarLeftButton = null;
	private Button titleBarRightButton = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		// A window feature must be requested before content is set, so subclasses must call
		// super.onCreate before setContentView, as ShopListActivity does.
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy(){
		// Listeners are removed so the buttons no longer refer to the objects that subclasses
		// passed in. The null checks cover buttons that were never enabled.
		super.onDestroy();
		
		//ボタンのクリックリスナーと参照を解除
		if( titleBarLeftButton != null ){
			titleBarLeftButton.setOnClickListener( null );
			titleBarLeftButton = null;
		}
		if( titleBarRightButton != null ){
			titleBarRightButton.setOnClickListener( null );
			titleBarRightButton = null;
		}
	}

	/**
	 * タイトルバーのカスタマイズを有効に設定し、指定のリソースIDのタイトルバーラベルテキストをセットします
	 * @param titleLabelResourceId セットするタイトルラベルのリソースID
	 */
	protected void enableCustomTitleBar( final int titleLabelResourceId ){
		// Installs title_bar as the custom title. This call must follow setContentView in the
		// subclass, and title_bar_label exists only after it, so setTitleBerLabel depends on it.
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, TITLE_BAR_LAYOUT_ID );
		setTitleBerLabel( titleLabelResourceId );
	}

	/**
	 * タイトルバーのカスタマイズを有効に設定し、指定の文字列をタイトルバーラベルにセットします
	 * @param titleLabelText セットするタイトルラベルの文字列
	 */
	protected void enableCustomTitleBar( final String titleLabelText ){
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, TITLE_BAR_LAYOUT_ID );
		setTitleBerLabel( titleLabelText );
	}

	/**
	 * 指定のリソースIDのテキストをセットします
	 * @param titleBerResourceId セットするテキストのリソースID
	 */
	protected void setTitleBerLabel( final int titleBerResourceId ){
		// findViewById returns null if the custom title has not been installed by
		// enableCustomTitleBar, and setText then throws.
		final TextView textView = (TextView) findViewById( R.id.title_bar_label );
		textView.setText( titleBerResourceId );
	}
	
	/**
	 * 指定のテキストをセットします
	 * @param titleText セットするテキスト
	 */
	protected void setTitleBerLabel( final String titleText ){
		final TextView textView = (TextView) findViewById( R.id.title_bar_label );
		textView.setText( titleText );
	}
	
	/**
	 * タイトルバーの左ボタンを表示可能にします
	 */
	protected void enableTitleBerLeftButton(){
		// The button is looked up once and cached, so later calls reuse the same reference until
		// onDestroy sets it back to null.
		if( titleBarLeftButton == null ){
			titleBarLeftButton = (Button) findViewById( LEFT_BUTTON_ID );
		}
		titleBarLeftButton.setVisibility( View.VISIBLE );
	}

	/**
	 * テキストと、クリックリスナーを指定してタイトルバーの左のボタンを通常通り表示します
	 * @param label セットするテキスト
	 * @param listener セットするクリックリスナー
	 */
	protected void enableTitleBerLeftButton( final String label, final View.OnClickListener listener ){
		if( titleBarLeftButton == null ){
			titleBarLeftButton = (Button) findViewById( LEFT_BUTTON_ID );
		}
		titleBarLeftButton.setText( label );
		// Passing a null listener removes any earlier click handling but still shows the button.
		titleBarLeftButton.setOnClickListener( listener );
		titleBarLeftButton.setVisibility( View.VISIBLE );
	}

	/**
	 * リソースにあるテキストと、クリックリスナーを指定してタイトルバーの左のボタンを通常通り表示します
	 * @param labelResId セットするテキストのリソースID
	 * @param listener 設定するクリックリスナー
	 */
	protected void enableTitleBerLeftButton( final int labelResId, final View.OnClickListener listener ){
		if( titleBarLeftButton == null ){
			titleBarLeftButton = (Button) findViewById( LEFT_BUTTON_ID );
		}
		titleBarLeftButton.setText( labelResId );
		titleBarLeftButton.setOnClickListener( listener );
		titleBarLeftButton.setVisibility( View.VISIBLE );
	}
	
	/**
	 * タイトルバーの右ボタンを表示可能にします
	 */
	protected void enableTitleBerRightButton(){
		if( titleBarRightButton == null ){
			titleBarRightButton = (Button) findViewById( RIGHT_BUTTON_ID );
		}
		titleBarRightButton.setVisibility( View.VISIBLE );
	}
	
	/**
	 * テキストと、クリックリスナーを指定してタイトルバーの右のボタンを通常通り表示します
	 * @param label セットするテキスト
	 * @param listener 設定するクリックリスナー
	 */
	protected void enableTitleBerRightButton( final String label, final View.OnClickListener listener ){
		if( titleBarRightButton == null ){
			titleBarRightButton = (Button) findViewById( RIGHT_BUTTON_ID );
		}
		titleBarRightButton.setText( label );
		titleBarRightButton.setOnClickListener( listener );
		titleBarRightButton.setVisibility( View.VISIBLE );
	}

	/**
	 * リソースにあるテキストと、クリックリスナーを指定してタイトルバーの右のボタンを通常通り表示します
	 * @param labelResId セットするテキストのリソースID
	 * @param listener 設定するクリックリスナー
	 */
	protected void enableTitleBerRightButton( final int labelResId, final View.OnClickListener listener ){
		if( titleBarRightButton == null ){
			titleBarRightButton = (Button) findViewById( RIGHT_BUTTON_ID );
		}
		titleBarRightButton.setText( labelResId );
		titleBarRightButton.setOnClickListener( listener );
		titleBarRightButton.setVisibility( View.VISIBLE );
	}
	
	/**
	 * タイトルバーの左のボタンのテキストを変更します
	 * @param text セットするテキスト
	 */
	protected void setTitleBerLeftButtonLabel( final String text ){
		// The reference is filled only by an enableTitleBerLeftButton overload, so calling this
		// first throws NullPointerException. The same holds for the other left-button setter.
		titleBarLeftButton.setText( text );
	}
	
	/**
	 * タイトルバーの左のボタンのテキストを変更します
	 * @param textResourceId セットするテキストのリソースID
	 */
	protected void setTitleBerLeftButtonLabel( final int textResourceId ){
		titleBarLeftButton.setText( textResourceId );
	}
	
	/**
	 * タイトルバーの右のボタンのテキストを変更します
	 * @param text セットするテキスト
	 */
	protected void setTitleBerRightButtonLabel( final String text ){
		// Needs an earlier enableTitleBerRightButton call, because titleBarRightButton stays null
		// until one of those overloads looks it up.
		titleBarRightButton.setText( text );
	}
	
	/**
	 * タイトルバーの右のボタンのテキストを変更します
	 * @param textResourceId セットするテキストのリソースID
	 */
	protected void setTitleBerRightButtonLabel( final int textResourceId ){
		titleBarRightButton.setText( textResourceId );
	}
	
	/**
	 * タイトルバーの左のボタン用のクリックリスナーを設定します
	 * @param listener 設定するクリックリスナー
	 */
	protected void setTitleBerLeftButtonOnClickListener( final View.OnClickListener listener ){
		titleBarLeftButton.setOnClickListener( listener );
	}
	
	/**
	 * タイトルバーの右のボタン用のクリックリスナーを設定します
	 * @param listener 設定するクリックリスナー
	 */
	protected void setTitleBerRightButtonOnClickListener( final View.OnClickListener listener ){
		titleBarRightButton.setOnClickListener( listener );
	}
}
