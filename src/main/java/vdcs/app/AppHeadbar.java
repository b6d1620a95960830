package vdcs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Drives the inc_headbar views of the current page: title, caption, back and info actions.
 */
public class AppHeadbar {

	protected AppCtl ctl;

	protected Bundle backData = new Bundle();

	protected Bundle infoData = new Bundle();

	public AppHeadbar(AppCtl ctl) {
		this.ctl = ctl;
	}

	/** A headbar view by its resource name, or null. */
	public View find(String idName) {
		Activity activity = ctl.getActivity();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return id == 0 ? null : activity.findViewById(id);
	}

	protected void text(String idName, String value) {
		View v = find(idName);
		if (v instanceof TextView) {
			((TextView) v).setText(value);
			v.setVisibility(View.VISIBLE);
		}
	}

	protected void display(String idName, boolean show) {
		View v = find(idName);
		if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String title) {
		text("headbar_title", title);
	}

	public void setCaption(String caption) {
		text("headbar_caption", caption);
	}

	public void setInfo(String info) {
		text("headbar_info", info);
	}

	public void backDisplay(boolean show) {
		display("headbar_back", show);
	}

	public void moreDisplay(boolean show) {
		display("headbar_more", show);
	}

	/** Back finishes the page, handing the back data to the caller as its result. */
	public void backBind() {
		backBind(new View.OnClickListener() {
			public void onClick(View v) {
				Activity activity = ctl.getActivity();
				activity.setResult(Activity.RESULT_OK, new Intent().putExtras(backData));
				activity.finish();
			}
		});
	}

	public void backBind(View.OnClickListener listener) {
		View v = find("headbar_back");
		if (v != null) v.setOnClickListener(listener);
	}

	public void backData(String key, String value) {
		backData.putString(key, value);
	}

	public void backData(String value) {
		backData("data", value);
	}

	public void infoClick(View.OnClickListener listener) {
		View v = find("headbar_info");
		if (v != null) v.setOnClickListener(listener);
	}

	/** Info opens the page with the info data; close=true also finishes this one. */
	public void infoClick(final String page) {
		infoClick(new View.OnClickListener() {
			public void onClick(View v) {
				ctl.bundle.putAll(infoData);
				ctl.go(page, "true".equals(infoData.getString("close")));
			}
		});
	}

	public void infoData(String key, String value) {
		infoData.putString(key, value);
	}
}
