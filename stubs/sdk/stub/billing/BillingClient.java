package stub.billing;

import android.app.Activity;

/**
 * Stand-in for the payment services (Alipay, WeChat Pay), which can't be had here. It takes no
 * money and answers every payment as not paid: cancelled.
 */
public class BillingClient {

	public static final int PAID = 0, CANCELLED = 1, FAILED = 2;

	public static int pay(Activity activity, String channel, String appId, String payInfo) {
		return CANCELLED;
	}
}
