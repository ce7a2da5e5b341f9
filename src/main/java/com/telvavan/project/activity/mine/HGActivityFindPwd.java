/*
 * Runs the reset-password screen, where the user enters an email, asks for an email verification
 * code, and then submits the email, that code and a new password. One text watcher is attached to
 * all three fields. It enables the code button once the email has text, and enables the OK button
 * once all three fields have text. Each request is posted with its own request id and then shows a
 * loading dialog. The base class delivers the reply to onResult, which picks a branch by that id,
 * or to onError, which only hides the dialog.
 */
package com.telvavan.project.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.ui.TFItemIconLeft;
import com.telvavan.client.base.ui.TFItemSmsCode;
import com.telvavan.client.base.ui.TFItemTextInput;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

/** 忘记密码 */
public class HGActivityFindPwd extends TFActivityBase {
    private Context mContext;
    private Resources mResources;

    private TFItemIconLeft mEdtEmail; // 邮箱
    private TFItemTextInput mNewPwd; // 新密码
    private TFItemSmsCode mEmailAuthCode; // 邮箱验证码
    private TFButton mBtnOk;

    @Override
    protected void onError(TFRequestID requestID, String errorCode) {
        super.onError(requestID, errorCode);
        // Hides the loading dialog opened by either request, so the screen never stays blocked
        // after a failure; the switch has no cases yet.
        hideDialog();
        switch (requestID.getRequestID()) {
            default:
                break;
        }
    }

    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            // When this returns null, no branch below runs, so this method does not hide the
            // dialog in that case.
            JSONObject dataJson = getParamsFromResp(requestID, result);

            if (dataJson != null) {
                switch (requestID.getRequestID()) {
                    case TFConstant.REQUEST_CODE:
                        /** 获取邮箱验证码接口返回 */
                        hideDialog();
                        showToast(TFStrings.get(this, "tip_sms_success"));
                        // The countdown starts only after the server confirms the code was sent,
                        // not when the button is tapped.
                        mEmailAuthCode.startCountdown();
                        break;
                    case TFConstant.REQUEST_UPDATE_PWD:
                        /** 修改密码接口返回 */
                        hideDialog();
                        showToast(TFStrings.get(this, "tip_pwd_success"));
                        // Closes the screen once the password change succeeds, returning to
                        // whatever opened it.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that fails to parse is routed to onError with a server error code, which
            // hides the dialog.
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        mContext = this;
        mResources = mContext.getResources();

        initActionBar();
        initViews();
    }

    @Override
    protected void onRightBtnClicked() {
    }

    private void initActionBar() {
        setTitleText(TFStrings.get(mContext, "title_password"));
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
    }

    @SuppressLint("NewApi")
    private void initViews() {

        /** 邮箱 */
        mEdtEmail = (TFItemIconLeft)findViewById(R.id.edt_email);
        mEdtEmail.setHint(TFStrings.get(mContext, "hint_email"));
        mEdtEmail.setIcon(R.drawable.icon_message);
        mEdtEmail.addTextChangedListener(mTextWatcher);

        /** 新密码 */
        mNewPwd = (TFItemTextInput)findViewById(R.id.edt_new_password);
        mNewPwd.setHint(TFStrings.get(mContext, "hint_new_password"));
        mNewPwd.setPassword();
        mNewPwd.addTextChangedListener(mTextWatcher);

        /** 邮箱验证码 */
        mEmailAuthCode = (TFItemSmsCode)findViewById(R.id.edt_sms_code);
        mEmailAuthCode.setBackgroundDrawable(null);
        mEmailAuthCode.setHint(TFStrings.get(mContext, "hint_email_code"));
        mEmailAuthCode.setName(TFStrings.get(mContext, "lable_code"));
        mEmailAuthCode.setInputType(InputType.TYPE_CLASS_TEXT);
        // Starts disabled because the email field is empty at this point; the watcher turns it on
        // once the email has text.
        mEmailAuthCode.setSmsBtnEnable(false);
        mEmailAuthCode.addTextChangedListener(mTextWatcher);
        mEmailAuthCode.setSmsBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCodeMsg();
            }
        });

        /** 确定 */
        mBtnOk = (TFButton)findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(mOnClickListener);
        // Starts disabled; only the watcher can enable it, and only when the email, new password
        // and code are all non-empty.
        mBtnOk.setEnabled(false);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestFindPwdMsg();

        }
    };

    private TFEditText.TFTextWatcher mTextWatcher = new TFEditText.TFTextWatcher() {

        @Override
        public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
            // Both buttons are recomputed on every change in any of the three fields, because this
            // single watcher is attached to all of them.
            mEmailAuthCode.setSmsBtnEnable(!mEdtEmail.isEmpty());
            mBtnOk.setEnabled(!mEdtEmail.isEmpty() && !mNewPwd.isEmpty() && !mEmailAuthCode.isEmpty());
        }

        @Override
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(View v, Editable s) {
        }
    };

    /** 邮箱验证码，获取协议包 */
    private void requestCodeMsg() {
        // The email is read at tap time and is not checked for format here; the button can only be
        // tapped while the field is non-empty.
        String uri = TFMessageFactory.requestCodeMsg(mEdtEmail.getValue().toString());
        postMessage(TFConstant.REQUEST_CODE, "GET", "0", uri);

        // The dialog is shown after the request is posted and is hidden in onResult or onError.
        showLoadingDialog(TFStrings.get(this, "tip_sms_processing"));
    }

    /** 修改密码协议包 */
    private void requestFindPwdMsg() {
        // The argument order is email, code, new password, as the message factory expects it here.
        String uri = TFMessageFactory.requestFindPwdMsg(mEdtEmail.getValue().toString(),
                                                        mEmailAuthCode.getValue().toString(),
                                                        mNewPwd.getValue().toString());
        postMessage(TFConstant.REQUEST_UPDATE_PWD, "POST", "0", uri);

        showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
    }
}
