/*
 * Feeds a ListView with Car rows and shows only each car's name in a TextView of an inflated row
 * layout. The public constructor uses the series row layout. The protected one takes any layout
 * and text id, so a subclass reuses the same binding. The list is held by reference, not copied,
 * so changes to it show after notifyDataSetChanged.
 */
package ucar.app.page.my.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ucar.app.R;
import ucar.app.model.Car;

/**
 * The series list of the model picker: one name a row, in list order.
 */
public class AdapterCarLV2 extends BaseAdapter {

	private Context context;

	private List<Car> list;

	private int layout, nameId;

	public AdapterCarLV2(Context context, List<Car> list) {
		this(context, list, R.layout.item_car_lv2, R.id.car_lv2_name);
	}

	/**
	 * The two ids must match: nameId has to name a TextView inside layout, or the cast in getView
	 * fails.
	 */
	protected AdapterCarLV2(Context context, List<Car> list, int layout, int nameId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.nameId = nameId;
	}

	public int getCount() {
		return list.size();
	}

	public Car getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only new rows are inflated; passing false
		// leaves attaching the row to the ListView.
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) convertView.findViewById(nameId)).setText(list.get(position).getName());
		return convertView;
	}
}
