/*
 * Lays out a TFEditText with a clickable icon pinned to its right edge and moves the inherited
 * delete button to sit just left of that icon. initLayout runs after the TFEditText constructor so
 * that mDelBtn exists to be repositioned. Icon clicks fan out to the listeners added through
 * addOnIconClickListener.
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
 * represents an item that icon shown on right side
 */
public class TFItemIconRightBase extends TFEditText {

    private ImageView mIcon;

    /**
     * Called in insertion order; duplicates run once per addition, and none can be removed.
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

    public TFItemIconRightBase(Context context) {
        this(context, null);
    }

    public TFItemIconRightBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFItemIconRightBase(Context context, AttributeSet attrs, int defStyle) {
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

    private void initLayout() {
        // The item's own padding is cleared so the icon's placement depends only on its own
        // padding.
        setPadding(0, 0, 0, 0);

        final int padding14 = mContext.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        final int padding20 = mContext.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_20", "dimen"));

        // icon
        mIcon = new ImageView(mContext);
        // The icon needs an id, taken from its hash code, so the delete button's LEFT_OF rule can
        // refer to it.
        mIcon.setId(mIcon.hashCode());
        mIcon.setOnClickListener(mIconClickListener);
        final int paddingLeft = 0;
        final int paddingRight = padding20;
        final int paddingTop = 0;
        final int paddingBottom = 0;
        // Only right padding, padding_20, is set; the other sides are zero.
        mIcon.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(mIcon, iconLayoutParams);

        // delete button
        final RelativeLayout.LayoutParams delLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New params replace the delete button's earlier placement, and padding_14 as its right
        // margin spaces it from the icon.
        delLayoutParams.addRule(RelativeLayout.LEFT_OF, mIcon.getId());
        delLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        delLayoutParams.rightMargin = padding14;
        mDelBtn.setLayoutParams(delLayoutParams);
    }
}
