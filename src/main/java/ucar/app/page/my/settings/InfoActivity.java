/*
 * Edits the user's basic profile. On create it requests "account.info" and fills the name field
 * and gender radio buttons from the result. Saving through the headbar posts the name and a gender
 * code to "account.modify.info", then closes the screen on success. In both requests a failure
 * shows the server's "message" header, while an error is ignored.
 */
package ucar.app.page.my.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ucar.app.R;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 基本资料
 */
public class InfoActivity extends AppActivity implements View.OnClickListener {
	EditText name;
	RadioGroup gender;
	String newname;
	String gendernum;
	RadioButton man;
	RadioButton woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		AppRequest areq = requestAPI("account.info");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				try {
					// The name arrives URL-encoded and is decoded as UTF-8. Since UTF-8 is always
					// supported, the catch block should never run.
					name.setText(URLDecoder.decode(dataObj.getString("names"),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// "2" checks woman, "1" man, and any other value neither, so that saving
				// untouched sends the stored code back.
				if(dataObj.getString("gender").equals("2")){
					woman.setChecked(true);
					man.setChecked(false);
				}else if(dataObj.getString("gender").equals("1")){
					man.setChecked(true);
				}else{
					gender.clearCheck();
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_settings_info;
	}

	private void initViews() {
		ctl.headbar.setTitle("个人资料");// 设置标题
		ctl.headbar.backDisplay(true);// 显示返回按钮
		ctl.headbar.backBind();
		ctl.headbar.setInfo("保存");// 显示右边文字
		// The headbar's info button is routed to this activity's onClick, which is why onClick
		// handles R.id.headbar_info.
		ctl.headbar.infoClick(this);

		name = (EditText) findViewById(R.id.newname);
		gender = (RadioGroup) findViewById(R.id.gender);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headbar_info:
			newname = name.getText().toString();
			// Maps the checked button to a code: man gives "1", woman gives "2", and no selection
			// gives "0".
			if(gender.getCheckedRadioButtonId() == R.id.man){
				gendernum = "1";
			}else if(gender.getCheckedRadioButtonId() == R.id.woman){
				gendernum = "2";
			}else{
				gendernum = "0";
			}
			AppRequest areq = requestAPI("account.modify.info");
			areq.pushPost("names", newname);
			areq.pushPost("gender", gendernum);
			areq.request(new AppResponse.ListenerJ() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					tips("保存成功！");
					finish();
				}

				@Override
				public void onFailed(AppDataI dataObj) {
					tips(dataObj.getHead("message"));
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
}
