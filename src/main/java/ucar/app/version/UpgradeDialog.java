/*
 * Shows a custom upgrade prompt with HTML release notes. Although the class extends
 * AlertDialog.Builder, createDialog builds and shows a separate AlertDialog, and closeDialg
 * dismisses that one. The upgrade button binds UpgradeService, passes the download path through
 * the UpgradeDAO binder, and unbinds once the call returns.
 */
package ucar.app.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ucar.app.R;

public class UpgradeDialog extends AlertDialog.Builder{
	
	private Context context;
	private WindowManager manager;
	private View view;
	private AlertDialog dialog;
	private String content;
	private String path;
	UpgradeDAO upgradeDao;
	
	public UpgradeDialog(Context context, String content, String path) {
		super(context);
		this.context = context;
		this.content = content;
		this.path = path;
	}

	
	@SuppressLint("InflateParams")
	public void createDialog(){
		manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.upgradedialog, null);
		dialog=new AlertDialog.Builder(context).create();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	//You must call this before adding content to the frame
		dialog.show();
		// The width is set after show() to 0.75 of the display width, for example 810 px on a 1080
		// px screen. The custom view then replaces the default content.
		dialog.getWindow().setLayout((int)(manager.getDefaultDisplay().getWidth() * 0.75), LayoutParams.WRAP_CONTENT);	
		dialog.setContentView(view);

		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		Button btn_cancel=(Button)view.findViewById(R.id.btn_cancel);
		Button btn_upgrade=(Button)view.findViewById(R.id.btn_upgrade);
		// Null or blank content keeps the layout's own text. Anything else is parsed as HTML.
		if(null!=content && !"".equals(content.trim())){
			tv_content.setText(Html.fromHtml(content));
		}
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View ev) {
				closeDialg();
			}
		});
		
		btn_upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View ev) {
				// Binding is asynchronous, so the download starts after the dialog is already
				// dismissed.
				gotoUpgrade();
				closeDialg();
			}
		});
	}
	
	public void closeDialg(){
		if(null != dialog){
			dialog.dismiss();
		}
	}
	
	public void gotoUpgrade(){
		
		UpgradeServiceConnection conn = new UpgradeServiceConnection();
		Intent intent = new Intent(context,UpgradeService.class);
		// Binding through the application context ties the connection to the app rather than the
		// dialog's context, and the unbind uses the same context. BIND_AUTO_CREATE creates the
		// service if it is not running.
		context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
	}
	
	class UpgradeServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works because UpgradeService returns a BUpdate, which implements UpgradeDAO
			// and runs in the same process.
			upgradeDao = (UpgradeDAO) service;
			upgradeDao.gotoUpgrade(path);
			// 下载已交给下载管理，不再占着服务
			context.getApplicationContext().unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the reference when the service connection is lost unexpectedly.
			upgradeDao = null;
			
		}
		
	}
	
	
	

}
