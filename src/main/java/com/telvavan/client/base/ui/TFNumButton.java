package com.telvavan.client.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A title bar button with a number badge at its top right corner, e.g. the count of unread
 * messages. The badge is hidden while the number is 0 or less.
 */
public class TFNumButton extends RelativeLayout {

    private TFTextView mMainText;

    private TFTextView mNumText;

    private Drawable mNumBackground;

    /**
     * Used for numbers of two or more digits, which need a wider badge than the round one.
     */
    private Drawable mSpecialNumBackground;

    public TFNumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // The whole button takes the clicks; the texts only mirror its pressed and enabled state
        // so that colour state lists follow the button.
        setClickable(true);

        mMainText = new TFTextView(context);
        // The badge's ALIGN_TOP and ALIGN_RIGHT rules refer to this id, so the main text needs
        // one.
        mMainText.setId(View.generateViewId());
        mMainText.setGravity(Gravity.CENTER);
        mMainText.setSingleLine(true);
        mMainText.setDuplicateParentStateEnabled(true);
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mMainText, mainParams);

        mNumText = new TFTextView(context);
        mNumText.setGravity(Gravity.CENTER);
        mNumText.setSingleLine(true);
        mNumText.setVisibility(View.GONE);
        final RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The badge pins its top right corner to the main text's, so it follows the text as its
        // width changes.
        numParams.addRule(RelativeLayout.ALIGN_TOP, mMainText.getId());
        numParams.addRule(RelativeLayout.ALIGN_RIGHT, mMainText.getId());
        addView(mNumText, numParams);
    }

    public void setText(CharSequence text) {
        mMainText.setText(text);
    }

    /**
     * Shows num on the badge, or hides the badge when num is 0 or less.
     */
    public void setNum(int num) {
        if (num > 0) {
            mNumText.setText(String.valueOf(num));
            // For example, 9 takes the round background and 10 the wide one; with no wide one set,
            // every number uses the round one.
            final Drawable background = (num > 9 && null != mSpecialNumBackground)
                    ? mSpecialNumBackground : mNumBackground;
            mNumText.setBackgroundDrawable(background);
            mNumText.setVisibility(View.VISIBLE);
        } else {
            mNumText.setVisibility(View.GONE);
        }
    }

    public void setMainBackground(int resId) {
        mMainText.setBackgroundResource(resId);
    }

    public void setMainTextColor(ColorStateList colors) {
        mMainText.setTextColor(colors);
    }

    /**
     * The size is in pixels, as read with getDimensionPixelSize.
     */
    public void setMainTextSize(int size) {
        mMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setMainMinEms(int minEms) {
        mMainText.setMinEms(minEms);
    }

    /**
     * This returns the text's own params, so changes show only after setMainTextParams or another
     * layout pass.
     */
    public RelativeLayout.LayoutParams getMainTextParams() {
        return (RelativeLayout.LayoutParams) mMainText.getLayoutParams();
    }

    /**
     * Replacing the params also replaces the CENTER_IN_PARENT rule; the badge still follows, since
     * its rules use the text's id.
     */
    public void setMainTextParams(RelativeLayout.LayoutParams params) {
        mMainText.setLayoutParams(params);
    }

    /**
     * The size is in pixels, as read with getDimensionPixelSize.
     */
    public void setNumTextSize(int size) {
        mNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNumTextColor(int color) {
        mNumText.setTextColor(color);
    }

    public void setNumBackground(Drawable drawable) {
        mNumBackground = drawable;
        // A badge on show takes the new drawable at once only if its current number uses this
        // kind; otherwise the next setNum applies it.
        if (mNumText.getVisibility() == View.VISIBLE && !isSpecialNum()) {
            mNumText.setBackgroundDrawable(drawable);
        }
    }

    public void setSpecialNumBackground(Drawable drawable) {
        mSpecialNumBackground = drawable;
        if (mNumText.getVisibility() == View.VISIBLE && isSpecialNum()) {
            mNumText.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children do not take the enabled state from their parent, so each is set so its colour
        // state list shows the disabled look.
        mMainText.setEnabled(enabled);
        mNumText.setEnabled(enabled);
    }

    /**
     * This reads the shown digits, so it agrees with setNum's num > 9 test: "10" has length 2.
     */
    private boolean isSpecialNum() {
        return mNumText.getText().length() > 1;
    }
}
