/*
 * Starts the app: runs the base startup, then initializes the Baidu map SDK with this application.
 */
package ucar.app;

import com.baidu.mapapi.SDKInitializer;

import vdcs.app.AppApplication;

public class MainApplication extends AppApplication {

	/**
	 * 
	 * 打开App 
	 * 
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}

}
