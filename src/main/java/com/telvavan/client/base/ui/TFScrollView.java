/*
 * A ScrollView that reports its vertical offset to one listener on every touch event and every
 * scroll change. When a finger lifts, or when the scroll changes, a handler checks the offset
 * every 10 ms and keeps rescheduling itself until two reads agree, so polling continues while the
 * content is still moving.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TFScrollView extends ScrollView {
    private OnScrollListener listener;

    public interface OnScrollListener {
        public void onScroll(int scrollY);
    }

    /**
     * Last offset seen, written by the touch handler and by each poll; a poll that finds the same
     * value stops the chain.
     */
    private int lastScrollY;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that built the
     * view.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            int scrollY = TFScrollView.this.getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(), 10);
            }
        }

    };

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public TFScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public TFScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            lastScrollY = this.getScrollY();
            listener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // Starts polling on finger lift, because the content may keep moving after the touch
            // ends.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 10);
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(t);
            // Each scroll change queues another poll, so several chains can run at once until the
            // offset settles.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 10);
        }
    }
}
