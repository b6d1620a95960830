/*
 * Shows a two-button confirm dialog with the given message, and either button dismisses it. When
 * isNeedInterface is set, the sure button also calls back into the context with 1. Each
 * showAlertDialog call builds a new Dialog and stores it in myDialog.
 */
package vdcs.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vdcs.app.R;

/**
 * A confirm dialog (layout ui_alertdialog). With isNeedInterface the context, an
 * AlerDialogButtonClick, hears the sure button as 1.
 */
public class UIAlertDialog {

	public interface AlerDialogButtonClick {
		void alerDialogButtonClickEvent(int button);
	}

	protected Context context;

	protected String message;

	public boolean isNeedInterface = false;

	public Dialog myDialog;

	public UIAlertDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void showAlertDialog() {
		myDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		myDialog.setContentView(R.layout.ui_alertdialog);
		((TextView) myDialog.findViewById(R.id.ui_alertdialog_txt)).setText(message);
		myDialog.findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				// The context is cast only when isNeedInterface is true, so in that case it must
				// implement AlerDialogButtonClick. The dialog is dismissed before the callback
				// runs.
				if (isNeedInterface) ((AlerDialogButtonClick) context).alerDialogButtonClickEvent(1);
			}
		});
		myDialog.show();
	}
}
