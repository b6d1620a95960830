package vdcs.app;

import android.app.Activity;
import android.os.Bundle;

import vdcs.app.lib.AppAssistUI;

/**
 * Base of the app's pages: shows getLayoutID(), sets up ctl and ua, and gives requests, tips and
 * page navigation.
 */
public class AppActivity extends Activity {

	public AppCtl ctl;

	public AppUA ua;

	public int getLayoutID() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ua = new AppUA(this);
		ctl = new AppCtl(this);
		if (getLayoutID() != 0) setContentView(getLayoutID());
	}

	public AppRequest requestAPI(String apiname) {
		return AppRequest.newInstance(this, apiname);
	}

	public void tips(String message) {
		AppAssistUI.tips(this, message);
	}

	public void go(String page) {
		ctl.go(page, false);
	}

	public void go(String page, boolean close) {
		ctl.go(page, close);
	}

	public void go(Class<?> cls) {
		ctl.go(cls, false);
	}

	public void go(Class<?> cls, boolean close) {
		ctl.go(cls, close);
	}

	public Activity getActivity() {
		return this;
	}

	/** Whether a session is held. */
	public boolean isAuth() {
		return !ua.get("sid").equals("");
	}
}
