/*
 * Web page that keeps the "serviceid" passed to it; any link action on the page opens
 * ServicesBuyActivity with that id. Without an id, links do nothing.
 */
package ucar.app.page.advertisement;

import android.os.Bundle;

import ucar.app.page.services.ServicesBuyActivity;

import vdcs.app.AppActivityWeb;
import vdcs.util.utilTree;

public class AdvertisementWebActivity extends AppActivityWeb {
	String serviceid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceid = getIntent().getStringExtra("serviceid");
	}

	@Override
	protected void linkParser(String action, utilTree tree) {
		if(serviceid!=null && !serviceid.equals("")){
			ctl.bundle.putString("serviceid", serviceid);
			go(ServicesBuyActivity.class);
		}
	}
}
