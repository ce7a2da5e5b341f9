/*
 * Shows the signed-in user's profile from the cached user info and lets the user change the head
 * picture or open the nickname editor. Tapping the head row clears the shared TFBimp selection and
 * opens a bottom popup offering camera, album or cancel. The chosen image returns through
 * onActivityResult to refreshHeadIcon, which resizes and re-saves it, then posts message 1 to
 * mHandler. The handler shows a dialog and uploads the file. A successful upload triggers a
 * user-info request, and that reply replaces the cached user info and re-renders the screen. A
 * RESULT_OK from the nickname screen simply re-renders from the cache.
 */
package com.telvavan.project.activity.mine.myinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlCircleImageView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.album.HGActivityAlbumBucket;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityMyInfo extends TFActivityBase {

    /**
     * Set to this in onCreate; used for strings, resources, the popup and intents.
     */
    private Context mContext;
    private Resources mResources;

    /**
     * PopupWindow对象
     */
    private PopupWindows mPopupWindows;

    /**
     * Click target for changing the head picture, and the anchor the popup is shown against.
     */
    private View mHeadView;
    private TFUrlCircleImageView mHeadIcon;
    private TFTextView mNickName;
    private TFTextView mMobile;

    /** 手机拍完照图片的命名 */
    private static String mPhotoPath =
            TFAppConfig.PHOTO_PICKER_IMG_FOLDER + String.valueOf(System.currentTimeMillis()) + ".jpg";

    /**
     * Hides the progress dialog that the upload or the user-info request may have shown.
     */
    @Override
    protected void onError(TFRequestID requestID, String error_code) {
        super.onError(requestID, error_code);
        hideDialog();
    }

    /**
     * A successful head upload does not touch the view itself; it requests fresh user info, and
     * that reply refreshes cache and view. A JSON parse failure is reported as a server error, and
     * any other exception as a network error.
     */
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);

        try {
            JSONObject jsonObject = getParamsFromResp(requestID, result);
            if (null != jsonObject) {
                switch (requestID.getRequestID()) {
                    case TFConstant.REQUEST_HEAD_ICON:
                        requestUserInfoMsg();
                        break;

                    case TFConstant.REQUEST_USER_INFO:
                        onUserInfo(jsonObject.toString());
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        } catch (Exception e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_NETWORK);
        }
    }

    /**
     * mContext and mResources must be set before initActionBar and initViews use them, and
     * initData runs last because it writes into the views found by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        mContext = this;
        mResources = mContext.getResources();
        initActionBar();
        initViews();
        initData();
    }

    private void initActionBar() {
        setTitleText(TFStrings.get(mContext, "title_edit_my_info"));
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
    }

    /**
     * Only the head row and the nickname row get the click listener; the mobile row is display
     * only.
     */
    private void initViews() {
        mHeadView = findViewById(R.id.view_headicon_container);
        mHeadView.setOnClickListener(onClickListener);

        mHeadIcon = (TFUrlCircleImageView) findViewById(R.id.img_head_icon);
        mHeadIcon.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
        mHeadIcon.setImageWidth(mContext.getResources().getDimensionPixelSize(R.dimen.width_120));
        mHeadIcon.setImageHeight(mContext.getResources().getDimensionPixelSize(R.dimen.width_120));
        mHeadIcon.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.img_head_icon));

        View view = findViewById(R.id.view_nick_name_container);
        view.setOnClickListener(onClickListener);
        mNickName = (TFTextView) view.findViewById(R.id.text_nickname);

        view    = findViewById(R.id.view_mobile_container);
        mMobile = (TFTextView) view.findViewById(R.id.text_mobile);
    }

    /**
     * Rewrites both labels as a string-resource prefix followed by the value. It does nothing when
     * no user info is cached. An empty head picture URL skips loading, which leaves the default
     * drawable in place.
     */
    private void initData() {
        TFUserInfo userInfo = mDataEngine.getUserInfo();
        if (null != userInfo) {
            mNickName.setText(TFStrings.get(mContext, "lable_nick_name") + userInfo.getNickName());
            mMobile.setText(TFStrings.get(mContext, "lable_mobile") + userInfo.getMobile());

            if (!"".equals(userInfo.getHeadPic())) {
                mHeadIcon.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.img_head_icon));
                mHeadIcon.setImageFromUrl(userInfo.getHeadPic());
            }
        }
    }

    /**
     * Sends a multipart upload with session_id as a form field and the image as file1, to the
     * server URL joined with the update-headpic command.
     */
    protected synchronized void requestHeadIconMsg() {

        try {

            Map<String,String> params = new HashMap<String,String>();
            params.put("session_id", mDataEngine.getSessionId());

            Map<String,File> files = new HashMap<String,File>();
            // Uploads only the first selected image path. TFBimp.paths must be non-empty here or the
            // exception is caught and just logged.
            files.put("file1",new File(TFBimp.paths.get(0)));

            uploadFile(TFConstant.REQUEST_HEAD_ICON,
                    TFAppConfig.SERVER_URL + TFConstant.KEY_CMD + TFConstant.KEY_EQ + TFMessageFactory.CMD_UPDATE_HEADPIC, params, files);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply comes back to onResult under REQUEST_USER_INFO.
     */
    private void requestUserInfoMsg() {
        String msg = TFMessageFactory.requestUserInfoMsg(mDataEngine.getSessionId());
        postMessage(TFConstant.REQUEST_USER_INFO, "GET", "0", msg);
    }

    /**
     * Reached here only at the end of the head upload chain, so it replaces the cached user info,
     * closes the dialog, shows the head-update toast and redraws the profile.
     */
    private void onUserInfo(String jsonStr) throws JSONException {
        TFUserInfo userInfo = new TFUserInfo().initFromJsonStr(jsonStr);

        mDataEngine.setUserInfo(userInfo);
        hideDialog();
        showToast(TFStrings.get(mContext,"toast_update_head_success"));
        initData();
    }

    /**********************************************************************************************
     * 界面逻辑处理
     **********************************************************************************************/
    // 图片保存后上传头像
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        showLoadingDialog(TFStrings.get(mContext,"tip_update_head_process"));
                        requestHeadIconMsg();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A cancelled result returns before super is called. After a camera capture, the image lives
     * at mPhotoPath and is added only when no path is selected yet. An album pick relies on
     * TFBimp.paths being filled already. A nickname result only re-reads the cache that
     * HGActivityNickName updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {
                    case TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE:

                        if (TFBimp.paths.size() < 1) {
                            TFBimp.paths.add(mPhotoPath);
                        }
                        refreshHeadIcon();
                        break;

                    case TFConstant.ACTIVITY_REQUEST_SEL_PICTURE:
                        refreshHeadIcon();
                        break;

                    case TFConstant.ACTIVITY_REQUEST_NICK_NAME:
                        initData();
                        break;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when TFBimp.paths is empty. An IOException from resizing or saving is only
     * logged, so no upload is posted.
     */
    private void refreshHeadIcon() {

        try {
            // The image is resized, kept in TFBimp.bitmaps, and re-saved under the picker folder with
            // the same file name. The upload is then posted through the handler instead of being
            // called directly.
            if (TFBimp.paths.size() != 0) {
                String path = TFBimp.paths.get(0);
                TFLog.d(path);
                Bitmap bitmap = TFBimp.revitionImageSize(path);
                TFBimp.bitmaps.add(bitmap);

                // Keeps what follows the last slash; for example, "/x/y/IMG_1.jpg" gives
                // "IMG_1.jpg". With no slash, lastIndexOf is -1 and the whole path is kept.
                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                TFFileUtils.saveBitmap(TFAppConfig.PHOTO_PICKER_IMG_FOLDER + filename, bitmap);

                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The head row resets the static TFBimp counters and lists so that a new selection starts
     * empty, then builds a popup that shows itself at once.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_headicon_container:
                    // 设置弹出菜单
                    TFBimp.decodedCount   = 0;
                    TFBimp.paths.clear();
                    TFBimp.bitmaps.clear();
                    mPopupWindows = new PopupWindows(mContext, mHeadView);
                    break;

                case R.id.view_nick_name_container:
                    Intent intent = new Intent();
                    intent.setClass(mContext, HGActivityNickName.class);
                    startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_NICK_NAME);
                    break;
            }

        }
    };

    /**
     * The constructor inflates, animates and shows the popup at the bottom of parent, full width
     * and height, focusable and closable by an outside touch. All three buttons share
     * popItemClickListener.
     */
    private class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.view_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_in));

            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.bottom_in));

            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            this.setBackgroundDrawable(null);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            TFTextView btnCamera = (TFTextView) view.findViewById(R.id.item_popupwindows_camera);
            TFTextView btnPhoto  = (TFTextView) view.findViewById(R.id.item_popupwindows_Photo);
            TFTextView btnCancel = (TFTextView) view.findViewById(R.id.item_popupwindows_cancel);

            btnCamera.setOnClickListener(popItemClickListener);
            btnPhoto.setOnClickListener(popItemClickListener);
            btnCancel.setOnClickListener(popItemClickListener);
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener popItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.item_popupwindows_camera:

                    onPhotoAction();
                    onPopupDismiss();
                    break;

                case R.id.item_popupwindows_Photo:
                    // 从相册选择照片
                    Intent intent = new Intent(mContext, HGActivityAlbumBucket.class);
                    startActivityForResult(intent,TFConstant.ACTIVITY_REQUEST_SEL_PICTURE);
                    onPopupDismiss();
                    break;

                case R.id.item_popupwindows_cancel:
                    onPopupDismiss();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * EXTRA_OUTPUT makes the camera write the full image to mPhotoPath, so onActivityResult reads
     * that file and ignores the returned intent data.
     */
    private void onPhotoAction(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
        startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE);
    }

    private void onPopupDismiss(){
        if (mPopupWindows != null) {
            mPopupWindows.dismiss();
        }
    }

}
