/*
 * Offers a six-digit numeric input beside a button that asks for an SMS code, with a per-second
 * countdown shown on the button. The constructor swaps the inherited edit field for a new one,
 * placed in a two-to-one row with the button. A button click only forwards to the listener set by
 * setSmsBtnOnClickListener; startCountdown begins the countdown and stopCooldown ends it early.
 * Every countdown step runs as a Handler message processed in handleMessage.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

/**
 * Text input item with a button to apply for SMS code.
 */
public class TFItemSmsCode extends TFItemTextInput implements Handler.Callback {

    /**
     * Countdown length in seconds shown on the button.
     */
    private static final int SMS_DURATION = 30;

    /**
     * One countdown tick; arg1 carries the seconds to display.
     */
    private static final int MSG_SECOND = 1;
    /**
     * enable button again
     */
    private static final int MSG_COOLDOWN = 2;
    /**
     * start countdown manually
     */
    private static final int MSG_COUNTDOWN = 3;
    private final TFButton mSmsBtn;
    /**
     * Built with this object as callback on the looper of the thread running the constructor, so
     * the item must be created on a looper thread such as the UI thread.
     */
    private final Handler mHandler;
    private View.OnClickListener mCustomOnClickListener;
    /**
     * Delegates to the custom listener; with none set a click does nothing, and a click never
     * starts the countdown by itself.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomOnClickListener != null) {
                mCustomOnClickListener.onClick(v);
            }
        }
    };
    /**
     * Kept for string lookups while handling messages.
     */
    private Context mContext;

    public TFItemSmsCode(Context context) {
        this(context, null);
    }

    public TFItemSmsCode(Context context, AttributeSet attrs) {
        this(context, attrs, null, null, null);
    }

    public TFItemSmsCode(Context context, String label, String hint, String name) {
        this(context, null, label, hint, name);
    }

    public TFItemSmsCode(Context context, AttributeSet attrs, String label, String hint,
            String name) {
        super(context, attrs, label, hint, name, false, 0);

        mContext = context;

        mHandler = new Handler(this);

        setOrientation(LinearLayout.HORIZONTAL);

        // remove edittext added by TFItemTextInput
        removeView(mEditText);

        // container
        final LinearLayout smsContainer = new LinearLayout(context);
        // Weight sum 3 with weights 2 and 1 below gives the input two thirds and the button one
        // third of the container width.
        smsContainer.setWeightSum(3);
        smsContainer.setOrientation(LinearLayout.HORIZONTAL);
        smsContainer.setGravity(Gravity.CENTER_VERTICAL);

        // edittext
        mEditText = new TFEditText(context);
        // Replacement field; the parent's text watcher is attached to it at the end of the
        // constructor because the old field was removed.
        mEditText.setTextAppearance(context,
                TFResourceManager.getResourceID("TFEdit.Medium.Black", "style"));
        final int paddingForEdittext = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        final int padding30 = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_30", "dimen"));
        mEditText.setPadding(paddingForEdittext, paddingForEdittext, paddingForEdittext,
                paddingForEdittext);
        mEditText.setHint(hint);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at six characters, the exact length isValidate requires.
        mEditText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(6)
        });

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 2;
        layoutParams.setMargins(0, 0, 0, 0);
        smsContainer.addView(mEditText, layoutParams);

        // sms button
        mSmsBtn = new TFButton(context);
        mSmsBtn.setStyle(context, 1);
        mSmsBtn.setTextAppearance(context,
                TFResourceManager.getResourceID("TFText.Black", "style"));
        mSmsBtn.setText(TFStrings.get(context, "btn_get_sms_code"));
        mSmsBtn.setOnClickListener(mOnClickListener);
        mSmsBtn.setPadding(0, padding30, 0, padding30);

        final LinearLayout.LayoutParams smsBtnLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        smsBtnLayoutParams.weight = 1;
        smsBtnLayoutParams.setMargins(paddingForEdittext, 0, 0, 0);
        smsContainer.addView(mSmsBtn, smsBtnLayoutParams);

        final LinearLayout.LayoutParams containerLayoutParams;
        // container takes the full width when label is not displayed
        if (mLabel.getVisibility() == View.VISIBLE) {
            containerLayoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 7 shares the row with the visible label.
            containerLayoutParams.weight = 7;
        } else {
            containerLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        containerLayoutParams.setMargins(0, 0, 0, 0);
        containerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(smsContainer, containerLayoutParams);

        // listen changes in edittext
        mEditText.addTextChangedListener(mTextWatcher);
    }

    public void setSmsBtnOnClickListener(View.OnClickListener l) {
        mCustomOnClickListener = l;
    }

    public void stopCooldown() {
        // Ends the countdown at once: MSG_COOLDOWN re-enables the button and clears queued
        // messages.
        mHandler.sendEmptyMessage(MSG_COOLDOWN);
    }

    public void startCountdown() {
        // Posted rather than run directly, so the countdown starts on the handler's thread.
        mHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                // Shows 30 now and queues a tick carrying 29 one second later.
                mSmsBtn.setEnabled(false);
                mSmsBtn.setText(String.format(TFStrings.get(mContext, "btn_sms_code_cooldown"),
                        SMS_DURATION));
                Message nextMsg = Message.obtain();
                nextMsg.arg1 = SMS_DURATION - 1;
                nextMsg.what = MSG_SECOND;
                mHandler.sendMessageDelayed(nextMsg, 1000);
                break;
            }

            case MSG_SECOND: {
                final int index = msg.arg1;
                mSmsBtn.setText(String.format(TFStrings.get(mContext, "btn_sms_code_cooldown"),
                        index));

                // arg1 of 1 means the last second is showing, so cooldown follows a second later.
                // Trace: 30 at start, 29 after 1 s, down to 1 after 29 s, button re-enabled after
                // 30 s.
                if (0 == (index - 1)) {
                    mHandler.sendEmptyMessageDelayed(MSG_COOLDOWN, 1000);
                } else {
                    Message nextMsg = Message.obtain();
                    nextMsg.arg1 = index - 1;
                    nextMsg.what = MSG_SECOND;
                    mHandler.sendMessageDelayed(nextMsg, 1000);
                }

                break;
            }

            // enable button
            case MSG_COOLDOWN: {
                mSmsBtn.setEnabled(true);
                mSmsBtn.setText(TFStrings.get(mContext, "btn_get_sms_code"));
                // Clearing queued ticks lets stopCooldown cut a running countdown short; otherwise
                // the next tick would overwrite the text and keep counting.
                mHandler.removeMessages(MSG_SECOND);
                mHandler.removeMessages(MSG_COOLDOWN);
                break;
            }

            default: {
                break;
            }
        }

        // Returning false lets the Handler's own handleMessage run too, which for a plain Handler
        // does nothing.
        return false;
    }

    public void setSmsBtnEnable(boolean enabled) {
        mSmsBtn.setEnabled(enabled);
    }

    @Override
    public boolean isValidate() {
        // Checks length only; the numeric input type and six-character filter shape what can be
        // typed.
        return (6 == mEditText.getContent().length());
    }

    public void setEditTextPadding(int l, int t, int r, int b) {
        mEditText.setPadding(l, t, r, b);
    }
}
