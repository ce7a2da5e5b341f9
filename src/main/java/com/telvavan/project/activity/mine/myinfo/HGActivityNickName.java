/*
 * Edits the user's nickname, starting from the cached value. While the field is non-empty, the
 * right action-bar button sends an update request. A successful reply writes the field's text into
 * the cached user info, returns RESULT_OK and closes, which lets HGActivityMyInfo redraw from the
 * cache.
 */
package com.telvavan.project.activity.mine.myinfo;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.ui.TFItemTextInput;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityNickName extends TFActivityBase {

    private Context mContext;
    private Resources mResources;

    /**
     * Supplies both the value sent in the request and, when the reply arrives, the value written
     * to the cache.
     */
    private TFItemTextInput mEdtNickName;

    /**
     * Closes the progress dialog opened by requestNickname.
     */
    @Override
    protected void onError(TFRequestID requestID, String error_code) {
        super.onError(requestID, error_code);
        hideDialog();
    }

    /**
     * A null result from getParamsFromResp keeps the screen open with the dialog shown. A JSON
     * parse failure is reported as a server error.
     */
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);

        try {
            JSONObject jsonObject = getParamsFromResp(requestID, result);
            if (null != jsonObject) {
                switch (requestID.getRequestID()) {
                    case TFConstant.REQUEST_UPDATE_NICKNAME:
                        hideDialog();
                        showToast(TFStrings.get(mContext, "tip_update_success"));
                        // Reads the field again at reply time rather than keeping the value that
                        // was sent.
                        mDataEngine.getUserInfo().setNickName(mEdtNickName.getValue().toString());
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    @Override
    protected void onRightBtnClicked() {
        requestNickname();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        mContext = this;
        mResources = mContext.getResources();
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        setTitleText(TFStrings.get(mContext, "title_nickname"));
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
        showRightBtn(TFStrings.get(mContext, "btn_update"));
    }

    /**
     * Pre-fills the field from the cached user info, which must not be null on this screen.
     */
    private void initViews() {
        mEdtNickName = (TFItemTextInput) findViewById(R.id.edt_nickname);
        mEdtNickName.setHint(TFStrings.get(this, "lable_nickname"));
        mEdtNickName.addTextChangedListener(mTextWatcher);
        mEdtNickName.setValue(mDataEngine.getUserInfo().getNickName());
    }

    /**********************************************************************************************
     * 业务处理
     **********************************************************************************************/

    private void requestNickname() {
        showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
        String msg = TFMessageFactory.
                requestNickNameMsg(mDataEngine.getSessionId(),
                        mEdtNickName.getValue().toString(),
                        "");
        postMessage(TFConstant.REQUEST_UPDATE_NICKNAME, "GET", "0", msg);
    }

    /**********************************************************************************************
     *edit text监听
     **********************************************************************************************/
    private TFEditText.TFTextWatcher mTextWatcher = new TFEditText.TFTextWatcher() {
        @Override
        public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(View view, CharSequence s, int start, int before, int count) {
            setRightBtnEnable(!mEdtNickName.isEmpty());
        }

        @Override
        public void afterTextChanged(View view, Editable s) {

        }
    };
}
