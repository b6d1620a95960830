/*
 * Asks the server's "update" service about the Android build and compares its version with the
 * locally stored one. The request runs through AppRequest with an AppResponse.ListenerJ callback
 * whose three branches handle a network error, a successful reply and a server-reported failure,
 * each answering with a toast or an upgrade dialog.
 */
package ucar.app.version;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssist;

public class VersionAssist {
	public static String getLocaVersionName() {
		return AppCommon.getValue("version");
	}

	// 检查版本
	public static void checkVersionForUpgrade(final Activity context) {
		AppRequest areq = AppRequest.newInstance(context, "update");
		areq.pushVar("action", "android");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				String serverVersion = dataObj.getString("version");
				String desc = dataObj.getString("summary");
				String apkPath = dataObj.getString("url");
				Log.e("localversion------",
						String.valueOf(AppAssist.versionNum(VersionAssist.getLocaVersionName())));
				Log.e("serverversion------", String.valueOf(AppAssist.versionNum(serverVersion)));
				// Both sides go through AppAssist.versionNum and compare as numbers, so the dialog
				// opens only when the server's number is strictly higher; equal numbers fall to
				// the up-to-date toast.
				if (AppAssist.versionNum(VersionAssist.getLocaVersionName()) < AppAssist.versionNum(serverVersion)) {
					UpgradeDialog dialog = new UpgradeDialog(context, desc,
							apkPath);
					dialog.createDialog();
				} else {
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				// A failed reply shows the server's own message field.
				Toast.makeText(context, dataObj.get("message"), Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	
	
}
