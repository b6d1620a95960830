package vdcs.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the pages that hold fragments: shows getLayoutID() and sets up ctl and ua.
 */
public class AppPageFragmentActivity extends FragmentActivity {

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
}
