package vdcs.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads the settings and sets up the image loader once; keeps the session id in the "ua"
 * preferences under "sid".
 */
public class AppApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppCommon.loadSettings(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public String getSID() {
		return getSharedPreferences("ua", Context.MODE_PRIVATE).getString("sid", "");
	}

	public void setSID(String sid) {
		getSharedPreferences("ua", Context.MODE_PRIVATE).edit().putString("sid", sid).commit();
	}
}
