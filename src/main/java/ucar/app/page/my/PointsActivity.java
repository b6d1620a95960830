/*
 * Lists the user's points history, with the current total shown above it, using a pull-to-refresh
 * list base class. The overrides supply the API name, the extra action variable and the list view,
 * and parse_succeed renders each successful response. It updates the total and either appends rows
 * or replaces them. MyAdapter turns each returned record into one row showing the event name, the
 * point change and the time.
 */
package ucar.app.page.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ucar.app.R;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/*************************************************************
 *
 * 功能描述[积分查询]
 *
 *************************************************************/
public class PointsActivity extends AppXlistActivity {
	private utilJSONArray arr;
	private MyAdapter adapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		this.loadListResume = false;
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	@Override public int getLayoutID() {
		return R.layout.my_points;
	}

	private void initViews() {
		this.ctl.headbar.setTitle("我的积分");
		this.ctl.headbar.backDisplay(true);
		this.ctl.headbar.backBind();
		this.mTextViewCode = (TextView) this.findViewById(R.id.tv_code);
	}

	// 数据请求
	@Override public String getApiname() {
		return "points.query";
	}

	// 子类无
	@Override public String getTemplateKey() {
		return null;
	}
	
	@Override public void requestFilter(AppRequest areq) {
		areq.pushVar("action", "querypointevents");
	}
	
	@Override public void setmXlistView() {
		this.mXListView=(XListView)this.findViewById(R.id.lv_mypoints);
	}

	// 解析数据渲染
	@Override public void parse_succeed(AppDataI dataObj) {
		
		// 积分总数
		this.mTextViewCode.setText(dataObj.getString("points"));

		// Holds only the latest page of records, not the whole list.
		this.arr = (utilJSONArray) dataObj.queryTableList();
		
		// A loaded-more page is appended to the existing rows, and a first or refreshed page
		// replaces them. The adapter is created and attached only the first time, and later pages
		// reuse it.
		if (this.loadMore && this.adapter != null) {
			this.adapter.additems(this.arr);
		} else {
			if (this.adapter != null) {
				this.adapter.setData(this.arr);
			} else {
				this.adapter = new MyAdapter(arr, this.getActivity(), R.layout.my_points_xlist_item);
				this.mXListView.setAdapter(this.adapter);
			}
		}
		this.adapter.notifyDataSetChanged();
		this.mXListView.invalidate();
		this.mXListView.requestLayout();
	}

	/**
	 * Shows the total taken from the response's points field.
	 */
	private TextView mTextViewCode;
	/*************************************************************
	 *
	 * 功能描述[对应 my_points_xlist_item.xml,用于渲染在XlistView]
	 *
	 *************************************************************/
	public class MyAdapter extends AppAdapterJ {

		public MyAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		/**
		 * Fills the supplied row view with one record's event type name, point change and time.
		 */
		@Override public View renderView(int position, View convertView, ViewGroup parent,
				utilJSONObject obj) {
			// 加载对应 my_points_xlist_item.xml
			ViewHolder holder = new ViewHolder();
			holder.point_event = (TextView) convertView.findViewById(R.id.my_point_xlist_item_event);
			holder.point_time = (TextView) convertView.findViewById(R.id.my_point_xlist_item_time);
			holder.point_num = (TextView) convertView.findViewById(R.id.my_point_xlist_item_num);

			holder.point_event.setText(obj.getString("type.name"));
			holder.point_num.setText(obj.getString("chg_points"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// tim is in seconds and is multiplied by 1000 for Date, so 60 becomes 60000
			// milliseconds. A missing or non-numeric tim makes Long.parseLong throw
			// NumberFormatException.
			Date dt = new Date(Long.parseLong(obj.getString("tim")) * 1000);
			String sDateTime = sdf.format(dt);
			holder.point_time.setText(sDateTime);
			return convertView;
		}

		class ViewHolder {
			TextView point_event;
			TextView point_time;
			TextView point_num;
		}
	}
}
