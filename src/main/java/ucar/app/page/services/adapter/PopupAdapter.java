/*
 * Lists strings for a popup, each in the R.id.tv text view of the given row layout.
 * setPressPostion marks one row as pressed. getView gives that row the press background and every
 * other row the normal one. A new mark shows only after the list is redrawn, for example through
 * notifyDataSetChanged.
 */
package ucar.app.page.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ucar.app.R;

/**
 * The rows of a filter popup: one text a row, the pressed row on the press drawable.
 */
public class PopupAdapter extends BaseAdapter {

	private Context context;

	private int layout, normalDrawable, pressDrawable;

	private List<String> items;

	/**
	 * -1 marks no row, because no position equals it.
	 */
	private int pressPosition = -1;

	public PopupAdapter(Context context, int layout, List<String> items, int normalDrawable, int pressDrawable) {
		this.context = context;
		this.layout = layout;
		this.items = items;
		this.normalDrawable = normalDrawable;
		this.pressDrawable = pressDrawable;
	}

	public void setPressPostion(int position) {
		pressPosition = position;
	}

	public int getCount() {
		return items.size();
	}

	public String getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(items.get(position));
		// The background is set on every bind, so a recycled row that was pressed before gets its
		// normal background back.
		convertView.setBackgroundResource(position == pressPosition ? pressDrawable : normalDrawable);
		return convertView;
	}
}
