/*
 * Shows a web-backed service detail page and lets the user mark the service as a favourite. The
 * service id comes from the intent extra "serviceid", and every favourite call sends it to the
 * "account.fav" API with module "services". On each resume, if the user is logged in, the page
 * asks the API for the current state with "check". The headbar "more" button then sends "create"
 * or "cancel" and swaps the icon between collected and decollect. Link taps open a buy screen or a
 * driver screen, chosen by a stored preference.
 */
package ucar.app.page.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ucar.app.R;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.utilTree;

public class ServicesDetailActivity extends AppActivityWeb{
	ImageView btn_more;
	Boolean isCollected=false;
	protected String rootid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first because it sets up ctl.headbar, and setView_ below uses
		// btn_more straight away.
		btn_more = (ImageView)ctl.headbar.find("headbar_more");
		// getStringExtra returns null when the extra is absent, so rootid is then null rather than
		// the empty default.
		rootid=this.getIntent().getStringExtra("serviceid");
		setView_();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreate and again on every return to the page, for example after login, so
		// the icon follows the server state.
		checkCollected();
	}

	public void setView_() {

		btn_more.setImageDrawable(getResources().getDrawable(
				R.drawable.decollect));
		btn_more.setVisibility(View.VISIBLE);

		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty sid counts as logged out: the tap stores "continue" as the login-back
				// action and opens login instead of calling the API.
				if("".equals(ua.get("sid"))){
					ua.setLoginBack("continue");
					go("login");
				}else{
					// isCollected picks the request. false sends "create" through parse_fav, and
					// true sends "cancel" through CancelFav.
					if(!isCollected){
						parse_fav();
					}else{
						if(isCollected){
							CancelFav();
						}
					}
				}

			}

		});
	}
	
	/**
	 * Only a success listener is given, so if the cancel fails the flag and icon stay as
	 * collected.
	 */
	private void CancelFav(){
		AppRequest areq=requestAPI("account.fav");
		areq.pushVar("module", "services");
		areq.pushVar("rootid",rootid);
		areq.pushVar("action", "cancel");
		areq.request(new AppResponse.ListenerSucceed(){
			public void onSucceed(AppDataI appData){
				tips("取消成功！");
				isCollected=false;
				btn_more.setImageDrawable(getResources().getDrawable(
						R.drawable.decollect));
			}
		});
	}
	
	public void parse_fav(){
		AppRequest areq=requestAPI("account.fav");
		areq.pushVar("module", "services");
		areq.pushVar("rootid", rootid);
		areq.pushVar("action", "create");
		areq.request(new AppResponse.ListenerJ(){
			public void onError(){
				tips("请检查网络");
			}
			public void onSucceed(AppDataI appData){
				// The flag and icon change only on success. A failure shows the server's "message"
				// field and leaves both unchanged.
				isCollected=true;
				btn_more.setImageDrawable(getResources().getDrawable(
						R.drawable.collected));
				tips("收藏成功");

			}
			public void onFailed(AppDataI appData){ 
				tips(appData.get("message"));
			}
		});

	}

	public void checkCollected(){
		if(!"".equals(ua.get("sid"))){
			AppRequest areq=requestAPI("account.fav");
			areq.pushVar("module", "services");
			areq.pushVar("rootid",rootid);
			areq.pushVar("action", "check");
			areq.request(new AppResponse.ListenerJ(){
				String code;
				public void onError(){
					tips("请检查网络");
				}
				// A successful "check" means the service is already a favourite.
				public void onSucceed(AppDataI appData){
					btn_more.setImageDrawable(getResources().getDrawable(
							R.drawable.collected));
					isCollected=true;
				}
				public void onFailed(AppDataI appData){
					// Only head code "2" resets the icon. Other failure codes leave the icon
					// alone, and isCollected is not cleared here.
					code = appData.getHead("code");
					if("2".equals(code)){
						btn_more.setImageDrawable(getResources().getDrawable(
								R.drawable.decollect));
					}
				}
			});
		}

	}

	/**
	 * action and link are ignored. The preference value "0" opens ServicesBuyActivity, and any
	 * other value opens DriverActivity, including the "" default when nothing is stored.
	 */
	protected void linkParser(String action, utilTree link) {
		ctl.bundle.putString("serviceid", rootid);
		SharedPreferences sp = getSharedPreferences("servicetype", Context.MODE_PRIVATE);
		String tag=sp.getString("servicetype", "");

		if (tag.equals("0")) {
			go(ServicesBuyActivity.class);
		} else {
			go(DriverActivity.class);
		}

	}

}
