/*
 * Reports whether a package with the given name has a running process. It walks the process list
 * from ActivityManager and resolves each process name through PackageManager, stopping at the
 * first match.
 */
package jp.co.zalrolin.draclock.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class AndroidSystemUtils {

	public static final boolean isAppRunning(Context context, String appName) {
		boolean returnResult = false;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApp = activityManager.getRunningAppProcesses(); // 実行中のプロセス一覧を取得
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;

		// When the process list is null, the method returns false.
		if (runningApp != null) {
			for (ActivityManager.RunningAppProcessInfo app : runningApp) {
				try {
					// The process name is looked up as a package name; a name that is not a
					// package throws NameNotFoundException, which is printed and skipped.
					appInfo = pm.getApplicationInfo(app.processName, 0); // アプリケーション情報取得

					if (StringUtils.equals(appName, appInfo.packageName)) {
						returnResult = true;
						break;
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}


		return returnResult;
	}

}
