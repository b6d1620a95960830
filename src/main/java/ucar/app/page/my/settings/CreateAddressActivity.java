/*
 * Creates a new saved address or edits an existing one. initDatas seeds the fields from ctl.bundle
 * when that bundle carries a non-empty address, and a non-empty action in the bundle switches the
 * screen into modify mode. Tapping the location text or the icon copies the current state into a
 * new bundle and opens LocationActivity. Save checks that an address is present, then sends either
 * add or modify to "account.location", and closes the screen on success.
 */
package ucar.app.page.my.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ucar.app.R;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistGPS;

public class CreateAddressActivity extends AppActivityi implements
		View.OnClickListener {
	private TextView mLocation;
	private ImageView mLocation_now;
	private EditText mCustomAddress;
	private String latString;
	private String lngString;
	private String addressString;
	private String adressid;
	private String address_detail;
	/**
	 * An empty action means add mode; any non-empty value means modify mode and makes saveAdress
	 * send the id.
	 */
	private String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppAssistGPS.monitor(this); // 监听GPS开关
		initViews();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 页面初始化
	 */
	private void initViews() {
		mCustomAddress = (EditText) findViewById(R.id.ev_custom_address);
		mLocation = (TextView) findViewById(R.id.my_settings_createadress_location);
		mLocation_now = (ImageView) findViewById(R.id.my_settings_createadress_location_now);
		mLocation.setClickable(true);
		mLocation_now.setClickable(true);
		mLocation.setOnClickListener(this);
		mLocation_now.setOnClickListener(this);

		ctl.headbar.setTitle("添加地址");
		ctl.headbar.backBind();
		ctl.headbar.setInfo("保存");
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs an address, which can only come from the bundle. The typed remark
				// alone is not enough.
				if (addressString != null && !addressString.equals("")) {
					saveAdress();
				}else{
					tips("地址信息不能为空");
				}
				
			}
		});
	}
	
	private void initDatas(){
		// A bundle without an address is ignored entirely, which is how the empty bundle from the
		// list's add button leads to add mode.
		if(ctl.bundle != null && ctl.bundle.getString("address") != null && !ctl.bundle.getString("address").equals("")){
			latString = ctl.bundle.getString("lat");
			lngString = ctl.bundle.getString("lng");
			addressString = ctl.bundle.getString("address");
			mLocation.setText(addressString);
			// 带有action时为修改已有地址
			if(ctl.bundle.getString("action") != null && !ctl.bundle.getString("action").equals("")){
				address_detail = ctl.bundle.getString("remark");
				adressid = ctl.bundle.getString("id");
				action = ctl.bundle.getString("action");
				mCustomAddress.setText(address_detail);
			}
		}
	}

	/**
	 * 保存地址
	 */
	public void saveAdress() {

		AppRequest areq = requestAPI("account.location");
		System.out.println(action+"----------------------");
		// The mode is decided here: with an action set, the existing id is sent alongside
		// "modify".
		if(action != null && !action.equals("")){
			areq.pushVar("action", "modify");
			areq.pushVar("id", adressid);
		}else{
			areq.pushVar("action", "add");
		}
		areq.pushPost("lat", latString);
		areq.pushPost("lng", lngString);
		areq.pushPost("address", addressString);
		// The remark is read from the text field at save time, so any edits since loading are
		// included.
		areq.pushPost("remark", mCustomAddress.getText().toString());
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("保存成功");
				finish();
			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.createaddress;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_settings_createadress_location:
			// Both controls build the same bundle from the current fields, including the mode and
			// the typed remark, before opening LocationActivity.
			ctl.bundle = new Bundle();
			ctl.bundle.putString("action", action);
			ctl.bundle.putString("lat", latString);
			ctl.bundle.putString("lng", lngString);
			ctl.bundle.putString("adress", addressString);
			ctl.bundle.putString("id", adressid);
			ctl.bundle.putString("remark", mCustomAddress.getText().toString());
			go(LocationActivity.class, true);
			break;
		case R.id.my_settings_createadress_location_now:
			ctl.bundle = new Bundle();
			ctl.bundle.putString("action", action);
			ctl.bundle.putString("lat", latString);
			ctl.bundle.putString("lng", lngString);
			ctl.bundle.putString("adress", addressString);
			ctl.bundle.putString("id", adressid);
			ctl.bundle.putString("remark", mCustomAddress.getText().toString());
			go(LocationActivity.class, true);
			break;
		default:
			break;
		}
	}
}
