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
        // setFlags replaces every paint flag with the underline flag, so flags such as
        // anti-aliasing set earlier are cleared.
        getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    
}
