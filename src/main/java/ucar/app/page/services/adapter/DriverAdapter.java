/*
 * Binds a list of Driver objects to reusable rows and keeps a single selection. Tapping an
 * unselected row clears the flag on every driver, sets it on the tapped one and redraws the list.
 * Rows are inflated from the given layout id only when no view is passed in for reuse. The
 * constructor also builds a Volley ImageLoader over the app's shared request queue.
 */
package ucar.app.page.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import ucar.app.R;
import ucar.app.model.Driver;

import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.lib.AppRequestQueue;

public class DriverAdapter extends BaseAdapter {
	List<Driver> drivers;
	Context context;
	int layout;
	/**
	 * These view fields are overwritten on every renderView call, so they only ever point at the
	 * row bound last.
	 */
	TextView name, driveage, distance;
	ImageView selectedImg;
	NetworkImageView avatar;
	private RequestQueue queue;
	ImageLoader imageLoader;

	public DriverAdapter(List<Driver> dataList, Context context, int layout) {
		this.drivers = dataList;
		this.context = context;
		this.layout = layout;
		queue = AppRequestQueue.getInstance(context);
		imageLoader = new ImageLoader(queue, new AppCacheBitmap(context));
	}

	public View renderView(int pos, View view, ViewGroup parent) {
		final Driver driver = drivers.get(pos);
		avatar = (NetworkImageView) view.findViewById(R.id.avatar);
		name = (TextView) view.findViewById(R.id.name);
		driveage = (TextView) view.findViewById(R.id.driveage);
		distance=(TextView) view.findViewById(R.id.distance);
		selectedImg = (ImageView) view.findViewById(R.id.selected);

		if (driver != null) {

			// Null fields skip setText, so a reused row keeps the text it showed for its earlier
			// driver.
			if (driver.getName() != null) {
				name.setText(driver.getName());
			}

			if (driver.getDriveage() != null ) {
				// For example, a driveage of 5 shows "驾龄: 5年".
				driveage.setText("驾龄: " + driver.getDriveage() + "年");
			}

			if (driver.isSelected()) {
				selectedImg.setImageResource(R.drawable.selected);
			}else{
				selectedImg.setImageResource(R.drawable.unselected);
			}
	
		}

	
		// A new listener replaces the old one on each bind and captures this position's driver.
		// Tapping an already selected driver does nothing.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!driver.isSelected()) {
					setNotSelected();
					driver.setSelected(true);
					notifyDataSetChanged();
				}
			}
		});

		return view;

	}

	@Override
	public int getCount() {
		return drivers.size();
	}

	@Override
	public Object getItem(int pos) {
		return drivers.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so it changes when the list changes.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent means the layout's root layout params are not applied.
			view = LayoutInflater.from(context).inflate(layout, null);
		}
		return renderView(pos, view, parent);
	}

	private void setNotSelected() {
		for (Driver d : drivers) {
			d.setSelected(false);
		}
	}

	/**
	 * This replaces the list reference without redrawing, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setDatas(List<Driver>list) {
		drivers = list;
	}
	
	public void addDatas(List<Driver>list) {
		// This adds into whichever list the adapter currently holds, which is the same object the
		// caller passed in.
		drivers.addAll(list);
	}


}
