/*
 * Gates app start on a version check against a server: it requests a profile JSON, compares its
 * version with the stored one, and either opens MainActivity at once or downloads a zip, unpacks
 * it, saves the profile and then opens MainActivity. Download progress is shown in a progress
 * dialog driven by ProgressHandler, whose listener reports either completion, which starts
 * extraction, or failure. Every failure ends in a retry dialog that restarts at the profile
 * request. updateProfile and downloadStopped are shared between the callbacks and the lifecycle
 * methods, so a download cancelled in onPause or onStop starts again from the version check in
 * onResume.
 */
package jp.co.zalrolin.draclock.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;
import jp.co.zalrolin.draclock.utility.AsyncFileDownload;
import jp.co.zalrolin.draclock.utility.ProgressHandler;
import jp.co.zalrolin.draclock.utility.ProgressListenerInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends SupportActivity {
	
	/**
	 * Last profile response; extract persists it, and onResume reuses it to retry without sending
	 * a new request.
	 */
	private JSONObject updateProfile;
	
    private AsyncFileDownload asyncfiledownload;
    private ProgressDialog progressDialog;
    /**
     * Receives both the dialog and the download task in DownLoadPrepareZipFile and reports back
     * through the listener set there.
     */
    private ProgressHandler progressHandler;
    
    private RequestQueue mQueue = null;
    // 画面を離れて止めたダウンロードは、戻ったときにやり直す
    private boolean downloadStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		// Must exist before CheckProfile, because a response can lead straight to
		// DownLoadPrepareZipFile, which uses it.
		progressHandler = new ProgressHandler();
		
		CheckProfile();
	}
	
	private void CheckProfile(){
        Log.d("debug", "プロファイルの要求を開始");
		
		String url = getString(R.string.API_DOMAIN)+getString(R.string.PREPAREJSON);
		
		// 再取得でも同じキューを使う
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		
		// Volley delivers both callbacks on the main thread, so they can show dialogs and start
		// activities directly.
		mQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					successCheckProfile(response);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					faildCheckProfile(error);
				}
	    }));
	}
	
	private void DownLoadPrepareZipFile(String PrepareFileUrl){
        // The task starts before the dialog exists; the handler is only given the dialog after
        // showDialog has built it.
        initFileLoader(PrepareFileUrl);
        // The first call goes through onCreateDialog, which assigns progressDialog; later calls
        // with id 0 reuse that managed dialog.
        showDialog(0);
        progressHandler.progressDialog = progressDialog;
        progressHandler.asyncfiledownload = asyncfiledownload;
        progressHandler.setListener(new ProgressListenerInterface() {
            /**
             * 接続に失敗したときの処理
             */
            @Override
            public void ProgressFaild() {
                Log.d("debug", "ダウンロード失敗");
                faildCheckProfile(null);
            }

            /**
             * 接続に成功したときの処理
             */
            @Override
            public void ProgressCompletion() {
            	// Switches to a spinner for the extraction step, which reports no byte progress.
            	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                Log.d("debug", "ダウンロード完了");
                // The name must match the file that initFileLoader tells the download task to
                // write.
                extract("prepare.zip");
            }
        });
        
        // If either is null, the retry dialog is shown instead of starting a handler with no
        // dialog or task.
        if(progressDialog != null && asyncfiledownload != null){
            progressDialog.setProgress(0);
            // Message 0 is the same what-code that cancelLoad removes when the download is
            // stopped.
            progressHandler.sendEmptyMessage(0);
            
        }else{
            faildCheckProfile(null);
        }
	}
	
	
	private void successCheckProfile(JSONObject response){
		updateProfile = response;
		try {
	        Log.d("debug", "アップデート取得：" + updateProfile.toString(10));
	        
	        // A missing key throws JSONException; the catch below only logs it, and the screen
	        // stays as it is with no dialog.
	        int update_version = updateProfile.getInt("version");
	        
	        Log.d("debug", "アップデートバージョン：" + update_version);
	        
	        int current_version = AppPrefernce.getCurrentVersion(this);
	        
	        Log.d("debug", "現在のバージョン：" + current_version);
			
			// Example: server version 3 and stored version 2 start a download; equal versions go
			// straight to MainActivity.
			if(update_version > current_version){
				Log.d("debug", "アップデートが必要なのでprepare.zipをダウンロード");
				
				String PrepareFileUrl = getString(R.string.RESOURCE_DOMAIN)+response.getString("android_url");
				
				DownLoadPrepareZipFile(PrepareFileUrl);
				
			}else{
				Log.d("debug", "アップデートは不要だったのでそのままmainActivityをintent");
				
				IntentMainActivity();
			}
		} catch (JSONException e) {
	        Log.d("debug", "JSONでのエラー");
			e.printStackTrace();
		}
	}
	
	private void IntentMainActivity(){
		Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
	}
	/**
	 * データの取得に失敗
	 */
	private void faildCheckProfile(VolleyError error) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IntroActivity.this);
        alertDialogBuilder.setTitle("エラー");
        // ダウンロードや展開の失敗ではエラーがない
        alertDialogBuilder.setMessage(error == null ? null : error.getMessage());
        // Retrying restarts the whole flow at CheckProfile, including a fresh version check.
        alertDialogBuilder.setPositiveButton("再取得", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // メイン処理を呼び出す。
                CheckProfile();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
	
	/**
     * ファイルダウンロードの為の準備を行う。
     */
    private void initFileLoader(String url) {
        // 保存先ファイル情報を設定する。
        File outputFile = new File(getExternalCacheDir(), "prepare.zip");

        // AsyncTaskを定義する。
        asyncfiledownload = new AsyncFileDownload(this, url, outputFile);
        // The target is prepare.zip in the external cache directory, the same path that extract
        // reads.
        asyncfiledownload.execute();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (downloadStopped) {
            downloadStopped = false;
            // Runs the version comparison again with the stored profile, which creates and starts
            // a new AsyncFileDownload.
            successCheckProfile(updateProfile);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // AsyncTaskを停止する。
        cancelLoad();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // AsyncTaskを停止する。
        cancelLoad();
    }

    /**
     * AsyncTaskをキャンセル
     */
    private void cancelLoad() {
        // 止めたときは失敗として知らせず、onResumeでやり直す
        if (asyncfiledownload != null && asyncfiledownload.cancel(true)) {
            // Stops the pending progress message, so the handler cannot report a result for the
            // cancelled task.
            progressHandler.removeMessages(0);
            downloadStopped = true;
        }
    }
	
    /**
     * ダイアログを作成
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Any other id returns whatever progressDialog currently holds.
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("ダウンロード中！\nしばらくお待ちください");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the user cannot dismiss it in the middle of a download.
                progressDialog.setCancelable(false);
                break;
        }
        return progressDialog;
    }
	
    //zip展開
    private void extract(String filename){

        Log.d("debug", "zipファイルを解凍中");

        // try-with-resources closes the zip stream on both success and failure.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(getExternalCacheDir()+"/" + filename))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = in.getNextEntry()) != null) {

                // Only the base name is kept, so entries in subfolders are written flat into the
                // external files directory, and entries with the same base name overwrite each
                // other.
                File newfile = new File(zipEntry.getName());

                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getExternalFilesDir(null) + "/" + newfile.getName()));

                byte[] buffer = new byte[1024];

                int len;

                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((len = in.read(buffer)) != -1) {

                    out.write(buffer, 0, len);

                }
                in.closeEntry();

                out.close();

            }
            // Saved before preUnLock, which reads the profile back from preferences.
            if(updateProfile != null){
            	AppPrefernce.setCurrentProfile(this, updateProfile);
            }
            
            if(!AppPrefernce.getFirstLaunch(this)){
            	preUnLock();
            }
            
            // Dismissed only after a successful extraction; the catch blocks below leave it up and
            // show the retry dialog.
            progressDialog.dismiss();
            IntentMainActivity();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            faildCheckProfile(null);
        } catch (IOException e) {
            e.printStackTrace();
            faildCheckProfile(null);
        }

    }
    
    private void preUnLock(){
        //キャラクタ毎のロック状態
        AppPrefernce.setUnLockCharacer(this, 0, false);
        AppPrefernce.setUnLockCharacer(this, 1, false);
        AppPrefernce.setUnLockCharacer(this, 2, false);
        AppPrefernce.setUnLockCharacer(this, 3, false);
        AppPrefernce.setUnLockCharacer(this, 4, false);

        //衣装毎のロック状態
        AppPrefernce.setUnLockCostume(this, 0, 0, true);
        // For characters 0 to 3, costumes 0 and 1 are unlocked and 2 to 4 are locked; character 4
        // is set only through costume 2.
        AppPrefernce.setUnLockCostume(this, 0, 1, true);
        AppPrefernce.setUnLockCostume(this, 0, 2, false);
        AppPrefernce.setUnLockCostume(this, 0, 3, false);
        AppPrefernce.setUnLockCostume(this, 0, 4, false);
        AppPrefernce.setUnLockCostume(this, 1, 0, true);
        AppPrefernce.setUnLockCostume(this, 1, 1, true);
        AppPrefernce.setUnLockCostume(this, 1, 2, false);
        AppPrefernce.setUnLockCostume(this, 1, 3, false);
        AppPrefernce.setUnLockCostume(this, 1, 4, false);
        AppPrefernce.setUnLockCostume(this, 2, 0, true);
        AppPrefernce.setUnLockCostume(this, 2, 1, true);
        AppPrefernce.setUnLockCostume(this, 2, 2, false);
        AppPrefernce.setUnLockCostume(this, 2, 3, false);
        AppPrefernce.setUnLockCostume(this, 2, 4, false);
        AppPrefernce.setUnLockCostume(this, 3, 0, true);
        AppPrefernce.setUnLockCostume(this, 3, 1, true);
        AppPrefernce.setUnLockCostume(this, 3, 2, false);
        AppPrefernce.setUnLockCostume(this, 3, 3, false);
        AppPrefernce.setUnLockCostume(this, 3, 4, false);
        AppPrefernce.setUnLockCostume(this, 4, 0, true);
        AppPrefernce.setUnLockCostume(this, 4, 1, true);
        AppPrefernce.setUnLockCostume(this, 4, 2, false);


        //表情毎の解除
        JSONObject profile =  AppPrefernce.getCurrentProfile(this);

        try {
	        // For each character in the saved profile, every costume below costume_count unlocks
	        // all expressions but the last; for example, expression_count 4 unlocks k = 0, 1 and
	        // 2.
	        for(int i = 0; i < profile.getJSONArray("characters").length(); i++)
	        {
	
	            for(int j = 0; j < profile.getJSONArray("characters").getJSONObject(i).getInt("costume_count");j++){
	                for(int k = 0; k < (profile.getJSONArray("characters").getJSONObject(i).getInt("expression_count"))-1;k++){
	                    AppPrefernce.setUnLockExpression(this, i, j, k, true);
	                }
	            }
	        }
        } catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	
}
