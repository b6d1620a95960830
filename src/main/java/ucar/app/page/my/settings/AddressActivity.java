/*
 * Lists the user's saved addresses from "account.location" in an XListView, and lets the user add,
 * edit, delete or pick one. The AppXlistActivity base runs the request using getApiname and
 * requestFilter, and hands the result to parse_succeed. Tapping a row does one of two things,
 * depending on myAction in ctl.bundle. When myAction is set, the row's address goes to the static
 * addressSelect_this callback and the screen closes. Otherwise the row's fields are packed into a
 * new bundle, and CreateAddressActivity opens in modify mode. A long press asks for confirmation,
 * then deletes the row and reloads the list.
 */
package ucar.app.page.my.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ucar.app.R;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 我的 常用地址
 */
public class AddressActivity extends AppXlistActivity implements
		View.OnClickListener {
	private MyAdapter adapter;
	private LinearLayout mAddAddressLayout;
	private utilJSONArray arr;
	String myAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 自定义listview无需在oncreat方法加载数据。
		loadListOnCreat = false;
		// Both flags are set before super.onCreate, so they are already in place while the base
		// class's onCreate runs.
		useListAnimation = false;
		super.onCreate(savedInstanceState);
		initview();
	}
	
	/**
	 * Overwrites myAction only when the bundle holds a non-empty value, so an empty or missing key
	 * keeps the previous value. Before the first load that value is null.
	 */
	private void initBundleDatas(){
		if(ctl.bundle != null && ctl.bundle.getString("myAction") != null && !ctl.bundle.getString("myAction").equals("")){
			this.myAction = ctl.bundle.getString("myAction");
		}
	}

	/**
	 * A static field shared by every instance. It must be set through setAddressSelect before a
	 * row is tapped in pick mode, because that tap calls it directly.
	 */
	public static AddressSelect addressSelect_this;

	public static void setAddressSelect(AddressSelect addressSelect) {
		addressSelect_this = addressSelect;
	}

	public interface AddressSelect {
		public void setPickAddress(String address);
	}

	private void initview() {
		ctl.headbar.setTitle("常用地址");
		ctl.headbar.backBind();
		mAddAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);
		mAddAddressLayout.setOnClickListener(this);
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_address;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_address:
			// A fresh, empty bundle carries no "address", so CreateAddressActivity's initDatas
			// leaves it in add mode.
			ctl.bundle = new Bundle();
			go(CreateAddressActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public String getApiname() {
		return "account.location";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
		areq.pushVar("action", "list");
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) findViewById(R.id.lv_address);

	}

	public class MyAdapter extends AppAdapterJ {

		public MyAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			ViewHolder holder = new ViewHolder();
			holder.remark = (TextView) convertView
					.findViewById(R.id.my_settings_address_remark);
			holder.location = (TextView) convertView
					.findViewById(R.id.my_settings_address_location);
			holder.time = (TextView) convertView
					.findViewById(R.id.my_settings_address_time);
			holder.remark.setText(obj.getString("remark"));
			holder.location.setText(obj.getString("address"));
			// The seconds value in "tim" is multiplied by 1000 to give milliseconds, so
			// "1400000000" becomes 1400000000000L. Long.parseLong throws NumberFormatException if
			// the field is not numeric.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// tim 为秒级时间戳
			Date dt = new Date(Long.parseLong(obj.getString("tim")) * 1000L);

			holder.time.setText(sdf.format(dt));
			return convertView;
		}

		class ViewHolder {
			TextView remark;
			TextView location;
			TextView time;
		}
	}

	@Override
	public void parse_succeed(AppDataI dataObj) {
		// Re-read on every load, so a myAction placed in ctl.bundle later still takes effect.
		initBundleDatas();
		arr = (utilJSONArray) dataObj.queryTableList();
		// A load-more page is appended to the list, a refresh replaces its contents, and the first
		// load creates the adapter and attaches it.
		if (loadMore && adapter != null) {
			adapter.additems(arr);
		} else if (adapter != null) {
			adapter.setData(arr);
		} else {
			adapter       = new MyAdapter(arr, getApplicationContext(),R.layout.my_settings_address_item);
			mXListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		mXListView.invalidate();
		mXListView.requestLayout();
		// The listeners are set again on every load and replace the earlier ones; they read rows
		// through the adapter at tap time.
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Position 0 is ignored and each row is read at position - 1, so tapping list
				// position 3 reads adapter item 2.
				if (position >= 1) {
					if(myAction != null && !myAction.equals("")){
						String address = adapter.getItem(position-1).getString("address");
						addressSelect_this.setPickAddress(address);
						finish();
					}else{
						// Setting action to "modify" in the bundle is what puts
						// CreateAddressActivity into edit mode with these values.
						ctl.bundle = new Bundle();
						String adressid = adapter.getItem(position - 1).getString("id");
						String lng = adapter.getItem(position - 1).getString("lng");
						String lat = adapter.getItem(position - 1).getString("lat");
						String address = adapter.getItem(position - 1).getString("address");
						String remark = adapter.getItem(position - 1).getString("remark");
						ctl.bundle.putString("id", adressid);
						ctl.bundle.putString("lng", lng);
						ctl.bundle.putString("lat", lat);
						ctl.bundle.putString("address", address);
						ctl.bundle.putString("remark", remark);
						ctl.bundle.putString("action", "modify");
						go(CreateAddressActivity.class);
					}
				}
			}
		});
		mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				if (position >= 1) {
					// Only the dialog's confirm button is wired here; the delete request is sent
					// only after it is pressed.
					final UIAlertDialog alertDialog = new UIAlertDialog(getActivity(), "是否删除该地址信息");
					alertDialog.showAlertDialog();
					alertDialog.myDialog.findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String id = adapter.getItem(position - 1).getString("id");
									AppRequest areq = requestAPI("account.location");
									areq.pushVar("action", "delete");
									areq.pushVar("id", id);
									areq.request(new AppResponse.ListenerSucceed() {

										@Override
										public void onSucceed(AppDataI dataObj) {
											alertDialog.myDialog.dismiss();
											// The dialog closes and the list reloads only once the
											// server confirms the delete.
											onRefresh();
										}
									});
								}
							});
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
	}
}
