/*
 * Shows one car's model, plate, engine number and colour, fetched by car number from the
 * car.manage info API. It also offers a modify button that opens CarCreateActivity for that car.
 * Views are bound once in onCreate, while the data is reloaded on every onResume.
 */
package ucar.app.page.my.car;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ucar.app.R;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class CarDetailActivity extends AppActivity {

	TextView mCarType;
	TextView mCarNum;
	TextView mCarengineNum;
	TextView mCarcolor;

	int pos;
	String carno;

	@Override
	public int getLayoutID() {
		return R.layout.my_car_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate re-reads the car whenever the screen returns to
		// the foreground, including after the modify screen closes.
		initdata();
	}

	// 初始化View
	private void initview() {
		ctl.headbar.setTitle("我的爱车");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.setInfo("修改");
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh bundle carries the modify action and the car number loaded by initdata;
				// carno is set in onResume, which runs before the button can be tapped.
				ctl.bundle = new Bundle();
				ctl.bundle.putString("action", "modify");
				ctl.bundle.putString("carno", carno);
				go(CarCreateActivity.class);
			}
		});

		mCarType = (TextView) findViewById(R.id.tv_cartype);
		mCarNum = (TextView) findViewById(R.id.tv_carnum);
		mCarengineNum = (TextView) findViewById(R.id.tv_enginenum);
		mCarcolor = (TextView) findViewById(R.id.tv_carcolor);

	}

	private void initdata() {
		// 获取传过来的车No
		carno = getIntent().getExtras().getString("carno");

		// 查询车辆信息
		AppRequest areq = requestAPI("car.manage");
		areq.pushVar("action", "info");
		areq.pushVar("carno", carno);
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				mCarType.setText(dataObj.getString("model"));
				mCarNum.setText(dataObj.getString("lp"));
				mCarengineNum.setText(dataObj.getString("engineno"));
				try {
					// The colour arrives URL-encoded and is decoded as UTF-8; Java always supports
					// UTF-8, so the catch branch is not expected to run.
					mCarcolor.setText(URLDecoder.decode(dataObj.getString("color"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
