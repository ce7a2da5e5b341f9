/*
 * A TabWidget laid out horizontally that keeps the context's resources in a field; addView passes
 * straight to the standard TabWidget behaviour.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class TFTabWidget extends TabWidget{
    private Resources mResources;
    
    public TFTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = context.getResources();
        setOrientation(HORIZONTAL);
    }
    
    @Override
    public void addView(View child) {
        super.addView(child);
    }
}
