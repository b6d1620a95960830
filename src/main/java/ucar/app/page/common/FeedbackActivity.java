/*
 * Library feedback screen that, after the base setup, gives page scripts a method-less object
 * under the name "click".
 */
package ucar.app.page.common;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class FeedbackActivity extends vdcs.app.page.common.FeedbackActivity {

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		oweb.addJavascriptInterface(new Object() {
		}, "click");
	}
}
