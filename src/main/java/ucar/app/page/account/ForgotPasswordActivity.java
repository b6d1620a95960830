/*
 * Password reset screen that reuses the register layout with relabelled controls. The code button
 * requests a code for the reset module and starts a 60-second countdown. The confirm button posts
 * the phone, the new password (sent twice) and the code to account.reset. A Timer thread posts a
 * message each second to a main-thread Handler, which updates the button and re-enables it at
 * zero; onDestroy cancels the timer.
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

@SuppressLint("HandlerLeak")
public class ForgotPasswordActivity extends AppActivityi{
	
	private EditText mPhoneNum,	mPassWord,mCode;
	private Button mBtCode,mRegister;
	
	
	
	@Override
	public int getLayoutID(){
			return R.layout.register;
		}

	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		//初始化
		initview();
	}
	
	private void 	initview() {
		//初始化输入框
		mPhoneNum=(EditText) findViewById(R.id.etxt_phone_num);
		mPassWord=(EditText) findViewById(R.id.etxt_password);
		mCode=(EditText) findViewById(R.id.etxt_code);
		//初始化按钮
		mBtCode=(Button) findViewById(R.id.btn_code);
		mRegister=(Button) findViewById(R.id.btn_register);
		//修改按钮文字
		mRegister.setText("确认");
		mPassWord.setHint("请输入新密码");
		//获取验证码
		mBtCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled and greyed until the countdown ends, so a second tap cannot start a
				// second timer.
				mBtCode.setClickable(false);
				mBtCode.setBackgroundResource(R.drawable.shape_gray);
				requestVcode();
				startCountdown();
			}
		});
		//确认重置按钮
				mRegister.setOnClickListener(new View.OnClickListener() {
										
					@Override
					public void onClick(View v) {
					AppRequest 		areq = requestAPI( "account.reset");
					areq.pushVar( "mobile", mPhoneNum.getText().toString());
					areq.pushVar( "password", mPassWord.getText().toString() );
					// The same field fills both password and password2, so the confirmation always
					// matches.
					areq.pushVar( "password2", mPassWord.getText().toString() ); 
					areq.pushVar( "vcode", mCode.getText().toString() ); 
					areq.request( new AppResponse.ListenerJ(){

					@Override
					public void onError() {
						}

					@Override
					public void onSucceed(AppDataI dataObj) {
					tips("重置成功！");
					go("home");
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
	//获取验证码
	private void requestVcode() {
				AppRequest 		areq = requestAPI( "common.vcode" );
				areq.pushVar( "mobile", mPhoneNum.getText().toString() );
				areq.pushVar( "module", "reset" );//验证码类型
				areq.request( new AppResponse.ListenerJ(){
					//走接口1
					@Override
					public void onSucceed( AppDataI dataObj ) {
						//验证码只发到手机，由用户看短信填入
					}

					@Override
					public void onFailed( AppDataI dataObj ) {
						tips(dataObj.get("message"));
						
					}

					@Override
					public void onError() {
					}
				});
		
	}
	
	/**
	 * Countdown shared between the click and the handler, which shows the value and then
	 * decrements it: the button reads 60S, 59S and so on down to 1S, and the 61st tick, about 60 s
	 * after the click, restores the button and resets this to 60.
	 */
	int seconds = 60;
	Timer timer;
	/**
	 * Created on the main thread, so messages posted from the Timer thread are handled there and
	 * can change the button.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1){
				if (seconds <= 0) {
					seconds = 0;
					timer.cancel();
					mBtCode.setBackgroundResource(R.drawable.shape);
					mBtCode.setText("获取验证码");
					mBtCode.setClickable(true);
					seconds = 60;
				}else {
					mBtCode.setText(Integer.toString(seconds--)+"S");
				}
			}
			super.handleMessage(msg);
		};
	};
	
	//验证码倒计时的方法
	private void startCountdown() {
		
		timer = new Timer();
		TimerTask task = new TimerTask() {	
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First tick at once, then every 1000 ms until the handler cancels the timer at zero.
		timer.schedule(task, 0,1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so the handler is no longer fed once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
