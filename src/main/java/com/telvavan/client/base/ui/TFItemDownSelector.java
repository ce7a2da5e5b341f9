/*
 * Shows one chosen option of a SelectorData array as single-line text with a down arrow, and lets
 * the user change it through a TFSelectorDialog. Clicking the item builds a fresh dialog from
 * mData, the title and mLastIndex. Clicking a dialog row records that row's index, updates the
 * shown text and mValue, and notifies the listener. setValue picks an option from code by matching
 * its value, and setData swaps the option array. Both click paths read and update mData,
 * mLastIndex and mValue.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

/**
 * TFItemDownSelector presents a down arrow on Item. click it can show a selector dialog.
 * its options are saved as TFSelectorDialog.SelectorData
 */
public class TFItemDownSelector extends TFItemText {
    /**
     * Options handed to the dialog; when null the item starts disabled.
     */
    private TFSelectorDialog.SelectorData[] mData;

    /**
     * Position the dialog is opened with; updated by a row click and setValue, and reset to 0 by
     * setData.
     */
    private int mLastIndex;

    /**
     * Value returned by getValue; stays null until a row is clicked or setValue finds a match.
     */
    private String mValue;

    private String mTitle;

    private OnSelectChangedListener mListener;

    /**
     * Passed unchanged as the third argument to the listener; set only through setSelectedId.
     */
    private int mSelectedId;
    /**
     * selector item's click
     */
    private final View.OnClickListener mSelectorItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects each dialog row view to carry its Integer position in mData as its tag.
            final int index = (Integer) v.getTag();

            mDialog.dismiss();

            mLastIndex = index;
            final TFSelectorDialog.SelectorData data = mData[index];
            // Shows shownText when it is non-empty, else left: shownText "" with left "Red"
            // displays "Red".
            mTextView.setText(TextUtils.isEmpty(data.shownText) ? data.left : data.shownText);
            mValue = data.value;
            if (null != mListener) {
                mListener.onSelectChanged(index, mData, mSelectedId);
            }
        }
    };
    /**
     * opens the selector dialog
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mDialog) mDialog.dismiss();

            // Any earlier dialog is dismissed and a new one is built on each click, so changes to
            // mData or mTitle since the last open take effect; without a title the label's text is
            // used.
            mDialog = new TFSelectorDialog(getContext(), (null != mTitle) ? mTitle : mLabel
                    .getText().toString(), mData, mLastIndex, mSelectorItemOnClickListener);
            mDialog.show();
        }
    };

    public TFItemDownSelector(Context context) {
        this(context, null);
    }

    public TFItemDownSelector(Context context, AttributeSet attrs) {
        this(context, attrs, null, null, null);
    }

    public TFItemDownSelector(Context context, String label, String name,
            TFSelectorDialog.SelectorData[] data) {
        this(context, null, label, name, data);
    }

    private TFSelectorDialog mDialog;

    public TFItemDownSelector(Context context, AttributeSet attrs, String label, String name,
            TFSelectorDialog.SelectorData[] data) {
        super(context, attrs, label, name);

        setOnClickListener(mOnClickListener);

        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setSingleLine();

        mData = data;
        // Starts enabled only with two or more options; a single option or null leaves it
        // disabled.
        setEnabled((null != data) && (1 < data.length));

        // The arrow goes into the right slot of the inner text view through the override below,
        // not onto the item itself.
        setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(
                TFResourceManager.getResourceID("btn_arrow_down", "drawable")), null);

        setBackgroundResource(TFResourceManager.getResourceID("bg_edittext_white", "drawable"));

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextView
                .getLayoutParams();
        // Changes the params TFItemText already gave the text view, so its MATCH_PARENT width and
        // centred gravity are kept.
        layoutParams.weight = 10;
        mTextView.setLayoutParams(layoutParams);

        // Keeps the left padding and clears top, right and bottom.
        setPadding(getPaddingLeft(), 0, 0, 0);
    }

    /**
     * Forwards to the inner text view, so compound drawables sit beside the text rather than on
     * the item.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setData(TFSelectorDialog.SelectorData[] data) {
        // Selection position goes back to the first option for the new array.
        setLastIndex(0);
        mData = data;
        // The text and mValue are not cleared, so the previous choice stays shown.
        setEnabled(data != null && data.length > 0);
    }

    @Override
    public void setHint(String hint) {
        // A null or empty hint clears the text; the hint is written as the displayed text itself.
        mTextView.setText(!TextUtils.isEmpty(hint) ? hint : "");
    }

    @Override
    public void setValue(String value) {
        int index = 0;
        // Walks mData in order and stops at the first case-insensitive match; with no match
        // nothing changes. mValue keeps the caller's spelling: setValue("abc") matching option
        // value "ABC" stores "abc".
        for (TFSelectorDialog.SelectorData data : mData) {
            if (data.value.equalsIgnoreCase(value)) {
                setLastIndex(index);
                mValue = value;
                mTextView.setText(TextUtils.isEmpty(data.shownText) ? data.left : data.shownText);
                break;
            }

            ++index;
        }
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public boolean isValidate() {
        // Valid once a value has been chosen by a click or matched by setValue.
        return !TextUtils.isEmpty(mValue);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        mListener = onSelectChangedListener;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLastIndex(int inLastIndex) {
        this.mLastIndex = inLastIndex;
    }

    public void setSingleLine() {
        mTextView.setSingleLine();
    }

    public void setSelectedId(int selectedId) {
        this.mSelectedId = selectedId;
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(int index, TFSelectorDialog.SelectorData[] data, int selectedId);
    }
}
