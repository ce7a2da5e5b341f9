/*
 * A vertical column of an up arrow, a number label and a down arrow, built in code when the view
 * is constructed. Clicks on both arrows go through one shared handler. It tells the arrows apart
 * by the view IDs stored at build time and reports an add or a decrease to the listener, passing
 * the picker itself rather than the arrow. The picker keeps no count of its own: the label changes
 * only through setNum, so a listener that wants the number to move must work out the new value and
 * call setNum back.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFNumberPicker extends LinearLayout {
    public interface OnNumChangedListener {
        public void onNumAdd(View v);
        public void onNumDec(View v);
    }
    
    /**
     * Optional; while it is unset, arrow clicks do nothing.
     */
    private OnNumChangedListener mListener;
    
    private TFTextView mTextView;
    
    /**
     * A field initializer runs after the LinearLayout constructor and before initLayout, so this
     * handler already exists when initLayout attaches it to both arrows.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int id = v.getId();
                if (id == mUpID) {
                    mListener.onNumAdd(TFNumberPicker.this);
                } else if (id == mDownID) {
                    mListener.onNumDec(TFNumberPicker.this);
                }
            }
        }
    };
    
    /**
     * Each is set from its arrow's hashCode in initLayout and used as that arrow's view ID; both
     * stay 0 until then.
     */
    private int mUpID;
    private int mDownID;
    
    public TFNumberPicker(Context context) {
        this(context, null);
    }
    
    public TFNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initLayout(context);
    }
    
    public void setOnNumChangedListener(OnNumChangedListener listener) {
        mListener = listener;
    }
    
    public void setNum(int num) {
        mTextView.setText(formatNum(num));
    }
    
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        // The padding_18 dimension pads the top and bottom of both arrows, enlarging their touch
        // area without moving the images off centre.
        int padding =
            getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_18", "dimen"));
        
        ImageView iv = new ImageView(context);
        mUpID = iv.hashCode();
        iv.setId(mUpID);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setImageResource(TFResourceManager.getResourceID("btn_up_arrow", "drawable"));
        iv.setPadding(0, padding, 0, padding);
        
        LinearLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(iv, lp);
        iv.setOnClickListener(mOnClickListener);
        
        mTextView = new TFTextView(context);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mTextView.setTextAppearance(context,
            TFResourceManager.getResourceID("TFText.Large.Black", "style"));
        lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mTextView, lp);
        
        ImageView iv2 = new ImageView(context);
        mDownID = iv2.hashCode();
        iv2.setId(mDownID);
        iv2.setScaleType(ImageView.ScaleType.CENTER);
        iv2.setImageResource(TFResourceManager.getResourceID("btn_down_arrow", "drawable"));
        iv2.setPadding(0, padding, 0, padding);
        
        lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(iv2, lp);
        iv2.setOnClickListener(mOnClickListener);
    }
    
    /**
     * Pads single-digit values to two characters: 7 gives "07", while 12 stays "12".
     */
    private String formatNum(int num) {
        return num < 10 ? ("0" + num) : ("" + num);
    }
    
}
