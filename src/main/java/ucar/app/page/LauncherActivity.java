/*
 * Launch screen that, on top of the base launcher, silently logs in again with an account and
 * password saved in the account preferences and, on success, stores the returned session id,
 * avatar and account in ua.
 */
package ucar.app.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 
 * 
 * 启动页面。
 * 若本地保存了账号和密码，则静默请求服务器登录。
 * 
 *
 */
public class LauncherActivity extends vdcs.app.page.LauncherActivity {
	
	SharedPreferences account;
	String username;
	String password;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		//如果是登陆用户，则服务器登陆
		account = getSharedPreferences( "account", Context.MODE_PRIVATE );
		//获取账号
		username = account.getString( "account", "" );
		//获取密码
		password = account.getString( "password", "" );
		
		//是否静默直接请求登录
		if(!username.equals("") && !password.equals("")){ 
			
			// Sent only when both values are non-empty, so a missing key (read as empty) skips it;
			// only success is handled.
			AppRequest areq = requestAPI( "account.login" );
			areq.progress_display = false;
			areq.pushVar( "account", username );
			areq.pushVar( "password", password );
			areq.pushVar( "sec", password );
			areq.request( new AppResponse.ListenerSucceed(){

				@Override
				public void onSucceed( AppDataI dataObj ){
					
					ua.setSID( dataObj.get( "sid" ) );	//设置为用户数据。
					ua.setAvatar( dataObj.get( "avatar" ) ); //设置用户头像
					ua.set( "account", username );// 设置用户帐号
				}

			});
		}
	}
	
}
