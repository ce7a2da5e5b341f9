package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvavan.client.base.utils.TFResourceManager;

import java.util.ArrayList;

/**
 * An edit box with a delete button on its right that clears the text. The text field itself is
 * mEditText; this layout only frames it, so subclasses can add views around it (see
 * TFItemIconLeftBase and TFItemIconRightBase). The delete button shows while the field has focus
 * and holds text.
 */
public class TFEditText extends RelativeLayout {

    /**
     * Receives the text changes of the field, with the TFEditText (or the item owning it) as v.
     */
    public interface TFTextWatcher {
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after);

        public void onTextChanged(View v, CharSequence s, int start, int before, int count);

        public void afterTextChanged(View v, Editable s);
    }

    /**
     * Kept for building the child views in initLayout.
     */
    protected Context mContext;

    protected EditText mEditText;

    protected ImageView mDelBtn;

    private boolean mDelEnable = true;

    /**
     * Watchers run in the order they were added; none can be removed.
     */
    private final ArrayList<TFTextWatcher> mTextWatchers = new ArrayList<TFTextWatcher>();

    /**
     * The dispatcher is attached only when the first listener is added; until then, clicks behave
     * as the views' defaults.
     */
    private final ArrayList<View.OnClickListener> mClickListeners = new ArrayList<View.OnClickListener>();

    private final View.OnClickListener mClickDispatcher = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View.OnClickListener l : mClickListeners) {
                // Passes the frame, not the inner field, so listeners see the same view whichever
                // one was clicked.
                l.onClick(TFEditText.this);
            }
        }
    };

    /**
     * Attached to mEditText; it turns each call into calls on the TFTextWatcher list, with this
     * view as v.
     */
    private final TextWatcher mInnerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            for (TFTextWatcher w : mTextWatchers) {
                w.beforeTextChanged(TFEditText.this, s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the delete button in step with every change, including setText calls and the
            // button's own clearing.
            updateDelBtn();
            for (TFTextWatcher w : mTextWatchers) {
                w.onTextChanged(TFEditText.this, s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (TFTextWatcher w : mTextWatchers) {
                w.afterTextChanged(TFEditText.this, s);
            }
        }
    };

    public TFEditText(Context context) {
        this(context, null);
    }

    public TFEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The children are built in the constructor, so subclasses can use mEditText as soon as
        // super returns.
        initLayout();
    }

    private void initLayout() {
        // delete button; it needs an id because the field is placed LEFT_OF it
        mDelBtn = new ImageView(mContext);
        // View.generateViewId needs API level 17.
        mDelBtn.setId(View.generateViewId());
        mDelBtn.setImageResource(TFResourceManager.getResourceID("btn_del", "drawable"));
        mDelBtn.setVisibility(View.GONE);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through setText, so watchers see the change and updateDelBtn hides the
                // button again.
                mEditText.setText("");
            }
        });
        final RelativeLayout.LayoutParams delLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        delLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        delLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(mDelBtn, delLayoutParams);

        // edit text; the frame draws the background, so the field has none of its own
        mEditText = new EditText(mContext);
        mEditText.setId(View.generateViewId());
        mEditText.setBackgroundDrawable(null);
        mEditText.setPadding(0, 0, 0, 0);
        // Single line: the field never grows taller than one line of text.
        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(mInnerWatcher);
        // Focus alone changes visibility: the button shows on gaining focus with text and hides on
        // losing it.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDelBtn();
            }
        });
        final RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The field takes the width left of the button.
        editTextLayoutParams.addRule(RelativeLayout.LEFT_OF, mDelBtn.getId());
        editTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(mEditText, editTextLayoutParams);
    }

    private void updateDelBtn() {
        // Everything must hold: enabled, focused, not empty, and not turned off by setDelEnable. A
        // read-only field cannot take focus, so its button stays hidden.
        final boolean show = mDelEnable && mEditText.isEnabled() && mEditText.hasFocus()
                && mEditText.length() > 0;
        mDelBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void addTextChangedListener(TFTextWatcher watcher) {
        mTextWatchers.add(watcher);
    }

    /**
     * Listeners run in the order they were added, for clicks on the field or its frame; they get
     * this view as v.
     */
    public void addOnClickListener(View.OnClickListener l) {
        mClickListeners.add(l);
        // Both views get the dispatcher because the field takes its own clicks, which would not
        // reach the frame. Setting it again on each call only replaces it with itself.
        mEditText.setOnClickListener(mClickDispatcher);
        setOnClickListener(mClickDispatcher);
    }

    /**
     * The text as typed, not trimmed.
     */
    public String getContent() {
        return mEditText.getText().toString();
    }

    public boolean isEmpty() {
        return 0 == mEditText.length();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setSelection(int index) {
        // index must lie between 0 and the text length; EditText throws IndexOutOfBoundsException
        // otherwise.
        mEditText.setSelection(index);
    }

    public void setImeOptions(int imeOptions) {
        mEditText.setImeOptions(imeOptions);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    /**
     * Styles the inner field, not the frame.
     */
    public void setTextAppearance(Context context, int resId) {
        mEditText.setTextAppearance(context, resId);
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Hides the typed text behind dots.
     */
    public void setPassword() {
        // Replaces the whole input type, so flags set earlier with setInputType are dropped.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * The field keeps showing its text but takes no focus and no typing; clicks still reach the
     * listeners added with addOnClickListener.
     */
    public void setReadOnly() {
        // Clearing focusability also drops any current focus, so the updateDelBtn below hides the
        // button.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.setCursorVisible(false);
        mEditText.setLongClickable(false);
        updateDelBtn();
    }

    public void setDelEnable(boolean enable) {
        // Takes effect at once, even while the field is focused.
        mDelEnable = enable;
        updateDelBtn();
    }
}
