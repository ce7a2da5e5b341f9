/*
 * Runs a combined login and registration screen: a radio group switches between two panels, and
 * each panel's rows of icon and input field are built in code inside a TFTabGroup. The login panel
 * prefills the account from the stored "mobile" value, and prefills the password from "pwd" only
 * when the remember switch is on. The switch's state is kept both in its view tag ("0" means on)
 * and in the stored "remem_account" flag. Login and register both post a request and show a
 * loading dialog; onResult hands the reply to onLogin or onRegister, which treat "resp" equal to
 * "0" as success. A successful login saves the credentials, stores the user info and session, and
 * finishes with RESULT_OK; a successful registration switches back to the login panel.
 */
package com.telvavan.project.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.ui.TFTabGroup;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUnderLineTextView;
import com.telvavan.client.base.ui.TFVerifyCodeView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;
import com.telvavan.client.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityLogin extends TFActivityBase {

    /**
     * Row indices shared by both tab groups; in each row, column 0 holds the icon and column 1
     * holds the input field.
     */
    private static final int    ROW_INDEX_ACCOUNT    = 0;
    private static final int    ROW_INDEX_PASSWORD   = 1;
    private static final int    ROW_INDEX_EMAIL      = 2;
    private static final int    ROW_INDEX_VERIFYCODE = 3;

    /**
     * Applied as an InputFilter.LengthFilter to both password fields, so typed or pasted text
     * beyond 64 characters is cut off.
     */
    private static final int    PASSWORD_LENGTH      = 64;                                                // 密码长度不超过64

    private Context             mContext;
    private Resources           mResources;

    private RadioGroup          mRadioGroupTab;                                                           // 登录/注册页切换
    private View                mLoginView, mRegisterView;
    private TFEditText          mLoginAccount, mLoginPassword;                                            // 登录页
    private TFEditText          mRegisterAccount, mRegisterPassword, mRegisterEmail;                      // 注册页

    private TFVerifyCodeView    mVerifyCode;                                                              // 验证码控件

    private TFTextView          mRemAccSwitch;                                                            // 记住密码 开关
    private TFTabGroup          mLoginTabGroup, mRegisterTabGroup;                                        // 登录/注册 UI组
    private TFUnderLineTextView mForgetPwd;

    private TFButton            mLoginBtn, mRegisterBtn;                                                  // 登录/注册按钮

    /**
     * Keeps the title and the visible panel in step with the checked tab; onRegister also triggers
     * this listener when it checks the login tab in code.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

                                                               @Override
                                                               public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                   switch (checkedId) {
                                                                       case R.id.btn_login_switch:
                                                                           setTitleText(TFStrings.get(mContext, "title_login"));
                                                                           showLoginView();
                                                                           break;
                                                                       case R.id.btn_register_switch:
                                                                           setTitleText(TFStrings
                                                                                   .get(mContext, "title_register"));
                                                                           showRegisterView();
                                                                           break;
                                                                       default:
                                                                           break;
                                                                   }
                                                               }
                                                           };

    private View.OnClickListener    mOnClickListener    = new View.OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           switch (v.getId()) {
                                                               case R.id.text_rem_switch:
                                                                   // The tag "0" means remember is on, so status is
                                                                   // true when the switch was on and this tap turns it
                                                                   // off. For example, tag "0" gives status true: the
                                                                   // label becomes the off text, the stored password is
                                                                   // cleared, the tag becomes "1", and remem_account is
                                                                   // stored as false.
                                                                   boolean status = "0"
                                                                           .equals(v.getTag().toString()) ? true
                                                                           : false;
                                                                   if (status) {
                                                                       mRemAccSwitch.setText(TFStrings.get(
                                                                               mContext, "label_rem_off"));
                                                                       // 关闭记住密码：清除已保存的密码
                                                                       TFSharePreferenceKeeper.keepStringValue(mContext, "pwd", "");
                                                                   }
                                                                   else {
                                                                       mRemAccSwitch.setText(TFStrings.get(
                                                                               mContext, "label_rem_on"));
                                                                   }
                                                                   // Flips the tag so the next tap, and onLoginSuccess,
                                                                   // see the new state.
                                                                   mRemAccSwitch.setTag(!status ? "0" : "1");
                                                                   // The stored flag always matches the new state,
                                                                   // !status, so initRemAccView and initLoginGroup read
                                                                   // it back correctly on the next launch.
                                                                   TFSharePreferenceKeeper.keepBooleanValue(
                                                                           mContext, "remem_account", !status,
                                                                           true);
                                                                   break;
                                                               case R.id.btn_forget_pwd:
                                                                   // Opens the reset-password screen; no result is read
                                                                   // back from it.
                                                                   Intent intent = new Intent(mContext,
                                                                           HGActivityFindPwd.class);
                                                                   startActivity(intent);
                                                                   break;
                                                               case R.id.btn_login:
                                                                   doLogin();
                                                                   break;
                                                               case R.id.btn_register:
                                                                   doRegister();
                                                                   break;
                                                               default:
                                                                   break;
                                                           }
                                                       }
                                                   };

    private TFEditText.TFTextWatcher      mLoginTextWatcher   = new TFEditText.TFTextWatcher() {

                                                       @Override
                                                       public void onTextChanged(View v, CharSequence s, int start,
                                                               int before, int count) {
                                                           // Enables login only when both the account and
                                                           // password have text; this watcher is attached to
                                                           // both login fields.
                                                           mLoginBtn.setEnabled(!mLoginAccount.isEmpty()
                                                                   && !mLoginPassword.isEmpty());
                                                       }

                                                       @Override
                                                       public void beforeTextChanged(View v, CharSequence s, int start,
                                                               int count, int after) {

                                                       }

                                                       @Override
                                                       public void afterTextChanged(View v, Editable s) {

                                                       }
                                                   };

    private TFEditText.TFTextWatcher      mRegisterTextWatcher= new TFEditText.TFTextWatcher() {

                                                       @Override
                                                       public void onTextChanged(View v, CharSequence s, int start,
                                                               int before, int count) {
                                                           // Registration needs all four inputs, including the
                                                           // text typed into the verify-code view's own edit
                                                           // field.
                                                           mRegisterBtn.setEnabled(!mRegisterAccount.isEmpty()
                                                                   && !mRegisterPassword.isEmpty()
                                                                   && !mRegisterEmail.isEmpty()
                                                                   && !mVerifyCode.getEditText().isEmpty());
                                                       }

                                                       @Override
                                                       public void beforeTextChanged(View v, CharSequence s, int start,
                                                               int count, int after) {

                                                       }

                                                       @Override
                                                       public void afterTextChanged(View v, Editable s) {

                                                       }
                                                   };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        mResources = mContext.getResources();

        initActionBar();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initActionBar() {
        setTitleText(TFStrings.get(mContext, "title_login"));
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
    }

    private void initViews() {
        initTabSwitch();
        initLoginView();
        initRegisterView();
    }

    private void initTabSwitch() {
        mRadioGroupTab = (RadioGroup)findViewById(R.id.radio_group_tab);
        mRadioGroupTab.setOnCheckedChangeListener(onCheckedChangeListener);

        mLoginView = findViewById(R.id.view_login_container);
        mRegisterView = findViewById(R.id.view_register_container);
    }

    private void initLoginView() {
        initRemAccView();
        initLoginGroup();
    }

    private void initRegisterView() {
        initRegisterGroup();
    }

    private void initRemAccView() {
        mRemAccSwitch = (TFTextView)findViewById(R.id.text_rem_switch);
        // When nothing is stored yet, this defaults to true, so remember is on the first time the
        // screen opens.
        boolean isRememAccChecked = TFSharePreferenceKeeper.getBooleanValue(this, "remem_account", true, true);
        mRemAccSwitch.setText(TFStrings.get(this, isRememAccChecked ? "label_rem_on" : "label_rem_off"));
        // Sets the tag encoding, "0" for on and "1" for off, that the click handler and
        // onLoginSuccess depend on.
        mRemAccSwitch.setTag(isRememAccChecked ? "0" : "1");

        mRemAccSwitch.setOnClickListener(mOnClickListener);
    }

    private void initLoginGroup() {
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_14);

        mLoginTabGroup = (TFTabGroup)findViewById(R.id.group_login);

        // Line 1
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.ic_login_uid);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mLoginTabGroup.addViewAt(img, ROW_INDEX_ACCOUNT, 0);

        mLoginAccount = new TFEditText(this);
        mLoginAccount.setBackgroundDrawable(null);
        mLoginAccount.setHint(TFStrings.get(this, "hint_account"));
        mLoginAccount.setPadding(0, padding, padding, padding);
        mLoginAccount.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        mLoginAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Prefills the account saved by the last successful login; setSelection puts the cursor
        // after it, or at 0 when nothing is stored.
        String strMobile = TFSharePreferenceKeeper.getStringValue(this, "mobile", "");
        mLoginAccount.setText(strMobile);
        mLoginAccount.setSelection(strMobile.length());
        mLoginTabGroup.addViewAt(mLoginAccount, ROW_INDEX_ACCOUNT, 1);

        // Line 2
        img = new ImageView(this);
        img.setImageResource(R.drawable.ic_login_pwd);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mLoginTabGroup.addViewAt(img, ROW_INDEX_PASSWORD, 0);

        mLoginPassword = new TFEditText(this);
        mLoginPassword.setBackgroundDrawable(null);
        mLoginPassword.setHint(TFStrings.get(this, "hint_password"));
        mLoginPassword.setPassword();
        mLoginPassword.setPadding(0, padding, padding, padding);
        mLoginPassword.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        mLoginPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(PASSWORD_LENGTH);
        mLoginPassword.setFilters(filters);

        // The stored password is shown only while remember is on; turning remember off also clears
        // the stored value.
        boolean isRememAccChecked = TFSharePreferenceKeeper.getBooleanValue(this, "remem_account", true, true);
        String strPwd = TFSharePreferenceKeeper.getStringValue(this, "pwd", "");
        mLoginPassword.setText(isRememAccChecked ? strPwd : "");
        mLoginTabGroup.addViewAt(mLoginPassword, ROW_INDEX_PASSWORD, 1);

        // Column 1 can both shrink and stretch, so the input fields take whatever width the icon
        // column leaves.
        mLoginTabGroup.setColumnShrinkable(1, true);
        mLoginTabGroup.setColumnStretchable(1, true);

        mLoginTabGroup.setRowClickable(ROW_INDEX_ACCOUNT, false);
        mLoginTabGroup.setRowClickable(ROW_INDEX_PASSWORD, false);

        // Computes the button's starting state directly, because the watchers are attached only at
        // the end of this method and never saw the prefill. For example, a stored account "" gives
        // false; a stored account plus a remembered password gives true.
        boolean loginBtnEnable = !("".equals(strMobile) || mLoginPassword.isEmpty());

        mForgetPwd = (TFUnderLineTextView)findViewById(R.id.btn_forget_pwd);
        mForgetPwd.setOnClickListener(mOnClickListener);

        mLoginBtn = (TFButton)findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(mOnClickListener);
        // Only the second call matters: the button ends up enabled exactly when loginBtnEnable is
        // true.
        mLoginBtn.setEnabled(false);
        mLoginBtn.setEnabled(loginBtnEnable);

        // From here on, any edit in either login field re-checks whether the login button can be
        // enabled.
        mLoginAccount.addTextChangedListener(mLoginTextWatcher);
        mLoginPassword.addTextChangedListener(mLoginTextWatcher);
    }

    private void initRegisterGroup() {
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_14);

        mRegisterTabGroup = (TFTabGroup)findViewById(R.id.group_register);

        // Line 0 用户名
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.ic_login_uid);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mRegisterTabGroup.addViewAt(img, ROW_INDEX_ACCOUNT, 0);

        mRegisterAccount = new TFEditText(this);
        mRegisterAccount.setBackgroundDrawable(null);
        mRegisterAccount.setHint(TFStrings.get(this, "hint_account"));
        // All four register watchers are attached while the fields are still empty, so the
        // register button stays disabled until the user fills every row.
        mRegisterAccount.addTextChangedListener(mRegisterTextWatcher);
        mRegisterAccount.setPadding(0, padding, padding, padding);
        mRegisterAccount.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        mRegisterAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mRegisterTabGroup.addViewAt(mRegisterAccount, ROW_INDEX_ACCOUNT, 1);

        // Line 1 密码
        img = new ImageView(this);
        img.setImageResource(R.drawable.ic_login_pwd);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mRegisterTabGroup.addViewAt(img, ROW_INDEX_PASSWORD, 0);

        mRegisterPassword = new TFEditText(this);
        mRegisterPassword.setBackgroundDrawable(null);
        mRegisterPassword.setHint(TFStrings.get(this, "hint_password"));
        mRegisterPassword.setPassword();
        mRegisterPassword.addTextChangedListener(mRegisterTextWatcher);
        mRegisterPassword.setPadding(0, padding, padding, padding);
        mRegisterPassword.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        mRegisterPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(PASSWORD_LENGTH);
        mRegisterPassword.setFilters(filters);
        mRegisterTabGroup.addViewAt(mRegisterPassword, ROW_INDEX_PASSWORD, 1);

        // Line 2 邮箱
        img = new ImageView(this);
        img.setImageResource(R.drawable.ic_register_email);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mRegisterTabGroup.addViewAt(img, ROW_INDEX_EMAIL, 0);

        mRegisterEmail = new TFEditText(this);
        mRegisterEmail.setBackgroundDrawable(null);
        mRegisterEmail.setHint(TFStrings.get(this, "hint_email"));
        mRegisterEmail.addTextChangedListener(mRegisterTextWatcher);
        mRegisterEmail.setPadding(0, padding, padding, padding);
        mRegisterEmail.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        mRegisterEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mRegisterTabGroup.addViewAt(mRegisterEmail, ROW_INDEX_EMAIL, 1);

        // Line 3 验证码
        img = new ImageView(this);
        img.setImageResource(R.drawable.ic_login_abc);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setPadding(padding, padding, 0, padding);
        mRegisterTabGroup.addViewAt(img, ROW_INDEX_VERIFYCODE, 0);

        mVerifyCode = new TFVerifyCodeView(this);
        TFEditText editText = mVerifyCode.getEditText();
        editText.setBackgroundDrawable(null);
        editText.setHint(TFStrings.get(this, "hint_verifycode"));
        editText.addTextChangedListener(mRegisterTextWatcher);
        editText.setTextAppearance(this, R.style.TFEdit_Medium_Black);
        editText.setPadding(0, 0, 0, 0);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mVerifyCode.setPadding(0, padding, padding, padding);
        // The code view is pointed at the configured URL and refreshed once while the register
        // panel is built.
        mVerifyCode.setUrl(TFAppConfig.VERIFY_CODE_URL);
        mVerifyCode.refreshVerifyCode();
        mRegisterTabGroup.addViewAt(mVerifyCode, ROW_INDEX_VERIFYCODE, 1);

        mRegisterTabGroup.setColumnShrinkable(1, true);
        mRegisterTabGroup.setColumnStretchable(1, true);

        mRegisterTabGroup.setRowClickable(ROW_INDEX_ACCOUNT, false);
        mRegisterTabGroup.setRowClickable(ROW_INDEX_PASSWORD, false);
        mRegisterTabGroup.setRowClickable(ROW_INDEX_EMAIL, false);
        mRegisterTabGroup.setRowClickable(ROW_INDEX_VERIFYCODE, false);

        mRegisterBtn = (TFButton)findViewById(R.id.btn_register);
        mRegisterBtn.setOnClickListener(mOnClickListener);
        // Stays disabled until the register watcher sees the account, password, email and code all
        // non-empty.
        mRegisterBtn.setEnabled(false);
    }

    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        // Any request failure, for login or register alike, hides the dialog and clears the user
        // info held by the data engine.
        super.onError(requestID, errorCode, errorDesc);
        hideDialog();

        TFDataEngine.getInstance(this).setUserInfo(null);
    }

    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            // Dispatches by request id; both handlers parse the raw result string themselves
            // rather than going through getParamsFromResp.
            switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_LOGIN:
                    onLogin(result);
                    break;
                case TFConstant.REQUEST_REGISTER:
                    onRegister(result);
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors thrown by onLogin or onRegister, such as a missing "resp" or "msg" key,
            // are passed to the base class's two-argument onError.
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }

    protected void doLogin() {
        // Both values are read from the fields at tap time; the button can only be tapped while
        // both are non-empty.
        String userId = mLoginAccount.getContent();
        String pwd = mLoginPassword.getContent();

        String uri = TFMessageFactory.loginMsg(userId, pwd);
        postMessage(TFConstant.REQUEST_LOGIN, "POST", "0", uri);

        // This dialog is hidden by onLogin on failure, by onProcessFinished on success, or by
        // onError.
        showLoadingDialog(TFStrings.get(this, "tip_login_processing"));
    }

    protected void doRegister() {
        String mobile = mRegisterAccount.getContent();
        String pwd = mRegisterPassword.getContent();
        String email = mRegisterEmail.getContent();
        // The code is read from the edit field inside the verify-code view, not from the view
        // itself.
        String verifyCode = mVerifyCode.getEditText().getContent();

        String uri = TFMessageFactory.registerMsg(mobile, pwd, email, verifyCode);
        postMessage(TFConstant.REQUEST_REGISTER, "POST", "0", uri);

        showLoadingDialog(TFStrings.get(this, "tip_register_processing"));
    }

    private void onLogin(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // getString throws JSONException when "resp" is missing; onResult catches it. Only "0"
        // counts as success.
        String respCode = json.getString("resp");

        if ("0".equals(respCode)) {
            // 登录成功
            onLoginSuccess(json);
        }
        else {
            // 登录失败
            String respDesc = json.getString("msg");
            // The server's own "msg" text is shown; if it is missing, getString throws and
            // onResult handles the exception.
            showToast(respDesc);
            hideDialog();
        }
    }

    private void onRegister(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        String respCode = json.getString("resp");

        if ("0".equals(respCode)) {
            // 注册成功
            hideDialog();
            // A special toast is used for this message, and the dialog is hidden before the tab
            // switches.
            showToastSpecial(TFStrings.get(mContext, "toast_register_success"));
            // 切换到登录页
            mRadioGroupTab.check(R.id.btn_login_switch);
        }
        else {
            // 注册失败
            String respDesc = json.getString("msg");
            // As with login, the server's "msg" is shown and the dialog is closed.
            showToast(respDesc);
            hideDialog();
        }
    }

    private void onLoginSuccess(JSONObject json) throws JSONException {
        JSONObject jUserInfo = json.optJSONObject("params");
        // optString returns an empty string when "session_id" is absent, so the session is then
        // set to "".
        String sessionId = json.optString("session_id");

        // The account is always saved for the next prefill; the password is saved only when the
        // tag is "0" (remember on), and otherwise "" overwrites any earlier value.
        TFSharePreferenceKeeper.keepStringValue(this, "mobile", mLoginAccount.getContent());
        // 记住密码开启（tag "0"）时才保存密码
        TFSharePreferenceKeeper.keepStringValue(this, "pwd", "0".equals(mRemAccSwitch.getTag()) ? mLoginPassword.getContent() : "");

        // The user info is rebuilt from the "params" object's JSON text; mDataEngine is the data
        // engine field inherited from the base class.
        mDataEngine.setUserInfo(new TFUserInfo().initFromJsonString(jUserInfo.toString()));
        mDataEngine.setSessionId(sessionId);

        onProcessFinished();
    }

    // 返回调用者，登录成功
    private void onProcessFinished() {
        hideDialog();
        // RESULT_OK lets the calling screen know the login succeeded; this is the only place that
        // sets a result.
        setResult(RESULT_OK);
        finish();
    }

    private void showRegisterView() {
        // Exactly one panel is visible at a time; showLoginView does the reverse.
        mLoginView.setVisibility(View.GONE);
        mRegisterView.setVisibility(View.VISIBLE);
    }

    private void showLoginView() {
        mLoginView.setVisibility(View.VISIBLE);
        mRegisterView.setVisibility(View.GONE);
    }
}
