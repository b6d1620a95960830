/*
 * Shows the user's cars as a list, loaded from the "car.manage" API with action "list", and lets a
 * tapped car open its traffic violations. Each successful response goes through parse_succeed,
 * which creates, refills or extends the one adapter. A tap sends "car.peccancy" for that car's
 * carno and shows the server message. Only when the reply's "rows" is present and not "0" does it
 * put "lp" and "carno" into ctl.bundle and open PeccancyDetailActivity, which reads those two
 * keys.
 */
package ucar.app.page.my.car;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ucar.app.R;
import ucar.app.widget.textView.BadgeView;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 违章查询	
 */
public class PeccancyActivity extends AppXlistActivity {
	/**
	 * Created on the first successful response and kept for every later refresh or load-more, so
	 * it is null only until the list has loaded once.
	 */
	private Myadapter mAdapter;
	protected utilJSONArray mycars;
	int count;	//显示符

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so it is already false while the base class's own
		// onCreate runs.
		loadListResume=false;	
		super.onCreate(savedInstanceState);
		
           
		initViews();
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.my_car_peccancy;
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
      
		ctl.headbar.backDisplay(true);
		ctl.headbar.setTitle("违章查询");
		ctl.headbar.backBind();
		
	}

	@Override
	public String getApiname() {
		 return "car.manage";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}
		
	/**
	 * 请求前绑定参数
	 */
	@Override
	public void requestFilter(AppRequest areq) {
		areq.pushVar("action", "list");
	}
	
	
	/**
	 * 必须setmXlistView()要把mXlistView实例化
	 */
	@Override
	public void setmXlistView() {
		  // Must point at the layout's list before any response arrives, because parse_succeed
		  // sets the adapter and click listener on mXListView.
		  mXListView = ( XListView )findViewById( R.id.lv_break );
	}
	
	/**
	 * 实现进入页面widget绑定，widget设置参数，点击响应，刷新后进行的程序
	 */
	@Override
	public void parse_succeed(AppDataI dataObj) {
		
		// The same table list feeds all three branches below: it is appended, it replaces the
		// rows, or it seeds a new adapter.
		mycars = (utilJSONArray)dataObj.queryTableList();
		// With loadMore set and an adapter present, the rows are appended; a plain refresh
		// replaces them; the very first response builds the adapter and attaches it.
		if (loadMore && mAdapter!=null) {
			mAdapter.additems(mycars);
		}else if(mAdapter!=null) {
			mAdapter.setData(mycars);
		}else {
			mAdapter = new  Myadapter(mycars,this.getApplicationContext(),R.layout.item_break);
			mXListView.setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
		mXListView.invalidate();
		mXListView.requestLayout();
		
		// Set again on every successful response, and each new listener replaces the previous one.
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter rows, so position 0 is ignored and
				// position 1 reads item 0.
				if (position>=1) {
					utilJSONObject obj = mAdapter.getItem(position-1);
					if (obj != null) {
						// Read before the request and held as finals, so the callback forwards the
						// values of the row that was tapped.
						final String lp = mAdapter.getItem(position-1).getString("lp");
						final String carno = mAdapter.getItem(position-1).getString("carno");
						
						AppRequest areq=requestAPI("car.peccancy");
						areq.pushVar("carno", mAdapter.getItem(position-1).getString("carno"));
						areq.request(new AppResponse.ListenerSucceed() {
							
							@Override
							public void onSucceed(AppDataI dataObj) {
						        // The server message is shown whether or not any violations exist.
						        tips(dataObj.getHead("message"));
								// For example, rows "3" opens the detail page, while rows "0" or a
								// missing "rows" only leaves the tip on screen.
								if (dataObj.getString("rows")!=null && !dataObj.getString("rows").equals("0") ) {
									
									// A new Bundle replaces any earlier one, so the detail page
									// sees only this car's "lp" and "carno".
									ctl.bundle=new Bundle();
									ctl.bundle.putString("lp", lp);
									ctl.bundle.putString("carno", carno);
									go(PeccancyDetailActivity.class);
								}
							}
						});
						 
				    	
					}
				}
			}
		});
	}
	//---------自定义适配器
	class Myadapter extends AppAdapterJ {
		public Myadapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent,
				final utilJSONObject obj) {

			ImageView imageView =  (ImageView) convertView.findViewById(R.id.iv_break); 
			TextView  carstyle  =  (TextView)  convertView.findViewById(R.id.tv_breakcarstyle);
			TextView  carnum    =  (TextView)  convertView.findViewById(R.id.tv_breakcarnum);
			final String model = obj.getString("model");
			final String lp = obj.getString("lp");
			final String pic = obj.getString("logo");
			
        
			carstyle.setText(model);
			carnum.setText(lp);
			// When "logo" is null or empty no load is started, and the image view keeps whatever
			// it already shows.
			if(pic != null&&!pic.equals("")){
				AppAssistImage.loader(imageView,pic, "", getActivity());
			}
			   
			// A new badge is attached to the row image on each render, and every row shows the
			// same activity-wide count.
			BadgeView badgeview = new BadgeView(getApplicationContext());
			badgeview.setTargetView(imageView);
			
			badgeview.setBadgeCount(count);
			
			return convertView;

		}

	}
	
}
