package ucar.app.page.my.car;

import android.content.Context;

import java.util.List;

import ucar.app.R;
import ucar.app.model.Car;

/**
 * The type list of the model picker: one name a row, in list order.
 */
public class AdapterCarLV3 extends AdapterCarLV2 {

	public AdapterCarLV3(Context context, List<Car> list) {
		super(context, list, R.layout.item_car_lv3, R.id.car_lv3_name);
	}
}
