/*
 * Shows one tab of the user's order list and pages through it from the "order/manage" API, ten
 * orders per request. The constructor's type picks the server filter, and loadOrders is the only
 * place that sends a request. Becoming visible, onResume and pull-to-refresh all load page 1 and
 * replace the list, while onLoadMore asks for the next page and appends it. The page and loadMore
 * fields are shared between these calls and the response callbacks: the server's page numbers
 * overwrite them on success, and a failed load-more steps page back by one. Tapping an order opens
 * its detail screen.
 */
package ucar.app.page.my.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ucar.app.R;

import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

@SuppressLint("Instantiatable")
public class OrderFragment extends AppPageFragment implements XListView.IXListViewListener {

	private XListView myorderlist;

	private MyOrderAdapter adapter;

	int type;

	protected int status = 0;

	Context context;

	private int page = 1;

	private int rows;

	 private int listnum = 10;

	private int total;

	private int pagetotal;

	private boolean loadMore = false;

	private boolean isRefresh = false;

	private boolean isInitView = false;

	/**
	 * Lets setUserVisibleHint load the list only once; later loads come from onResume, refresh and
	 * load-more.
	 */
	private boolean isLoad = true;
	UIProgress oProgress;
	private boolean isFirstLoad = true;
	private utilJSONArray array;

	@SuppressLint("Instantiatable")
	public OrderFragment(int type) {
		this.type = type;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only after initViews has run (isInitView), because loadOrders uses the list view
		// and the progress dialog.
		if (getUserVisibleHint() && isInitView && isLoad) {
			page = 1;
			loadMore = false;
			isLoad = false;
			loadOrders();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_order_list;
	}
	
	public void initViews() {
		myorderlist = (XListView) oview.findViewById(R.id.myorderlist);
		myorderlist.setXListViewListener(this);
		myorderlist.setPullRefreshEnable(false);
		myorderlist.setPullLoadEnable(false);
		isInitView = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		oProgress = new UIProgress(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
			if(getUserVisibleHint()){
			page = 1;
			loadMore = false;
			loadOrders();
			}
	}

	private void loadOrders() {
		AppRequest areq = requestAPI("order/manage");
		areq.progress_display = false;
		// The blocking progress dialog appears only on the first request; later loads rely on the
		// list's own indicators.
		if (isFirstLoad) {
			oProgress.showDialog();
			isFirstLoad = false;
		}
		// Type 2 to 5 each send one filter flag with the value "auto", and any other type sends no
		// filter.
		switch (type) {
		case 2:
			areq.pushVar("ispay", "auto");
			break;
		case 3:
			areq.pushVar("isserve", "auto");
			break;
		case 4:
			areq.pushVar("isreview", "auto");
			break;
		case 5:
			areq.pushVar("isas", "auto");
			break;
		default:
			break;
		}

		areq.pushVar("page", page);
		areq.pushVar("listnum", listnum);
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onError() {
				oProgress.closeDialog();
				tips("请检查网络");
				// A failed load-more asks for the same page again next time.
				if (loadMore) {
					page = page - 1;
				}
				myorderlist.setRefreshComplete(getActivity());
			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				oProgress.closeDialog();
				// The response is applied only while the fragment is still attached to the
				// activity saved in onAttach.
				if (getActivity() == context) {
					array = (utilJSONArray) dataObj.queryTableList();
					// An empty list only shows a tip, ends the indicators and leaves the adapter unchanged.
					if (array != null && array.size() == 0) {
						tips("暂无该类列表信息");
						myorderlist.setRefreshComplete(getActivity());
					} else {
						// The server's page and page total replace the local values, so a later
						// onLoadMore counts from what the server returned.
						page = Integer.valueOf(dataObj.getString("page"));
						rows = Integer.valueOf(dataObj.getString("rows"));
						total = Integer.valueOf(dataObj.getString("total"));
						pagetotal = Integer
								.valueOf(dataObj.getString("pagetotal"));
						// A load-more response is appended to the list; any other response
						// replaces the data or creates the adapter on the first load.
						if (loadMore && adapter != null) {
							adapter.additems(array);
						} else {
							if (adapter != null) {
								adapter.setData(array);
							} else {
								adapter = new MyOrderAdapter(array,
										getActivity(),R.layout.item_myorder, OrderFragment.this,type);
								myorderlist.setAdapter(adapter);
							}
						}
						adapter.notifyDataSetChanged();
						myorderlist.invalidate();
						myorderlist.requestLayout();
						myorderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// Order rows start at list position 1, so position 0 is
										// ignored and the adapter index is position - 1.
										if(position>=1){
											utilJSONObject object =  adapter.getItem(position-1);
											if(object != null){
												String orderno = object.getString("orderno");
												Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
												intent.putExtra("orderno", orderno);
												startActivity(intent);
											}
										}
										

									}
								});
						myorderlist.setPullRefreshEnable(true);
						// Load-more is enabled only while the server reports more pages; for
						// example, page 2 of 3 keeps it on.
						if (pagetotal > page) {
							loadMore = true;
							myorderlist.setPullLoadEnable(true);
						}
						myorderlist.setRefreshComplete(getActivity());
					}
				}

			}

			@Override
			public void onFailed(AppDataI dataObj) {
				oProgress.closeDialog();
				tips(dataObj.get("message"));
				if (loadMore) {
					page = page - 1;
				}
				myorderlist.setRefreshComplete(getActivity());
			}
		});
	}

	@Override
	public void onPause() {
		if (oProgress != null) {
			oProgress.closeDialog();
		}
		super.onPause();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadMore = false;
		isRefresh = true;
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		// The page is increased before the check: with pagetotal 3 and page 3, page becomes 4,
		// which is past the last page, so load-more is turned off and a "no more" tip is shown
		// instead of a request.
		if (pagetotal < page) {
			loadMore = false;
			myorderlist.setPullLoadEnable(false);
			tips(getActivity().getResources()
					.getString(R.string.list_nomore));
		} else {
			loadOrders();
		}
	}
}
