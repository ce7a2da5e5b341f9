package com.telvavan.client.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

/**
 * A form row: a label on the left, followed by the value view a subclass adds. The label is hidden
 * when it has no text. name identifies the field the row stands for.
 */
public abstract class TFItemBase extends LinearLayout {

    protected TFTextView mLabel;

    protected String mName;

    /**
     * labelWidth fixes the label's width in pixels; 0 lets the label wrap its text.
     */
    public TFItemBase(Context context, AttributeSet attrs, String label, String name,
            int labelWidth) {
        super(context, attrs);

        mName = name;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mLabel = new TFTextView(context);
        mLabel.setSingleLine(true);
        mLabel.setTextAppearance(context, TFResourceManager.getResourceID("TFText.Medium.Black",
                "style"));
        final int padding = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_10", "dimen"));
        final int paddingLeft = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        // Uses the same padding_14 left and padding_10 vertical values that TFItemTextInput gives
        // its field, with no right padding.
        mLabel.setPadding(paddingLeft, padding, 0, padding);
        mLabel.setText(label);
        // A null or empty label is GONE, so the value view starts at the row's left edge.
        mLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        // A fixed width lets several rows share one label width and line up their values.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                labelWidth > 0 ? labelWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mLabel, layoutParams);
    }

    public void setName(String name) {
        mName = name;
    }

    public abstract void setValue(String value);

    /**
     * The type depends on the row; TFItemTextInput returns the typed String.
     */
    public abstract Object getValue();

    /**
     * Whether the value may be submitted.
     */
    public abstract boolean isValidate();

    public abstract void setHint(String hint);
}
