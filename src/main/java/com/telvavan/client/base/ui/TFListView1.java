package com.telvavan.client.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that scrolls itself (unlike TFListView, which measures its full content height), with an
 * optional height cap and an optional divider below its last row.
 */
public class TFListView1 extends ListView {

    /**
     * 0 means no cap.
     */
    private int mMaxHeight;

    private boolean mShowBottomDivider;

    public TFListView1(Context context) {
        super(context);
    }

    public TFListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caps the list's height in pixels; beyond it the list scrolls.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    /**
     * Draws a divider under the last row as well. ListView already draws one there when room is
     * left below the last row, so a list that wraps its rows reserves one divider height for it.
     */
    public void showBottomDivider() {
        mShowBottomDivider = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            final int mode = MeasureSpec.getMode(heightMeasureSpec);
            final int size = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED height, as inside a ScrollView, would let the list grow to all its
            // rows, so it is capped as well; a larger AT_MOST or EXACTLY size is lowered to the
            // cap.
            if (MeasureSpec.UNSPECIFIED == mode || size > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height leaves no room to add, and with no divider drawable, no divider height
        // or no rows there is nothing to reserve.
        if (mShowBottomDivider && MeasureSpec.EXACTLY != heightMode && null != getDivider()
                && getDividerHeight() > 0 && getCount() > 0) {
            int height = getMeasuredHeight() + getDividerHeight();
            if (MeasureSpec.AT_MOST == heightMode) {
                // The extra divider must still fit the bound. For example, with a cap of 300 and
                // rows of 300, the height stays 300.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
