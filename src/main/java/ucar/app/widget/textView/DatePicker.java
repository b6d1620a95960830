/*
 * Builds year, month and day wheels from the date_picker layout, all set to today at creation. The
 * year wheel spans this year and next. When the year or month wheel moves, the day wheel's maximum
 * is reset to that month's length. getCalendar reads the three wheels into a Calendar at midnight.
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
 * Picks a date with year, month and day wheels (layout date_picker), starting at today.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private NumberPicker years, months, days;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
		Calendar now = Calendar.getInstance();
		years = wheel(R.id.time_years, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + 1, now.get(Calendar.YEAR));
		// Calendar months run from 0 to 11 while the wheel shows 1 to 12, hence the +1 here and
		// the -1 when the wheels are read.
		months = wheel(R.id.time_mouths, 1, 12, now.get(Calendar.MONTH) + 1);
		days = wheel(R.id.time_days, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker wheel(int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		return picker;
	}

	/** Keeps the day within the chosen month. */
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A change of day never changes the month's length.
		if (picker == days) return;
		Calendar month = Calendar.getInstance();
		// clear() drops today's day and time so that the date is exactly the first of the chosen
		// month; February 2024 gives a maximum of 29. NumberPicker lowers a shown day that is
		// above the new maximum.
		month.clear();
		month.set(years.getValue(), months.getValue() - 1, 1);
		days.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		// clear() leaves the time fields at zero, so the result is midnight of the chosen day.
		c.clear();
		c.set(years.getValue(), months.getValue() - 1, days.getValue());
		return c;
	}
}
