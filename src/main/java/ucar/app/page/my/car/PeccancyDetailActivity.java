/*
 * Lists the traffic violations of one car and shows its plate number above the list. The car comes
 * from ctl.bundle: "carno" is sent as the "car.peccancy" request parameter, and "lp" is written
 * into the header text view. Responses go through parse_succeed, which, like the car list page,
 * creates, replaces or appends the adapter rows. Each row shows fine, time, place, reason and
 * points.
 */
package ucar.app.page.my.car;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ucar.app.R;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 违章信息Activity
 */
public class PeccancyDetailActivity extends AppXlistActivity{
    private utilJSONArray arr;
	private MyAdapter adapter;
	private TextView carLpTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate runs, as on the car list page.
		loadListResume=false;
		super.onCreate(savedInstanceState);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The plate text is read from ctl.bundle again on every resume, not only at creation.
		setViews();
	}
	
	/**
	 * 初始化UI控件
	 */
	public void initViews() {
		carLpTextView = (TextView) findViewById(R.id.my_peccancy_detail_carno);
	}
	/**
	 * 设置UI控件
	 */
   public void setViews() {
        // Depends on the "lp" key that the car list page stores before opening this screen.
        String lp = ctl.bundle.getString("lp");
        carLpTextView.setText(lp);
	}
	
	@Override
	public String getApiname() {
	   
		return "car.peccancy";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
		// Each list request carries the car number stored under "carno", so the list is always
		// scoped to that one car.
		final String carno = ctl.bundle.getString("carno");
		areq.pushVar("carno", carno);
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView)findViewById(R.id.my_peccancy_detail_xlist);
	}
	
	public void parse_succeed(AppDataI dataObj) {
	    arr = (utilJSONArray) dataObj.queryTableList();
	    // loadMore with an existing adapter appends the page; otherwise existing rows are
	    // replaced, or the adapter is built on the first response.
	    if (loadMore && adapter!=null) {
        	adapter.additems(arr);
		} else if (adapter!=null) {
			adapter.setData(arr);
		} else {
			adapter=new MyAdapter(arr, this.getActivity(), R.layout.my_peccancydetail_xlist_item);
			mXListView.setAdapter(adapter);
		}
			adapter.notifyDataSetChanged();
			mXListView.invalidate();
			mXListView.requestLayout();
	}
	@Override
	public int getLayoutID() {
		return R.layout.my_peccancy_detail;
	}
	
	private class MyAdapter extends AppAdapterJ {

		public MyAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent,
				final utilJSONObject obj) {
			// The holder lives only for this call: the five views are looked up on every render
			// and the holder is not kept on the row.
			ViewHolder peccancyViewHolder = new ViewHolder();
			peccancyViewHolder.peccancyFee = (TextView)convertView.findViewById(R.id.my_point_peccanydetail_item_fee);
			peccancyViewHolder.peccancyTime = (TextView)convertView.findViewById(R.id.my_point_peccanydetail_item_time);
			peccancyViewHolder.peccancyplace = (TextView)convertView.findViewById(R.id.my_point_peccanydetail_item_place);
			peccancyViewHolder.peccancyReson = (TextView)convertView.findViewById(R.id.my_point_peccanydetail_item_reson);
			peccancyViewHolder.peccancyPoint = (TextView)convertView.findViewById(R.id.my_point_peccanydetail_item_fen);
            
			// Units are appended to the raw strings, so a "money" of "200" shows as 200元, and
			// "fen" of "3" shows as 3分.
			peccancyViewHolder.peccancyFee.setText(obj.getString("money")+  "元");
			peccancyViewHolder.peccancyTime.setText(obj.getString("occur_date"));
			peccancyViewHolder.peccancyplace.setText(obj.getString("occur_area"));
			peccancyViewHolder.peccancyReson.setText(obj.getString("info"));
			peccancyViewHolder.peccancyPoint.setText(obj.getString("fen") + "分");
			return convertView;
		}
		
	class ViewHolder {
		TextView peccancyFee;
		TextView peccancyTime;
		TextView peccancyplace;
		TextView peccancyReson;
		TextView peccancyPoint;
		}
		
	}
}
