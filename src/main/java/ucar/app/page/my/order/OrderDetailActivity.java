/*
 * Shows one order's details and lets the user pay for it through the shared pay tool. onCreate
 * reads the order number and builds the pay tool, and initViews binds the views once. Each
 * onResume first handles a pending WeChat result code and then calls initDatas, which fetches the
 * order again and fills the page. When the order is paid it shows a pickup QR code; otherwise it
 * shows the payment panel. Service pictures go into a horizontal strip, and tapping one opens a
 * full-screen slider over the same list, so the slider relies on table being filled by an earlier
 * successful fetch.
 */
package ucar.app.page.my.order;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ucar.app.R;
import ucar.app.page.common.ProtocolActivity;
import ucar.app.page.qrcode.encode.CodeCreator;
import ucar.app.widget.imageView.RoundAngleImageView;
import ucar.app.widget.scrollview.MyHorizontalScrollView;
import ucar.app.widget.textView.MyClickableSpan;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.payment.AppPayTool;
import vdcs.app.ui.UIImageViewPage;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;
import vdcs.util.utilTable;

public class OrderDetailActivity extends AppActivityi implements View.OnClickListener, AppPayTool.AppPayResult {

	LinearLayout mTopLayout;
	LinearLayout substitute;// 代驾人员
	RelativeLayout store_time;// 服务时间
	View server_time;
	View payView, zfb, wx;
	RadioButton zfb_r, wx_r;
	AppPayTool appPayTool;
	/**
	 * Maps each inflated service item view to its index in the strip; the strip's click callback
	 * looks the view up here to find which picture to open first. It is cleared on each rebuild.
	 */
	private Map<View, Integer> mViewPos = new HashMap<View, Integer>();
	TextView tv_time;
	TextView tv_detal_lic;
	LinearLayout my_linearlayout_scrollview;
	LinearLayout my_scrollview_la;
	MyHorizontalScrollView my_scrollview;
	LayoutInflater mInflater;
	Button pay;
	/**
	 * Service rows from the latest fetch; setImageViewPage reads every "pic" value from this
	 * table.
	 */
	utilTable table;
	utilJSONArray array;

	ImageView Qrcode;
	TextView ordernoTextView, sernameTextView, storeTextView,
			storeAddressTextView, adressTextView, timeTextView,
			driverfeeTextView, driverteleTextView, totalfeeTextView;

	String orderno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderno = getIntent().getStringExtra("orderno");
		// The pay tool takes the order number, so orderno must be read from the intent before this
		// line.
		appPayTool = new AppPayTool(getActivity(), orderno, AppCommon.getVar("share.wx.appid"));
		initViews();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		//微信支付回调
		if (ua.get("wxcode")!=null&&!ua.get("wxcode").equals("")) {
			String wxcode=ua.get("wxcode");
			switch (wxcode) {
			case "0"://成功
				tips("微信支付成功，请等待后台校验");
				appPayTool.payCheck();
				break;
			case "-1":
				tips("微信支付失败");
				break;
			case "-2":
				tips("微信支付已取消");
				break;
			}
			ua.remove("wxcode");
		}
		// Runs on every resume, so the page is fetched again after returning from payment or from
		// another screen.
		initDatas();
		
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_order_detail;
	}

	private void initViews() {
		ctl.headbar.backDisplay(true);
		ctl.headbar.setTitle("订单详情");
		ctl.headbar.backBind();

		Qrcode = (ImageView) findViewById(R.id.qrcode_car);
		ordernoTextView = (TextView) findViewById(R.id.od_orderno);
		sernameTextView = (TextView) findViewById(R.id.od_sername);
		storeTextView = (TextView) findViewById(R.id.od_storename);
		storeAddressTextView = (TextView) findViewById(R.id.od_storeaddress);
		adressTextView = (TextView) findViewById(R.id.od_adress);
		timeTextView = (TextView) findViewById(R.id.od_time);
		driverfeeTextView = (TextView) findViewById(R.id.od_driverfee);
		driverteleTextView = (TextView) findViewById(R.id.od_drivertele);
		totalfeeTextView = (TextView) findViewById(R.id.od_totalfee);

		tv_time = (TextView) findViewById(R.id.tv_time);
		store_time = (RelativeLayout) findViewById(R.id.rl_store_time);
		substitute = (LinearLayout) findViewById(R.id.order_substitute);
		mTopLayout = (LinearLayout) findViewById(R.id.ll_top);
		my_linearlayout_scrollview = (LinearLayout) findViewById(R.id.order_orderdetaill_linearlayout_scrollview);
		my_scrollview_la = (LinearLayout) findViewById(R.id.order_orderdetaill_scrollview_la);
		payView = findViewById(R.id.my_order_detail_pay);
		server_time = findViewById(R.id.rl_store_time);
		zfb = findViewById(R.id.pay_zfb);
		wx = findViewById(R.id.pay_weixin);
		zfb_r = (RadioButton) findViewById(R.id.rb_zfb);
		wx_r = (RadioButton) findViewById(R.id.rb_wx);
		pay = (Button) findViewById(R.id.btn_pay);
		my_scrollview = (MyHorizontalScrollView) findViewById(R.id.order_orderdetaill_scrollview);
		zfb.setOnClickListener(this);
		wx.setOnClickListener(this);
		pay.setOnClickListener(this);
		tv_detal_lic = (TextView) findViewById(R.id.tv_detal_lic);
		// Index 10 is the 《 bracket and 16 is the string length, so the clickable span covers
		// 《服务协议》 including both brackets. Tapping it opens the protocol page with the contract URL
		// passed through ctl.bundle.
		SpannableString sp = new SpannableString("取车码,有疑问可查询《服务协议》");
		sp.setSpan(new MyClickableSpan() {
			@Override
			public void onClick(View widget) {
				ctl.bundle.putString("title", "服务协议");
				ctl.bundle.putString("url", "common/contract.html");
				go(ProtocolActivity.class);
			}
		}, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_detal_lic.setText(sp);
		tv_detal_lic.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initDatas() {
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "info");
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				ordernoTextView.setText(orderno);
				sernameTextView.setText(dataObj.getString("topic"));
				storeTextView.setText(dataObj.getString("store.name"));
				storeAddressTextView.setText(dataObj.getString("store.address"));
				totalfeeTextView.setText(SplitPrice(dataObj.getString("amount"))
						+ "元");
				// The fetched order either shows the top area with the pickup QR code ("ispay" is
				// "1") or the payment panel. The two areas are never visible together.
				if (dataObj.getString("ispay").equals("1")) {
					mTopLayout.setVisibility(View.VISIBLE);
					payView.setVisibility(View.GONE);
					//生成取车二维码
					encode(dataObj.getString("qrcode"));
				} else {
					payView.setVisibility(View.VISIBLE);
					mTopLayout.setVisibility(View.GONE);
				}
				// An empty or "0" staffid shows the store service time. Any other value shows the
				// driver's pickup address, time, fee, phone and name instead.
				if ("".equals(dataObj.getString("staffid"))
						|| dataObj.getString("staffid").equals("0")) {
					store_time.setVisibility(View.VISIBLE);
					substitute.setVisibility(View.GONE);
					if (!dataObj.getString("serve_begin").equals("")) {
						tv_time.setText(StoreTime(dataObj
								.getString("serve_begin")));
					}
				} else {
					substitute.setVisibility(View.VISIBLE);
					store_time.setVisibility(View.GONE);
					adressTextView.setText(dataObj.getString("draw_address"));
					timeTextView.setText(dataObj.getString("draw_time"));
					driverfeeTextView.setText(SplitPrice(dataObj.getString("driver.price")) + "元");
					driverteleTextView.setText(dataObj.getString("driver.mobile") + "  " + dataObj.getString("driver.name"));
				}
				
				
				// The strip is built only when the server count is non-empty and not "0".
				// add_scrollview then inflates exactly that many items, indexing the returned
				// array from 0, so the count must not exceed the array size. When the count is
				// non-zero but the array is null or empty, the strip's visibility is left as it
				// was.
				if (dataObj.getString("orderServices.count") != null&& !dataObj.getString("orderServices.count").equals("")&&!dataObj.getString("orderServices.count").equals("0")) {
					int number = utilCommon.toInt(dataObj.getString("orderServices.count"));
					array = (utilJSONArray) dataObj.queryTable("orderservices");
						if(array!=null){
							if(array.size()>0){
								table=dataObj.getTable("orderservices");
								my_linearlayout_scrollview.setVisibility(View.VISIBLE);
								add_scrollview(array, number);
							}
						}
					
				}else {
						my_linearlayout_scrollview.setVisibility(View.GONE);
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

	private String StoreTime(String date_string) {
		// Appending "000" multiplies the seconds value by 1000 to get milliseconds for Date; for
		// example "60" becomes 60000 ms. The result is formatted in the device's default time
		// zone, and a non-numeric value throws NumberFormatException.
		date_string = date_string + "000";
		Date date = new Date(Long.parseLong(date_string));
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sFormat.format(date);
	}

	/**
	 * @describe：把所有小数点后的价格截取掉
	 * */
	private String SplitPrice(String s) {
		// Keeps the text before the first dot, so it truncates rather than rounds: "12.99" gives
		// "12". A value with no dot is returned whole, and "" gives "".
		return s.split("\\.")[0];
	}

	/**
	 * 二维码生成
	 * */
	private void encode(String qrcodeurl) {
			try {
				// When the QR code cannot be built, the stack trace is printed and the image view
				// keeps whatever it showed before.
				Bitmap bitmap = CodeCreator.createQRCode(qrcodeurl);
				Qrcode.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two pay rows behave as a radio pair: selecting one checks its button and clears the
		// other.
		case R.id.pay_zfb:
			zfb_r.setChecked(true);
			wx_r.setChecked(false);
			break;
		case R.id.pay_weixin:
			wx_r.setChecked(true);
			zfb_r.setChecked(false);
			break;
		case R.id.btn_pay:
				// WeChat is checked first. If neither button is checked, the tap does nothing.
				if(wx_r.isChecked()){
					appPayTool.payment("wxpay");
				}else if(zfb_r.isChecked()){
					appPayTool.payment("alipay");
				}
			break;
		}

	}

	public void add_scrollview(utilJSONArray m_arr, int count) {
		mViewPos.clear();
		mInflater = getLayoutInflater();
		// Old items are removed first, so repeated fetches on each resume replace the strip
		// instead of adding to it.
		my_scrollview_la.removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View view_item = mInflater.inflate(
					R.layout.my_order_orderdetail_scrollview_item,
					my_scrollview_la,false);
			RoundAngleImageView img = (RoundAngleImageView) view_item
					.findViewById(R.id.my_order_orderdetail_scrollview_item_img);
			TextView txt = (TextView) view_item
					.findViewById(R.id.my_order_orderdetail_scrollview_item_txt);
			utilJSONObject obj = (utilJSONObject) m_arr.get(i);
			String image_url = obj.getString("pic");
			// An empty picture URL hides the image. Otherwise the picture is loaded with my_bg as
			// the placeholder and failure image, cached in memory but not on disc.
			if (image_url.equals("")) {
				img.setVisibility(View.GONE);
			} else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.my_bg)
						.showImageOnFail(R.drawable.my_bg).cacheOnDisc(false)
						.cacheInMemory(true).build();
				imageLoader.displayImage(image_url, img, options);
			}
			if (obj.getString("remark") != null
					&& !obj.getString("remark").equals("")) {
				txt.setVisibility(View.VISIBLE);
				txt.setText(obj.getString("remark"));
			}
			// Every item forwards its clicks to the scroll view, and the scroll view hands the
			// clicked view to the item listener set after the loop.
			view_item.setOnClickListener(my_scrollview);
			my_scrollview_la.addView(view_item);
			mViewPos.put(view_item, i);
		}
		my_scrollview.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onClick(View view) {
				// Unboxes the index stored for this view; a view not added in this rebuild has no
				// entry.
				int position = mViewPos.get(view);
				setImageViewPage(position);
			}
		});
	}

	public void setImageViewPage(int position) {
		// Builds a full-screen, title-less dialog. The dialog is shown before its content view is
		// set, and the slider is then found in the dialog window. The slider opens at the tapped
		// index over every picture in table, and tapping it closes the dialog.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar);
		dialog.show();
		dialog.getWindow().setContentView(
				R.layout.my_order_orderdetail_imagedialog);
		UIImageViewPage slider = (UIImageViewPage) dialog.getWindow()
				.findViewById(R.id.my_order_orderdetail_dialog_slider);
		String[] imageUrl = table.getValuea("pic");
		slider.setShowCurrentItem(position);
		slider.setViewPagerListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		slider.loader(imageUrl);
	}

	@Override
	public void disposeResult(int payResult) {
		// Result 0 fetches the order again, so a paid order switches to the QR view. Result 2
		// reports failure, and 1 or any other code is reported as a cancel.
		switch (payResult) {
		case 0:
				initDatas();
			break;
		case 1:
			tips("支付已取消");
			break;
		case 2:
			tips("支付失败");
			break;
		default:
			tips("支付已取消");
			break;
		}
		
	}

}
