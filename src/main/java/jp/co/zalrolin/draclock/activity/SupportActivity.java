package jp.co.zalrolin.draclock.activity;

import android.app.Activity;

/**
 * アプリの全アクティビティの共通スーパークラス
 */
public class SupportActivity extends Activity {
}
