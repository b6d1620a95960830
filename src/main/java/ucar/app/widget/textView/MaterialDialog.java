/*
 * Wraps a Dialog with no title whose window shows the layout_materialdialog card on its own
 * background drawable. Callers place their view in the card's contentView slot, then show or
 * dismiss the dialog through this wrapper.
 */
package ucar.app.widget.textView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ucar.app.R;

/**
 * A card-style dialog (layout layout_materialdialog) around a content view.
 */
public class MaterialDialog {

	private Dialog dialog;

	public MaterialDialog(Context context) {
		dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_materialdialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
	}

	public void setContentView(View view) {
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.contentView);
		// Each call replaces the earlier content view instead of adding to it.
		content.removeAllViews();
		content.addView(view);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
