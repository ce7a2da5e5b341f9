/*
 * Read-only item that adds a single-line, end-ellipsized text view to the TFItemBase layout and
 * uses that text as its value. The selector items reuse mTextView and adjust its layout params.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFItemText extends TFItemBase {

    protected TFTextView mTextView;

    public TFItemText(Context context) {
        this(context, null);
    }

    public TFItemText(Context context, AttributeSet attrs) {
        this(context, attrs, null, null);
    }

    public TFItemText(Context context, String label, String name) {
        this(context, null, label, name);
    }

    public TFItemText(Context context, AttributeSet attrs, String label, String name) {
        super(context, attrs, label, name, 0);

        mTextView = new TFTextView(context);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setSingleLine(true);
        mTextView.setTextAppearance(context, TFResourceManager.getResourceID("TFText.Medium.Black",
                "style"));
        final int padding = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_10", "dimen"));
        final int paddingLeft = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        // Left side uses padding_14, the other sides padding_10.
        mTextView.setPadding(paddingLeft, padding, padding, padding);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mTextView, layoutParams);

        // The item's own padding is cleared; spacing comes from the text view's padding.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setValue(String value) {
        mTextView.setText(value);
    }

    @Override
    public String getValue() {
        // Returns the shown text trimmed, so "  a " yields "a".
        return mTextView.getText().toString().trim();
    }

    @Override
    public boolean isValidate() {
        // Always valid, since there is no input to check.
        return true;
    }

    @Override
    public void setHint(String hint) {
        // do nothing
    }

    public void setTextViewPadding(int left, int top, int right, int bottom) {
        mTextView.setPadding(left, top, right, bottom);
    }
}
