/*
 * Displays the my_settings layout and adds nothing to what AppActivity provides.
 */
package ucar.app.page.my.settings;

import ucar.app.R;

import vdcs.app.AppActivity;

/**
 * 电子邮箱
 */
public class EmailActivity extends AppActivity {
	@Override
	public int getLayoutID() {
		return R.layout.my_settings;
	}
}
