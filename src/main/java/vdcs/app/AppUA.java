/*
 * Keeps the user's account values in the private "ua" preferences file. Each read defaults to "",
 * and each write is committed at once; the setters use the keys sid, avatar and loginback.
 */
package vdcs.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored user account: the "ua" preferences. Absent keys read as "".
 */
public class AppUA {

	protected SharedPreferences prefs;

	public AppUA(Context context) {
		prefs = context.getSharedPreferences("ua", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	public void set(String key, String value) {
		// commit() writes synchronously, so the value is stored before this call returns.
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void setSID(String sid) {
		set("sid", sid);
	}

	public void setAvatar(String avatar) {
		set("avatar", avatar);
	}

	public void setLoginBack(String value) {
		set("loginback", value);
	}

	public String getLoginBack() {
		return get("loginback");
	}
}
