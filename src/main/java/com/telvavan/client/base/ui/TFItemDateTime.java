/*
 * Provides a read-only form field that opens a TFDateTimePickDialog on tap and shows the picked
 * value as text. The style fixed at construction decides both the dialog's pickers and the text
 * pattern. The dialog parses the current text with that same pattern and writes its result back
 * through mDateTimeSetListener. getValue can convert the shown text to another pattern set with
 * setOutFormat.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TFItemDateTime extends TFItemTextInput {
	
	private Context mContext;
	
	/**
	 * Holds the most recent dialog, so a later tap dismisses it before opening a new one.
	 */
	private TFDateTimePickDialog mDialog;
	
	private final TFDateTimePickDialog.OnDateTimeSetListener mDateTimeSetListener = new TFDateTimePickDialog.OnDateTimeSetListener() {

		@Override
		public void onDateTimeSet(String value) {
			mEditText.setText(value);
		}
	};
	
	/**
	 * TFDateTimePickDialog switches on these same constants for both visibility and format.
	 */
	public static final int STYLE_DATE_TIME = 1;
	
	public static final int STYLE_DATE_MONTH = 2;
	
	public static final int STYLE_DATE = 3;
	
	public static final int STYLE_TIME = 4;
	
	public static final int STYLE_DATE_MONTH_CN = 5;

	private int mStyle;
	
	private String mOutFormat;
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When mEnable is false, taps do nothing. A new dialog is built on each tap so it
			// starts from the current text.
			if(mEnable){
				if (null != mDialog) {
					mDialog.dismiss();
				}
				
				mDialog = new TFDateTimePickDialog(getContext(), mStyle, mEditText.getContent(), mDateTimeSetListener);
				mDialog.show();
			}
		}
	};
	boolean mEnable = true;

	public TFItemDateTime(Context context) {
		this(context, null);
	}
	
	public TFItemDateTime(Context context, String label,
			int style, boolean isNeedBackground) {
		this(context, null, label, "", "", style, isNeedBackground);
	}

	public TFItemDateTime(Context context, AttributeSet attrs) {
		// The XML constructor uses STYLE_DATE_TIME with a background.
		this(context, attrs, "", "", "", TFItemDateTime.STYLE_DATE_TIME, true);
	}

	public TFItemDateTime(Context context, String label, String hint, String name, int style) {
		this(context, null, label, hint, name, style);
	}

	public TFItemDateTime(Context context, String label, String hint, String name, int style, boolean isNeedBackground) {
		this(context, null, label, hint, name, style, isNeedBackground);
	}

	public TFItemDateTime(Context context, AttributeSet attrs, String label,
			String hint, String name, int style, boolean isNeedBackground) {
		super(context, attrs, label, hint, name,isNeedBackground,0);

		mContext = context;
		
		mStyle = style;
		
		// The text changes only through the dialog or setValue, because typing and deleting are
		// turned off.
		mEditText.setReadOnly();
		mEditText.setBackgroundResource(TFResourceManager.getResourceID("bg_edittext_white", "drawable"));
		mEditText.setDelEnable(false);
		mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				mContext.getResources().getDrawable(TFResourceManager.getResourceID("btn_arrow_down", "drawable")), null);
		mEditText.addOnClickListener(mOnClickListener);
		setBackgroundResource(TFResourceManager.getResourceID("bg_edittext_white", "drawable"));
	}
	
	public TFItemDateTime(Context context, AttributeSet attrs, String label,
			String hint, String name, int style) {
		super(context, attrs, label, hint, name);
		
		mContext = context;
		
		mStyle = style;
		
		mEditText.setReadOnly();
		mEditText.setDelEnable(false);
		mEditText.addOnClickListener(mOnClickListener);
		
		// This constructor hides the label and sets no background.
		mLabel.setVisibility(View.GONE);
	}
	
	public void setClickEnable(boolean enable){
		mEnable = enable;
	}

	@Override
	public void setValue(String value) {
		// An empty value is replaced by the current time in the style's pattern. A non-empty value
		// is shown as given, without checking it against the pattern.
		if (TextUtils.isEmpty(value)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			mEditText.setText(getFormat().format(calendar.getTime()));
		} else {
			mEditText.setText(value);
		}
	}

	@Override
	public String getValue() {
		String value = (String) super.getValue();
		try {
			// A null out format returns the shown text unchanged. With STYLE_DATE and out format
			// "yyyyMMdd", a "yyyy-MM-dd" text comes back as the same date without dashes. If the
			// text does not parse, as with empty text, the exception is caught and the unconverted
			// text is returned.
			if (null != mOutFormat) {
				value = new SimpleDateFormat(mOutFormat, Locale.CHINA).format(getFormat().parse(value));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public void setOutFormat(String format) {
		mOutFormat = format;
	}
	
	/**
	 * Must match TFDateTimePickDialog.getFormat for each style. Otherwise the dialog cannot parse
	 * the text and falls back to the current time, and the getValue conversion fails.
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

}
