package com.telvavan.client.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. Layouts and code use it wherever a plain TextView would do, so styles such
 * as TFText.Medium.Black are applied through the usual TextView attributes and setTextAppearance.
 */
public class TFTextView extends TextView {

    public TFTextView(Context context) {
        super(context);
    }

    public TFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle is a style attribute; TextView applies it beneath the layout's own attributes.
     */
    public TFTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
