/*
 * Builds hour and minute wheels from the time_picker layout, set to the current time at creation;
 * getHour and getMinute read the wheels.
 */
package ucar.app.widget.textView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import ucar.app.R;

/**
 * Picks a time with hour and minute wheels (layout time_picker), starting at now.
 */
public class TimePicker extends LinearLayout {

	private NumberPicker hours, minutes;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);
		Calendar now = Calendar.getInstance();
		// A 24-hour wheel from 0 to 23, filled from HOUR_OF_DAY, so 3 pm starts at 15.
		hours = wheel(R.id.time_hours, 23, now.get(Calendar.HOUR_OF_DAY));
		minutes = wheel(R.id.time_minutes, 59, now.get(Calendar.MINUTE));
	}

	private NumberPicker wheel(int id, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		// Min and max are set before the value, so the value lies inside the range; no change
		// listener is attached.
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		return picker;
	}

	public int getHour() {
		return hours.getValue();
	}

	public int getMinute() {
		return minutes.getValue();
	}
}
