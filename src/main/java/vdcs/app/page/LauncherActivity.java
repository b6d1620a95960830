package vdcs.app.page;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.R;

/**
 * Start page (layout launcher): shows the app's name and version, then goes on to the home page.
 */
public class LauncherActivity extends AppActivityi {

	public static long DELAY = 1500;

	@Override
	public int getLayoutID() {
		return R.layout.launcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.launcher_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.launcher_version)).setText("V " + AppCommon.getValue("version"));
		new Handler().postDelayed(new Runnable() {
			public void run() {
				go("home", true);
			}
		}, DELAY);
	}
}
