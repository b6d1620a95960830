/*
 * Hosts the my-orders screen: it inflates R.layout.my_order and sets up the header bar with a back
 * button and the "我的订单" title.
 */
package ucar.app.page.my.order;

import android.os.Bundle;

import ucar.app.R;

import vdcs.app.AppActivity;

public class OrderActivity extends AppActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		
	}
	@Override
	public int getLayoutID() {
		return R.layout.my_order;
	}

	/**
	 * Runs after super.onCreate so that ctl.headbar exists before it is configured.
	 */
	private void initViews() {
		
		ctl.headbar.backDisplay(true);
		ctl.headbar.setTitle("我的订单");
		ctl.headbar.backBind();
	
	}

}
