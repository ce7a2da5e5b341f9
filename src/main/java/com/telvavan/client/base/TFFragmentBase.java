/*
 * Base fragment that gives subclasses a single tracked dialog, toasts and a set of state views.
 * The dialog is either a loading spinner or an alert whose confirm or cancel comes back with an
 * action code. The state views are loading, failed, empty, null and content; they are found lazily
 * in the subclass layout and switched by the show methods. Requests go out through TFTaskDelegate
 * as HTTP or download tasks, and replies come back through mTaskCallback to the overridable
 * onResult and onError hooks. getParamsFromResp splits a reply into its params or an error.
 * mContext, set in onAttach, feeds the toasts, dialogs and string lookups.
 */
package com.telvavan.client.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvavan.client.base.io.TFFileDownloadTask;
import com.telvavan.client.base.io.TFHttpTask;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.io.TFTaskCallback;
import com.telvavan.client.base.io.TFTaskDelegate;
import com.telvavan.client.base.ui.TFDialog;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TFFragmentBase extends Fragment {
    /**
     * The host activity, set in onAttach and never cleared on detach.
     */
    protected Context mContext;
    /**
     * Holds only the latest toast from showToast, so that cancelToast can cancel it; toasts from
     * showToastSpecial are not kept.
     */
    private Toast mToast;
    /**
     * The one dialog this fragment tracks; each new dialog dismisses the current one first through
     * hideDialog.
     */
    private Dialog mDialog;
    /**
     * Action code of the last alert, handed back to onAlertConfirmed or onAlertCanceled so a
     * subclass with several alerts can tell them apart; a later alert overwrites it.
     */
    private int mDialogAction;
    
    
    /**
     * Null until initLoadingView runs; each show method tests this field alone to decide whether
     * the views still need to be looked up.
     */
    private View mLoadingView;
    private View mNullView;
    private View mLoadFailView;
    private View mContentView;
    private View mEmptyView;
    /**
     * Parent of the state views; it stays visible for every state except content.
     */
    private View mLoadingContainer;
    
    private TFTextView mEmptyTip;
    private ImageView mEmptyImage;
    
    private TFTextView mLoadingTip;
    private TFTextView mLoadingFailTip;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onDestroyView() {
        // The toast is cancelled and the dialog dismissed before super, so neither stays up once
        // the views are torn down; cancelToast runs at once here because this is already the UI
        // thread.
        cancelToast();
        hideDialog();
        
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * 显示小圈进度框
     * @param message
     */
    protected void showLoadingDialog(CharSequence message) {
        showLoadingDialog(null, message);
    }
    
    /**
     * 显示小圈进度框
     * @param message
     */
    protected void showLoadingDialog(CharSequence title, CharSequence message) {
        // Builds the spinner with no listener and leaves mDialogAction as it was.
        hideDialog();
        mDialog = new TFDialog(mContext, message);
        mDialog.show();
    }
    
    /**
     * One listener serves every alert: it dismisses whatever mDialog holds, then reports the saved
     * action, so confirming showAlertDialog(3, ...) ends in onAlertConfirmed(3).
     */
    private TFDialog.DialogListener mDialogListener = new TFDialog.DialogListener() {
        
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
     * 显示提示框：提示 确定，取消
     * @param action
     * @param message
     */
    protected void showAlertDialog(int action, CharSequence message) {
        // Defaults the buttons to the localized btn_ok and btn_cancel strings; the chain then
        // fills title null, style 0, icon null and message title null before reaching the full
        // overload.
        showAlertDialog(action, message
                , TFStrings.get(mContext, "btn_ok")
                , TFStrings.get(mContext, "btn_cancel")
                );
    }
    
    protected void showAlertDialog(int action, CharSequence message, CharSequence confirm, CharSequence cancel) {
        showAlertDialog(action, null, message, confirm, cancel);
    }
    
    /**
     * 显示提示框
     * @param action
     * @param title
     * @param message 要显示的内容
     * @param confirm
     * @param cancel
     */
    protected void showAlertDialog(int action, CharSequence title, CharSequence message
            , CharSequence confirm, CharSequence cancel) {
        showAlertDialog(action, title, message, confirm, cancel, 0);
    }
    
    protected void showAlertDialog(int action, CharSequence title, CharSequence message
            , CharSequence confirm, CharSequence cancel, int style) {
        showAlertDialog(action, title, null, message, null, confirm, cancel, style);
    }
    
    protected void showAlertDialog(int action, CharSequence title, Drawable icon, CharSequence messageTitle, CharSequence message
            , CharSequence confirm, CharSequence cancel, int style) {
        // The old dialog is dismissed before the finishing check, so it is gone even when no new
        // alert is shown.
        hideDialog();
        
        if (getActivity().isFinishing()) {
            //页面正在关闭时不显示提示框
            return;
        }
        // The action is stored before the dialog shows, because the listener reads it only when a
        // button is pressed.
        mDialogAction = action;
        mDialog = new TFDialog(mContext, title, icon, messageTitle, message, 
                confirm, cancel, mDialogListener, style);
        mDialog.show();
    }
    
    /**
     * 隐藏显示框
     */
    protected void hideDialog() {
        // Leaves mDialog set, so the listener and later calls still see the last dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    public void showToastSpecial(final String msg) {
        // Posts to the UI thread, so it can be called from any thread; the toast is not stored, so
        // cancelToast cannot cancel it.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
        
    }
    
    public void showToast(final String msg) {

        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Only the newest toast is remembered; an earlier one still showing is not
                // cancelled when a new one replaces it in mToast.
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
        
    }
    
    public void cancelToast() {

        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
            }
        });
    }
    
    /**
     * The root view passed must contain every state view id looked up in initLoadingView; it is
     * used only on the first call of any show method.
     */
    protected void showLoadingView(View view) {
        if (mLoadingView == null) {
            initLoadingView(view);
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showLoadingView(View view, String loadingTip) {
        if (mLoadingView == null) {
            initLoadingView(view);
        }
        // The tip text persists, so later calls of the one-argument form show the same tip.
        mLoadingTip.setText(loadingTip);
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showLoadFailView(View view) {
        // Uses the localized tip_reload text.
        showLoadFailView(view, TFStrings.get(mContext, "tip_reload"));
    }
    
    /**
     * Tapping the fail view returns to the loading state and calls onReloadContent, through the
     * listener set in initLoadingView.
     */
    protected void showLoadFailView(View view, CharSequence failTip) {
        if (mLoadingView == null) {
            initLoadingView(view);
        }
        mLoadingFailTip.setText(failTip);
        mLoadingFailTip.setLineSpacing(3f, 1.5f);
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showContentView(View view) {
        
        if (mLoadingView == null) {
            initLoadingView(view);
        }

        // INVISIBLE rather than GONE keeps the container's place in the layout while the content
        // shows.
        mLoadingContainer.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.GONE);
    }
    
    protected void showEmptyView(View view, String tip) {
        
        if (mLoadingView == null) {
            initLoadingView(view);
        }

        mLoadingContainer.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        // The image keeps whatever it last showed, since this overload sets only the tip.
        mEmptyTip.setText(tip);
    }
    
    protected void showEmptyView(View view, int imgID, String tip) {
        // Resolves the drawable from the fragment's resources by id and delegates.
        showEmptyView(view, getResources().getDrawable(imgID), tip);
    }
    
    protected void showEmptyView(View view, Drawable d, String tip) {
        
        if (mLoadingView == null) {
            initLoadingView(view);
        }

        mLoadingContainer.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mNullView.setVisibility(View.GONE);
        mEmptyTip.setText(tip);
        mEmptyImage.setImageDrawable(d);
        
    }
    
    /**
     * No click listener is set on the null view, so unlike the empty and fail views, a tap on it
     * does not trigger a reload.
     */
    protected void showLoadingNullView(View view) {
        if (mLoadingView == null) {
            initLoadingView(view);
        }
        
        mLoadingContainer.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mNullView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Looks up each state view once by name; if the layout lacks an id, findViewById gives null
     * and the show methods then throw NullPointerException.
     */
    private void initLoadingView(final View view) {
        
        mLoadingContainer = view.findViewById(TFResourceManager.getResourceID("view_loading_container", "id"));
        mLoadingView = view.findViewById(TFResourceManager.getResourceID("view_loading", "id"));
        mNullView = view.findViewById(TFResourceManager.getResourceID("view_loading_null", "id"));
        mLoadFailView = view.findViewById(TFResourceManager.getResourceID("view_loading_fail", "id"));
        mContentView = view.findViewById(TFResourceManager.getResourceID("view_content_container", "id"));
        
        // The fail and empty views both reload on tap: they go back to the loading state for the
        // same root, then call the onReloadContent hook.
        mLoadFailView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showLoadingView(view);
                onReloadContent();
            }
        });
        
        mEmptyView = view.findViewById(TFResourceManager.getResourceID("view_empty", "id"));
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showLoadingView(view);
                onReloadContent();
            }
        });
        mEmptyTip = (TFTextView)view.findViewById(TFResourceManager.getResourceID("text_empty", "id"));
        mEmptyImage = (ImageView)view.findViewById(TFResourceManager.getResourceID("img_empty", "id"));
        
        mLoadingTip = (TFTextView)view.findViewById(TFResourceManager.getResourceID("tv_loading_tip", "id"));
        mLoadingFailTip = (TFTextView)view.findViewById(TFResourceManager.getResourceID("tv_loadingfail_tip", "id"));
    }

    /**
     * Does nothing here, so until a subclass overrides it, a tap on the fail or empty view only
     * shows the spinner.
     */
    protected void onReloadContent() {
        
    }
    
    /**
     * 发送报文
     * @param requestID
     * @param msg
     */
    public void postMessage(int requestID, String msg) {
        // Defaults to SERVER_URL, method POST and encryption "0"; every overload ends in the
        // TFRequestID form.
        postMessage(requestID, TFAppConfig.SERVER_URL, "POST", "0", msg);
    }
    
    /**
     * 
     * @param requestID
     * @param encryption
     * @param msg
     */
    public void postMessage(int requestID, String encryption, String msg) {
        postMessage(requestID, TFAppConfig.SERVER_URL, "POST", encryption, msg);
    }
    
    public void postMessage(int requestID, String method, String encryption, String msg) {
        postMessage(requestID, TFAppConfig.SERVER_URL, method, encryption, msg);
    }
    
    /**
     * 
     * @param requestID
     * @param server
     * @param encryption
     * @param msg
     */
    public void postMessage(int requestID, String server, String method, String encryption, String msg) {
        // Wraps the int id in a TFRequestID, the form every callback receives.
        postMessage(new TFRequestID(requestID), server, method, encryption, msg);
    }
    
    /** 
     * send the message
     * @param msg
     */
    public void postMessage(TFRequestID requestID, String server, String method, String encryption, String msg) {
        // The task reports through mTaskCallback. An IOException thrown by execute itself goes
        // straight to onError with ERROR_NETWORK, skipping the detached-fragment check that the
        // callback makes.
        TFHttpTask task = new TFHttpTask(requestID, mTaskCallback);
        try {
            TFTaskDelegate.execute(task, server, method, encryption, msg);
        } catch (IOException e) {
            onError(requestID, TFErrors.ERROR_NETWORK);
        }
        
    }
    
    /**
     * 下载文件
     * @param isUTF8
     * @param url
     * @param target
     */
    public void downloadFile(int requestID, boolean isUTF8, String url, String target) {
        downloadFile(new TFRequestID(requestID), isUTF8, url, target);
    }
    
    /**
     * 
     * @param requestID
     * @param isUTF8
     * @param url
     * @param target
     */
    public void downloadFile(TFRequestID requestID, boolean isUTF8, String url, String target) {
        // Progress goes to mDownloadProgressCallback, and the result or error to mTaskCallback, as
        // for HTTP posts.
        TFFileDownloadTask task = new TFFileDownloadTask(requestID, isUTF8, mTaskCallback, mDownloadProgressCallback);
        try {
            TFTaskDelegate.execute(task, url, target);
        } catch (IOException e) {
            onError(requestID, TFErrors.ERROR_NETWORK);
        }
    }
    
    protected void onUploadProgress(TFRequestID requestID, int progress) {}
    
    /**
     * Override to follow downloads; it receives each progress report from
     * mDownloadProgressCallback.
     */
    protected void onDownloadProgress(TFRequestID requestID, int progress) {}
    
    /**
     * 请求成功时获取回复报文中的内容
     * @param strResult
     */
    protected void onResult(TFRequestID requestID, String strResult) {
        
    };
    
    /**
     * Turns an error code into local text through TFErrors, then calls the three-argument form,
     * which toasts the text by default; override that form to change how errors are shown.
     */
    protected void onError(TFRequestID requestID, String errorCode) {
        String errorDesc = TFErrors.getLocalErrorMsg(mContext, errorCode);
        onError(requestID, errorCode, errorDesc);
    };
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        showToast(errorDesc);
    };
    
    /**
     * 提示框确定
     * @param action
     */
    protected void onAlertConfirmed(int action) {
        
    };
    
    /**
     * 提示框取消
     * @param action
     */
    protected void onAlertCanceled(int action) {
        
    };
    
    /**
     * Parses a reply of the form {resp, msg, params}. When resp is "0" it returns params, or an
     * empty object if params is missing or not an object. Any other resp is reported with msg
     * through onError, the dialog is hidden and null is returned, so callers must test for null.
     * For example, {"resp":"0"} gives {}, and {"resp":"9","msg":"busy"} calls
     * onError(id,"9","busy") and gives null. A missing resp, or a missing msg on failure, throws
     * JSONException.
     */
    protected JSONObject getParamsFromResp(TFRequestID requestID, String result) throws JSONException {
        JSONObject jsonResp = new JSONObject(result);
        String respCode = jsonResp.getString("resp");
        JSONObject params = null;
        if ("0".equals(respCode)) {
            params = jsonResp.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
        } else {
            String respDesc = jsonResp.getString("msg");
            onError(requestID, respCode, respDesc);
            hideDialog();
        }
        return params;
    }
    
    /**
     * Makes the same resp check but ignores params: success yields a fresh empty object, failure
     * yields null after onError.
     */
    protected JSONObject getParamsFromResp2(TFRequestID requestID, String result) throws JSONException {
        JSONObject jsonResp = new JSONObject(result);
        String respCode = jsonResp.getString("resp");
        JSONObject params = null;
        if ("0".equals(respCode)) {
            params = new JSONObject();
        } else {
            String respDesc = jsonResp.getString("msg");
            onError(requestID, respCode, respDesc);
            hideDialog();
        }
        return params;
    }
    
    /**
     * A reply that comes back after the fragment has left its activity (e.g. a pager dropped its
     * page) is dropped, as the activity base drops those of a finishing activity; the page loads
     * again when it is shown.
     */
    protected TFTaskCallback mTaskCallback = new TFTaskCallback() {

        @Override
        public void onResult(TFRequestID requestID, String result) {
            if (getActivity() != null) {
                TFFragmentBase.this.onResult(requestID, result);
            }
        }

        @Override
        public void onError(TFRequestID requestID, String errorCode, String errorDesc) {
            if (getActivity() == null) {
                return;
            }
            // A reply with no description falls back to the two-argument onError, which finds
            // local text for the code.
            if (!TextUtils.isEmpty(errorDesc)) {
                TFFragmentBase.this.onError(requestID, errorCode, errorDesc);
            } else {
                TFFragmentBase.this.onError(requestID, errorCode);
            }
        }
    };
    
    protected TFFileDownloadTask.TFDownloadProgressCallback mDownloadProgressCallback = new TFFileDownloadTask.TFDownloadProgressCallback() {
        
        @Override
        public void onDownloadProgress(TFRequestID requestID, int progress) {
            // Progress is forwarded even after the fragment is detached; only mTaskCallback checks
            // getActivity.
            TFFragmentBase.this.onDownloadProgress(requestID, progress);
        }
    };
}
