/*
 * Shows and hides one translucent, cancelable loading dialog per instance. The dialog is built on
 * the first showDialog and reused after that. Showing is skipped once the owning activity is
 * finishing, and closing does nothing unless the dialog is showing.
 */
package vdcs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import vdcs.app.R;

/**
 * The waiting dialog of a request (layout ui_progress_loading).
 */
public class UIProgress {

	protected Context context;

	protected Dialog dialog;

	public UIProgress(Context context) {
		this.context = context;
	}

	public void showDialog() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.ui_progress_loading);
			dialog.setCancelable(true);
		}
		dialog.show();
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
}
