package com.telvavan.project.activity.home.armor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.ui.TFNumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Booking date picker, started by HGActivityOrderAddress for result 121. Year, month and day start
 * at today and step with the pickers' arrows; confirm returns RESULT_OK with the date as
 * "yyyy-MM-dd" in extra "date".
 */
public class HGActivityWheelDate extends TFActivityBase {
	private TFNumberPicker mYear;
	private TFNumberPicker mMonth;
	private TFNumberPicker mDay;
	/**
	 * Starts at the current date and time; the pickers show only its date fields.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private final TFNumberPicker.OnNumChangedListener mOnNumChangedListener = new TFNumberPicker.OnNumChangedListener() {
		@Override
		public void onNumAdd(View v) {
			// roll changes one field without carrying into the others; the day wraps within the
			// month's length.
			mCalendar.roll(getField(v), 1);
			update();
		}

		@Override
		public void onNumDec(View v) {
			// Rolling the month from 31 January gives 28 or 29 February; the day is kept within
			// the new month's length.
			mCalendar.roll(getField(v), -1);
			update();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wheel_date);

		mYear = (TFNumberPicker) findViewById(R.id.id_year);
		mMonth = (TFNumberPicker) findViewById(R.id.id_month);
		mDay = (TFNumberPicker) findViewById(R.id.id_day);
		mYear.setOnNumChangedListener(mOnNumChangedListener);
		mMonth.setOnNumChangedListener(mOnNumChangedListener);
		mDay.setOnNumChangedListener(mOnNumChangedListener);
		// Shows today before any arrow is pressed.
		update();

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Only the date goes back; the time of day in mCalendar is dropped.
				data.putExtra("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(mCalendar.getTime()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private int getField(View v) {
		// Any view other than the year or month picker counts as the day picker.
		return v == mYear ? Calendar.YEAR : v == mMonth ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
	}

	private void update() {
		mYear.setNum(mCalendar.get(Calendar.YEAR));
		// Calendar months are zero-based.
		mMonth.setNum(mCalendar.get(Calendar.MONTH) + 1);
		mDay.setNum(mCalendar.get(Calendar.DAY_OF_MONTH));
	}
}
