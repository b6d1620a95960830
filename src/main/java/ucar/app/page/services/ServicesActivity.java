/*
 * Shows a paged, filterable list of car service offers for the maintenance kind passed in the
 * launching intent. initMaintType turns that kind into a title, a type code and the starting
 * service type filter. initdatas then fetches the filter terms, and each term string is split into
 * parallel key and label lists that feed four popup buttons built in initviews. Each filter pick
 * stores its key in a field, resets to page 1 and calls initViewData, which sends every current
 * filter field to "services.query" and replaces or appends the rows in MyAdapter. Pull-to-refresh
 * and load-more drive the same query through the page, loadMore and isRefresh fields.
 */
package ucar.app.page.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ucar.app.App;
import ucar.app.R;
import ucar.app.page.services.adapter.PopupAdapter;
import ucar.app.widget.button.PopButton;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppActivityi;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistGPS;
import vdcs.app.ui.XListView;
import vdcs.app.ui.ani.UIAniLoading;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class ServicesActivity extends AppActivityi implements XListView.IXListViewListener {
	/**
	 * Read from the intent in onCreate; initMaintType knows 0 to 3 and treats any other value
	 * through its default branch.
	 */
	int maint_type = 0; // 从上个页面传递而来
	LayoutInflater inflater;
	XListView mListview;
	PopButton mSmartSortButton, mMaintButton, mNearByButton, mStoreButton;
	/**
	 * page is the 1-based page asked for next; listnum is the page size, sent as "listnum" and
	 * also passed to checkListViewCanLoadMore.
	 */
	int page = 1, listnum = 10;
	/**
	 * When true, the next successful query appends rows instead of replacing them; onLoadMore sets
	 * it, while refilter and onRefresh clear it.
	 */
	boolean loadMore = false;
	MyAdapter adapter;
	utilJSONArray arr;
	// 区域,距离,二次排序,保养类型 service_types
	String mDistrict = "all", mMisc = "distance", mDistance = "all", mType = "", mStore = "all";
	/**
	 * maint_type_value is the header and button title; type is passed to the detail page as
	 * "servicetype", and an empty type is what makes initviews offer the service type popup.
	 */
	String maint_type_value, type;
	/**
	 * Each key list lines up index by index with its value list, because both are split in the
	 * same order from the same term string.
	 */
	List<String> district_key, distance_key, misc_key, type_key, store_key;
	/**
	 * Copied from each successful query response; pagetotal is what onLoadMore checks before
	 * asking for another page.
	 */
	int pagetotal, rows, total;
	List<String> district_value, distance_value, misc_value, type_value, store_value;
	/**
	 * Set only by onRefresh; it hides the request progress display and tells the success handler
	 * to end the pull-refresh header.
	 */
	boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maint_type = this.getIntent().getIntExtra("maint_type", 0);
		// Must run before the two requests below, since it sets mType, which is sent as "types",
		// and type, which initviews checks.
		initMaintType(maint_type);
		mListview = (XListView) this.findViewById(R.id.service_Xlistview);
		mListview.setXListViewListener(this);
		// Both pull gestures start disabled; initviews turns refresh on once the filter terms have
		// arrived.
		mListview.setPullLoadEnable(false);
		mListview.setPullRefreshEnable(false);
		inflater = LayoutInflater.from(this);
		// Both calls start asynchronous requests, so the first list query goes out with the
		// default filter fields and does not wait for the filter terms.
		initdatas();
		initViewData();
	}

	@Override
	public int getLayoutID() {
		return R.layout.services;
	}

	// 获取筛选条件（格式 key=value;key=value）
	private void initdatas() {
		// Empty lists keep these fields non-null until the term request answers.
		district_value = new ArrayList<String>();
		distance_value = new ArrayList<String>();
		misc_value = new ArrayList<String>();
		store_value = new ArrayList<String>();
		type_value = new ArrayList<String>();
		AppRequest areq = this.requestAPI("services.term");
		areq.pushVar("area_father", "310100");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// Each term is a string like "a=A;b=B"; getvaluelist turns it into the labels
				// ["A","B"] and getkeylist into the keys ["a","b"] that are later sent to the
				// query.
				String distance = dataObj.getString("distance");
				String type = dataObj.getString("types");
				String misc = dataObj.getString("order");
				String store = dataObj.getString("store.type");
				String district = dataObj.getString("area");
				district_value = getvaluelist(district);
				distance_value = getvaluelist(distance);
				type_value = getvaluelist(type);
				misc_value = getvaluelist(misc);
				store_value = getvaluelist(store);
				district_key = getkeylist(district);
				distance_key = getkeylist(distance);
				misc_key = getkeylist(misc);
				type_key = getkeylist(type);
				store_key = getkeylist(store);
				// The popups are built only here because their adapters take these lists, and the
				// lists are replaced above instead of being filled in place.
				initviews();
			};

			@Override
			public void onFailed(AppDataI dataObj) {
				// A failure shows a tip only when the response head carries a message; onError
				// does nothing.
				if (dataObj.getHead("message") != null) {
					tips(dataObj.getHead("message"));
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initviews() {
		// 初始化头部
		ctl.headbar.setTitle(maint_type_value);
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.backData("close", "true");
		mSmartSortButton = (PopButton) findViewById(R.id.bt_smartsort);
		mMaintButton = (PopButton) findViewById(R.id.bt_maint);
		mNearByButton = (PopButton) findViewById(R.id.bt_nearby);
		mStoreButton = (PopButton) findViewById(R.id.screen);
		mListview.setPullRefreshEnable(true);

		// 初始化4s店
		mStoreButton.setpopbutton(mSmartSortButton, mMaintButton, mNearByButton);
		final View storeView = inflater.inflate(R.layout.services_smart_sort, null);
		final ListView storeList = (ListView) storeView.findViewById(R.id.lv_smart_sort);
		// PopupAdapter is given a normal and a pressed drawable; setPressPostion in the click
		// handler picks which row uses the pressed one.
		final PopupAdapter storeAdapter = new PopupAdapter(ServicesActivity.this, R.layout.item_pop, store_value, R.drawable.normal, R.drawable.press);
		storeList.setAdapter(storeAdapter);
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				storeAdapter.setPressPostion(position);
				storeAdapter.notifyDataSetChanged();
				// Unlike the other three popups, this pick changes only the filter key and leaves
				// the button text as it is.
				mStore = store_key.get(position);
				mStoreButton.hidePopup();
				refilter();
			}
		});
		mStoreButton.setPopupView(storeView);

		// 初始化智能排序
		mSmartSortButton.setpopbutton(mMaintButton, mNearByButton, mStoreButton);
		final View sortView = inflater.inflate(R.layout.services_smart_sort, null);
		final ListView sortList = (ListView) sortView.findViewById(R.id.lv_smart_sort);
		final PopupAdapter sortAdapter = new PopupAdapter(ServicesActivity.this, R.layout.item_pop, misc_value, R.drawable.normal, R.drawable.press);
		sortList.setAdapter(sortAdapter);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sortAdapter.setPressPostion(position);
				sortAdapter.notifyDataSetChanged();
				mSmartSortButton.setText(misc_value.get(position));
				mMisc = misc_key.get(position);
				refilter();
				mSmartSortButton.hidePopup();
			}
		});
		mSmartSortButton.setPopupView(sortView);

		// 初始化代保养按钮
		mMaintButton.setpopbutton(mSmartSortButton, mNearByButton, mStoreButton);
		this.mMaintButton.setText(maint_type_value);
		// type is empty only for maint_type 2, so only that kind lets the user pick a service
		// type; the other kinds have a fixed mType, and their button gets no popup and no arrow.
		if (type.equals("")) {
			final View typeView = inflater.inflate(R.layout.services_smart_sort, null);
			final ListView typeList = (ListView) typeView.findViewById(R.id.lv_smart_sort);
			final PopupAdapter typeAdapter = new PopupAdapter(ServicesActivity.this, R.layout.item_pop, type_value, R.drawable.normal, R.drawable.press);
			typeList.setAdapter(typeAdapter);
			typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					typeAdapter.setPressPostion(position);
					typeAdapter.notifyDataSetChanged();
					mMaintButton.setText(type_value.get(position));
					mType = type_key.get(position);
					refilter();
					mMaintButton.hidePopup();
				}
			});
			mMaintButton.setPopupView(typeView);
		} else {
			mMaintButton.setPopupView(null);
			mMaintButton.setNullArrow();
		}

		// 初始化附近按钮
		mNearByButton.setpopbutton(mMaintButton, mSmartSortButton, mStoreButton);
		final View nearView = inflater.inflate(R.layout.services_near, null);
		ListView lv_parent = (ListView) nearView.findViewById(R.id.parent_lv);
		ListView lv_child = (ListView) nearView.findViewById(R.id.child_lv);
		// The distance labels are copied into a separate list, which the child click handler reads
		// by position.
		final ArrayList<String> child_arrlist = new ArrayList<String>();
		for (int i = 0; i < distance_value.size(); i++) {
			child_arrlist.add(distance_value.get(i));
		}
		final PopupAdapter parent_adapter = new PopupAdapter(ServicesActivity.this, R.layout.item_pop, district_value, R.drawable.normal, R.drawable.press);
		final PopupAdapter child_adapter = new PopupAdapter(ServicesActivity.this, R.layout.item_pop, child_arrlist, R.drawable.normal, R.drawable.press);
		lv_parent.setAdapter(parent_adapter);
		lv_child.setAdapter(child_adapter);
		lv_parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				child_adapter.notifyDataSetChanged();
				mNearByButton.setText(district_value.get(position));
				// District and distance are separate filters: picking one keeps the other's key,
				// and the button shows only the latest choice.
				mDistrict = district_key.get(position);
				refilter();
				mNearByButton.hidePopup();
			}
		});
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mNearByButton.setText(child_arrlist.get(position));
				// child_arrlist was copied from distance_value in order, so the same position
				// indexes distance_key.
				mDistance = distance_key.get(position);
				refilter();
				mNearByButton.hidePopup();
			}
		});
		mNearByButton.setPopupView(nearView);
	}

	// A filter choice starts again from page 1 and replaces the rows.
	private void refilter() {
		// Going back to page 1 with loadMore false makes the success handler replace the rows
		// instead of appending to them.
		page = 1;
		loadMore = false;
		initViewData();
	}

	// 获取数据并且把信息放到下面的list中
	private void initViewData() {
		AppRequest areq = this.requestAPI("services.query");
		if (isRefresh) {
			// During a pull refresh the list header is the only loading indicator.
			areq.progress_display = false;
		}
		areq.pushVar("types", mType);
		// The position is sent only when both coordinates are above zero; any zero or negative
		// coordinate leaves lat and lng out.
		if (AppAssistGPS.getLat() > 0 && AppAssistGPS.getLng() > 0) {
			areq.pushVar("lat", AppAssistGPS.getLat());
			areq.pushVar("lng", AppAssistGPS.getLng());
		}
		areq.pushVar("listnum", listnum);
		areq.pushVar("page", page);
		areq.pushVar("distance", mDistance);
		areq.pushVar("area", mDistrict);
		areq.pushVar("order", mMisc);
		areq.pushVar("type", mStore);
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// A null table shows the list_none tip and ends the refresh but leaves the current
				// rows on screen.
				arr = (utilJSONArray) dataObj.queryTableList();
				if (arr == null) {
					tips(getActivity().getResources().getString(R.string.list_none));
					mListview.setRefreshComplete(getActivity());
					isRefresh = false;
				} else {
					if (arr.size() == 0) {
						tips("没有符合条件的信息，请试试其他");
					}
					// 解析页面页数等等------------------------------------------
					page = Integer.valueOf(dataObj.getString("page"));
					rows = Integer.valueOf(dataObj.getString("rows"));
					total = Integer.valueOf(dataObj.getString("total"));
					pagetotal = Integer.valueOf(dataObj.getString("pagetotal"));
					// Rows are appended only for a load-more when an adapter exists; otherwise the
					// rows are replaced, and the adapter is created on the first success.
					if (loadMore && adapter != null) {
						adapter.additems(arr);
					} else {
						if (adapter != null) {
							adapter.setData(arr);
						} else {
							adapter = new MyAdapter(arr, getActivity(), R.layout.item_services);
							mListview.setAdapter(adapter);
						}
					}
					adapter.notifyDataSetChanged();
					mListview.invalidate();
					mListview.requestLayout();
					// item响应方法
					mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// header follow
							if (position >= 1) {
								utilJSONObject object = adapter.getItem(position - 1);
								if (object != null) {
									String serviceid = object.getString("id");
									if (serviceid == null) {
										serviceid = object.getString("id");
									}
									// 跳转到保养详情
									Intent intent = new Intent(ServicesActivity.this, ServicesDetailActivity.class);
									intent.putExtra("title", maint_type_value);
									intent.putExtra("serviceid", serviceid);
									// The detail URL carries the same id as the "serviceid" extra.
									intent.putExtra("url", "services/view.html?servicesid=" + serviceid);
									intent.putExtra("servicetype", type);
									startActivity(intent);
								}
							}
						}
					});
					mListview.checkListViewCanLoadMore(total, listnum);
					if (isRefresh) {
						// The refresh header ends 800 ms after the data arrives; until then
						// isRefresh stays true, so a query started in that window also hides its
						// progress display.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mListview.setRefreshComplete(getActivity());
								isRefresh = false;
							}
						}, 800);
					}
					mListview.setLayoutAnimation(UIAniLoading.loader_list(getActivity()));
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				// Any failure or error ends the refresh state, so the pull header never stays
				// open.
				tips(dataObj.getHead("message"));
				mListview.setRefreshComplete(getActivity());
				isRefresh = false;
			}

			@Override
			public void onError() {
				mListview.setRefreshComplete(getActivity());
				isRefresh = false;
			}
		});
	}

	/**
	 * Kinds 0, 1 and 3 each set a fixed mType; kind 2 and any unknown kind leave mType as its
	 * initial empty string, and unknown kinds take kind 0's title and type code.
	 */
	private void initMaintType(int maint_type) {
		switch (maint_type) {
		case 0:
			maint_type_value = "小保养";
			type = "0";
			mType = "care";
			break;
		case 1:
			maint_type_value = "大保养";
			type = "1";
			mType = "cares";
			break;
		case 2:
			maint_type_value = " 代保养";
			type =  "";
			break;
		case 3:
			maint_type_value = "代维修";
			type = "repair";
			mType = "repair";
			break;
		default:
			maint_type_value = "小保养";
			type = "0";
			break;
		}
	}

	private ArrayList<String> getstringlist(String str) {
		ArrayList<String> list = new ArrayList<String>();

		// String.split drops trailing empty pieces, so "a=A;b=B;" gives two entries, while an
		// empty input gives one empty entry.
		String[] divideString = str.split(";");
		for (int i = 0; i < divideString.length; i++) {
			String message = divideString[i];
			list.add(message);
		}
		return list;
	}

	private String getkey(String str) {
		// Returns the text before the first "="; an entry with no "=" comes back whole.
		return str.split("=")[0];
	}

	private String getvalue(String str) {

		// Returns the piece after the first "=" up to any second one; an entry with no "=" throws
		// ArrayIndexOutOfBoundsException.
		return str.split("=")[1];
	}

	private List<String> getvaluelist(String str) {
		List<String> valuelist = new ArrayList<String>();
		ArrayList<String> list = getstringlist(str);
		// Example: "1=A;2=B" splits into "1=A" and "2=B", giving the labels ["A","B"].
		for (int i = 0; i < list.size(); i++) {
			valuelist.add(getvalue(list.get(i)));
		}
		return valuelist;
	}

	private List<String> getkeylist(String str) {
		List<String> valuelist = new ArrayList<String>();
		ArrayList<String> list = getstringlist(str);
		for (int i = 0; i < list.size(); i++) {
			valuelist.add(getkey(list.get(i)));
		}
		return valuelist;
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		this.loadMore = false;
		// Setting isRefresh before the query hides its progress display and lets the success
		// handler end the pull header.
		isRefresh = true;
		initViewData();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the check: with pagetotal 3 and page 3, page becomes 4, which is
		// above 3, so load-more is switched off and the list_nomore tip is shown.
		page++;
		if (pagetotal < page) {
			loadMore = false;
			mListview.setPullLoadEnable(false);
			tips(getActivity().getResources().getString(R.string.list_nomore));
		} else {
			loadMore = true;
			this.initViewData();
		}
		// The load-more footer is stopped at once in both branches, before any request has
		// answered.
		mListview.stopLoadMore();
	}

	/*
	 * ----------------------------------------
	 * 视图添加适配器
	 * ----------------------------------------
	 */
	public class MyAdapter extends AppAdapterJ {
		/**
		 * Draws each row from one JSON object; AppAdapterJ supplies the row view and the object
		 * for each position.
		 */
		public MyAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		// 列表项的子视图
		class ViewHolder {
			TextView topic;
			TextView store_name;
			TextView oldprice;
			TextView nowprice;
			TextView distance;
			ImageView store4s;
			RoundedImageView iv_maint;
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
			// A new ViewHolder is filled on every call and is not kept on the view.
			ViewHolder holder = new ViewHolder();
			holder.topic = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.oldprice = (TextView) convertView.findViewById(R.id.tv_oldprice);
			holder.nowprice = (TextView) convertView.findViewById(R.id.tv_nowprice);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.iv_maint = (RoundedImageView) convertView.findViewById(R.id.iv_maint);
			holder.store4s = (ImageView) convertView.findViewById(R.id.item_services_4s);

			holder.topic.setText(obj.getString("topic"));
			holder.store_name.setText(obj.getString("store.name"));
			// Both prices drop their decimal part; only the old price gets the currency unit
			// suffix.
			holder.oldprice.setText(splitString(obj.getString("price_old")) + "元");
			holder.nowprice.setText(splitString(obj.getString("price")));
			holder.distance.setText(obj.getString("distances"));
			// The badge shows only when store.type is exactly "4s"; any other value hides it.
			if (obj.getString("store.type").equals("4s")) {
				holder.store4s.setVisibility(View.VISIBLE);
			} else {
				holder.store4s.setVisibility(View.GONE);
			}
			// 加载圆角头像
			String url = App.url("", obj.getString("store.logo"));
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Downloaded logos are cached in memory only, not on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
					.build();// 创建配置过的DisplayImageOption对象
			imageLoader.displayImage(url, holder.iv_maint, options);
			return convertView;
		}

		private String splitString(String string) {
			// split takes a regex, so the dot is escaped; "128.00" gives "128", and a string with
			// no dot comes back whole.
			return string.split("\\.")[0];
		}
	}
}
