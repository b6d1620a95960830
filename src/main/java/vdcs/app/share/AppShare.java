/*
 * Builds a plain-text ACTION_SEND intent from the title, summary and link. It aims the intent at
 * the target app's package, or for the moments scene at that app's timeline component. The intent
 * is started only if some activity resolves it; otherwise a tip names the app that is not
 * installed.
 */
package vdcs.app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import vdcs.app.lib.AppAssistUI;

/**
 * Shares a link to QQ or WeChat (friend or moments) through Android's share intent, aimed at
 * that app; tells the user when the app is not installed.
 */
public class AppShare {

	public static final String QQ = "com.tencent.mobileqq", WECHAT = "com.tencent.mm";

	protected Activity activity;

	protected String qqAppId, wxAppId;

	public AppShare(Activity activity, String qqAppId, String wxAppId) {
		this.activity = activity;
		this.qqAppId = qqAppId;
		this.wxAppId = wxAppId;
	}

	public void QQShare(String title, String summary, String targetUrl, String imageUrl, String appName) {
		Intent intent = text(title, summary, targetUrl);
		intent.setPackage(QQ);
		send(intent, "QQ");
	}

	/** scene 0: a friend; 1: moments. */
	public void wechatShare(int scene, String title, String desc, String url, String image) {
		Intent intent = text(title, desc, url);
		// Scene 1 targets the timeline screen by component. Every other value, not only 0, goes to
		// the package's own share picker.
		if (scene == 1) intent.setComponent(new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		else intent.setPackage(WECHAT);
		send(intent, "微信");
	}

	protected Intent text(String title, String summary, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is the title, summary and url joined by single spaces. For example, "News",
		// "Today" and url u give "News Today u".
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + summary + " " + url);
		return intent;
	}

	protected void send(Intent intent, String appName) {
		// resolveActivityInfo returns null when the target package or component is not installed;
		// without this check startActivity would throw ActivityNotFoundException.
		if (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
			AppAssistUI.tips(activity, "没有安装" + appName + "，无法分享");
			return;
		}
		activity.startActivity(intent);
	}
}
