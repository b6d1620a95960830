package ucar.app.page.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import ucar.app.R;
import ucar.app.page.HomeActivity;

import vdcs.app.AppActivity;

/**
 * Shares the app to Weibo through the Weibo SDK; without the Weibo app it says so and closes.
 */
public class WBShareActivity extends AppActivity {

	@Override
	public int getLayoutID() {
		return R.layout.share_wbshare;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, HomeActivity.APP_KEY);
		if (!api.isWeiboAppInstalled()) {
			tips("没有安装微博，无法分享");
			finish();
			return;
		}
		api.registerApp();
		api.shareText(this, "驭驾 您身边的代保养专家 http://www.carcare.example/");
		finish();
	}
}
