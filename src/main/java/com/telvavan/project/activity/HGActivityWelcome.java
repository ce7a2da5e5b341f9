/*
 * Splash screen that sends an init request with the client version and device details, then routes
 * the user based on the reply. onResult keeps only request ids strictly between REQUEST_START and
 * REQUEST_END, parses the body, and for REQUEST_INIT calls onInit, which stores the update info
 * and transfer URLs in mDataEngine. Update code "2" opens a forced-update dialog: confirming
 * starts TFDownloadService with the update URL and cancelling closes the screen. Any other code
 * waits 500 ms and then opens HGActivityGuide when the stored version differs from the running
 * one, or HGActivityMain when it does not.
 */
package com.telvavan.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFDownloadAppInfo;
import com.telvavan.client.base.data.TFUpdateInfo;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.service.download.TFDownloadService;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFDeviceInfo;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;
import com.telvavan.client.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityWelcome extends TFActivityBase {

	private static final int DIALOG_ACTION_FAIL = 1;
	private static final int DIALOG_ACTION_FORCE_UPDATE = 2;
	private TFUpdateInfo mClientUpdateInfo;
	boolean isRememAutoLgnChecked;

	@Override
	protected void onResult(TFRequestID requestID, String resultBody) {
		super.onResult(requestID, resultBody);

		int requestType = requestID.getRequestID();
		// Both bounds are exclusive, so ids equal to REQUEST_START or REQUEST_END are also
		// dropped.
		if (requestType <= TFConstant.REQUEST_START || requestType >= TFConstant.REQUEST_END) {
			return;
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = getParamsFromResp(requestID, resultBody);
			// A null parse result stops here without showing a dialog.
			if (jsonObject == null) {
				return;
			}

			switch (requestType) {
			case TFConstant.REQUEST_INIT:
				onInit(jsonObject);
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure, including a missing "update_info" object in onInit, is reported as a
			// server error.
			onError(requestID, TFErrors.ERROR_SERVER);
			return;
		}

	}

	@Override
	protected void onError(TFRequestID requestParam, String errCode, String errDesc) {
		// The dialog shows only the description with a single OK button, and confirming it
		// finishes this screen.
		showAlertDialog(DIALOG_ACTION_FAIL, errDesc, TFStrings.get(this, "btn_ok"), "");
	}

	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		switch (action) {
		case DIALOG_ACTION_FAIL:
			finish();
			break;
		case DIALOG_ACTION_FORCE_UPDATE:
			Intent client = new Intent(getApplicationContext(), TFDownloadService.class);
			TFDownloadAppInfo info = new TFDownloadAppInfo();
			info.setName(TFStrings.get(this, "app_name"));
			// mClientUpdateInfo is set in onInit before this dialog can appear.
			info.setDownloadUrl(mClientUpdateInfo.getUpdateUrl());
			info.setType(0);
			client.putExtra("info", info);
			startService(client);
			finish();
			break;
		}
	}

	@Override
	protected void onAlertCanceled(int action) {
		super.onAlertCanceled(action);
		switch (action) {
		// Cancelling a forced update closes the screen instead of going on to main.
		case DIALOG_ACTION_FORCE_UPDATE:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	private void init() {
		String msg = TFMessageFactory.initMsg(TFDeviceInfo.getClientVersion(), TFDeviceInfo.getOSName(), TFDeviceInfo.getOSVersion(),
				TFDeviceInfo.getDeviceName(), TFDeviceInfo.getDeviceID(), TFDeviceInfo.getResolution());
		postMessage(TFConstant.REQUEST_INIT, msg);

	}

	private void onInit(JSONObject jsonObject) throws JSONException {

		JSONObject updateInfoObj = jsonObject.getJSONObject("update_info");
		mClientUpdateInfo = TFUpdateInfo.initFromJson(updateInfoObj);
		mDataEngine.setDownloadUrl(updateInfoObj.optString("dfj_downloadUrl"));
		mDataEngine.setUploadUrl(updateInfoObj.optString("dfj_uploadUrl"));
		mDataEngine.setUpdateInfo(mClientUpdateInfo);
		// 2 强制更新
		if ("2".equals(mClientUpdateInfo.getUpdateCode())) {
			UpdateClient();
		} else {
			jumpToMain();
		}
	}

	private void UpdateClient() {
		showAlertDialog(DIALOG_ACTION_FORCE_UPDATE, null, mClientUpdateInfo.getUpdateDesc(), TFStrings.get(this, "btn_ok"),
				TFStrings.get(this, "btn_cancel"));
	}

	/**
	 * This is the same version check as in HGActivityGuide, which also stores the new version when
	 * it shows the guide.
	 */
	private boolean getFirstStartState() {
		String version = TFSharePreferenceKeeper.getStringValue(this, "current_version", "", false);

		return !TFDeviceInfo.getClientVersion().equalsIgnoreCase(version);
	}

	protected void jumpToMain() {
		Handler h = new Handler();
		// The switch to the next screen happens 500 ms after the init reply is handled.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getFirstStartState()) {
					// The guide is opened without a transition override, and it checks the version
					// again itself.
					Intent i = new Intent(HGActivityWelcome.this, HGActivityGuide.class);
					startActivity(i);
					finish();
				} else {
					Intent intent = new Intent(HGActivityWelcome.this, HGActivityMain.class);

					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}

			}
		}, 500);

	}

	protected void onPause() {
		JPushInterface.onPause(this); // 统计时长
		super.onPause();
	}

	protected void onResume() {
		JPushInterface.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed so the splash cannot be left early; other keys return false
			// without calling super.
			return true;
		}
		return false;
	}
}
