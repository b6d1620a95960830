/*
 * Shows a service package for purchase at its store and creates a booking order for it. initData
 * closes the page when ctl.bundle has no service id. Otherwise it fetches the package, fills
 * topic, store and price, and keeps the returned store id in staffid. One onClick handles the
 * commit button, the two payment rows, the time row and the buttons of the date and time dialog
 * that showtimeselect builds. Commit posts the service id, the booked time and an optional encoded
 * remark, then opens the order detail page.
 */
package ucar.app.page.services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ucar.app.R;
import ucar.app.page.common.ProtocolActivity;
import ucar.app.page.my.order.OrderDetailActivity;
import ucar.app.widget.textView.DatePicker;
import ucar.app.widget.textView.MyClickableSpan;
import ucar.app.widget.textView.TimePicker;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 套餐购买订单
 */
@SuppressLint("InflateParams")
public class ServicesBuyActivity extends AppActivity implements View.OnClickListener {

	TextView tv_servicetopic, tv_oldprice, tv_price, tv_storename,
			tv_reservetime, tv_totalfee;

	Button btn_buy_commit;
	RadioButton rb_zfb, rb_wx;
	RelativeLayout pay_zfb, pay_weixin;
	ImageView zfb_select, weixin_select;
	// 留言
	EditText et_remark;
	TextView tv_text;
	String serviceid;
	String staffid;
	/*
	 * 定义年 月 日
	 */
	int mYear, mMonth, mDay;
	int mHour, mMinute;
	Dialog dialog;
	DatePicker datepick;
	TimePicker timepick;
	String driverid;
	View rl_time;

	/**
	 * initView must run first because initListener attaches to views it looks up, and initData's
	 * reply writes into them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	@Override
	public int getLayoutID() {
		return R.layout.services_buy;
	}

	private void initData() {
		serviceid = ctl.bundle.getString("serviceid");
		// Null and empty ids are treated alike. finish only schedules the close, so the tip still
		// shows, and the return keeps the query from being sent.
		if (serviceid == null || serviceid.equals("")) {
			finish();
			tips("所选择套餐不存在");
			return;
		}
		AppRequest areq = requestAPI("services.query");
		areq.pushVar("action", "info");
		areq.pushVar("id", serviceid);
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {
				tips("Error");
			}

			@Override
			public void onSucceed(AppDataI dataObj) {

				String servicetopic = dataObj.getString("topic");
				double amount = dataObj.getDouble("price");
				String storename = dataObj.getString("storename");
				String storeaddress = dataObj.getString("storeaddress");
				// The store id from the reply is kept in staffid.
				staffid = dataObj.getString("storeid");
				// The topic is HTML and is rendered through Html.fromHtml; an empty topic leaves
				// the layout text in place.
				if (servicetopic != null && servicetopic.length() > 0) {
					tv_servicetopic.setText(Html.fromHtml(servicetopic));
				}
				String store = "";
				if (storename != null && storename.length() > 0) {
					store = storename;
				}
				// The address is appended in parentheses only when a store name was found, so an
				// address alone never shows.
				if (storeaddress != null && store.length() > 0) {
					store = store + "(" + storeaddress + ")";
				}
				if (store.length() > 0) {
					tv_storename.setText(store);
				}
				tv_totalfee.setText(amount + "");
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				if (dataObj.getHead("message") != null)
					tips(dataObj.getHead("message"));
			}
		});
	}

	private void initView() {

		ctl.headbar.setTitle("订单");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.backData("close", "true");

		ctl.headbar.setInfo("找司机");
		// serviceid is read when the button is tapped, so it carries the id that initData took
		// from the bundle.
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctl.bundle.putString("serviceid", serviceid + "");
				go(DriverActivity.class, true);
			}
		});
		pay_zfb = (RelativeLayout) findViewById(R.id.pay_zfb);
		pay_weixin = (RelativeLayout) findViewById(R.id.pay_weixin);
		rb_zfb = (RadioButton) findViewById(R.id.rb_zfb);
		rb_wx = (RadioButton) findViewById(R.id.rb_wx);
		tv_servicetopic = (TextView) findViewById(R.id.tv_servicetopic);
		tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
		tv_storename = (TextView) findViewById(R.id.tv_storename);
		tv_reservetime = (TextView) findViewById(R.id.tv_reservetime);
		tv_totalfee = (TextView) findViewById(R.id.tv_totalfee);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_buy_commit = (Button) findViewById(R.id.btn_buy_commit);
		rl_time = findViewById(R.id.rl_time);
		TextView tv_lic = (TextView) findViewById(R.id.tv_lic);
		SpannableString sp = new SpannableString("以上为预计费用,详情请查看《服务协议》");
		sp.setSpan(new MyClickableSpan() {

			@Override
			public void onClick(View widget) {
				ctl.bundle.putString("title", "服务协议");
				ctl.bundle.putString("url", "common/contract.html");
				go(ProtocolActivity.class);
			}
		}, 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		tv_lic.setText(sp);
		tv_lic.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initListener() {
		btn_buy_commit.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		pay_zfb.setOnClickListener(this);
		pay_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy_commit:
			try {
				commit();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_cancel:
			dialog.dismiss();
			break;
		// Each payment row unchecks the other button before checking its own, so after either
		// click exactly one of the two is checked.
		case R.id.pay_zfb:
			rb_wx.setChecked(false);
			rb_zfb.setChecked(true);
			break;
		case R.id.pay_weixin:
			rb_zfb.setChecked(false);
			rb_wx.setChecked(true);
			break;
		case R.id.rl_time:
			// A dialog already on screen is left alone; otherwise a new dialog and new pickers
			// replace the previous ones.
			if (dialog != null && dialog.isShowing()) {
			} else {
				showtimeselect();
			}
			break;
		case R.id.bt_conftime:

			// Calendar months count from zero, so one is added: March arrives as 2 and is stored
			// as 3. Fields are joined without padding, so 9:05 is shown as "9:5".
			mYear = datepick.getCalendar().get(Calendar.YEAR);
			mMonth = datepick.getCalendar().get(Calendar.MONTH) + 1;
			mDay = datepick.getCalendar().get(Calendar.DAY_OF_MONTH);
			mHour = timepick.getHour();
			mMinute = timepick.getMinute();
			String choose_time = mYear + "-" + mMonth + "-" + mDay + " "
					+ mHour + ":" + mMinute;
			tv_reservetime.setText(choose_time);
			dialog.dismiss();
			// A dash-only copy is built because TimeControl parses with the pattern
			// yyyy-MM-dd-HH-mm.
			String selectTime = mYear + "-" + mMonth + "-" + mDay + "-" + mHour
					+ "-" + mMinute;
			try {
				TimeControl(selectTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 选择时间
	 */
	private void showtimeselect() {
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.setTitle(null);
		View view = LayoutInflater.from(this).inflate(R.layout.timeselect, null);
		dialog.setContentView(view);
		dialog.show();

		// bt_conftime and bt_cancel get this listener only here, which is why onClick can rely on
		// dialog, datepick and timepick being set in their cases.
		view.findViewById(R.id.bt_conftime).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		datepick = (DatePicker) view.findViewById(R.id.date_picker);
		timepick = (TimePicker) view.findViewById(R.id.time_picker);
	}

	/**
	 * 
	 * 订单提交
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void commit() throws UnsupportedEncodingException {
		String remark = et_remark.getText().toString();
		String reservetime = tv_reservetime.getText().toString();
		// Only the time is required; the remark may stay empty.
		if (reservetime == null || reservetime.equals("")) {
			tips("请选择预约到店时间");
			return;
		}
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "create");
		areq.pushPost("serviceid", serviceid);
		areq.pushPost("care_time", reservetime);
		// A non-empty remark is URL-encoded as UTF-8 before posting. Every Java platform must
		// support UTF-8, so the declared UnsupportedEncodingException does not come from this
		// call.
		if (remark != null && !remark.equals("")) {
			areq.pushPost("draw_summary", URLEncoder.encode(remark, "UTF-8"));
		}
		// Listeneri is given only onSucceed here, unlike the ListenerJ used for the package query.
		areq.request(new AppResponse.Listeneri() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("订单生成成功");
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("orderno", dataObj.getString("orderno"));
				// order_type 0 is passed here, while the driver booking page passes 1.
				intent.putExtra("order_type", 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * Parses the picked time and, when it is earlier than now, replaces the shown time with the
	 * current minute and warns. Single-digit fields parse because each numeric field is followed
	 * by a dash. The comparison uses full timestamps, so an earlier hour today is also rejected.
	 */
	public void TimeControl(String selectTime) throws ParseException {
		// 格式为String类型的‘yyyy-MM-dd-HH-mm’
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm",
				Locale.getDefault());
		Date selectedTime = df.parse(selectTime);
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		if (selectedTime.before(currentDate)) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.getDefault());
			String date = sDateFormat.format(new java.util.Date());
			tv_reservetime.setText(date);
			tips("请勿选择过去的时间");
		}
	}
}
