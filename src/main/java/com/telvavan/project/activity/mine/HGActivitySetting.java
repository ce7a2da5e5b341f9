/*
 * Lets the user clear cached files, toggle push notifications and log out. Each of the three rows
 * only opens a confirmation dialog tagged with an action constant. The base class calls
 * onAlertConfirmed with that constant once the user confirms, and the work happens there. The push
 * state lives in the shared preference "jpush_setting", which defaults to true.
 */
package com.telvavan.project.activity.mine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;
import com.telvavan.client.base.utils.TFStrings;

/**
 * setting app configuration activity
 *
 */
public class HGActivitySetting extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	//button-login out
	private TFButton mLoginOut;

	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		switch (action) {
		case TFConstant.DIALOG_ACTION_CLEAR_DATA:
			clearData();
			break;
		// Logging out drops the cached user and sets the session id to "-1". The mine screen
		// checks that value on resume to skip its user-info request and draw the logged-out view.
		case TFConstant.DIALOG_ACTION_LOGOUT:
			mDataEngine.setUserInfo(null);
			mDataEngine.setSessionId("-1");
			// Disabled because no user is left to log out; initDatas applies the same rule when
			// the screen is created.
			mLoginOut.setEnabled(false);
			break;
		case TFConstant.DIALOG_ACTION_JPUSH:
			// Flips the stored push state: true stops push and stores false, while false resumes
			// push and stores true; each branch shows its own toast.
			boolean pushSetting = TFSharePreferenceKeeper.getBooleanValue(mContext, "jpush_setting", true, true);
			if (pushSetting) {
				JPushInterface.stopPush(mContext);
				showToast(TFStrings.get(mContext, "tip_push_message_setting2"));
			} else {
				JPushInterface.resumePush(mContext);
				showToast(TFStrings.get(mContext, "tip_push_message_setting1"));
			}
			TFSharePreferenceKeeper.keepBooleanValue(mContext, "jpush_setting", !pushSetting, true);
			break;
		}
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode) {
		super.onError(requestID, errorCode);
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
	}

	@Override
	protected void onRightBtnClicked() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
		initDatas();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_setting"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		View clearDataView = findViewById(R.id.view_clear_cache_container);
		clearDataView.setOnClickListener(onClickListener);
		View pushView = findViewById(R.id.view_push_setting_container);
		pushView.setOnClickListener(onClickListener);
		mLoginOut = (TFButton) findViewById(R.id.btn_login_out);
		mLoginOut.setOnClickListener(onClickListener);
	}

	private void initDatas() {
		if (mDataEngine.getUserInfo() != null) {
			mLoginOut.setEnabled(true);
		} else {
			mLoginOut.setEnabled(false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_clear_cache_container:
				showAlertDialog(TFConstant.DIALOG_ACTION_CLEAR_DATA, null, TFStrings.get(mContext, "tip_clear_data"), TFStrings.get(mContext, "btn_ok"), TFStrings.get(mContext, "btn_cancel"));
				break;
			case R.id.view_push_setting_container:
				//push message setting
				boolean pushSetting = TFSharePreferenceKeeper.getBooleanValue(mContext, "jpush_setting", true, true);
				String tipStr;
				String btnStr;
				if(pushSetting){
					//push enabled
					tipStr = "tip_push_message_setting1";
					btnStr = "btn_push_message_setting1";
				}else{
					//push disabled
					tipStr = "tip_push_message_setting2";
					btnStr = "btn_push_message_setting2";
				}
				showAlertDialog(TFConstant.DIALOG_ACTION_JPUSH, null, TFStrings.get(mContext, tipStr), TFStrings.get(mContext, btnStr), TFStrings.get(mContext, "btn_cancel"));
				break;
			case R.id.btn_login_out:
				showAlertDialog(TFConstant.DIALOG_ACTION_LOGOUT, TFStrings.get(mContext, "btn_login_out"), null, TFStrings.get(mContext, "btn_ok"), TFStrings.get(mContext, "btn_cancel"));
				break;
			}
		}
	};

	/**
	 * clear app  cache datas
	 */
	protected void clearData() {
		// Both folders are deleted on the calling thread between showing and hiding the loading
		// dialog, and then the success toast is shown.
		showLoadingDialog(TFStrings.get(this, "tip_clear_data_process"));
		TFFileUtils.deleteDir( TFAppConfig.PHOTO_PICKER_IMG_FOLDER);
		TFFileUtils.deleteDir(TFAppConfig.APP_DOWNLOAD_DIR);
		hideDialog();
		showToast(TFStrings.get(this, "toast_clear_data_success"));
	}
}
