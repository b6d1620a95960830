/*
 * Changes the account's mobile number in two server calls. The verify button checks that the
 * current-number box holds 11 characters, requests a code, then reveals the code box and confirm
 * button and starts a countdown on the verify button. A timer thread posts a message each second
 * and the main-thread handler updates the label, so seconds is changed only there. Confirm becomes
 * clickable once the code box holds 4 characters; it sends the new number with the code, and
 * success closes the screen.
 */
package ucar.app.page.my.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import ucar.app.R;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class MobileActivity extends AppActivity implements View.OnClickListener {
	EditText mMobileNum, mNewMobileNum, mNum;
	Button mCheck, mConf;
	Timer timer;
	/**
	 * Next value to show: ticks display 60S down to 1S, then the tick that finds 0 stops the
	 * timer, restores the button and resets this to 60.
	 */
	int seconds = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (seconds <= 0) {
					seconds = 0;
					// Cancelling stops further ticks; the field still holds the timer, so
					// startCountdown and onDestroy cancel it again harmlessly.
					timer.cancel();
					mCheck.setBackgroundResource(R.drawable.shape);
					mCheck.setText("验证");
					seconds = 60;
				} else {
					mCheck.setText(Integer.toString(seconds--) + "S");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_settings_mobile;
	}

	private void initViews() {
		ctl.headbar.setTitle("修改手机号码");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.backData("close", "true");
		mMobileNum = (EditText) findViewById(R.id.et_mobile_num);
		mNewMobileNum = (EditText) findViewById(R.id.ed_new_phone);
		mNum = (EditText) findViewById(R.id.ed_num);
		mCheck = (Button) findViewById(R.id.bt_check);
		mConf = (Button) findViewById(R.id.bt_conf);
		mCheck.setOnClickListener(this);
		mConf.setOnClickListener(this);
		// Confirm stays disabled until the code box holds exactly 4 characters (after
		// setOnClickListener, which makes a view clickable).
		mConf.setClickable(false);

		mNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() == 4) {
					mConf.setBackgroundResource(R.drawable.shape);
					mConf.setClickable(true);
				} else {
					mConf.setBackgroundResource(R.drawable.shape_gray);
					mConf.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_check:

			String mobilenum = mMobileNum.getText().toString();
			if (mobilenum == null || mobilenum.length() != 11) {
				tips( "请输入正确手机号");
			} else {
				// The code is requested for the number in the first box, while confirm sends the
				// number from the new-number box.
				AppRequest areq = requestAPI("common.vcode");
				areq.pushVar("mobile", mMobileNum.getText().toString());
				areq.pushVar("module", "mobile");
				areq.request(new AppResponse.ListenerJ() {
					public void onSucceed(AppDataI dataObj) {
						mCheck.setBackgroundResource(R.drawable.shape_gray);
						mNum.setVisibility(View.VISIBLE);
						mConf.setVisibility(View.VISIBLE);
						// A second successful request during a countdown replaces the timer, but
						// seconds keeps counting from its current value.
						startCountdown();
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
		case R.id.bt_conf:
			// Sends the new number and the 4-character code; on failure the server's message is
			// shown and the screen stays.
			AppRequest areq = requestAPI("account.modify.mobile");
			areq.pushVar("mobile", mNewMobileNum.getText().toString());
			areq.pushVar("vcode", mNum.getText().toString());
			areq.request(new AppResponse.ListenerJ() {
				@Override
				public void onSucceed(AppDataI dataObj) {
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
			break;
		default:
			break;
		}

	}

	private void startCountdown() {
		// 只保留一个倒计时
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick fires at once, then one every 1000 ms on the timer's own thread.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from reaching the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
