/*
 * Drives the home screen: onCreate sets up sharing, location monitoring, the header, the ad slider
 * and the service tiles, then fills the location label. A single onClick handles the tiles, the
 * location icon, the header caption and the buttons inside the share popup. Service tiles record a
 * service type in preferences and open ServicesActivity with a maint_type, while the violation
 * query first requires login. Slider taps come back through LoaderAdurl, which fetches the slider
 * list again to find the tapped ad's details before opening it.
 */
package ucar.app.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import ucar.app.R;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.advertisement.AdvertisementWebActivity;
import ucar.app.page.my.car.PeccancyActivity;
import ucar.app.page.services.ServicesActivity;
import ucar.app.page.share.WBShareActivity;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistGPS;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppAssistUI;
import vdcs.app.share.AppShare;
import vdcs.app.ui.UISlider;
import vdcs.util.code.utilJSONArray;

/**
 * 
 * 
 * 应用首页面
 * 包括服务入口，轮播广告图列表
 * 
 *
 */
public class HomeActivity extends AppActivityi implements android.view.View.OnClickListener, UISlider.SliderLoaderAdurl {
	
	/**
	 * Entry tiles found in initView, each bound to this activity's onClick.
	 */
	private LinearLayout small_maint,substitute_maint,substitute_repair;
	LinearLayout weizhangchaxun,big_maint,share;
	
	/**
	 * Share popup, created anew by every showPopwindow call; the share-button cases in onClick
	 * dismiss it, and they can only fire once it exists because those buttons live inside it.
	 */
	PopupWindow	pop;
	// 微信分享相关
	String APP_ID 		= AppCommon.getVar("share.qq.appid"); 	// QQapp_ID
	String WX_APP_ID 	= AppCommon.getVar("share.wx.appid"); 			// 微信app_ID
	/**
	 * Built in onCreate from the two ids above, before any share button can be clicked; used by
	 * the QQ and WeChat share cases.
	 */
	AppShare appShare;
	
	
	//定位
	private ImageView mLocation;
	/**
	 * Set only by initLocation; locationAnanimation writes to it, so it relies on isLocation
	 * having returned true.
	 */
	private TextView locationTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		//初始化微信分享
		appShare = new AppShare(getActivity(), APP_ID, WX_APP_ID);
		//开启定位服务
		AppAssistGPS.monitor(this);
		
		//初始化页面控件
		initView();
		
		//微博分享
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp();
				
		//定位
		if (isLocation()) {
			// Runs after initView; isLocation returns true here, so the location label is bound
			// and filled on creation.
			initLocation();
		}
		
	}

	public int getLayoutID(){
		return R.layout.home;// 设置布局文件layout
	}
	
	//初始化
	private void initView(){
		//顶部栏
		ctl.headbar.backDisplay(false); 
		// The caption stays fixed to this city; clicking it only shows a tip (see the
		// headbar_caption case in onClick).
		ctl.headbar.backData("上海");
		ctl.headbar.setCaption("上海");
		ctl.headbar.setInfo("我的"); //设置右侧文字
		ctl.headbar.infoClick("my");
		ctl.headbar.infoData("close", "false");
		//广告图
		AppAssistImage.slider( getActivity(), (UISlider)findViewById( R.id.home_slider ) );

		//设置控件
		small_maint = (LinearLayout) findViewById(R.id.small_maint);
		substitute_repair = (LinearLayout) findViewById(R.id.substitute_repair);	
		substitute_maint = (LinearLayout) findViewById(R.id.substitute_maint);	
		weizhangchaxun = (LinearLayout) findViewById(R.id.weizhangchaxun);	
		big_maint = (LinearLayout) findViewById(R.id.big_maint);	
		share = (LinearLayout)findViewById(R.id.share);
		mLocation = (ImageView) findViewById(R.id.iv_loc);
		mLocation.setOnClickListener(this);
		
		//点击切换城市测试
		findViewById(R.id.headbar_caption).setOnClickListener(this);
		
		//绑定事件
				small_maint.setOnClickListener(this);
				substitute_repair.setOnClickListener(this);	
				substitute_maint.setOnClickListener(this);	
				weizhangchaxun.setOnClickListener(this);
				big_maint.setOnClickListener(this);
				share.setOnClickListener(this);

	}
	
	//定位
	protected boolean isLocation(){
		//判断是否定位
		return true;
	}

	/**
	 * Binds the location label and passes it to AppAssistGPS to show the position;
	 * locationAnanimation later refreshes the same label through the same call.
	 */
	protected void initLocation(){
		locationTv = (TextView)findViewById(R.id.locationTv); 
		AppAssistGPS.locationView( this, locationTv );
	}
	
	/**
	 * Preferences file fetched again on each click; the service tiles store a service type in it
	 * before opening ServicesActivity.
	 */
	SharedPreferences servicetype;
	/**
	 * 
	 * 点击事件处理事件
	 * 
	 */
	public void onClick(View v) {
		// The editor is opened for every click but committed only in the four service cases.
		servicetype = getSharedPreferences("servicetype", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = servicetype.edit();
		switch ( v.getId() ) {
		// 普通保养
		case R.id.small_maint:// 普通保养
			// small_maint and big_maint store "0" and send maint_type 0 and 1; substitute_maint
			// and substitute_repair store "1" and send maint_type 2 and 3.
			Intent i0 = new Intent(this, ServicesActivity.class);
			editor.putString("servicetype", "0");
			// commit writes synchronously, so the value is saved before the started activity can
			// read it.
			editor.commit();
			i0.putExtra("maint_type", 0);
			startActivity(i0);
			break;
			
		case R.id.big_maint: // 深度保养
			editor.putString("servicetype", "0");
			editor.commit();
			Intent i1 = new Intent(this, ServicesActivity.class);
			i1.putExtra("maint_type", 1);
			startActivity(i1);
			break;
			 // 替补保养
		case R.id.substitute_maint:
			editor.putString("servicetype", "1");
			editor.commit();
			Intent i2 = new Intent(this, ServicesActivity.class);
			i2.putExtra("maint_type", 2);
			startActivity(i2);
			break;
			 // 替补维修
		case R.id.substitute_repair:
			editor.putString("servicetype", "1");
			editor.commit();
			Intent i3 = new Intent(this, ServicesActivity.class);
			i3.putExtra("maint_type", 3);
			startActivity(i3);
			break;
			
		case R.id.weizhangchaxun:
			// Unauthenticated users go to login with login-back set to continue, so LoginActivity
			// finishes itself after login instead of navigating on, and the user taps again to
			// reach PeccancyActivity.
			if(!isAuth()){
				ua.setLoginBack( "continue" );
				go(LoginActivity.class);
				break;
			}
			Intent i5 = new Intent(this, PeccancyActivity.class); // 违章查询
			startActivity(i5);
			break;

		case R.id.share:
			showPopwindow();// 弹框
			break;
		case R.id.iv_loc:// 定位图标动画和定位信息
			locationAnanimation();
			break;			
			
		// These cases come from the popup's buttons, which showPopwindow binds to this listener.
		case R.id.share_qq: //QQ分享，先关闭弹框
			pop.dismiss();
			appShare.QQShare("驭驾",
					"您身边的代保养专家", 
					"http://www.carcare.example", "",
					"驭驾");
			break;
		case R.id.share_weixin:
			pop.dismiss();
			// The first wechatShare argument is 0 here and 1 in the friend-circle case below;
			// otherwise the two calls are identical.
			appShare.wechatShare(0, "驭驾", "您身边的代保养专家", "http://www.carcare.example/", "");
			break;
		case R.id.share_friendcircle: // 朋友圈分享
			pop.dismiss();
			appShare.wechatShare(1, "驭驾", "您身边的代保养专家", "http://www.carcare.example/", "");
			break;
		case R.id.share_weibo:// 微博分享
			pop.dismiss();
			go(WBShareActivity.class);
			break;
		case R.id.bt_cancel: // 取消分享
			pop.dismiss();
			break;

		case R.id.headbar_caption: //地名位置点击，目前只支持上海
			tips("目前只支持上海地区使用");
			break;
		}
	}
	
	//定位动画设计和显示刷新的位置信息
	private void locationAnanimation() {
		// Turns the icon half a turn, from 0 to 180 degrees, over 1000 ms; attaching the listener
		// after start still works because the end callback fires only when the animation finishes.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLocation, "Rotation", 0.0f, 180.0f);
	    objectAnimator.setDuration(1000);
	    objectAnimator.start();
	    // Shown until the end callback asks AppAssistGPS to fill the label again.
	    locationTv.setText("正在定位...");
	    
	    objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				//重新定位显示信息
				AppAssistGPS.locationView( getActivity(), locationTv );
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}

	/**
	 * 
	 * 显示弹框
	 * 
	 */
	private void showPopwindow() {
		// Inflated fresh on each call, so every popup gets its own views and listeners.
		View contentView = this.getLayoutInflater().inflate(
				R.layout.home_share, null);
		View view1 = contentView.findViewById(R.id.view1);
		// Full-screen and focusable, so it covers the home layout and takes the touches; view1 is
		// the empty area around the panel and closes the popup.
		pop = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Anchored at the bottom edge of the root view with id home.
		pop.showAtLocation((View) this.findViewById(R.id.home), Gravity.BOTTOM, 0, 0);
		// 空白区域，
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

			}
		});
		// 取消分享
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		// QQ分享
		contentView.findViewById(R.id.share_qq).setOnClickListener(this);
		// 朋友圈
		contentView.findViewById(R.id.share_friendcircle).setOnClickListener(this);
		// 微博分享
		contentView.findViewById(R.id.share_weibo).setOnClickListener(this);
		// 微信分享
		contentView.findViewById(R.id.share_weixin).setOnClickListener(this);
	}

	/**
	 * 按下手机返回键的事件
	 * 
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){

		// AppAssistUI gets the key first; the default Activity handling runs only when it returns
		// false.
		return AppAssistUI.onKeyDown( this, keyCode, event ) ? true : super.onKeyDown( keyCode, event );

	}
	
	public static void requestSlider(){
		
	}
	private IWeiboShareAPI mWeiboShareAPI;
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Slider tap callback that receives the tapped ad's link; the list is requested again, without
	 * a progress indicator, to look up that ad's summary and type.
	 */
	@Override
	public void LoaderAdurl(final String linkurl) {
		//重新请求广告图列表，找到被点击的广告并打开对应页面
		AppRequest areq = AppCommon.requestAPIi( this, "common.slider" );
		areq.progressDisplay( false );
		areq.request( new AppResponse.ListenerSucceed(){

			@Override
			public void onSucceed( AppDataI dataObj ) {
				
				utilJSONArray arr = (utilJSONArray) dataObj.queryTableList();
				int pos = -1;
				// There is no break, so if several ads share the link, the last match wins.
				for(int i=0;i<arr.size();i++){
					if(arr.getJSONObject(i).getString("linkurl").equals(linkurl)){
						pos = i;
					}
				}
				if(pos < 0){
					return;	//被点击的广告已不在列表中
				}
				
				Intent intent = new Intent( getActivity(), AdvertisementWebActivity.class );
				intent.putExtra( "title", arr.getJSONObject(pos).getString("summary") ); 
				intent.putExtra( "url", arr.getJSONObject(pos).getString("linkurl") );
				if(arr.getJSONObject(pos).getString("type") != null && arr.getJSONObject(pos).getString("type").equals("service")){
					// Service ads also pass a serviceid taken from the link's query: for
					// page?serviceid=12, splitting on ? gives page and serviceid=12, and splitting
					// the second part on = gives 12. Only the first parameter's value is used, so
					// the link is expected to contain both ? and =.
					String serviceid = (arr.getJSONObject(pos).getString("linkurl").split("[?]"))[1].split("[=]")[1];
					intent.putExtra( "serviceid", serviceid);
				}
				startActivity( intent );
			}
			
		});
	}
	
}
