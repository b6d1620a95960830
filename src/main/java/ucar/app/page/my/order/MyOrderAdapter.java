/*
 * Binds one order row: status, order number, topic, store name, amount, pay status and store logo.
 * It also decides which of the cancel, pay and review buttons show, based on the list type passed
 * in and on the order's fields. Pay and review open OrderDetailActivity or OrderReviewActivity
 * with the order number. Cancel sends an "order/manage" request through the owning fragment, and
 * after success removes the order from the shared objs array and redraws the list.
 */
package ucar.app.page.my.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ucar.app.R;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class MyOrderAdapter extends AppAdapterJ {
   Context mContext;
   AppPageFragment fragment;
   /**
    * The same array handed to the base adapter; cancel removes entries from it directly.
    */
   private utilJSONArray objs;
   /**
    * Selects the button rules in renderView; values 1 to 5 have cases and any other value changes
    * no button.
    */
   private int type;
   
    public MyOrderAdapter(utilJSONArray objs, Context context, int layout,OrderFragment fragment, int type) {
		super(objs, context, layout);
		this.objs=objs;
		mContext = context;
		this.fragment = fragment;
		this.type = type;
	}
   
	@Override
	public View renderView(final int position, View convertView, ViewGroup parent,
			final utilJSONObject obj) {
		ViewHolder viewHolder = new ViewHolder();
		String ispay = obj.getString("ispay");
		String isreview = obj.getString("isreview");
		String serve_status = obj.getString("serve_status");
		String driving_status = obj.getString("driving_status");
		String orderno = obj.getString("orderno");
		String statusString = obj.getString("status.name");
		String pay_status = obj.getString("pay.name");
		String avatar = obj.getString("store.logo");
		String merchant = obj.getString("store.name");
		String topic = obj.getString("topic");
		
		viewHolder.status = (TextView) convertView.findViewById(R.id.myorder_item_status);
		viewHolder.status_type = (TextView)convertView.findViewById(R.id.myorder_item_status_type);
		viewHolder.order_topic_tv = (TextView)convertView.findViewById(R.id.order_topic_tv);
		viewHolder.order_merchant_tv = (TextView)convertView.findViewById(R.id.order_merchant_tv);
		viewHolder.order_prize_tv = (TextView)convertView.findViewById(R.id.order_prize_tv);
		viewHolder.order_totalfee_tv = (TextView)convertView.findViewById(R.id.order_totalfee_tv);
		viewHolder.tv_orderno = (TextView)convertView.findViewById(R.id.tv_orderno);
		viewHolder.order_image = (RoundedImageView) convertView.findViewById(R.id.order_image);
		viewHolder.tv_paystatus = (TextView) convertView.findViewById(R.id.tv_paystatus);
		
		viewHolder.bt_order_cancel = (Button) convertView.findViewById(R.id.order_cancel);
		viewHolder.bt_order_topay = (Button) convertView.findViewById(R.id.order_topay);
		viewHolder.bt_order_review = (Button) convertView.findViewById(R.id.order_review);
		
		viewHolder.bt_order_delect = (Button) convertView.findViewById(R.id.order_delect);
		
		viewHolder.status.setText(statusString);
		
		viewHolder.tv_orderno.setText(orderno);
		viewHolder.order_topic_tv.setText(topic);
		viewHolder.order_merchant_tv.setText(merchant);
		viewHolder.order_prize_tv.setText(obj.getString("amount"));
		viewHolder.order_totalfee_tv.setText(obj.getString("amount"));
		
		// A staffid of "" or "0" marks an order without staff, which hides the "代理" tag; any other
		// value shows it.
		if ("".equals(obj.getString("staffid")) || obj.getString("staffid").equals("0")) {
			viewHolder.status_type.setVisibility(View.GONE);
		}else{
			viewHolder.status_type.setVisibility(View.VISIBLE);
				viewHolder.status_type.setText("代理");
		}
		viewHolder.tv_paystatus.setText(pay_status);
		// With no logo the image load is skipped and the image view keeps what it already holds;
		// loaded logos are cached in memory only, not on disk.
		if(avatar != null && !"".equals(avatar)){
			ImageLoader imageLoader =ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			        .cacheInMemory(true)
			        .cacheOnDisc(false) 
			        .build();
			imageLoader.displayImage(AppCommon.url(null, avatar), viewHolder.order_image, options);
		}
		
		// Cases 2, 3 and 5 never set the review button, so it keeps the visibility the row view
		// already has.
		switch (type) {
		case 1:
			// Unpaid orders (ispay "0") offer cancel and pay; paid orders hide both, and may show
			// review.
			if (ispay.equals("0")) {
				viewHolder.bt_order_cancel.setVisibility(View.VISIBLE);
				viewHolder.bt_order_topay.setVisibility(View.VISIBLE);
				viewHolder.bt_order_review.setVisibility(View.GONE);
			}else{
				viewHolder.bt_order_cancel.setVisibility(View.GONE);
				viewHolder.bt_order_topay.setVisibility(View.GONE);
				if ("".equals(obj.getString("staffid")) || obj.getString("staffid").equals("0")) {
					// For example, ispay "1", staffid "0", serve_status "1" and isreview "0" shows
					// review. With staffid "12", driving_status must also be "2".
					if (serve_status.equals("1") && isreview.equals("0")) {
						viewHolder.bt_order_review.setVisibility(View.VISIBLE);
					}else {
						viewHolder.bt_order_review.setVisibility(View.GONE);
					}
				}else{
					if (serve_status.equals("1") && driving_status.equals("2") && isreview.equals("0")) {
						viewHolder.bt_order_review.setVisibility(View.VISIBLE);
					}else {
						viewHolder.bt_order_review.setVisibility(View.GONE);
					}
				} 
			}
			break;
		case 2:
			viewHolder.bt_order_cancel.setVisibility(View.VISIBLE);
			viewHolder.bt_order_topay.setVisibility(View.VISIBLE);
			break;
		case 3:
			viewHolder.bt_order_cancel.setVisibility(View.GONE);
			viewHolder.bt_order_topay.setVisibility(View.GONE);
			break;
		case 4:
			viewHolder.bt_order_cancel.setVisibility(View.GONE);
			viewHolder.bt_order_topay.setVisibility(View.GONE);
			viewHolder.bt_order_review.setVisibility(View.VISIBLE);
			break;
		case 5:
			viewHolder.bt_order_topay.setVisibility(View.GONE);
			viewHolder.bt_order_cancel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		viewHolder.bt_order_topay.setOnClickListener(new View.OnClickListener() {
			
			@Override  //支付
			public void onClick(View v) {
				// "Pay" does not pay here; it opens the order detail screen with the order number.
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				String orderno = obj.getString("orderno");  
				intent.putExtra("orderno",orderno );
				mContext.startActivity(intent);
			}
		});
		
		viewHolder.bt_order_cancel.setOnClickListener(new View.OnClickListener() {
			@Override    //取消
			public void onClick(View v) {

				 // Sent through the fragment, so the request and the later tip belong to that
				 // fragment.
				 AppRequest areq = fragment.requestAPI("order/manage");
				 // The item is looked up when the button is clicked, and this object is what gets
				 // removed on success.
				 final utilJSONObject object = getItem(position);
		         areq.pushVar("action", "cancel");
		         areq.pushVar("orderno", object.getString("orderno"));
		         areq.request(new AppResponse.ListenerSucceed() {
			       @Override
			       public void onSucceed(AppDataI dataObj) {
				 		
				    	// Shown only on success; nothing is registered for a failed cancel, so the
				    	// row then stays.
				    	fragment.tips("取消订单成功！");
				    	// The cancelled order's row is removed after the server confirms, wherever
				    	// it stands by then, and the list is redrawn.
				    	objs.remove(object);
			   			notifyDataSetChanged();
			       }				
		         });
			}
		});
		
		viewHolder.bt_order_review.setOnClickListener(new View.OnClickListener() {
			
			@Override   //评论
			public void onClick(View v) {
				// The review screen receives both the order number and staffid, which may be "" or
				// "0" for orders without staff.
				Intent intent = new Intent(mContext, OrderReviewActivity.class);
				
				String orderno = obj.getString("orderno");  
				String staffid = obj.getString("staffid");
				intent.putExtra("orderno",orderno );
				intent.putExtra("staffid", staffid);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	
		 
	class ViewHolder {
		TextView status_type;
		TextView status;
		TextView order_topic_tv;
		TextView order_merchant_tv;
		TextView order_prize_tv;
		TextView order_totalfee_tv;
		TextView tv_orderno;
		RoundedImageView order_image;
		TextView tv_paystatus;
		Button bt_order_cancel;
		Button bt_order_topay;
		Button bt_order_review;
		Button bt_order_delect;
	}
	
}
