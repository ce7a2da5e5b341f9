package com.telvavan.client.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An input field with an icon on its left, e.g. the e-mail field with a letter icon.
 */
public class TFItemIconLeft extends TFItemIconLeftBase {

    public TFItemIconLeft(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * The text as typed, not trimmed.
     */
    public String getValue() {
        // getContent is TFEditText's, which TFItemIconLeftBase builds on.
        return getContent();
    }
}
