/*
 * Lays out a TFEditText with a clickable icon at its left edge and the edit field stretched
 * between that icon and the inherited delete button. initLayout runs after the TFEditText
 * constructor, because it positions the inherited mEditText and refers to mDelBtn. Clicks on the
 * icon fan out to every listener registered through addOnIconClickListener.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvavan.client.base.utils.TFResourceManager;

import java.util.ArrayList;

/**
 * represents an item that icon shown on left side
 */
public class TFItemIconLeftBase extends TFEditText {

    private ImageView mIcon;

    /**
     * Called in insertion order; a listener added twice runs twice, and none can be removed.
     */
    private ArrayList<View.OnClickListener> mIconClickListeners = new ArrayList<View.OnClickListener>();

    private View.OnClickListener mIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View.OnClickListener l : mIconClickListeners) {
                l.onClick(v);
            }
        }
    };

    public TFItemIconLeftBase(Context context) {
        this(context, null);
    }

    public TFItemIconLeftBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFItemIconLeftBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void addOnIconClickListener(View.OnClickListener l) {
        mIconClickListeners.add(l);
    }

    /**
     * The item's own padding is cleared so the icon and field sit against its edges.
     */
    private void initLayout() {
        setPadding(0, 0, 0, 0);

        final int padding12 = mContext.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_12", "dimen"));
        final int padding20 = mContext.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_20", "dimen"));

        // icon
        mIcon = new ImageView(mContext);
        // The icon needs an id so the edit field's RIGHT_OF rule can refer to it; its hash code
        // serves as that id.
        mIcon.setId(mIcon.hashCode());
        mIcon.setOnClickListener(mIconClickListener);
        final int paddingLeft = padding12;
        final int paddingRight = padding20;
        final int paddingTop = padding12;
        final int paddingBottom = padding12;
        // 12 on left, top and bottom and 20 on the right leaves a wider gap on the text side.
        mIcon.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the left edge and centred vertically.
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        iconLayoutParams.setMargins(0, 0, 0, 0);
        addView(mIcon, iconLayoutParams);

        // edittext
        final RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the field between the delete button and the icon; mDelBtn must already carry an
        // id from TFEditText.
        editTextLayoutParams.addRule(RelativeLayout.LEFT_OF, mDelBtn.getId());
        editTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
        editTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The field's own padding is cleared, so the space before the text comes only from the
        // icon's right padding.
        mEditText.setPadding(0, 0, 0, 0);
        mEditText.setLayoutParams(editTextLayoutParams);
    }
}
