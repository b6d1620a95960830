/*
 * Offers and performs an app update in two static steps that share the activity and url fields.
 * checkUpDate stores both only when the offered version number is higher. downloadUpdate returns
 * at once unless they were stored. It streams the file on a background thread, posts progress to
 * the main thread, then dismisses its dialog and shows either a failure tip or the package
 * installer.
 */
package vdcs.app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vdcs.app.AppCommon;
import vdcs.app.R;
import vdcs.app.lib.AppAssist;
import vdcs.app.lib.AppAssistUI;
import vdcs.app.ui.UIAlertDialog;

/**
 * The framework's update: checkUpDate offers a newer version (the activity, an
 * AlerDialogButtonClick, hears the answer), downloadUpdate fetches it with a progress dialog
 * (layout ui_update_download) and offers the install.
 */
public class AppUpdate {

	/**
	 * Set only by checkUpDate when a newer version is found, and read by downloadUpdate, so
	 * checkUpDate must run first.
	 */
	static Activity activity;

	static String url;

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return AppCommon.getValue("version");
		}
	}

	public static void checkUpDate(Activity a, String newVersion, String apkUrl, boolean tipsLatest) {
		if (AppAssist.versionNum(AppCommon.getValue("version")) < AppAssist.versionNum(newVersion)) {
			activity = a;
			url = AppCommon.url("", apkUrl);
			UIAlertDialog dialog = new UIAlertDialog(a, "发现新版本 " + newVersion + "，是否更新？");
			dialog.isNeedInterface = true;
			dialog.showAlertDialog();
		} else if (tipsLatest) {
			AppAssistUI.tips(a, "已经是最新版本");
		}
	}

	public static void downloadUpdate() {
		if (activity == null || url == null) return;
		final Activity a = activity;
		final Dialog dialog = new Dialog(a);
		dialog.setContentView(R.layout.ui_update_download);
		final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.ui_alertdialog_download_progress);
		final TextView txt = (TextView) dialog.findViewById(R.id.ui_alertdialog_download_txt);
		// A one-element array, so the click listener and the download thread can share a
		// changeable cancel flag from anonymous classes, which may only capture final locals.
		final boolean[] cancelled = {false};
		dialog.findViewById(R.id.ui_alertdialog_download_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelled[0] = true;
				dialog.dismiss();
			}
		});
		dialog.show();
		final File apk = new File(a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir(), "update.apk");
		final Handler ui = new Handler(Looper.getMainLooper());
		// Copied into a final local, so the thread keeps the URL it started with even if a later
		// checkUpDate replaces the static field.
		final String from = url;
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(from).openConnection();
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int total = 0;
					for (int n; !cancelled[0] && (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						total += n;
						// Example: 4096 of 8192 bytes gives 50. Multiplying as long keeps
						// 100*total from overflowing int for large files. An unknown length (-1)
						// leaves the bar at 0.
						final int percent = length > 0 ? (int) (100L * total / length) : 0;
						ui.post(new Runnable() {
							public void run() {
								bar.setProgress(percent);
								txt.setText(percent + "%");
							}
						});
					}
					out.close();
					in.close();
					// A cancelled download counts as not done, so cancelling also ends in the
					// failure tip.
					done = !cancelled[0];
				} catch (Exception e) {
					done = false;
				}
				final boolean ok = done;
				ui.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (!ok) {
							AppAssistUI.tips(a, "下载失败");
							return;
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						a.startActivity(install);
					}
				});
			}
		}.start();
	}
}
