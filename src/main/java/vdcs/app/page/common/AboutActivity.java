package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppCommon;

/**
 * The About page: the web page common/about.html with the app's version.
 */
public class AboutActivity extends AppActivityWeb {

	@Override
	protected String webURL() {
		return "common/about.html?version=" + AppCommon.getValue("version");
	}

	@Override
	protected String webTitle() {
		return "关于";
	}
}
