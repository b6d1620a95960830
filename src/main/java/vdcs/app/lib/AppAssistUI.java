package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Tips and the back key of the home page.
 */
public class AppAssistUI {

	private static long lastBack = 0;

	public static void tips(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Back asks once for a second press; a second press within 2 s closes the page. */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		long now = System.currentTimeMillis();
		if (now - lastBack > 2000) {
			lastBack = now;
			tips(activity, "再按一次退出");
		} else {
			lastBack = 0;
			activity.finish();
		}
		return true;
	}
}
