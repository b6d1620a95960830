package vdcs.app.page.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * Login page. The subclass names its layout and views in initID(). Submit sends account.login;
 * on success the session is stored, the account and password are kept for the silent login at
 * start, and succeedHandle() runs. In debuggable builds the dev views switch between the servers
 * of the settings and fill in the test account.
 */
public abstract class LoginActivity extends AppActivityi implements View.OnClickListener {

	protected int id_layout, id_submit, id_account, id_password, id_register, id_forgot_password;

	protected int id_dev_server, id_dev_server_test, id_dev_server_dev, id_dev_account;

	protected EditText txtAccount, txtPassword;

	protected abstract void initID();

	protected abstract void succeedHandle();

	/** The page after login. */
	protected String succeedObject() {
		return "home";
	}

	@Override
	public int getLayoutID() {
		initID();
		return id_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtAccount = (EditText) findViewById(id_account);
		txtPassword = (EditText) findViewById(id_password);
		for (int id : new int[]{id_submit, id_register, id_forgot_password, id_dev_server_test, id_dev_server_dev, id_dev_account}) {
			View v = findViewById(id);
			if (v != null) v.setOnClickListener(this);
		}
		View dev = findViewById(id_dev_server);
		if (dev != null) {
			boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			dev.setVisibility(debuggable ? View.VISIBLE : View.GONE);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == id_submit) login();
		else if (id == id_register) go("register");
		else if (id == id_forgot_password) go("forgotpassword");
		else if (id == id_dev_server_test) server("test");
		else if (id == id_dev_server_dev) server("dev");
		else if (id == id_dev_account) {
			txtAccount.setText(AppCommon.getValue("dev.account"));
			txtPassword.setText(AppCommon.getValue("dev.password"));
		}
	}

	/** Points the app at the server named server.NAME in the settings. */
	protected void server(String name) {
		String base = AppCommon.getValue("server." + name);
		AppCommon.setValue("server", base);
		tips(base);
	}

	protected void login() {
		final String account = txtAccount.getText().toString().trim();
		final String password = txtPassword.getText().toString().trim();
		if (account.equals("") || password.equals("")) {
			tips("请输入账号和密码");
			return;
		}
		AppRequest areq = requestAPI("account.login");
		areq.pushVar("account", account);
		areq.pushVar("password", password);
		areq.pushVar("sec", password);
		areq.request(new AppResponse.ListenerJ() {
			public void onSucceed(AppDataI dataObj) {
				ua.setSID(dataObj.get("sid"));
				ua.setAvatar(dataObj.get("avatar"));
				ua.set("account", account);
				getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("account", account).putString("password", password).commit();
				succeedHandle();
			}

			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}

			public void onError() {
			}
		});
	}
}
