/*
 * Shows a service package booked through a chosen driver and creates the order for it. onCreate
 * binds the views, fills the driver's fee, mobile and name from ctl.bundle, then queries the
 * package and shows its price plus the driver fee as the total. One onClick handles every click.
 * Picking an address hands a callback to AddressActivity. Tapping the time row opens a date and
 * time dialog whose buttons come back to the same handler. The commit button posts the order and
 * opens its detail page. The dialog, datepick and timepick fields are set together by
 * showtimeselect and read later by the dialog's button cases.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ucar.app.R;
import ucar.app.page.common.ProtocolActivity;
import ucar.app.page.my.order.OrderDetailActivity;
import ucar.app.page.my.settings.AddressActivity;
import ucar.app.widget.textView.DatePicker;
import ucar.app.widget.textView.MyClickableSpan;
import ucar.app.widget.textView.TimePicker;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 选择代客套餐买家
 */
@SuppressLint("InflateParams")
public class ServicesAgentBuyActivity extends AppActivity implements
		View.OnClickListener {

	TextView tv_servicetopic, tv_oldprice, tv_price, tv_storename,
			tv_reservetime, tv_totalfee;
	String driverid = "";
	private TextView drivermobile;
	EditText tv_pickaddress;
	Button btn_buy_commit, btn_getlocation;
	RadioButton rb_zfb, rb_wx;
	RelativeLayout agrl_time, pickaddress, pay_zfb, pay_weixin;
	ImageView zfb_select, weixin_select;
	private String choose_time;
	String drivername, serviceid;
	TextView drivernameTextView;
	TextView driverfee;
	String driver_fee;
	Bundle bundle;
	/*
	 * 定义年 月 日
	 */
	int mYear, mMonth, mDay;
	int mHour, mMinute;
	Dialog dialog;
	DatePicker datepick;
	TimePicker timepick;

	/**
	 * The order matters: initView looks up the views that setView fills and initListener attaches
	 * to, and initData's reply writes into those same views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setView();
		initListener();
		initData();
	}

	@Override
	public int getLayoutID() {
		return R.layout.agentservices_buy;
	}

	public void setView() {
		driverfee.setText(ctl.bundle.getString("money"));
		drivermobile.setText(ctl.bundle.getString("mobile"));
		drivernameTextView.setText(ctl.bundle.getString("drivername"));
	}

	private void initData() {
		driver_fee = ctl.bundle.getString("money");
		serviceid = ctl.bundle.getString("serviceid");
		driverid = ctl.bundle.getString("driveruid");
		AppRequest areq = requestAPI("services.query");
		// Without a service id there is nothing to look up, so the page closes at once; otherwise
		// the info query carries both the service id and the driver id.
		if (serviceid != null && serviceid.length() > 0) {
			areq.pushVar("action", "info");
			areq.pushVar("id", serviceid);
			areq.pushVar("driverid", driverid);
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
					// The driver fee from the bundle is added to the package price when it is not
					// empty. For example, price 100.0 and money "30" give 130.0, shown as "130.0"
					// because a double is concatenated with an empty string.
					if (!driver_fee.equals("")) {
						amount = amount + Double.valueOf(driver_fee);
					}
					tv_totalfee.setText(amount + "");
					tv_servicetopic.setText(Html.fromHtml(servicetopic));

					// The label is the store name, with the address in parentheses appended only
					// when a name was found; when neither is present the view keeps its layout
					// text.
					String store = "";
					if (storename != null && storename.length() > 0) {
						store = storename;
					}
					if (storeaddress != null && store.length() > 0) {
						store = store + "(" + storeaddress + ")";
					}
					if (store.length() > 0) {
						tv_storename.setText(store);
					}
				}

				@Override
				public void onFailed(AppDataI dataObj) {
					if (dataObj.getHead("message") != null)
						tips(dataObj.getHead("message"));
				}
			});
		} else {
			finish();
		}
	}

	private void initView() {
		ctl.headbar.backDisplay(true);
		ctl.headbar.setTitle("代理订单");
		ctl.headbar.backBind();
		agrl_time = (RelativeLayout) findViewById(R.id.agrl_time);
		agrl_time.setOnClickListener(this);
		driverfee = (TextView) findViewById(R.id.driverfee);
		tv_servicetopic = (TextView) findViewById(R.id.tv_servicetopic);
		tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
		tv_storename = (TextView) findViewById(R.id.tv_storename);
		tv_reservetime = (TextView) findViewById(R.id.picktime);
		tv_totalfee = (TextView) findViewById(R.id.tv_totalfee);
		btn_buy_commit = (Button) findViewById(R.id.btn_buy_commit);
		tv_pickaddress = (EditText) findViewById(R.id.tv_pickaddress);
		pickaddress = (RelativeLayout) findViewById(R.id.pickaddress);
		drivermobile = (TextView) findViewById(R.id.drivermobile);
		btn_getlocation = (Button) findViewById(R.id.agentservices_buy_getlocation);
		drivernameTextView = (TextView) findViewById(R.id.drivername);
		TextView tv_lic = (TextView) findViewById(R.id.tv_lic1);
		// Characters 13 to 19 are the bracketed agreement title at the end of the text, so only
		// that part is clickable; LinkMovementMethod is what lets the span receive taps.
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
		btn_getlocation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agentservices_buy_getlocation:
			// The callback is registered before AddressActivity opens, so the address it reports
			// lands in the pickup field. ctl.bundle is then replaced, but the values this page
			// needs were already copied into fields by setView and initData.
			AddressActivity.setAddressSelect(new AddressActivity.AddressSelect() {
				@Override
				public void setPickAddress(String address) {
					tv_pickaddress.setText(address);
				}
			});
			ctl.bundle = new Bundle();
			ctl.bundle.putString("myAction", "select_address");
			go(AddressActivity.class);
			break;
		case R.id.agrl_time:
			// A dialog already on screen is left alone; otherwise a new dialog and new pickers
			// replace the previous ones.
			if (dialog != null && dialog.isShowing()) {
			} else {
				showtimeselect();
			}
			break;
		case R.id.btn_buy_commit:
			try {
				commit();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// bt_cancel and bt_conftime belong to the dialog layout and get this listener only in
		// showtimeselect, so dialog, datepick and timepick are already set when these cases run.
		case R.id.bt_cancel:
			dialog.dismiss();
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
	 * 
	 * 订单提交
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void commit() throws UnsupportedEncodingException {
		// Both checks read what is on screen, so an address typed by hand is accepted like one
		// picked in AddressActivity; the address is checked before the time.
		final String reservetime = tv_reservetime.getText().toString();
		final String pickaddress = tv_pickaddress.getText().toString();
		if (pickaddress == null || pickaddress.equals("")) {
			tips("请选择取车地址");
			return;
		}
		if (reservetime == null || reservetime.equals("")) {
			tips("请选择取车时间");
			return;
		}

		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "create");
		// The driver id is posted under the name staffid.
		areq.pushPost("staffid", driverid);
		areq.pushPost("serviceid", serviceid);
		areq.pushPost("draw_time", reservetime);
		areq.pushPost("draw_address", pickaddress);
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onError() {
				tips("请检查网络");
			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("订单生成成功");

				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("orderno", dataObj.getString("orderno"));
				intent.putExtra("picktime",
						tv_reservetime.getText().toString());
				intent.putExtra("pickaddress", pickaddress);
				Log.e("orderno=======", dataObj + "");
				// order_type 1 is passed here, while the package page without a driver passes 0.
				intent.putExtra("order_type", 1);
				startActivity(intent);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}
		});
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

		view.findViewById(R.id.bt_conftime).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		datepick = (DatePicker) view.findViewById(R.id.date_picker);
		timepick = (TimePicker) view.findViewById(R.id.time_picker);
	}

	/**
	 * Parses the picked time and, when it is earlier than now, replaces the shown time with the
	 * current minute and warns. Single-digit fields parse because each numeric field is followed
	 * by a dash. The current time is a java.sql.Date built from the clock's millis, and before
	 * compares full timestamps, so a time earlier today also counts as past.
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
