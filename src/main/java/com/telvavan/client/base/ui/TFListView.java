/*
 * ListView with a transparent cache colour hint and selector, no overscroll effect, and a measure
 * pass that asks for the height of all its rows.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFListView extends ListView {

    public TFListView(Context context) {
        this(context, null);
    }

    public TFListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCacheColorHint(Color.TRANSPARENT);
        setSelector(TFResourceManager.getResourceID("transparent", "color"));

        ViewCompat
                .setOverScrollMode(TFListView.this, ViewCompat.OVER_SCROLL_NEVER);
    }

    public TFListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setCacheColorHint(Color.TRANSPARENT);
        setSelector(TFResourceManager.getResourceID("transparent", "color"));

        ViewCompat
                .setOverScrollMode(TFListView.this, ViewCompat.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and measures with AT_MOST and a huge size, so the list
        // reports the total height of its rows rather than a bounded scrolling height. Shifting
        // right by 2 keeps the size within the 30 bits a MeasureSpec leaves beside its two mode
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
