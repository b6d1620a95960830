package vdcs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The page controller of an activity: its headbar, the bundle handed on to the next page, and
 * page navigation.
 */
public class AppCtl {

	protected Activity activity;

	public AppHeadbar headbar;

	/** The incoming extras at first; what go() passes on. Never null. */
	public Bundle bundle;

	public AppCtl(Activity activity) {
		this.activity = activity;
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		bundle = extras == null ? new Bundle() : new Bundle(extras);
		headbar = new AppHeadbar(this);
	}

	public View find(int id) {
		return activity.findViewById(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public void go(String page, boolean close) {
		go(AppCommon.getClass_Page(page), close);
	}

	public void go(Class<?> cls, boolean close) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		if (close) activity.finish();
	}
}
