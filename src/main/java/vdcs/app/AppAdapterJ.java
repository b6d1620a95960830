package vdcs.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * A list adapter over the rows of a response; each row is drawn by renderView on the layout.
 */
public abstract class AppAdapterJ extends BaseAdapter {

	protected utilJSONArray objs;

	protected Context context;

	protected int layoutRes;

	public AppAdapterJ(utilJSONArray objs, Context context, int layoutRes) {
		this.objs = objs == null ? new utilJSONArray() : objs;
		this.context = context;
		this.layoutRes = layoutRes;
	}

	public abstract View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj);

	/** Appends the rows of another page. */
	public void additems(utilJSONArray more) {
		for (int i = 0; more != null && i < more.size(); i++) objs.add(more.getJSONObject(i));
	}

	/**
	 * Replaces the rows in the list this adapter holds, so that a subclass holding it stays in
	 * step; null empties it.
	 */
	public void setData(utilJSONArray data) {
		if (data == objs) return;
		while (objs.size() > 0) objs.remove(objs.size() - 1);
		additems(data);
	}

	public utilJSONArray getData() {
		return objs;
	}

	public int getCount() {
		return objs.size();
	}

	public utilJSONObject getItem(int position) {
		return objs.getJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		return renderView(position, convertView, parent, getItem(position));
	}
}
