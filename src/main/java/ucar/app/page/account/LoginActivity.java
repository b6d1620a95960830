/*
 * Extends the base login screen with a remember-password checkbox and loading of profile data.
 * onCreate shows the checkbox and fills in the account and password from ua when a password was
 * remembered. succeedHandle runs setDatas, which saves or removes the remembered password and
 * fetches account.info to store name, avatar, login status and registration time in ua. It then
 * finishes the screen or moves on to succeedObject().
 */
package ucar.app.page.account;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import ucar.app.App;
import ucar.app.R;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class LoginActivity extends vdcs.app.page.account.LoginActivity{
	CheckBox rememberPassword;			// 记住密码
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		//记录密码,账号修改
		addNewView();
		// Must follow addNewView, which binds the checkbox that this call checks or clears.
		initPwdDatas();

	}
	
	//增加一些样式视图变化处理
	private void addNewView(){
		//记住密码
		rememberPassword = (CheckBox)findViewById( R.id.login_checkBox );	
		rememberPassword.setVisibility(View.VISIBLE);
	}
	
	//记住密码初始化
	private void initPwdDatas(){
		String rememberPwd = ua.get( "passwordnum" );
		if(!rememberPwd.equals("")){
			//设置密码
			txtPassword.setText( rememberPwd );
			txtAccount.setText( ua.get( "account" ) );
			rememberPassword.setChecked(true);
		}else{
			txtPassword.setText("");
			txtAccount.setText( ua.get( "" ) );
			rememberPassword.setChecked(false);
		}
		
	}
	
	private void setDatas(){
		//判断是否记住密码
		if( rememberPassword.isChecked() ){
			String password = txtPassword.getText().toString().trim();
			// Stored trimmed; initPwdDatas puts it back into the password field on the next visit.
			ua.set( "passwordnum" , password );
		}else{
			ua.remove( "passwordnum" );
		}
		
		//请求获得姓名和头像
		//account.info
		AppRequest areq = requestAPI( "account.info" );
		areq.progress_display = false; // 请求不提示
		areq.request( new AppResponse.ListenerSucceed(){
			@Override
			public void onSucceed( AppDataI dataObj ){
				String names = dataObj.getString( "names" );
				String avatar = dataObj.getString( "avatar" );

				String registertim = dataObj.getString("tim");
				
				// An empty avatar falls back to the app-wide default from the ua.avatar variable.
				if(avatar.equals("")){
					avatar = App.getVar( "ua.avatar" );
				}

//存储个人信息
				ua.set( "names", names );// 设置姓名
				ua.setAvatar( avatar );	// 设置头像地址
				ua.set( "loginstatus", "yes" );
				ua.set("registertim",registertim);
				
				// HomeActivity sets continue before sending an unauthenticated user here, and this
				// screen then just closes.
				if(ua.getLoginBack().equals("continue")){
					getActivity().finish();
				}else{
					go( succeedObject(), true );
				}
			}

		});
		
	}
	
	@Override
	protected void succeedHandle(){
		setDatas();
	}
	
	@Override
	protected void initID(){
		// Fills the inherited id fields with this app's layout and view ids.
		id_layout = R.layout.login;
		
		id_submit = R.id.btn_submit;
		id_account = R.id.etxt_account;
		id_password = R.id.etxt_password;
		id_register = R.id.btn_register;
		id_forgot_password = R.id.btn_forgot_password;
		
		id_dev_server = R.id.dev_server;
		id_dev_server_test = R.id.dev_server_test;
		id_dev_server_dev = R.id.dev_server_dev;
		id_dev_account = R.id.dev_account;
	}
	
	
}
