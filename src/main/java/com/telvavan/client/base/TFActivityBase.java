/*
 * Abstract base activity that subclasses extend to get a shared title bar, a panel of loading,
 * failed, empty and null states, dialogs and toasts, social sharing, and HTTP, upload and download
 * requests. Title and state views are looked up by resource name on first use, so a subclass must
 * set a layout containing those ids before calling any of those methods. Each request builds a
 * task around mTaskCallback and the progress callbacks, which forward to the overridable hooks
 * onResult, onError, onUploadProgress and onDownloadProgress while the activity is not finishing.
 * An error code of "-1" clears the stored user and opens the login screen. Saved state goes
 * through the data engine under the bundle key "info", and finish and back apply an exit animation
 * chosen by getActivityType.
 */
package com.telvavan.client.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFFileDownloadTask;
import com.telvavan.client.base.io.TFFileDownloadTask.TFDownloadProgressCallback;
import com.telvavan.client.base.io.TFFileUploadTask;
import com.telvavan.client.base.io.TFFileUploadTask.TFUploadProgressCallback;
import com.telvavan.client.base.io.TFHttpTask;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.io.TFTaskCallback;
import com.telvavan.client.base.io.TFTaskDelegate;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFDialog;
import com.telvavan.client.base.ui.TFDialog.DialogListener;
import com.telvavan.client.base.ui.TFNumButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TFActivityBase extends FragmentActivity {

    /**
     * Activity kinds returned by getActivityType; backWithAnim overrides the exit transition only
     * for ACTIVITY_TYPE_SEARCH, while NORMAL and MENU keep the default.
     */
    protected static final int ACTIVITY_TYPE_NORMAL = 0;
    protected static final int ACTIVITY_TYPE_SEARCH = 1;
    protected static final int ACTIVITY_TYPE_MENU   = 2;
    
    protected static final int NOTIFICATION_ID = 1001;
    
    /**
     * Set in onCreate and used by state saving and restoring, and by onError to clear the user on
     * a "-1" error.
     */
    protected TFDataEngine mDataEngine;
    
    /**
     * Minimum width of the right button's main text, in ems, applied in initTitleView.
     */
    private static final int RIGHT_BTN_MIN_EMS = 4;
    
    /**
     * Title bar views stay null until initTitleView runs; most title setters test mTitle to
     * trigger that lookup.
     */
    private TFTextView             mTitle;
    private ImageView              mTitleImage;
    private TFButton               mLeftBtn;
    private ImageView              mLeftImage;
    private TFNumButton            mRightBtn;
    private ImageView              mRightImage;

    /**
     * Parent of the state views; showContentView makes it INVISIBLE, while the other show methods
     * make it VISIBLE.
     */
    private View                   mLoadingContainer;
    
    /**
     * All of these state views are filled together by initLoadingView, which each show method
     * triggers by testing mLoadingView; each show method leaves exactly one of loading, fail,
     * content, empty and null visible.
     */
    private View                   mLoadingView;
    private TFTextView             mLoadingTip;
    private View                   mContentView;
    
    private View                   mLoadFailView;
    private TFTextView             mLoadingFailTip;
    
    private View                   mEmptyView;
    private TFTextView             mEmptyTip;
    private ImageView              mEmptyImage;
    
    private View                   mNullView;

    /**
     * Action code of the alert that is open, stored by showAlertDialog and handed back to
     * onAlertConfirmed or onAlertCanceled.
     */
    private int                    mDialogAction;
    
    /**
     * One slot shared by loading and alert dialogs; each show method hides the dialog already in
     * it first, so at most one is on screen.
     */
    private Dialog                 mDialog;
    /**
     * Holds the latest short toast so cancelToast can cancel it; toasts from showToastSpecial are
     * never stored here.
     */
    private Toast                  mToast;
    /**
     * Set in onCreate; hideSoftInput needs it.
     */
    private InputMethodManager     mManager;
    
    /**
     * 分享到社交平台
     * 
     * @param shareText    要分享的文本
     * @param shareComment 要分享的评论
     * @param imagePath    本地图片路径，或网络图片url
     * @param shareUrl     要分享的链接
     */
    protected void showShare(String shareText, String shareComment, String imagePath, String shareUrl) {
        // Builds a new OnekeyShare on each call; shareUrl fills three fields: the title link, the
        // content link and the site address.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(shareText);
        // 分享的图片
        oks.setImageUrl(imagePath);
        // 分享的链接
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(shareComment);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(this);
    }
    
    /**
     * Gets the data engine and input method manager that later methods use, then stores true under
     * the preference key is_foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataEngine = TFDataEngine.getInstance(this);
        
        mManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        TFSharePreferenceKeeper.keepBooleanValue(this, "is_foreground", true, false);
    }
    
    /**
     * A null token is ignored; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    protected void hideSoftInput(IBinder token) {
        if (token != null) {
            // 隐藏软键盘
            mManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    protected void showLoadingDialog(CharSequence msg) {
        showLoadingDialog(null, msg);
    }
    
    /**
     * Dismisses any open dialog first, and builds the new one only while the activity is not
     * finishing, so no dialog is attached to a window that is going away.
     */
    protected void showLoadingDialog(CharSequence title, CharSequence msg) {
        hideDialog();
        if (!isFinishing()) {
            mDialog = new TFDialog(this, msg);
            mDialog.show();
        }
    }
    
    /**
     * Default button labels come from the string keys btn_ok and btn_cancel.
     */
    protected void showAlertDialog(int action, CharSequence msg) {
        showAlertDialog(action, msg, TFStrings.get(this, "btn_ok"), TFStrings.get(this, "btn_cancel"));
    }
    
    protected void showAlertDialog(int action, CharSequence msg, CharSequence positiveLabel, CharSequence negativeLabel) {
        showAlertDialog(action, null, msg, positiveLabel, negativeLabel);
    }
    
    /**
     * Uses style 0 when no style is given.
     */
    protected void showAlertDialog(int action, CharSequence title, CharSequence msg, CharSequence positiveLabel, CharSequence negativeLabel) {
        showAlertDialog(action, title, msg, positiveLabel, negativeLabel, 0);
    }
    
    /**
     * No icon and no message title.
     */
    protected void showAlertDialog(int action, CharSequence title, CharSequence msg, CharSequence positiveLabel, CharSequence negativeLabel, int style) {
        showAlertDialog(action, title, null, msg, null, positiveLabel, negativeLabel, style);
    }
    
    /**
     * mDialogAction is set before show so mDialogListener reports this alert's action when either
     * button is pressed.
     */
    protected void showAlertDialog(int action, CharSequence title, Drawable iconDrawable, CharSequence msgTitle, CharSequence msg, CharSequence positiveLabel, CharSequence negativeLabel, int style) {
        hideDialog();
        if (!isFinishing()) {
            mDialogAction = action;
            mDialog = new TFDialog(this, title, iconDrawable, msgTitle, msg, positiveLabel, negativeLabel, mDialogListener, style);
            mDialog.show();
        }
    }
    
    /**
     * Only dismisses; mDialog keeps pointing at the dismissed dialog until the next show replaces
     * it.
     */
    protected void hideDialog() {
        if ((mDialog != null) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Posted to the UI thread so any thread can call it; this long toast is not stored in mToast,
     * so cancelToast does not remove it.
     */
    public void showToastSpecial(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(TFActivityBase.this,msg,Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /**
     * Posted to the UI thread; each call replaces mToast without cancelling the previous toast.
     * Any exception from creating or showing the toast is printed and swallowed.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        mToast = Toast.makeText(TFActivityBase.this, msg, Toast.LENGTH_SHORT);
                        
                        if (mToast != null) {
                            mToast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * runOnUiThread runs the body at once when called on the UI thread, as from onDestroy, so the
     * toast is cancelled before the activity is torn down.
     */
    public void cancelToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
            }
        });
    }
    
    /**
     * The platform title setters are overridden to do nothing; the title bar is driven by
     * setTitleText and setTitleImage instead.
     */
    @Deprecated
    @Override
    public void setTitle(CharSequence title) {
        
    }
    
    @Deprecated
    @Override
    public void setTitle(int titleId) {
        
    }
    
    @Deprecated
    @Override
    public void setTitleColor(int textColor) {
        
    }

    /**
     * Text and image titles are mutually exclusive: showing the text hides the image.
     */
    public void setTitleText(CharSequence title) {
        if (mTitle == null) {
            initTitleView();
        }

        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mTitleImage.setVisibility(View.GONE);
    }
    
    /**
     * Hides the text title and shows the image, the reverse of setTitleText.
     */
    public void setTitleImage(Drawable drawable) {
        if (mTitle == null) {
            initTitleView();
        }
        
        mTitle.setVisibility(View.GONE);
        mTitleImage.setVisibility(View.VISIBLE);
        mTitleImage.setImageDrawable(drawable);
    }
    
    /**
     * Prefixes two spaces to the label, then shows the text button and hides the image button, so
     * only one left control is visible.
     */
    public void showLeftBtn(CharSequence text) {
        if (mTitle == null) {
            initTitleView();
        }
        
        if (mLeftBtn != null) {
            mLeftBtn.setText("  " + text);
            mLeftBtn.setVisibility(View.VISIBLE);
            if (mLeftImage != null) {
                mLeftImage.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the image button and hides the text button on the left.
     */
    public void showLeftBtn(Drawable drawable) {
        if (mTitle == null) {
            initTitleView();
        }
        
        if (mLeftImage != null) {
            mLeftImage.setImageDrawable(drawable);
            mLeftImage.setVisibility(View.VISIBLE);
            if (mLeftBtn != null) {
                mLeftBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Same swap as showLeftBtn on the right side, without padding the label.
     */
    public void showRightBtn(CharSequence text) {
        if (mTitle == null) {
            initTitleView();
        }
        
        if (mRightBtn != null) {
            mRightBtn.setText(text);
            mRightBtn.setVisibility(View.VISIBLE);
            if (mRightImage != null) {
                mRightImage.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the right image and hides the right text button.
     */
    public void showRightBtn(Drawable drawable) {
        if (mTitle == null) {
            initTitleView();
        }
        
        if (mRightImage != null) {
            mRightImage.setImageDrawable(drawable);
            mRightImage.setVisibility(View.VISIBLE);
            if (mRightBtn != null) {
                mRightBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Updates only the count on the text button; visibility is unchanged.
     */
    public void setRightBtnNum(int num) {
        if (mTitle == null) {
            initTitleView();
        }
        
        if (mRightBtn != null) {
            mRightBtn.setNum(num);
        }
    }
    
    /**
     * Unlike the setters above, this and the two enable methods below do not call initTitleView,
     * so before any title method has run they change nothing.
     */
    public void setRightBtnVisible(int visibility) {
        if (mRightImage != null) {
            mRightImage.setVisibility(visibility);
        }
        if (mRightBtn != null) {
            mRightBtn.setVisibility(visibility);
        }
    }
    
    public void setRightBtnEnable(boolean enabled) {
        if (mRightImage != null) {
            mRightImage.setEnabled(enabled);
        }
        if (mRightBtn != null) {
            mRightBtn.setEnabled(enabled);
        }
    }
    
    public void setLeftBtnEnable(boolean enabled) {
    	if (mLeftImage != null) {
    		mLeftImage.setEnabled(enabled);
        }
        if (mLeftBtn != null) {
            mLeftBtn.setEnabled(enabled);
        }
	}
    
    /**
     * Resolves every id by name through TFResourceManager. The text buttons are styled straight
     * after lookup, so the layout must contain btn_left and btn_right. All four controls share
     * mOnClickListener, which dispatches by view id.
     */
    private void initTitleView() {
    	mTitle = (TFTextView) findViewById(TFResourceManager.getResourceID("text_title", "id"));
        mTitleImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_title", "id"));
        
        mLeftBtn = (TFButton) findViewById(TFResourceManager.getResourceID("btn_left", "id"));
        mLeftBtn.setGravity(Gravity.CENTER);
        mLeftImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_left", "id"));

        mRightBtn = (TFNumButton) findViewById(TFResourceManager.getResourceID("btn_right", "id"));
        mRightBtn.setMainBackground(TFResourceManager.getResourceID("btn_title_right", "drawable"));
        mRightBtn.setMainTextColor(getResources().getColorStateList(TFResourceManager.getResourceID("title_btn_selector", "color")));
        mRightBtn.setMainTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID("font_size_16", "dimen")));
        mRightBtn.setNumTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID("font_size_10", "dimen")));
        mRightBtn.setMainMinEms(RIGHT_BTN_MIN_EMS);
        mRightBtn.setNumTextColor(getResources().getColor(TFResourceManager.getResourceID("white", "color")));
        mRightBtn.setNumBackground(getResources().getDrawable(TFResourceManager.getResourceID("bg_msg_count", "drawable")));
        mRightBtn.setSpecialNumBackground(getResources().getDrawable(TFResourceManager.getResourceID("bg_msg_count1", "drawable")));
        
        // The right button's main text is set to wrap its height, keeping its other layout
        // parameters.
        RelativeLayout.LayoutParams params = mRightBtn.getMainTextParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mRightBtn.setMainTextParams(params);
        
        mRightImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_right", "id"));

        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(mOnClickListener);
        }
        if (mLeftImage != null) {
            mLeftImage.setOnClickListener(mOnClickListener);
        }
        if (mRightBtn != null) {
            mRightBtn.setOnClickListener(mOnClickListener);
        }
        if (mRightImage != null) {
            mRightImage.setOnClickListener(mOnClickListener);
        }
    }
    
    /**
     * Removes the toast and dialog before super.onDestroy so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        cancelToast();
        hideDialog();
        
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        saveData(outState);
    }
    
    /**
     * Stores the data engine's temporary data under the key "info", which loadData reads back.
     */
    private void saveData(Bundle outState) {
    	TFLog.d("saveData:" + this);
        Bundle data = mDataEngine.saveTempData();
        outState.putBundle("info", data);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState is only called with a non-null bundle, so loadData can read it
        // directly.
        super.onRestoreInstanceState(savedInstanceState);
        
        loadData(savedInstanceState);
    }
    
    /**
     * Restores only when the engine reports needRestore, and clears the flag even if no "info"
     * bundle was saved, so data is loaded at most once until the engine sets the flag again.
     */
    private void loadData(Bundle savedInstanceState) {
    	TFLog.e("loadData:" + this);
        if (mDataEngine.needRestore()) {
        	TFLog.e("needRestore:" + this);
            Bundle data = savedInstanceState.getBundle("info");
            if (data != null) {
            	mDataEngine.loadTempData(data);
            }
            mDataEngine.setNeedRestore(false);
        }
    }

    /**
     * Keeps whatever tip text was set before; the overload below sets new text first.
     */
    protected void showLoadingView() {
        if (mLoadingView == null) {
            initLoadingView();
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showLoadingView(String loadingTip) {
        if (mLoadingView == null) {
            initLoadingView();
        }
        mLoadingTip.setText(loadingTip);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showLoadFailView() {
        showLoadFailView(TFStrings.get(this, "tip_reload"));
    }
    
    /**
     * Line spacing of 3 extra pixels and a 1.5 multiplier is set on every call.
     */
    protected void showLoadFailView(CharSequence failTip) {
        if (mLoadingView == null) {
            initLoadingView();
        }

        mLoadingFailTip.setText(failTip);
        mLoadingFailTip.setLineSpacing(3.0f, 1.5f);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    /**
     * The container is hidden with INVISIBLE, which keeps its layout space, while each other child
     * here uses GONE.
     */
    protected void showContentView() {
        if (mLoadingView == null) {
            initLoadingView();
        }
        
        mLoadingContainer.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    /**
     * This overload leaves the empty image as it was last set.
     */
    protected void showEmptyView(String tip) {
        if (mLoadingView == null) {
            initLoadingView();
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mNullView.setVisibility(View.GONE);
        
        mEmptyTip.setText(tip);
    }
    
    /**
     * imgID is a drawable resource, loaded and passed to the Drawable overload.
     */
    protected void showEmptyView(int imgID, String tip) {
        showEmptyView(getResources().getDrawable(imgID), tip);
    }
    
    protected void showEmptyView(Drawable drawable, String tip) {
        if (mLoadingView == null) {
            initLoadingView();
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mNullView.setVisibility(View.GONE);
        
        mEmptyTip.setText(tip);
        mEmptyImage.setImageDrawable(drawable);
    }
    
    /**
     * Shows the null view, which initLoadingView gives no click handler, so unlike the fail and
     * empty views it does not retry.
     */
    protected void showLoadingNullView() {
        if (mLoadingView == null) {
            initLoadingView();
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Both the fail view and the empty view retry when tapped: they switch to the loading state
     * and then call onReloadContent, where a subclass starts the request again.
     */
    private void initLoadingView() {
        mLoadingContainer = findViewById(TFResourceManager.getResourceID("view_loading_container", "id"));
        
        mLoadingView = findViewById(TFResourceManager.getResourceID("view_loading", "id"));
        mNullView = findViewById(TFResourceManager.getResourceID("view_loading_null", "id"));
        
        mLoadFailView = findViewById(TFResourceManager.getResourceID("view_loading_fail", "id"));
        mContentView = findViewById(TFResourceManager.getResourceID("view_content_container", "id"));
        
        mLoadFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                onReloadContent();
            }
        });
        
        mEmptyView = findViewById(TFResourceManager.getResourceID("view_empty", "id"));
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                onReloadContent();
            }
        });
        mEmptyTip = (TFTextView) findViewById(TFResourceManager.getResourceID("text_empty", "id"));
        mEmptyImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_empty", "id"));
        
        mLoadingTip = (TFTextView) findViewById(TFResourceManager.getResourceID("tv_loading_tip", "id"));
        mLoadingFailTip = (TFTextView) findViewById(TFResourceManager.getResourceID("tv_loadingfail_tip", "id"));
    }
    
    /**
     * Defaults to TFAppConfig.SERVER_URL, method "POST" and encryption "0".
     */
    public void postMessage(int requestID, String message) {
        postMessage(requestID, TFAppConfig.SERVER_URL, "POST", "0", message);
    }
    
    public void postMessage(int requestID, String encryption, String message) {
        postMessage(requestID, TFAppConfig.SERVER_URL, "POST", encryption, message);
    }
    
    public void postMessage(int requestID, String method, String encryption, String message) {
        postMessage(requestID, TFAppConfig.SERVER_URL, method, encryption, message);
    }

    /**
     * Same request path as postMessage, but sent to TFAppConfig.ALIPAY_SERVER_URL.
     */
    public void postAliPayMessage(int requestID, String method, String encryption, String message) {
        postMessage(requestID, TFAppConfig.ALIPAY_SERVER_URL, method, encryption, message);
    }
    
    /**
     * Wraps the int id in a TFRequestID so callbacks can tell requests apart.
     */
    public void postMessage(int requestID, String serverUrl, String method, String encryption, String message) {
    	postMessage(new TFRequestID(requestID), serverUrl, method, encryption, message);
    }
    
    /**
     * The task carries mTaskCallback, so replies come back through onResult and onError. An
     * IOException thrown while starting the task is reported as ERROR_NETWORK on the caller's
     * thread; onError's toast is posted to the UI thread.
     */
    public void postMessage(TFRequestID requestID, String serverUrl, String method, String encryption, String message) {
        TFHttpTask task = new TFHttpTask(requestID, mTaskCallback);
        
        try {
            TFTaskDelegate.execute(task, serverUrl, method, encryption, message);
        } catch (IOException e) {
            onError(requestID, TFErrors.ERROR_NETWORK);
        }
    }
    
    public void uploadFile(int requestID, String url, Map<String, String> params, Map<String, File> files) {
    	uploadFile(new TFRequestID(requestID), url, params, files);
    }
    
    /**
     * Progress goes through mUploadProgressCallback to onUploadProgress; a start failure is
     * reported like postMessage.
     */
    public void uploadFile(TFRequestID requestID, String url, Map<String, String> params, Map<String, File> files) {
    	TFFileUploadTask task = new TFFileUploadTask(requestID, mTaskCallback, mUploadProgressCallback);
    	
    	try {
    		TFTaskDelegate.execute(task, url, params, files);
		} catch (IOException e) {
			onError(requestID, TFErrors.ERROR_NETWORK);
		}
    }

    public void downloadFile(int requestID, boolean isUTF8, String url, String target) {
    	downloadFile(new TFRequestID(requestID), isUTF8, url, target);
    }
    
    /**
     * isUTF8 and the target path go to the task; progress goes through mDownloadProgressCallback
     * to onDownloadProgress.
     */
    public void downloadFile(TFRequestID requestID, boolean isUTF8, String url, String target) {
    	TFFileDownloadTask task = new TFFileDownloadTask(requestID, isUTF8, mTaskCallback, mDownloadProgressCallback);
    	
    	try {
			TFTaskDelegate.execute(task, url, target);
		} catch (IOException e) {
			onError(requestID, TFErrors.ERROR_NETWORK);
		}
    }
    
    /**
     * Turns the error code into a local message, then uses the three-argument form.
     */
    protected void onError(TFRequestID requestID, String errorCode) {
    	String errorDesc = TFErrors.getLocalErrorMsg(this, errorCode);
    	onError(requestID, errorCode, errorDesc);
    }
    
    /**
     * Shows errorDesc as a toast. For code "-1" it also clears the user and starts HGActivityLogin
     * without finishing this activity, so it stays on the back stack.
     */
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        showToast(errorDesc);
        
        // token失败需要跳转到登录页
        if ("-1".equals(errorCode)) {
            mDataEngine.setUserInfo(null);
            
            Intent intent = new Intent();
            intent.setClass(this, HGActivityLogin.class);
            startActivity(intent);
        }
    }
    
    /**
     * Returns the "params" object when "resp" is "0", substituting an empty object if "params" is
     * absent so callers can read it without a null check. For any other "resp" value it reports
     * "resp" as the error code and "msg" as its text, after closing the dialog shown before it, and
     * returns null. A missing "resp", or a missing "msg" on a failed response, throws
     * JSONException.
     */
    protected JSONObject getParamsFromResp(TFRequestID requestID, final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        String resp = json.getString("resp");
        
        JSONObject params = null;
        if ("0".equals(resp)) {
            params = json.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
        } else {
            String msg = json.getString("msg");
            hideDialog();
            onError(requestID, resp, msg);
        }
        return params;
    }
    
    /**
     * Same check as getParamsFromResp, but on "resp" of "0" it returns the whole parsed object,
     * not its "params" child; for {"resp":"0","params":{}} the outer object comes back.
     */
    protected JSONObject getParamsFromResp2(TFRequestID requestID, final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        String resp = json.getString("resp");
        
        if (!"0".equals(resp)) {
            String msg = json.getString("msg");
            hideDialog();
            onError(requestID, resp, msg);
            json = null;
        }
        return json;
    }
    
    /**
     * Called right after the activity finishes; for a search activity it slides the next screen in
     * from the left and this one out to the right.
     */
    protected void backWithAnim() {
        switch (getActivityType()) {
            case ACTIVITY_TYPE_NORMAL:
                break;
            case ACTIVITY_TYPE_SEARCH:
                // 搜索页返回时的滑出动画
                overridePendingTransition(TFResourceManager.getResourceID("slide_left_in", "anim"),
                        TFResourceManager.getResourceID("slide_right_out", "anim"));
                break;
            case ACTIVITY_TYPE_MENU:
                break;
        }
    }
    
    /**
     * FragmentActivity's onBackPressed ends in finish when no fragment is popped, and finish below
     * also calls backWithAnim.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        backWithAnim();
    }
    
    /**
     * Ids are resolved by name on every click; the text and image variants of each side lead to
     * the same hook.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            
            if ((id == TFResourceManager.getResourceID("btn_left", "id")) || 
                    (id == TFResourceManager.getResourceID("img_left", "id"))) {
                onLeftBtnClicked();
            } else if ((id == TFResourceManager.getResourceID("btn_right", "id")) || 
                    (id == TFResourceManager.getResourceID("img_right", "id"))) {
                onRightBtnClicked();
            }
        }
    };
    
    /**
     * By default the left button closes the activity.
     */
    protected void onLeftBtnClicked() {
        finish();
    }
    
    protected void onRightBtnClicked() {
        
    }
    
    /**
     * The dialog is dismissed before the hook runs, so a dialog shown from onAlertConfirmed or
     * onAlertCanceled replaces mDialog and is not itself dismissed.
     */
    private DialogListener mDialogListener = new DialogListener() {
        @Override
        public void onConfirm() {
            mDialog.dismiss();
            onAlertConfirmed(mDialogAction);
        }

        @Override
        public void onCancel() {
            mDialog.dismiss();
            onAlertCanceled(mDialogAction);
        }
    };
    
    /**
     * Every finish, including the one from the default left button, applies the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        
        backWithAnim();
    }
    
    /**
     * 获取当前activity类型
     * 
     * @return 当前activity类型
     */
    protected int getActivityType() {
        return ACTIVITY_TYPE_NORMAL;
    }
    
    /**
     * 以菜单动画打开页面
     * 
     * @param intent
     */
    protected void startMenuActivity(Intent intent) {
        // Slides the new screen in from the right while this one uses anim_still.
        startActivity(intent);
        overridePendingTransition(TFResourceManager.getResourceID("slide_right_in", "anim"), 
                TFResourceManager.getResourceID("anim_still", "anim"));
    }
    
    /**
     * Same transition as startMenuActivity, for a screen that returns a result.
     */
    protected void startMenuActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(TFResourceManager.getResourceID("slide_right_in", "anim"), 
                TFResourceManager.getResourceID("anim_still", "anim"));
    }
    
    /** 点击重新加载提示view后的回调 */
    protected void onReloadContent() {
        
    }
    
    /**
     * Gets the raw response text from mTaskCallback; getParamsFromResp or getParamsFromResp2 can
     * unpack it.
     */
    protected void onResult(TFRequestID requestID, String result) {
        
    }
    
    /**
     * Called through mUploadProgressCallback only while the activity is not finishing.
     */
    protected void onUploadProgress(TFRequestID requestID, int progress) {
    	
    }
    
    protected void onDownloadProgress(TFRequestID requestID, int progress) {
    	
    }
    
    /**
     * action is the value passed to showAlertDialog for the alert whose positive button was
     * pressed.
     */
    protected void onAlertConfirmed(int action) {
        
    }
    
    protected void onAlertCanceled(int action) {
        
    }
    
    /**
     * Shared by every request this activity starts. Replies that arrive after finish has been
     * called are dropped. An empty errorDesc falls back to the local message for errorCode.
     */
    protected TFTaskCallback mTaskCallback = new TFTaskCallback() {
    	@Override
        public void onResult(TFRequestID requestID, String response) {
            if (!isFinishing()) {
                TFActivityBase.this.onResult(requestID, response);
            }
        }
        
    	@Override
        public void onError(TFRequestID requestID, String errorCode, String errorDesc) {
            if (!isFinishing()) {
                if (TextUtils.isEmpty(errorDesc)) {
                    TFActivityBase.this.onError(requestID, errorCode);
                } else {
                    TFActivityBase.this.onError(requestID, errorCode, errorDesc);
                }
            }
        }
    };
    
    /**
     * Forwards upload progress unless the activity is finishing.
     */
    protected TFUploadProgressCallback mUploadProgressCallback = new TFUploadProgressCallback() {
		@Override
		public void onUploadProgress(TFRequestID requestID, int progress) {
			if (!isFinishing()) {
                TFActivityBase.this.onUploadProgress(requestID, progress);
            }
		}
    };
    
    /**
     * Forwards download progress unless the activity is finishing.
     */
    protected TFDownloadProgressCallback mDownloadProgressCallback = new TFDownloadProgressCallback() {
		@Override
		public void onDownloadProgress(TFRequestID requestID, int progress) {
			if (!isFinishing()) {
                TFActivityBase.this.onDownloadProgress(requestID, progress);
            }
		}
    };

}
