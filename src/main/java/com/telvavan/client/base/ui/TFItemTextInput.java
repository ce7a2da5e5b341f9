/*
 * A labelled form row whose value lives in a TFEditText added after TFItemBase's label. Every
 * constructor leads to the seven-argument one, which styles and pads the field, attaches
 * mTextWatcher and may give the row a white background. mTextWatcher passes each change of the
 * field on to the watchers added through addTextChangedListener, with this row as the view, so
 * listeners see the row rather than the inner field. Value, emptiness, hint and input type calls
 * are handed to the field.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

import java.util.ArrayList;

/**
 * A form row with a text field after the label. Text changes are passed on to the watchers added
 * here, with this row as the view.
 */
public class TFItemTextInput extends TFItemBase {

    /**
     * Not final: a subclass may swap in its own field, and then attaches mTextWatcher to it.
     */
    protected TFEditText mEditText;

    /**
     * Watchers run in the order they were added; none can be removed.
     */
    private final ArrayList<TFEditText.TFTextWatcher> mTextWatchers = new ArrayList<TFEditText.TFTextWatcher>();

    /**
     * Attached to mEditText; forwards each change to the row's watchers.
     */
    protected final TFEditText.TFTextWatcher mTextWatcher = new TFEditText.TFTextWatcher() {
        @Override
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
            for (TFEditText.TFTextWatcher w : mTextWatchers) {
                w.beforeTextChanged(TFItemTextInput.this, s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
            for (TFEditText.TFTextWatcher w : mTextWatchers) {
                w.onTextChanged(TFItemTextInput.this, s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(View v, Editable s) {
            for (TFEditText.TFTextWatcher w : mTextWatchers) {
                w.afterTextChanged(TFItemTextInput.this, s);
            }
        }
    };

    public TFItemTextInput(Context context, AttributeSet attrs) {
        // A row inflated from a layout gets no label (TFItemBase hides it), no hint and no name.
        this(context, attrs, null, null, null);
    }

    public TFItemTextInput(Context context, String label, String hint, String name) {
        this(context, null, label, hint, name);
    }

    public TFItemTextInput(Context context, AttributeSet attrs, String label, String hint,
            String name) {
        // Defaults: the background is wanted, and a label width of 0 lets the label wrap its text.
        this(context, attrs, label, hint, name, true, 0);
    }

    /**
     * isNeedBackground gives the row the white input background unless it already has one (e.g.
     * from the layout). labelWidth is passed to TFItemBase.
     */
    public TFItemTextInput(Context context, AttributeSet attrs, String label, String hint,
            String name, boolean isNeedBackground, int labelWidth) {
        super(context, attrs, label, name, labelWidth);

        mEditText = new TFEditText(context);
        mEditText.setTextAppearance(context,
                TFResourceManager.getResourceID("TFEdit.Medium.Black", "style"));
        final int padding = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_10", "dimen"));
        final int paddingLeft = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        // The left padding is padding_14 to match the label's left, and the other sides use
        // padding_10.
        mEditText.setPadding(paddingLeft, padding, padding, padding);
        mEditText.setHint(hint);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mEditText, layoutParams);
        mEditText.addTextChangedListener(mTextWatcher);

        // A background given in attrs is already set by the LinearLayout constructor and is kept.
        if (isNeedBackground && null == getBackground()) {
            setBackgroundResource(TFResourceManager.getResourceID("bg_edittext_white", "drawable"));
        }

        // Clears any padding the background drawable brought, so only the field's own padding sets
        // the spacing.
        setPadding(0, 0, 0, 0);
    }

    public void addTextChangedListener(TFEditText.TFTextWatcher watcher) {
        mTextWatchers.add(watcher);
    }

    public boolean isEmpty() {
        return mEditText.isEmpty();
    }

    public void setPassword() {
        mEditText.setPassword();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    @Override
    public void setValue(String value) {
        mEditText.setText(value);
    }

    /**
     * The text as typed, not trimmed.
     */
    @Override
    public Object getValue() {
        return mEditText.getContent();
    }

    @Override
    public boolean isValidate() {
        // Valid means at least one character; spaces alone count, because the text is not trimmed.
        return !mEditText.isEmpty();
    }

    @Override
    public void setHint(String hint) {
        mEditText.setHint(hint);
    }
}
