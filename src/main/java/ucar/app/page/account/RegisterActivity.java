/*
 * Runs the registration screen, where the user enters a phone number, a password and an SMS
 * verification code. The code button sends "common.vcode" for the typed number and starts a
 * 60-second countdown. A Timer thread posts one message per second to a Handler, which updates the
 * button on the UI thread; the timer and the countdown are shared by startCountdown, the handler
 * and onDestroy. The register button sends all three fields to "account.register", and on success
 * opens HomeActivity and closes this screen.
 */
package ucar.app.page.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import ucar.app.R;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class RegisterActivity extends AppActivityi {

	@Override
	public int getLayoutID() {
		return R.layout.register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	// 声明各个控件
	private EditText mPhoneNum;
	private EditText mPassWord;
	private EditText mCode;
	private Button mBtCode;
	private Button mRegister;

	/**
	 * Runs once from onCreate; it looks up the five views and attaches both click listeners.
	 */
	private void initview() {
		mPhoneNum = (EditText) findViewById(R.id.etxt_phone_num);
		mPassWord = (EditText) findViewById(R.id.etxt_password);
		mCode = (EditText) findViewById(R.id.etxt_code);
		mBtCode = (Button) findViewById(R.id.btn_code);
		mRegister = (Button) findViewById(R.id.btn_register);

		// 获取验证码按钮的监听事件
		mBtCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求验证码并开始倒计时
				mBtCode.setClickable(false);
				mBtCode.setBackgroundResource(R.drawable.shape_gray);
				requestVcode();
				startCountdown();
			}
		});

		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击注册后将注册信息发送到服务器，然后返回注册结果
				AppRequest areq = requestAPI("account.register");
				areq.pushVar("mobile", mPhoneNum.getText().toString());
				areq.pushVar("password", mPassWord.getText().toString());
				areq.pushVar("vcode", mCode.getText().toString());
				// Failure shows the server's "message" header; onError does nothing, so the user
				// gets no feedback.
				areq.request(new AppResponse.ListenerJ() {

					@Override
					public void onError() {
					}

					@Override
					public void onSucceed(AppDataI dataObj) {
						tips("注册成功！");
						go("HomeActivity");
						finish();
					}

					@Override
					public void onFailed(AppDataI dataObj) {
						tips(dataObj.getHead("message"));
					}
				});

			}
		});
	}

	private void requestVcode() {

		AppRequest areq = requestAPI("common.vcode");
		areq.pushVar("mobile", mPhoneNum.getText().toString());
		areq.pushVar("module", "register");
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				// The code goes to the phone alone: the user types it from the SMS.
			}

			// The countdown is already running, so a failed request still keeps the button locked
			// until it ends.
			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));

			}

			@Override
			public void onError() {

			}
		});

	}

	// 需要用到定时器
	Timer timer;
	/**
	 * Seconds left on the button, reset to 60 once a countdown finishes.
	 */
	int countdown = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Trace: ticks show 60 down to 1 while countdown drops to 0, then the 61st tick
				// cancels the timer, so the lock lasts about 60 seconds.
				if (countdown <= 0) {
					countdown = 0;
					timer.cancel();
					mBtCode.setBackgroundResource(R.drawable.shape);
					mBtCode.setText("获取验证码");
					mBtCode.setClickable(true);
					countdown = 60;// 重置countdown
				} else {
					mBtCode.setText(Integer.toString(countdown--) + "秒");
				}
			}
			super.handleMessage(msg);
		}
	};

	private void startCountdown() {
		// Each call makes a new Timer, and the locked button keeps two from running at once.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				RegisterActivity.this.handler.sendMessage(message);
			}
		};
		// The first tick fires at once, then one fires every 1000 ms.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// The timer is null if no code was ever requested; cancelling stops ticks reaching the
		// handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
