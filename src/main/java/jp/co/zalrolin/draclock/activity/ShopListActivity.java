/*
 * Shows the fixed list of shops as a read-only checklist, records a newly scanned shop and its
 * area in preferences, and awards achievements. The caller passes a shop number, an area number
 * and a shop name through the intent. onStart either waits for the user to confirm a scan dialog
 * or goes straight to reloadData. reloadData saves the scan, then tests achievement conditions in
 * a set order and starts AchivementGetActivity for at most one of them per call. The check marks
 * are refreshed from preferences only when no achievement fires, and row index plus one is the
 * shop code, so list order must match the stored codes.
 */
package jp.co.zalrolin.draclock.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.prefernce.TrophyManager;

public class ShopListActivity extends TitleBarSupportActivity {
	
	//お店のコードを取得するためのIntentキー
	public static final String INTENT_KEY_SHOP_ID = "intent_key_shop_id";
	public static final String INTENT_KEY_AREA_ID = "intent_key_area_id";
 	public static final String INTENT_KEY_SHOP_NAME = "intent_key_shop_name";
    
	//店舗の一覧
	private final String[] shoplist = {"アキバ☆ソフマップ1号店", "ソフマップ秋葉原AM館", "トレーダー3号店", "ゲーマーズ AKIBA本店", "げっちゅ屋", "メディオ！秋葉原",
			"ゲーマーズ仙台店", "メロンブックス仙台店","メロンブックス秋葉原2号店", "シーガル十日町店", "トレーダー2号店", "シーガル長町店", "シーガル石巻店",
			"シーガル米沢店", "シーガル泉バイパス店", "シーガル名取店", "トレーダー本店", "アニメイト秋葉原店", "ソフマップイオンモールＫＹＯＴＯ", "メロンブックス京都店",
			 "ソフマップ天王寺店", "ソフマップなんば店ザウルス１", "ソフマップ梅田店", "メディオ！日本橋", "メロンブックス大阪日本橋店", "ゲーマーズ日本橋店",
			 "ゲーマーズ梅田店", "メディオ！ぶらくり丁", "メディオ！姫路", "パソコンショップアリス", "メロンブックス神戸店", "ソフマップ神戸店", 
			 "ゲーマーズ三宮店", "メディオ！西市", "メロンブックス岡山店", "ソフマップ岡山駅前店", "ソフマップ広島店", "メディオ！徳山",
			 "ゲーマーズ小倉店", "メロンブックス小倉店", "ぴゅあ", "アキバソフマップ天神", "ソフピット", "メロンブックス福岡店", "メロンブックス熊本店",
			 "ひょうたん書店", "メロンブックス松山店", "メディオ！高松店", "南海ブックス2号店", "パソコンショップＭＫ", "ゲーマーズ札幌店",
			 "メロンブックス札幌店", "メロンブックス名古屋店", "アプライド上前津店", "Ampnet大須店", "ゲーマーズ名古屋店", "ヨドバシカメラAKIBA",
			 "ゲーマーズ新宿店", "トレーダー新宿店", "ソフマップ大宮店", "メロンブックス大宮店", "ソフマップ横浜ビブレ店", "メロンブックス横浜店",
			 "ゲーマーズ横浜店", "シータショップ藤沢店", "ゲーマーズ町田店", "メロンブックス新潟店", "お宝中古市場新潟本店", "お宝中古市場富士本店",
			 "お宝中古市場山形天童店", "お宝中古市場松本店", "メロンブックス豊橋店", "コムロード豊橋店", "グッドウィル豊田店", "グッドウィル岡崎店",
			 "グッドウィル豊橋店", "メロンブックス静岡店", "メロンブックス宇都宮店", "メロンブックス高崎店", "ソフマップ大阪日本橋2号店",
			 "メディオ豊橋店", "インターネットソフトプラザYou-ki本店", "インターネットソフトプラザフェスタ店", "メロンブックス蒲田店", "メロンブックス八王子店",
			 "ソフマップ川越店", "宝島 江南店", "ファミーズ 富木島店"};
	
	private ListView lv;
	
	/**
	 * Shop code from the intent; 0, the default when no extra is sent, means no scan, so nothing
	 * is saved and no dialog is shown.
	 */
	private int shopId;
	private int AreaId;
	private String shopname;
	private int[] flag = new int[shoplist.length];
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoplist);
        
        shopId = getIntent().getIntExtra(INTENT_KEY_SHOP_ID, 0);
        AreaId = getIntent().getIntExtra(INTENT_KEY_AREA_ID, 0);
        shopname = getIntent().getStringExtra(INTENT_KEY_SHOP_NAME);
        
        //リストビューの設定
        lv = (ListView) findViewById(R.id.TestList);

	   	// Every row reports isEnabled false, so taps never toggle a check mark; rows change only
	   	// through setItemChecked in reloadData.
	   	ArrayAdapter<String> adapter =
	   	new ArrayAdapter<String>(this,
	   	R.layout.row_checked, shoplist) {
	   		@Override
	   		public boolean isEnabled(int position) {
	   			return false;
	   		}
	   	};
	   	//リストビューにアダプタをセット
	   	lv.setAdapter(adapter);
	   	
	   	//リストビューでの複数選択を可能にする
	   	lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	   	
	   	//アイテムを押されても選択されないようにする
	   	lv.setOnItemClickListener(null);
    }
    
    private void reloadData(){
    
    	// The visit is saved before the counts below read preferences, so the shop just scanned is
    	// already included in the shop and area totals.
    	if(shopId > 0) {
    		//現在のお店の来店区分をTrueにする
    		AppPrefernce.setShopCode(ShopListActivity.this, shopId);
    		AppPrefernce.setArea(ShopListActivity.this, AreaId);
    	}
    	
    	// Only one achievement is granted per call, tested in order: first visit, all shops, area
    	// count, all areas. Only the final branch updates the check marks.
    	if( TrophyManager.getUnlockedTrophyWithTrophyID(ShopListActivity.this, 1) == false){
    		//実績1を解除
    		TrophyManager.setUnlockedTrophyWithTrophyID(ShopListActivity.this, 1, true);
    		//実績2を解除
    		TrophyManager.setUnlockedTrophyWithTrophyID(ShopListActivity.this, 2, true);
    		//実績解除演出を行うActivityを発動
    		Intent intent = new Intent(ShopListActivity.this, AchivementGetActivity.class);
    		intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 1);
    		//実績解除Activity起動
    		startActivity(intent);
    	} else if ( TrophyManager.getUnlockedTrophyWithTrophyID(ShopListActivity.this, 32) == false && Scaned_Shops() == shoplist.length){
    		//実績32を解除
    		TrophyManager.setUnlockedTrophyWithTrophyID(ShopListActivity.this, 32, true);
    		//実績解除演出を行うActivityを発動
    		Intent intent = new Intent(ShopListActivity.this, AchivementGetActivity.class);
    		intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 32);
    		//実績解除Activity起動
    		startActivity(intent);
    	} else {
    		//スキャンしたエリアの数を取得
    		int areaCount = Scaned_Area();
    		// Achievement ID is area count + 1, so 1–23 areas map to IDs 2–24. For example, 3
    		// areas gives ID 4. Zero areas maps to ID 1, which is already unlocked by this point.
    		// 24 areas or more give the all-areas achievement 25, once.
    		if(TrophyManager.getUnlockedTrophyWithTrophyID(ShopListActivity.this, areaCount + 1) == false && areaCount < 24 ){
    			//エリア数に応じた実績を解除
    			TrophyManager.setUnlockedTrophyWithTrophyID(ShopListActivity.this, areaCount + 1, true);
    			
    			//実績解除演出を行うActivityを発動
    			Intent intent = new Intent(ShopListActivity.this, AchivementGetActivity.class);
    			intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, areaCount + 1);
    			//実績解除Activity起動
    			startActivity(intent);
    		} else if(TrophyManager.getUnlockedTrophyWithTrophyID(ShopListActivity.this, 25) == false && areaCount >= 24 ){
    			//実績25を解除
    			TrophyManager.setUnlockedTrophyWithTrophyID(ShopListActivity.this, 25, true);
    			
    			//実績解除演出を行うActivityを発動
    			Intent intent = new Intent(ShopListActivity.this, AchivementGetActivity.class);
    			intent.putExtra(AchivementGetActivity.INTENT_KEY_ACHIVEMENT_ID, 25);
    			//実績解除Activity起動
    			startActivity(intent);
    		} else {
    			//	checkboxの状態を変更する
    			for (Integer i = 0; i < shoplist.length; i++) {
    				if(AppPrefernce.getShopCode(ShopListActivity.this, i + 1)) {
    					lv.setItemChecked(i, true); 
    				} else {
    					lv.setItemChecked(i, false); 
    				}
    			}
    		}
    	}
    }
    
    /**
     * Counts the shop codes 1 through shoplist.length that preferences mark as visited. Codes
     * outside that range are not counted, so the result is at most the list length.
     */
    private int Scaned_Shops(){
    	int res = 0;
    	//店舗コードは1始まり
    	for(int i=0; i<shoplist.length;i++){
    		res += AppPrefernce.getShopCode(ShopListActivity.this, i + 1) ? 1 : 0;
    	}
    	
    	return res;
    }
    
    /**
     * Area flags are read from index 0, unlike shop codes, which start at 1. With 25 slots, 0 to
     * 24, the count is at most 25.
     */
    private int Scaned_Area(){
    	int res = 0;
    	for(int i=0; i<25;i++){
    		res += AppPrefernce.getArea(ShopListActivity.this, i) ? 1 : 0;
    	}
    	
    	return res;
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
		
    	// With a scan, reloadData waits for OK in the dialog, so the save, the achievements and
    	// the check marks follow the user's confirmation. Without a scan, the list is refreshed at
    	// once.
    	if(shopId > 0) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setTitle(shopname);
	    	alert.setMessage("コード読み取り完了");
	    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reloadData();
				}
			});
	    	alert.show();
    	} else {
    		reloadData();
    	}

	}
}
