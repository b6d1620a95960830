/*
 * Drives the account screens against the test backend: registering with the SMS code the backend
 * recorded, logging in, refusing wrong input, resetting a password and logging out. Tests fill
 * fields with type, press buttons with click, wait for toasts with awaitTip and check the next
 * screen with follow. They then compare the app's stored session values with the backend's maps.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Api;
import ucar.app.page.HomeActivity;
import ucar.app.page.account.ForgotPasswordActivity;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.account.RegisterActivity;
import ucar.app.page.my.settings.SettingsActivity;
import vdcs.app.lib.AppRequestQueue;

/** Register, log in, reset the password, log out. */
public class AccountTest extends AppTestCase {


	/**
	 * Opens a fresh login screen and submits it. The caller must wait for the outcome, because the
	 * answer arrives asynchronously.
	 */
	LoginActivity loginAs(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etxt_account, mobile);
		type(login, R.id.etxt_password, password);
		click(login, R.id.btn_submit);
		return login;
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		String mobile = "13612345678";
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.etxt_phone_num, mobile);
		type(register, R.id.etxt_password, "pw1234");
		click(register, R.id.btn_code);
		// The code is read from the backend's vcodes map under "register:" plus the number, once
		// the code request has reached it.
		await(() -> backend.api.vcodes.containsKey("register:" + mobile));
		type(register, R.id.etxt_code, backend.api.vcodes.get("register:" + mobile));
		click(register, R.id.btn_register);
		awaitTip("注册成功！");
		follow(register, HomeActivity.class);

		LoginActivity login = loginAs(mobile, "pw1234");
		// The login screen finishing is the sign that the login answer arrived and was handled.
		await(login::isFinishing);
		follow(login, HomeActivity.class);
		// The session id the app saved must map to this account in the backend, and the account
		// preferences must hold the number and password.
		String sid = login.ua.get("sid");
		assertEquals(mobile, backend.api.sessions.get(sid).mobile);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("account", 0);
		assertEquals(mobile, saved.getString("account", ""));
		assertEquals("pw1234", saved.getString("password", ""));
		assertEquals("yes", login.ua.get("loginstatus"));
		assertEquals(Api.avatarPath(backend.api.accounts.get(mobile).uid), login.ua.get("avatar"));
	}

	@Test
	public void registerRefusesAWrongCode() {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.etxt_phone_num, "13612340000");
		type(register, R.id.etxt_password, "pw");
		type(register, R.id.etxt_code, "0000");
		click(register, R.id.btn_register);
		awaitTip("验证码错误");
		assertNull(backend.api.accounts.get("13612340000"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndAnEmptyField() {
		Api.Account a = account("right");
		LoginActivity login = loginAs(a.mobile, "wrong");
		awaitTip("密码错误");
		// A refused login leaves the session id empty.
		assertEquals("", login.ua.get("sid"));

		ShadowToast.reset();
		login = loginAs(a.mobile, "");
		// Read right after the click, without waiting for any backend answer.
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_forgot_password);
		follow(login, ForgotPasswordActivity.class);
	}

	@Test
	public void resetPasswordWithTheCode() throws Exception {
		Api.Account a = account("old");
		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
		type(forgot, R.id.etxt_phone_num, "13900000000");
		click(forgot, R.id.btn_code);
		awaitTip("该手机号未注册");
		type(forgot, R.id.etxt_phone_num, a.mobile);
		type(forgot, R.id.etxt_password, "new123");
		AtomicInteger answers = new AtomicInteger();
		// Counts the requests that finish on the app's queue, so the test can wait for exactly the
		// code request.
		RequestQueue.RequestFinishedListener<Object> answered = request -> answers.incrementAndGet();
		AppRequestQueue.getInstance(forgot).addRequestFinishedListener(answered);
		click(forgot, R.id.btn_code);
		await(() -> answers.get() == 1);
		AppRequestQueue.getInstance(forgot).removeRequestFinishedListener(answered);
		// The code reaches the phone alone: the screen neither asks to see it nor fills it in.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Still one answer after the pause and an idle loop means the screen sent no further
		// request.
		assertEquals(1, answers.get());
		assertEquals("", ((EditText) forgot.findViewById(R.id.etxt_code)).getText().toString());
		type(forgot, R.id.etxt_code, backend.api.vcodes.get("reset:" + a.mobile));
		click(forgot, R.id.btn_register);
		awaitTip("重置成功！");
		assertEquals("new123", a.password);
		follow(forgot, HomeActivity.class);
	}

	@Test
	public void logoutDropsTheSession() {
		Api.Account a = login();
		SettingsActivity settings = start(SettingsActivity.class);
		// Read before logout, so the test can check that the backend dropped this exact session.
		String sid = settings.ua.get("sid");
		click(settings, R.id.bt_quit);
		awaitTip("退出成功");
		assertEquals("", settings.ua.get("sid"));
		assertFalse(backend.api.sessions.containsKey(sid));
		follow(settings, HomeActivity.class);
		assertTrue(settings.isFinishing());
	}
}
