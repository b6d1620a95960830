package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;

/**
 * The Feedback page: the web page common/feedback.html.
 */
public class FeedbackActivity extends AppActivityWeb {

	@Override
	protected String webURL() {
		return "common/feedback.html";
	}

	@Override
	protected String webTitle() {
		return "意见反馈";
	}
}
