/*
 * Shows the user's favorites in two tabs: service items (tab 0) and drivers (tab 1). Each tab is a
 * pull-to-refresh XListView page inside a ViewPager. The status field holds the current tab and
 * sends onRefresh, onLoadMore and initDatas to one of two parallel sets of page counters, flags,
 * arrays and adapters. Each load posts an "account.fav" request with module, listnum and page, and
 * its success callback replaces or appends rows. Every rendered row reinstalls a long-press
 * listener that cancels a favorite through the same API with action "cancel" and removes the row
 * locally.
 */
package ucar.app.page.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import ucar.app.R;
import ucar.app.page.services.DriverDetailActivity;
import ucar.app.page.services.ServicesDetailActivity;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppActivity;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

/**
 * 我的收藏
 */
@SuppressLint("InflateParams")
public class FavActivity extends AppActivity implements View.OnClickListener,XListView.IXListViewListener {
	/**
	 * One-based page counters: onRefresh resets them to 1, onLoadMore increments them, and a
	 * successful response overwrites them with the server's "page".
	 */
	private int service_page = 1;
	/**
	 * Rows per page, sent as listnum; the shown code never changes it.
	 */
	private int service_listnum = 10;
	private int driver_page = 1;
	private int driver_listnum = 10;
	
	private View mMealView, mDriverView;// 标题栏按钮布局
	private View mMealViewD,mDriverViewD;// ListVIew容器
	private TextView mMeal_tv,mDriver_tv;// Tab标题
	private XListView mListview_service,mListview_driver; // List
	private ViewPager mViewpager;// 页卡
	private ArrayList<View> mViewContainter = new ArrayList<View>();// Tab页面列表
	/**
	 * 0 selects the service tab and 1 the driver tab. It matches the ViewPager index and is
	 * written only by ChangeTabsStatus, so the first onResume loads services.
	 */
	private int status = 0;// Tab切换中间变量
	/**
	 * When true, the success callback appends the new page with additems instead of replacing the
	 * rows.
	 */
	private boolean driver_loadMore = false; // list加载中间变量
	private boolean service_loadMore = false;

	/**
	 * After each success these point at the adapter's full data, so item clicks and deletes index
	 * the rows actually displayed, including appended pages.
	 */
	private utilJSONArray driver_arr,service_arr;	// List数据array
	
	private FavAdapter_service service_adapter;
	private FavAdapter_driver driver_adapter;
	
	/**
	 * Only page and pagetotal steer paging here: pull-up loading is enabled while pagetotal
	 * exceeds page.
	 */
	private int service_rows,service_total,service_pagetotal,driver_rows,driver_total,driver_pagetotal;
	
	/**
	 * Only the first request after each onResume shows the progress display; building that request
	 * clears the flag.
	 */
	private boolean isFirstLoad_driver = true;
	private boolean isFirstLoad_server = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flags before onRefresh shows progress when the user returns, and because
		// onResume follows onCreate, this also makes the initial load.
		isFirstLoad_driver = true;
		isFirstLoad_server = true;
		onRefresh();
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_fav; // 页面对应的布局
	}

	/**
	 * 控件初始化
	 */
	private void initViews(){
		ctl.headbar.setTitle("我的收藏");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		
		// Both pages inflate the same layout, so each list is found by the same id within its own
		// root view.
		mMealViewD = LayoutInflater.from(this).inflate(R.layout.fav_meal,null);
		mDriverViewD = LayoutInflater.from(this).inflate(R.layout.fav_meal,null);
		
		mListview_service = (XListView) mMealViewD.findViewById(R.id.lv_fav_meal);
		mListview_driver = (XListView) mDriverViewD.findViewById(R.id.lv_fav_meal);
		
		mListview_service.setXListViewListener(FavActivity.this);
		mListview_driver.setXListViewListener(FavActivity.this);
		
		// Pull-up loading starts off and is enabled only after a response reports more pages.
		mListview_service.setPullLoadEnable(false);
		mListview_service.setPullRefreshEnable(true);
		mListview_driver.setPullLoadEnable(false);
		mListview_driver.setPullRefreshEnable(true);
		
		mViewContainter.add(mMealViewD);
		mViewContainter.add(mDriverViewD);

		// The header's first button is the service tab (status 0) and the second is the driver tab
		// (status 1).
		mMealView = ctl.find(R.id.rl_myorder_all);
		mDriverView = ctl.find(R.id.rl_myorder_unpayed);

		mMeal_tv = (TextView) ctl.find(R.id.tv_myorder_all);
		mDriver_tv = (TextView) ctl.find(R.id.tv_myorder_unpayed);

		mMealView.setOnClickListener(this);
		mDriverView.setOnClickListener(this);

		mViewpager = (ViewPager) ctl.find(R.id.viewPager_myorder);
		// Two fixed pages whose list index equals the status value.
		mViewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViewContainter.get(position));
				return mViewContainter.get(position);
			}

			@Override
			public int getCount() {
				return mViewContainter.size();
			}
		});
		
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping runs the same tab switch as tapping the header, which also refreshes the
				// selected tab.
				ChangeTabsStatus(position);
			}
		});
	
	}

	/**
	 * Requests page driver_page of driver favorites and installs the row click handler.
	 */
	protected void initDatas_driver() {
		AppRequest areq = requestAPI("account.fav");
		if(isFirstLoad_driver){
			areq.progress_display = true;
			isFirstLoad_driver = false;
		}else{
			areq.progress_display = false;
		}
		areq.pushVar("module", "driver");
		areq.pushVar("listnum", driver_listnum);
		areq.pushVar("page", driver_page);
		areq.request(new AppResponse.ListenerSucceed() {
			
			@Override
			public void onSucceed(AppDataI dataObj) {
				driver_arr = (utilJSONArray) dataObj.queryTableList();
				// An empty driver list only shows a tip. Processing goes on, so the adapter gets
				// the empty array and the counters are updated.
				if (driver_arr != null && driver_arr.size() == 0) {
				
					tips("没有相关收藏信息，快去添加一些吧");
				} 
				// The server's page replaces the local counter, so the next onLoadMore increments
				// from the value returned.
				driver_page = utilCommon.toInt(dataObj.getString("page"));
				driver_rows = utilCommon.toInt(dataObj.getString("rows"));
				driver_total = utilCommon.toInt(dataObj.getString("total"));
				driver_pagetotal = utilCommon.toInt(dataObj.getString("pagetotal"));

				// Appends on load-more, replaces on refresh, and builds the adapter with
				// item_break on the first success.
				if (driver_loadMore && driver_adapter != null) {
					driver_adapter.additems(driver_arr);
				} else if (driver_adapter != null) {
					driver_adapter.setData(driver_arr);
				}else {
					driver_adapter = new FavActivity.FavAdapter_driver(driver_arr,getActivity(),R.layout.item_break);
					mListview_driver.setAdapter(driver_adapter);
				}
				driver_adapter.notifyDataSetChanged();
				mListview_driver.invalidate();
				mListview_driver.requestLayout();
				// 加载完成后更新翻页参数
				if(driver_pagetotal > driver_page){
					mListview_driver.setPullLoadEnable(true);
				}else{
					mListview_driver.setPullLoadEnable(false);
				}
				mListview_driver.setRefreshComplete(getActivity());
				driver_arr = driver_adapter.getData();
			}
		});
		// Set again on every load, replacing the previous listener.
		mListview_driver.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // Position 0 is ignored, and position p reads element p-1 of driver_arr.
				 if (position >= 1) {
					 utilJSONObject item_driver = (utilJSONObject) driver_arr.get(position - 1);
			         if (null != item_driver) {
						String uid = item_driver.getString("rootid");
						Intent intent = new Intent(FavActivity.this,DriverDetailActivity.class);
						intent.putExtra("driverId", uid);
						intent.putExtra("title", "司机详情");
						// The favorite's rootid serves as both the driver id extra and the uid in
						// the detail URL.
						intent.putExtra("url", "driver/info.html?uid=" + uid);
						startActivityForResult(intent, 0);
					}
				}
			
			}
		});
	}
	
	/**
	 * Same flow as the driver load with module "services", except that an empty result returns
	 * early without touching page counters.
	 */
	protected void initDatas_service() {
		AppRequest areq = requestAPI("account.fav");
		if(isFirstLoad_server){
			areq.progress_display = true;
			isFirstLoad_server = false;
		}else{
			areq.progress_display = false;
		}
		areq.pushVar("module", "services");  
		areq.pushVar("listnum", service_listnum);
		areq.pushVar("page", service_page);
		areq.request(new AppResponse.ListenerSucceed() {
			
			@Override
			public void onSucceed(AppDataI dataObj) {
				service_arr = (utilJSONArray) dataObj.queryTableList();
				// An empty service list shows the tip, empties the rows (unless it was a further
				// page) and ends the refresh; page counters stay as they were. A null list skips
				// the tip and goes on to the adapter.
				if (service_arr != null && service_arr.size() == 0) {
					tips("没有相关收藏信息，快去添加一些吧");
					if (!service_loadMore && service_adapter != null) {
						service_adapter.setData(service_arr);
						service_adapter.notifyDataSetChanged();
					}
					mListview_service.setRefreshComplete(getActivity());
				} else {
					service_page = utilCommon.toInt(dataObj.getString("page"));
					service_rows = utilCommon.toInt(dataObj.getString("rows"));
					service_total = utilCommon.toInt(dataObj.getString("total"));
					service_pagetotal = utilCommon.toInt(dataObj.getString("pagetotal"));

					// The same three cases as the driver tab, with the item_services row layout.
					if (service_loadMore && service_adapter != null) {
						service_adapter.additems(service_arr);
					} else if (service_adapter != null) {
						service_adapter.setData(service_arr);
					} else {
						service_adapter = new FavActivity.FavAdapter_service(service_arr,getActivity(),R.layout.item_services);
						mListview_service.setAdapter(service_adapter);
					}
					service_adapter.notifyDataSetChanged();
					mListview_service.invalidate();
					mListview_service.requestLayout();
					// 根据总页数决定是否允许上拉加载
					if(service_pagetotal > service_page){
						mListview_service.setPullLoadEnable(true);
					}else{
						mListview_service.setPullLoadEnable(false);
					}
					mListview_service.setRefreshComplete(getActivity());
					// This keeps service_arr aligned with the displayed rows for click and delete
					// lookups.
					service_arr = service_adapter.getData();
				}
			}
		});
		mListview_service.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 if (position >= 1) {
					 utilJSONObject item_service = (utilJSONObject) service_arr.get(position - 1);
			         if (null != item_service) {
						// "res.types" only picks the title through initTitle, while the
						// servicetype extra is always "小保养".
						String title = item_service.getString("res.types");
						String rootid = item_service.getString("rootid");
						Intent intent = new Intent(FavActivity.this,ServicesDetailActivity.class);
						intent.putExtra("title", initTitle(title));
						intent.putExtra("serviceid", rootid);
						intent.putExtra("url", "services/view.html?servicesid=" + rootid);
						intent.putExtra("servicetype", "小保养");
						startActivityForResult(intent, 0);
					}
				}
			
			}
		});
	}
	
	/**
	 * Maps the four type codes to display labels; any other string falls back to "小保养". A null
	 * argument throws NullPointerException, as any switch on a null String does.
	 */
	public String initTitle(String type) {
		switch (type) {
		case "repair":
			return "维修";
		case "care":
			return "小保养";
		case "cares":
			return "大保养";
		case "clean":
			return "洗车";
		}
		return "小保养";
	}
	
	/**
	 * 初始数据
	 */
	protected void initDatas() {
		// A status other than 0 or 1 loads nothing.
		if(status == 0){
			initDatas_service();
		}else if(status == 1){
			initDatas_driver();
		}
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		 // Resets the current tab to page 1 and clears its loadMore flag, so the callback replaces
		 // the list.
		 if (status == 0) {
				service_page = 1;
				service_loadMore = false;
				initDatas();
		} else if (status == 1) {
			driver_page = 1;
			driver_loadMore = false;
			initDatas();
		}
	}

	/**
	 * 上拉加载数据
	 */
	@Override
	public void onLoadMore() {
		 if (status == 0) {
				// The next page is asked for and appended; loading stops once the page counter
				// has passed the total.
				service_page++;
				// Example: pagetotal 2 and page 2 becomes 3, so 2 < 3 stops loading and shows the
				// no-more tip. The counter stays at 3 until a refresh resets it.
				if(service_pagetotal < service_page){
					service_loadMore = false;
					mListview_service.setPullLoadEnable(false);
					tips(getActivity().getResources().getString(R.string.list_nomore));
				}else{
					service_loadMore = true;
					initDatas();
				}
		} else if (status == 1) {
			// Driver tab follows the same rule as the service branch.
			driver_page++;
			if(driver_pagetotal < driver_page){
				driver_loadMore = false;
				mListview_driver.setPullLoadEnable(false);
				tips(getActivity().getResources().getString(R.string.list_nomore));
			}else{
				driver_loadMore = true;
				initDatas();
			}
		}
	}

	/**
	 * 设置Tab标题状态
	 */
	protected void ChangeTabsStatus(int type) {
		// status is set before the refresh so onRefresh targets the new tab. The selected tab gets
		// the topbarbg background and white text, and the other gets the reverse.
		status = type;
		switch (type) {
		case 0:
			mMealView.setBackgroundColor(getResources().getColor(R.color.topbarbg));
			mDriverView.setBackgroundColor(getResources().getColor(R.color.white));
			mMeal_tv.setTextColor(getResources().getColor(R.color.white));
			mDriver_tv.setTextColor(getResources().getColor(R.color.topbarbg));
			mViewpager.setCurrentItem(0);
			onRefresh();
			break;
		case 1:
			mMealView.setBackgroundColor(getResources().getColor(R.color.white));
			mDriverView.setBackgroundColor(getResources().getColor(R.color.topbarbg));
			mMeal_tv.setTextColor(getResources().getColor(R.color.topbarbg));
			mDriver_tv.setTextColor(getResources().getColor(R.color.white));
			mViewpager.setCurrentItem(1);
			onRefresh();
			break;
		}
	}
	
	/**
	 * 长按删除收藏
	 */
	private void Delefav(final String id_,final ListView listview){
		// The list keeps one long-click listener, which each call replaces. The rootid sent and
		// the row removed both come from the pressed position.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Opens a one-item dialog; choosing it sends the cancel request for the pressed row.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
    			// Position 0 opens no dialog, matching the click handlers' offset.
    			if(position >=1){
    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        			String[] item = {"取消收藏"};
        			builder.setItems(item, new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
    		    			if(position >=1){
    		    				AppRequest areq = requestAPI("account.fav");
    		    				// The array is chosen by which list was pressed, and rootid is
    		    				// read at position-1 when the dialog item is chosen.
    		    				areq.pushVar("rootid", (listview == mListview_service ? service_arr : driver_arr).getJSONObject(position - 1).getString("rootid"));
    		    				if(listview == mListview_service){
    		    					areq.pushVar("module", "services");
    		    				}else if(listview == mListview_driver){
    		    					areq.pushVar("module", "driver");
    		    				}
    		    				areq.pushVar("action", "cancel");
    		    				areq.request(new AppResponse.ListenerSucceed() {
    								
    								@Override
    								public void onSucceed(AppDataI dataObj) {
    									tips("取消成功！");
    									if(listview == mListview_service){
    										// Only the local row is removed; no reload happens and
    										// the page counters keep their values.
    										service_arr.remove(position-1);
    										service_adapter.notifyDataSetChanged();
    									}else if(listview == mListview_driver){
    										driver_arr.remove(position-1);
    										driver_adapter.notifyDataSetChanged();
    									}
    								}
    							});
    		    			}
        				}
        			});
        			builder.create().show();
    			}
				// Returning true consumes the long press for every position, including 0.
				return true;
			}
		});
	}

	/**
	 * Tab相关的Button点击事件
	 */
	@Override
	public void onClick(View v) {
		// Tab header taps are dispatched by view id to the matching tab index.
		switch (v.getId()) {
		case R.id.rl_myorder_all:
			ChangeTabsStatus(0);
			break;

		case R.id.rl_myorder_unpayed:
			ChangeTabsStatus(1);
			break;

		}
	}
	
	/**
	 * Renders a driver favorite: avatar, name and driving years from the row's JSON.
	 */
	class FavAdapter_driver extends AppAdapterJ {

		public FavAdapter_driver(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			String pic = obj.getString("res.avatar");
			// A new holder is made on each render and not stored on the view, so the lookups run
			// every time.
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_breakcarstyle);
			holder.age = (TextView) convertView.findViewById(R.id.tv_breakcarnum);
			holder.avator = (RoundedImageView)convertView.findViewById(R.id.iv_break);
			// A null or empty path shows the default avatar.
			if (pic != null && !pic.equals("")) {
				com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisc(true).cacheInMemory(true).build();
				// The avatar is loaded with disk and memory caching enabled.
				imageLoader.displayImage(AppCommon.url(null, pic), holder.avator, options);
			} else {
				holder.avator.setImageResource(R.drawable.ua_avatar);
			}
			holder.name.setText(obj.getString("res.names"));
			// Example: "res.driving" of "5" shows as "驾龄:5年".
			holder.age.setText("驾龄:"+obj.getString("res.driving")+"年");
			
			// Rendering installs the list's long-press listener, so deletion works only once at
			// least one row has rendered.
			Delefav(obj.getString("rootid"),mListview_driver);
			return convertView;
		}

		class ViewHolder {
			RoundedImageView avator;
			TextView name,age;
		}
	}
	
	/**
	 * Renders a service favorite: topic, store name, whole-number price and store logo.
	 */
	class FavAdapter_service extends AppAdapterJ {

		public FavAdapter_service(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			ViewHolder holder = new ViewHolder();
			String pic = obj.getString("store.logo");
			holder.topic = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_nowprice);
			holder.topic.setText(obj.getString("res.topic"));
			holder.store_name.setText(obj.getString("store.name"));
			holder.price.setText(splitString(obj.getString("res.price")));
			holder.avator = (RoundedImageView)convertView.findViewById(R.id.iv_maint);
			// With no logo path, the image view is left as it was.
			if (pic != null && !pic.equals("")) {
				com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisc(true).cacheInMemory(true).build();
				imageLoader.displayImage(AppCommon.url(null, pic), holder.avator, options);
			}
			
			// Installs the service list's long-press listener, as the driver adapter does for its
			// list.
			Delefav(obj.getString("rootid"),mListview_service);
			return convertView;
		}

		/**
		 * Keeps the text before the first dot: "199.00" becomes "199", and "199" stays "199". A
		 * null price throws NullPointerException.
		 */
		private String splitString(String string) {
			String[] split = string.split("\\.");
			return split[0];
		}

		class ViewHolder {
			RoundedImageView avator;
			TextView topic,store_name,price;
		}
	}

}
