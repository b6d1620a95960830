package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;

/**
 * The Help page: the web page common/help.html, under the title handed over.
 */
public class HelpActivity extends AppActivityWeb {

	@Override
	protected String webURL() {
		return "common/help.html";
	}
}
