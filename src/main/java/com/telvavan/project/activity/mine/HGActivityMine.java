/*
 * Shows the signed-in user's profile page: avatar, nickname and three order-count badges, plus
 * tappable entries that open orders, messages, collections, pictures, score and profile details.
 * The action bar's right button opens settings. Each time the screen resumes, it either redraws
 * from cached user data when the session id is "-1", or posts a user-info request. That reply is
 * parsed, stored in the shared data engine and then drawn by initData. The click handler and
 * initData both read mDataEngine's user info, so a null user sends every entry to login and shows
 * the logged-out page.
 */
package com.telvavan.project.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlCircleImageView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.mine.collection.HGActivityMyCollection;
import com.telvavan.project.activity.mine.message.HGActivityMyMessage;
import com.telvavan.project.activity.mine.myinfo.HGActivityMyInfo;
import com.telvavan.project.activity.mine.order.HGActivityMyOrder;
import com.telvavan.project.activity.mine.score.HGActivityMyScore;
import com.telvavan.project.activity.mine.show.HGActivityMyShow;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityMine extends TFActivityBase {

	private Context mContext;

	private Resources mResources;

	//head icon 
	private TFUrlCircleImageView mHeadIcon;

	/**
	 * Nickname label inside the head-icon container; it shows a not-logged-in label when there is
	 * no user.
	 */
	private TFTextView mUserName;
	private TFTextView mMsgCount;

	/**
	 * Badge buttons that only display order counts; they are separate views from the clickable
	 * btn_no_pay, btn_have_app and btn_no_cous entries wired in initViews.
	 */
	private Button mBtnNoPayment;
	private Button mBtnHaveAppointment;
	private Button mBtnNoConsumption;

	@Override
	protected void onError(TFRequestID requestID, String errorCode) {
		super.onError(requestID, errorCode);
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		// Replies are routed by request id; only the user-info reply is handled, and a null params
		// object from getParamsFromResp is ignored.
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_USER_INFO:
					onUserInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails JSON parsing, here or while building TFUserInfo in onUserInfo, is
			// reported through onError as a server error.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onRightBtnClicked() {
		Intent settingIntent = new Intent();
		settingIntent.setClass(mContext, HGActivitySetting.class);
		startActivity(settingIntent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData, since initData writes into the views that initViews
		// looks up.
		setContentView(R.layout.activity_mine);
		mContext = this;
		mResources = getResources();
		initActionBar();
		initViews();
		initData();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_mine"));
		showRightBtn(mResources.getDrawable(R.drawable.img_setting_selector));
	}

	private void initViews() {
		View headIconView = findViewById(R.id.view_headicon_container);
		headIconView.setOnClickListener(onClickListener);
		View allOrderView = findViewById(R.id.view_all_myorder_container);
		allOrderView.setOnClickListener(onClickListener);
		findViewById(R.id.btn_no_pay).setOnClickListener(onClickListener);
		findViewById(R.id.btn_have_app).setOnClickListener(onClickListener);
		findViewById(R.id.btn_no_cous).setOnClickListener(onClickListener);
		View myScoreView = findViewById(R.id.view_my_score_container);
		myScoreView.setOnClickListener(onClickListener);
		View myMsgView = findViewById(R.id.view_my_msg_container);
		myMsgView.setOnClickListener(onClickListener);
		View myCollectionView = findViewById(R.id.view_my_collection_container);
		myCollectionView.setOnClickListener(onClickListener);
		View myShowPicView = findViewById(R.id.view_show_pic_container);
		myShowPicView.setOnClickListener(onClickListener);

		//headicon
		mHeadIcon = (TFUrlCircleImageView) headIconView.findViewById(R.id.img_head_icon);
		// The avatar is loaded from a URL and sized to a square with the width_120 dimension on
		// both sides.
		mHeadIcon.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
		mHeadIcon.setImageWidth(mContext.getResources().getDimensionPixelSize(R.dimen.width_120));
		mHeadIcon.setImageHeight(mContext.getResources().getDimensionPixelSize(R.dimen.width_120));

		mUserName = (TFTextView) headIconView.findViewById(R.id.text_username);
		mMsgCount = (TFTextView) findViewById(R.id.text_mymsg_count);
		mBtnNoPayment = (Button) findViewById(R.id.btn_no_payment);
		mBtnHaveAppointment = (Button) findViewById(R.id.btn_have_appointment);
		mBtnNoConsumption = (Button) findViewById(R.id.btn_no_consumption);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any tap while no user info is cached opens the login screen instead of the tapped
			// entry.
			if (mDataEngine.getUserInfo() == null) {
				startActivity(new Intent(mContext, HGActivityLogin.class));
			} else {
				switch (v.getId()) {
				case R.id.view_headicon_container:
					//head icon
					Intent infoIntent = new Intent();
					infoIntent.setClass(mContext, HGActivityMyInfo.class);
					startActivity(infoIntent);
					break;
				case R.id.view_all_myorder_container:
					//all orders
					Intent orderIntent = new Intent();
					orderIntent.setClass(mContext, HGActivityMyOrder.class);
					startActivity(orderIntent);
					break;
				case R.id.btn_no_pay:
					//no payment
					Intent noPayIntent = new Intent();
					noPayIntent.setClass(mContext, HGActivityMyOrder.class);
					// The "type" extra picks the order filter in HGActivityMyOrder: "1" unpaid,
					// "2" booked, "3" not consumed; the all-orders entry sends no extra.
					noPayIntent.putExtra("type", "1");
					startActivity(noPayIntent);
					break;
				case R.id.btn_have_app:
					//have appointment
					Intent haveAppIntent = new Intent();
					haveAppIntent.setClass(mContext, HGActivityMyOrder.class);
					haveAppIntent.putExtra("type", "2");
					startActivity(haveAppIntent);
					break;
				case R.id.btn_no_cous:
					//no consumption
					Intent noCousIntent = new Intent();
					noCousIntent.setClass(mContext, HGActivityMyOrder.class);
					noCousIntent.putExtra("type", "3");
					startActivity(noCousIntent);
					break;
				case R.id.view_my_msg_container:
					//message
					Intent msgIntent = new Intent();
					msgIntent.setClass(mContext, HGActivityMyMessage.class);
					startActivity(msgIntent);
					break;
				case R.id.view_my_collection_container:
					//my collection
					Intent collectionIntent = new Intent();
					collectionIntent.setClass(mContext, HGActivityMyCollection.class);
					startActivity(collectionIntent);
					break;
				case R.id.view_show_pic_container:
					//my show picture
					Intent showIntent = new Intent();
					showIntent.setClass(mContext, HGActivityMyShow.class);
					startActivity(showIntent);
					break;
				case R.id.view_my_score_container:
					//my score
					Intent scoreIntent = new Intent();
					scoreIntent.setClass(mContext, HGActivityMyScore.class);
					startActivity(scoreIntent);
					break;
				}
			}
		}
	};

	/**
	 * Redraws the header and badges from the data engine's cached user info; it is called from
	 * onCreate, on resume when logged out, and after each user-info reply.
	 */
	private synchronized void initData() {
		if (mResources == null) {
			mResources = getResources();
		}
		// Obtains the shared data engine if the field is still null, since the lines below read
		// the user from it.
		if (mDataEngine == null) {
			mDataEngine = TFDataEngine.getInstance(this);
		}
		TFUserInfo userInfo = mDataEngine.getUserInfo();
		if (userInfo != null) {
			//head icon
			mHeadIcon.setDefaultDrawable(mResources.getDrawable(R.drawable.img_head_icon));
			mHeadIcon.setImageFromUrl(userInfo.getHeadPic());
			mUserName.setText(userInfo.getNickName());
			//no payment
			if (!"0".equals(userInfo.getOrderNoPay())) {
				mBtnNoPayment.setText(userInfo.getOrderNoPay());
				mBtnNoPayment.setBackgroundDrawable(mResources.getDrawable(R.drawable.count_drawable));
			} else {
				mBtnNoPayment.setText("");
				mBtnNoPayment.setBackgroundDrawable(null);
			}
			//have appointment
			if (!"0".equals(userInfo.getOrderBookCount())) {
				mBtnHaveAppointment.setText(userInfo.getOrderBookCount());
				mBtnHaveAppointment.setBackgroundDrawable(mResources.getDrawable(R.drawable.count_drawable));
			} else {
				mBtnHaveAppointment.setText("");
				mBtnHaveAppointment.setBackgroundDrawable(null);
			}
			//no consumption
			if (!"0".equals(userInfo.getOrderPayCount())) {
				mBtnNoConsumption.setText(userInfo.getOrderPayCount());
				mBtnNoConsumption.setBackgroundDrawable(mResources.getDrawable(R.drawable.count_drawable));
			} else {
				mBtnNoConsumption.setText("");
				mBtnNoConsumption.setBackgroundDrawable(null);
			}
		} else {
			Drawable d = mResources.getDrawable(R.drawable.img_head_icon);
			// The default head icon resource must be a bitmap drawable for this cast to hold.
			mHeadIcon.setImageBitmap(((BitmapDrawable) d).getBitmap());
			mUserName.setText(TFStrings.get(mContext, "lable_no_login"));
			mBtnNoPayment.setText("");
			mBtnNoPayment.setBackgroundDrawable(null);
			mBtnHaveAppointment.setText("");
			mBtnHaveAppointment.setBackgroundDrawable(null);
			mBtnNoConsumption.setText("");
			mBtnNoConsumption.setBackgroundDrawable(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so counts and profile details changed in screens opened from here
		// are refreshed on return.
		requestUserInfoMsg();
	}

	/**request User Info msg*/
	private void requestUserInfoMsg() {
		// A session id of "-1" marks the logged-out state set by the settings screen's logout, so
		// no request is sent and the page is drawn from cached data.
		if ("-1".equals(TFDataEngine.getInstance(mContext).getSessionId())) {
			initData();
		} else {
			String msg = TFMessageFactory.requestUserInfoMsg(mDataEngine.getSessionId());
			// The reply comes back through onResult under REQUEST_USER_INFO.
			postMessage(TFConstant.REQUEST_USER_INFO, "GET", "0", msg);
		}
	}

	/**
	 * @throws JSONException 
	 */
	private void onUserInfo(String result) throws JSONException {
		// Replaces the cached user with the parsed reply before redrawing, so other screens that
		// read the data engine see the same values.
		mDataEngine.setUserInfo(new TFUserInfo().initFromJsonStr(result));
		initData();
	}
}
