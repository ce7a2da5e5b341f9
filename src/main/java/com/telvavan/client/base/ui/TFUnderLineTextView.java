package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TFUnderLineTextView extends TFTextView {
    
    public TFUnderLineTextView(Context context) {
        this(context, null, 0);
    }
    
    public TFUnderLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TFUnderLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The underline flag is added to the paint's other flags, such as anti-aliasing.
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
    
}
