/*
 * Lays out a text field for a verification code beside an image of that code loaded from a URL,
 * with a spinner and a refresh panel that take the image's place while loading or after a failure.
 * onResult stores an id from a request and reloads the image. refreshVerifyCode builds the URL
 * from that id and a background color unless setUrl supplied a full URL. Load events from the
 * image view reach handleMessage through mHandler, and each one leaves exactly one of image,
 * spinner or refresh panel visible.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.io.TFTaskCallback;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

/**
 * A view that verify code display view.
 *
 * <p/>
 * It provides easy ways to access the verify.
 * <p/>
 */
public class TFVerifyCodeView extends LinearLayout implements TFTaskCallback,
        Handler.Callback {
    private TFEditText mEditText;
    private TFUrlImageView mVerifyCode;
    /**
     * Container holding the spinner; visible only between MSG_LOAD_START and the end of the load.
     */
    private View mLoadingView;
    /**
     * Container shown after MSG_LOAD_FAIL; tapping it requests a new code.
     */
    private View mRefreshView;
    private Context mContext;

    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_FAIL = 2;
    private static final int MSG_LOAD_START = 3;
    /**
     * Created in the constructor, so messages are handled on the constructing thread's Looper;
     * needed because onLoadStart arrives from the image download's background thread.
     */
    private Handler mHandler;

    private static final int VERIFY_CODE_LEN = 4;

    /**
     * Id from the last successful onResult; an empty string after onError, and then formatted into
     * the URL as is.
     */
    private String mVid = "";
    /**
     * When non-empty, used as the image URL and mVid and mBackgroundColor are ignored.
     */
    private String mUrl = "";
    /**
     * Six hex digits, set from a color resource in initLayout unless setImageBackgroundColor
     * replaces it.
     */
    private String mBackgroundColor;

    /**
     * Shared by the code image and the refresh panel, so tapping either one fetches a new code.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            refreshVerifyCode();
        }
    };

    /**
     * Turns each load event into a message instead of touching views directly, since the events
     * can arrive off the UI thread.
     */
    private TFUrlImageView.UPUrlImageViewCallback mImageViewCallback = new TFUrlImageView.UPUrlImageViewCallback() {

        @Override
        public void onLoadSuccess() {
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }

        @Override
        public void onLoadStart() {
            mHandler.sendEmptyMessage(MSG_LOAD_START);
        }

        @Override
        public void onLoadFail() {
            mHandler.sendEmptyMessage(MSG_LOAD_FAIL);
        }
    };

    public TFVerifyCodeView(Context context) {
        this(context, null);
    }

    public TFVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler(this);
        initLayout(context);
    }

    @Override
    public void onError(TFRequestID requestID, String errorCode,
                        String errorDesc) {
        // Only the id is cleared; the image on screen stays until the next refresh.
        mVid = "";
    }

    @Override
    public void onResult(TFRequestID requestID, String result) {
        // An empty result keeps the previous id and image.
        if (!TextUtils.isEmpty(result)) {
            mVid = result;
            refreshVerifyCode();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                // The three slots are siblings in this layout, and GONE views take no space, so
                // the visible one fills the half next to the field.
                mVerifyCode.setVisibility(View.VISIBLE);
                mRefreshView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                break;
            case MSG_LOAD_FAIL:
                mVerifyCode.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                break;
            case MSG_LOAD_START:
                mVerifyCode.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    public TFEditText getEditText() {
        return mEditText;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageBackgroundColor(String color) {
        mBackgroundColor = color;
    }

    /**
     * Must be called after a layout exists; it is also what onResult and both click targets call.
     */
    public void refreshVerifyCode() {
        String url = "";
        if (TextUtils.isEmpty(mUrl)) {
            // String.format fills the id first and the color second into the format from
            // TFAppConfig.
            url = String.format(TFAppConfig.VERIFY_CODE_URL, mVid,
                    mBackgroundColor);
        } else {
            url = mUrl;
        }
        // Blanks the old code so it is not seen while the new one downloads.
        mVerifyCode.setImageDrawable(null);
        // The image view has caching off, so an unchanged URL still downloads a fresh image
        // instead of being skipped.
        mVerifyCode.setImageFromUrl(url);
    }

    private void initLayout(Context context) {
        // Four children each have weight 1, but only the field and one slot are visible at a time,
        // so the two visible views split the width evenly.
        setWeightSum(2);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // getColor returns an ARGB int; toHexString then substring(2) drops the alpha byte, e.g.
        // 0xFFEEEEEE becomes "ffeeeeee" and then "eeeeee".
        mBackgroundColor = Integer.toHexString(getResources().getColor(
                TFResourceManager.getResourceID("bg_tab_gray", "color"))).substring(2);

        // edit text
        mEditText = new TFEditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Limits typing to VERIFY_CODE_LEN (4) characters.
        mEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(VERIFY_CODE_LEN)
        });
        mEditText.setTextAppearance(context,
                TFResourceManager.getResourceID("TFEdit.Medium.Black", "style"));
        int padding = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_14", "dimen"));
        int paddingV = context.getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("padding_10", "dimen"));
        mEditText.setPadding(padding, paddingV, padding, paddingV);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1;
        lp.setMargins(0, 0, 0, 0);
        addView(mEditText, lp);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);

        // image
        mVerifyCode = new TFUrlImageView(context);
        mVerifyCode.setScaleType(ImageView.ScaleType.FIT_XY);
        // With caching off each refresh goes to the network and never reuses an earlier code.
        mVerifyCode.setCacheType(TFUrlImageView.CACHE_TYPE_NONE);
        mVerifyCode.setOnClickListener(mOnClickListener);
        // Load events go to mHandler through mImageViewCallback.
        mVerifyCode.setCallback(mImageViewCallback);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.weight = 1;
        lp2.leftMargin = padding;
        addView(mVerifyCode, lp2);

        // loading
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        // Starts hidden; handleMessage shows it on MSG_LOAD_START.
        container.setVisibility(View.GONE);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(0, 0, 0, 0);
        ProgressBar loadingView = new ProgressBar(context);
        Drawable loadingDrawable = getResources()
                .getDrawable(
                        TFResourceManager.getResourceID("ic_spinner",
                                "drawable"));
        loadingView.setIndeterminateDrawable(loadingDrawable);
        int loadingSize = context
                .getResources()
                .getDimensionPixelSize(
                        TFResourceManager.getResourceID(
                                "dialog_progressbar_size", "dimen"));
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(loadingSize, loadingSize);
        container.addView(loadingView, lParams);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.weight = 1;
        lp3.leftMargin = padding;
        addView(container, lp3);
        mLoadingView = container;

        // refresh
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        // Starts hidden; handleMessage shows it on MSG_LOAD_FAIL, and its click listener retries.
        container.setVisibility(View.GONE);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(0, 0, 0, 0);
        container.setBackgroundColor(0xFFF1F1F1);
        container.setOnClickListener(mOnClickListener);
        ImageView refresh = new ImageView(context);
        refresh.setImageResource(TFResourceManager.getResourceID("btn_refresh_vcode", "drawable"));
        container.addView(refresh);
        TFTextView refreshText = new TFTextView(context);
        refreshText.setText(TFStrings.get(mContext, "btn_refresh"));
        refreshText.setGravity(Gravity.CENTER);
        // The text sits one padding width to the right of the refresh icon.
        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams2.leftMargin = padding;
        container.addView(refreshText, lParams2);

        lp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.weight = 1;
        lp3.leftMargin = padding;
        addView(container, lp3);
        mRefreshView = container;

        // Only the outer padding is reset; the child margins set above still apply.
        setPadding(0, 0, 0, 0);
    }

}
