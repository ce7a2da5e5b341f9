/*
 * Lets the user edit one Calendar through six number pickers and returns the chosen value as a
 * string. The constructor inflates the layout and wires every picker to one shared listener. It
 * then applies the style, which decides both the visible pickers and the text pattern, and seeds
 * mCalendar from the incoming string. Each plus or minus tap rolls one Calendar field and repaints
 * all pickers from mCalendar, so the calendar is the single source of truth. OK dismisses and
 * passes the calendar, formatted with the style's pattern, to the listener; cancel only dismisses.
 */
package com.telvavan.client.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 分别选择年、月、日、时、分、秒
 */
public class TFDateTimePickDialog extends Dialog {
	
	/**
	 * Used only to fetch the localized year and month labels for the STYLE_DATE_MONTH_CN pattern.
	 */
	private Context mContext;
	
	/**
	 * Starts at 0, which matches no STYLE_ constant, so the first updateStyle call with a known
	 * style always applies its visibilities.
	 */
	private int mStyle;
	
	private final OnDateTimeSetListener mListener;

	private final TFNumberPicker mYear;

	private final TFNumberPicker mMonth;

	private final TFNumberPicker mDay;

	private final TFNumberPicker mHour;

	private final TFNumberPicker mMinute;

	private final TFNumberPicker mSecond;
	
	private final View mDateContainer;
	
	private final View mTimeContainer;
	
	private final View mDivider;
	
	/**
	 * Created in setCurrent and then changed in place by the roll handlers; every picker value is
	 * read back from it.
	 */
	private Calendar mCalendar;

	public TFDateTimePickDialog(Context context, int style, String current, OnDateTimeSetListener listener) {
		super(context, TFResourceManager.getResourceID("TFDialog", "style"));
		
		mContext = context;
		mListener = listener;
		
		setContentView(TFResourceManager.getResourceID("view_dialog_datetime_picker", "layout"));
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
		
		mYear = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_year", "id"));
		// mOnNumChangedListener is a field initializer, so it is already assigned when the
		// constructor body runs, even though it is declared further down.
		mYear.setOnNumChangedListener(mOnNumChangedListener);
		mMonth = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_month", "id"));
		mMonth.setOnNumChangedListener(mOnNumChangedListener);
		mDay = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_day", "id"));
		mDay.setOnNumChangedListener(mOnNumChangedListener);
		mHour = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_hour", "id"));
		mHour.setOnNumChangedListener(mOnNumChangedListener);
		mMinute = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_minute", "id"));
		mMinute.setOnNumChangedListener(mOnNumChangedListener);
		mSecond = (TFNumberPicker) findViewById(TFResourceManager.getResourceID("picker_second", "id"));
		mSecond.setOnNumChangedListener(mOnNumChangedListener);
		
		mDateContainer = findViewById(TFResourceManager.getResourceID("view_date", "id"));
		mTimeContainer = findViewById(TFResourceManager.getResourceID("view_time", "id"));
		mDivider = findViewById(TFResourceManager.getResourceID("img_divider", "id"));
		
		// Order matters: setCurrent parses with getFormat, which picks its pattern from mStyle, so
		// the style must be set first.
		updateStyle(style);
		setCurrent(current);
		
		findViewById(TFResourceManager.getResourceID("btn_ok", "id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (null != mListener) {
					mListener.onDateTimeSet(getCurrent());
				}
			}
		});
		
		findViewById(TFResourceManager.getResourceID("btn_cancel", "id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void updateStyle(int style) {
		// A repeated style returns without touching any view. An unknown style changes no view but
		// is still stored in mStyle. STYLE_TIME leaves mDay as it was, because the whole date
		// container is hidden.
		if (style != mStyle) {
			switch(style) {
				case TFItemDateTime.STYLE_DATE_TIME:
					mDateContainer.setVisibility(View.VISIBLE);
					mDay.setVisibility(View.VISIBLE);
					mTimeContainer.setVisibility(View.VISIBLE);
					mDivider.setVisibility(View.VISIBLE);
					break;
				case TFItemDateTime.STYLE_DATE_MONTH:
					mDateContainer.setVisibility(View.VISIBLE);
					mDay.setVisibility(View.GONE);
					mTimeContainer.setVisibility(View.GONE);
					mDivider.setVisibility(View.GONE);
					break;
				case TFItemDateTime.STYLE_DATE:
					mDateContainer.setVisibility(View.VISIBLE);
					mDay.setVisibility(View.VISIBLE);
					mTimeContainer.setVisibility(View.GONE);
					mDivider.setVisibility(View.GONE);
					break;
				case TFItemDateTime.STYLE_TIME:
					mDateContainer.setVisibility(View.GONE);
					mTimeContainer.setVisibility(View.VISIBLE);
					mDivider.setVisibility(View.GONE);
					break;
				case TFItemDateTime.STYLE_DATE_MONTH_CN:
					mDateContainer.setVisibility(View.VISIBLE);
					mDay.setVisibility(View.GONE);
					mTimeContainer.setVisibility(View.GONE);
					mDivider.setVisibility(View.GONE);
					break;
			}
			
			mStyle = style;
			
		}
	}
	
	private void setCurrent(String current) {
		// Starts from now, so an empty or unparsable string opens the dialog at the current time.
		// setTime replaces the whole instant, so fields missing from the pattern (day and time for
		// "yyyy-MM") take the formatter's defaults rather than today's values.
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		if (false == TextUtils.isEmpty(current)) {
			try {
				mCalendar.setTime(getFormat().parse(current));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		update();
	}
	
	private void update() {
		mYear.setNum(mCalendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added for display; January shows as 1.
		mMonth.setNum(mCalendar.get(Calendar.MONTH) + 1);
		mDay.setNum(mCalendar.get(Calendar.DAY_OF_MONTH));
		mHour.setNum(mCalendar.get(Calendar.HOUR_OF_DAY));
		mMinute.setNum(mCalendar.get(Calendar.MINUTE));
		mSecond.setNum(mCalendar.get(Calendar.SECOND));
	}

	private int getField(View v) {
		// Maps a picker back to the Calendar field it edits by object identity; any other view
		// yields -1.
		return v == mYear ? Calendar.YEAR : v == mMonth ? Calendar.MONTH : v == mDay ? Calendar.DAY_OF_MONTH
				: v == mHour ? Calendar.HOUR_OF_DAY : v == mMinute ? Calendar.MINUTE : v == mSecond ? Calendar.SECOND : -1;
	}
	
	private final TFNumberPicker.OnNumChangedListener mOnNumChangedListener = new TFNumberPicker.OnNumChangedListener() {

		@Override
		public void onNumDec(View v) {
			int field = getField(v);
			// roll wraps within the field without carrying into larger fields: rolling MONTH up
			// from 12 gives 1 in the same year, and rolling MINUTE down from 0 gives 59 with the
			// hour unchanged. On a Gregorian calendar a day that no longer fits is pinned, so day
			// 31 becomes 30 when rolling into a 30-day month.
			mCalendar.roll(field, -1);
			// All six pickers are repainted because a roll can also change another field, such as
			// the pinned day.
			update();
		}
		@Override
		public void onNumAdd(View v) {
			int field = getField(v);
			mCalendar.roll(field, 1);
			update();
		}
	};
	
	/**
	 * The patterns must match TFItemDateTime.getFormat, since the field's text is parsed here and
	 * the result is written back there. An unknown style yields null. The CN pattern puts the
	 * localized year and month labels between the numbers.
	 */
	private SimpleDateFormat getFormat() {
		SimpleDateFormat f = null;
		
		switch(mStyle) {
			case TFItemDateTime.STYLE_DATE_TIME:
				f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				break;
			case TFItemDateTime.STYLE_DATE_MONTH:
				f = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
				break;
			case TFItemDateTime.STYLE_DATE:
				f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				break;
			case TFItemDateTime.STYLE_TIME:
				f = new SimpleDateFormat("HHmmss", Locale.CHINA);
				break;
			case TFItemDateTime.STYLE_DATE_MONTH_CN:
				f = new SimpleDateFormat("yyyy" + TFStrings.get(mContext, "label_year") + "MM" +
						TFStrings.get(mContext, "label_month"), Locale.CHINA);
				break;
		}
		
		return f;
	}
	
	private String getCurrent() {
		// Only the fields in the style's pattern reach the caller; STYLE_DATE_TIME has no seconds,
		// so the second picker's value is dropped.
		return getFormat().format(mCalendar.getTime());
	}
	
	/**
	 * Called once after OK with the formatted value; cancel never calls it.
	 */
	public interface OnDateTimeSetListener {
		public void onDateTimeSet(String value);
	}

}
