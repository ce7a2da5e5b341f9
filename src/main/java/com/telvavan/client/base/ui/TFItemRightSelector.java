/*
 * Shows single-line text on a drop-down background while keeping a value separate from that text.
 * setValue and getValue touch only mValue, and setText changes only what is shown, so callers must
 * set both; getValue does not read the text as TFItemText does.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFItemRightSelector extends TFItemText {
    private String mValue;

    public TFItemRightSelector(Context context, String label, String name) {
        super(context, label, name);

        mTextView.setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundResource(TFResourceManager.getResourceID("bg_select_down", "drawable"));

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextView
                .getLayoutParams();
        layoutParams.weight = 0;
        // Weight 0 with MATCH_PARENT makes the text view fill the row by width alone.
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mTextView.setLayoutParams(layoutParams);

        setPadding(getPaddingLeft(), 0, 0, 0);
    }

    @Override
    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
