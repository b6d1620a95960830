/*
 * Collects a written service review and, when the launching intent carries a non-empty staffid, a
 * driver review too. It posts them to "order.manage" with action "review" and the order number.
 * The headbar's info button starts Submit. Submit checks the fields only after it has started
 * building the request, stops with a tip if a required comment is blank, and closes the screen
 * once the server reports success.
 */
package ucar.app.page.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ucar.app.R;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class OrderReviewActivity extends AppActivityi {
	View service_review;
	View driver_review;
	EditText service_et;
	EditText driver_et;
	String orderno;
	String staffid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must follow initViews, because it may show driver_review, which initViews looks up.
		initDatas();
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_order_orderreview;
	}

	public void initViews() {
		ctl.headbar.setTitle("订单评论");
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Submit();
			}
		});
		ctl.headbar.setInfo("提交");
		service_review = findViewById(R.id.my_order_orderreview_service_la);
		driver_review = findViewById(R.id.my_order_orderreview_driver_la);
		service_et = (EditText) findViewById(R.id.my_order_orderreview_service_et);
		driver_et = (EditText) findViewById(R.id.my_order_orderreview_driver_et);
	}
	
	public void initDatas(){
		Intent intent = getIntent();
		orderno = intent.getStringExtra("orderno");
		staffid = intent.getStringExtra("staffid");
		// The driver section is made visible only when a staffid came with the intent. Nothing
		// here hides it in other cases.
		if(staffid != null && !staffid.equals("")){
			this.driver_review.setVisibility(View.VISIBLE);
		}
	}
	
	public void Submit(){
		String service_summary = this.service_et.getText().toString().trim();
		String driver_summary = this.driver_et.getText().toString().trim();
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "review");
		areq.pushPost("orderno", orderno);
		// A blank service comment stops here before any request is sent; the partly filled request
		// is simply dropped.
		if(service_summary == null || service_summary.equals("")){
			tips("服务评论不能为空！");
			return;
		}else{
			areq.pushPost("summary_service", service_summary);
		}
		// Uses the same staffid test as initDatas, so the driver comment is required exactly when
		// its section was shown.
		if(staffid != null && !staffid.equals("")){
			if(driver_summary == null || driver_summary.equals("")){
				tips("司机评论不能为空！");
				return;
			}else{
				areq.pushPost("summary_driver", driver_summary);
			}
		}
		areq.request(new AppResponse.ListenerSucceed() {
			
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("评论成功");
				finish();
			}
		});
	}
}
