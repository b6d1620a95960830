/*
 * Lets the user change the password by typing the current one and the new one twice, then pressing
 * the head-bar action. A row click flips isnomal, which picks masked or visible input for all
 * three fields, and changestatus applies that choice. One watcher on every field also calls
 * changestatus on each edit, so after every keystroke each input type is rewritten and each cursor
 * moved to the end of its text. Submission needs all three boxes non-empty; the server's message
 * is shown on failure and success closes the screen.
 */
package ucar.app.page.my.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ucar.app.R;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class PasswordActivity extends AppActivity implements View.OnClickListener {
	Button changepwbutton;
	EditText passEditText, newpassEditText, newpassEditText2;
	/**
	 * True masks the three fields; false shows them as plain text.
	 */
	boolean isnomal = true;
	LinearLayout linepassword, mRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_settings_password;
	}

	private void initViews() {
		ctl.headbar.setTitle("修改密码");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.setInfo("完成");
		// The head-bar action and the toggle row both land in onClick.
		ctl.headbar.infoClick(this);
		passEditText = (EditText) findViewById(R.id.edit_nowpass);
		newpassEditText = (EditText) findViewById(R.id.edit_newpass);
		newpassEditText2 = (EditText) findViewById(R.id.edit_newpass2);
		linepassword = (LinearLayout) findViewById(R.id.la_modifyp);
		changepwbutton = (Button) findViewById(R.id.changepwbutton);
		mRl = (LinearLayout) findViewById(R.id.rl_change_pw);
		mRl.setOnClickListener(this);
		// One shared watcher, so an edit in any field reapplies the mode to all three.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changestatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		passEditText.addTextChangedListener(watcher);
		newpassEditText.addTextChangedListener(watcher);
		newpassEditText2.addTextChangedListener(watcher);
	}

	private void changestatus() {
		Editable etable = passEditText.getText();
		// Each cursor is moved to the end of its text before the input type is set.
		Selection.setSelection(etable, etable.length());
		Editable etable1 = newpassEditText.getText();
		Selection.setSelection(etable1, etable1.length());
		Editable etable2 = newpassEditText2.getText();
		Selection.setSelection(etable2, etable2.length());
		if (isnomal == false) {
			passEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newpassEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newpassEditText2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newpassEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newpassEditText2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headbar_info:
			String password = passEditText.getText().toString();
			String newpassword = newpassEditText.getText().toString();
			String newpassword2 = newpassEditText2.getText().toString();
			// Empty means zero length, so input made only of spaces passes this check.
			if (password.isEmpty() || newpassword.isEmpty()
					|| newpassword2.isEmpty()) {
				tips( "请完整信息");
			} else {
				AppRequest areq = requestAPI("account.modify.password");
				areq.pushVar("oldpassword", password);
				areq.pushVar("password", newpassword);
				// Both new entries are sent as typed, along with the old password.
				areq.pushVar("password2", newpassword2);
				areq.request(new AppResponse.ListenerJ() {
					@Override
					public void onSucceed(AppDataI dataObj) {
						tips( "修改成功");
						finish();
					}

					@Override
					public void onFailed(AppDataI dataObj) {
						tips( dataObj.getHead("message"));
					}

					@Override
					public void onError() {
					}
				});
			}
			break;
		case R.id.rl_change_pw:
			// The button's background shows the mode, and changestatus applies it to the fields at
			// once.
			if (isnomal) {
				changepwbutton
						.setBackgroundResource(R.drawable.pwpress);
				isnomal = false;
			} else {
				changepwbutton
						.setBackgroundResource(R.drawable.pwnomal);
				isnomal = true;
			}
			changestatus();
			break;
		}
	}
}
