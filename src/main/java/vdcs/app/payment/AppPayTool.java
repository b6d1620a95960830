package vdcs.app.payment;

import android.app.Activity;

import stub.billing.BillingClient;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * Pays an order: order.manage action=pay gives the payment for the channel ("alipay", "wxpay"),
 * the billing client carries it out, and the result reaches the activity (an AppPayResult).
 * payCheck asks the backend whether the order is paid.
 */
public class AppPayTool {

	/** 0 paid, 1 cancelled, 2 failed. */
	public interface AppPayResult {
		void disposeResult(int payResult);
	}

	protected Activity activity;

	protected String orderno, wxAppId;

	public AppPayTool(Activity activity, String orderno, String wxAppId) {
		this.activity = activity;
		this.orderno = orderno;
		this.wxAppId = wxAppId;
	}

	protected void report(int result) {
		((AppPayResult) activity).disposeResult(result);
	}

	public void payment(final String type) {
		AppRequest areq = AppRequest.newInstance(activity, "order.manage");
		areq.pushVar("action", "pay");
		areq.pushVar("orderno", orderno);
		areq.pushVar("type", type);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
				int result = BillingClient.pay(activity, type, "wxpay".equals(type) ? wxAppId : "", dataObj.get("payinfo"));
				if (result == BillingClient.PAID) payCheck();
				else report(result == BillingClient.CANCELLED ? 1 : 2);
			}
		});
	}

	public void payCheck() {
		AppRequest areq = AppRequest.newInstance(activity, "order.manage");
		areq.pushVar("action", "paycheck");
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
				report("1".equals(dataObj.get("ispay")) ? 0 : 2);
			}
		});
	}
}
