/*
 * Loads one order from the server by the order number passed in the intent and shows its items,
 * store, booking time, amount, order number and code image, along with the distance to the store.
 * onCreate shows the loading view, starts one-shot locating and posts the order-detail request;
 * onResult parses the reply into mOrder through onOrderDetail, initData fills the views, and the
 * content view replaces the loading view. A failed request shows the load-failure view, and
 * onReloadContent sends the same request again. The location callback and the detail reply can
 * arrive in either order, so each path writes the distance when the other's data is already
 * present.
 */
package com.telvavan.project.activity.home.armor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFLocation;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.album.HGActivityPreview;
import com.telvavan.project.activity.home.shopmall.HGActivityLBSLocate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityOrderDetail extends TFActivityBase implements
		View.OnClickListener {
	private Context mContext;
	private TFTextView mTextShop;
	private TFTextView mTextShopAddress;
	private TFTextView mTextShopLocate;
	private TFTextView mTextDate;
	private TFTextView mTextOrderNum;
	private Resources mResources;
	private TFOrder mOrder;
	private TFUrlImageView mImgProj;
	private TFTextView mTextArmor;
	private TFTextView mTextAccess;
	private TFTextView mTextCount;
	private TFTextView mTextMoney;
	private TFUrlImageView mImgCode;
	private ImageButton mIbCall;
	private TFLocationManager mLocationManager;
	private TFLocation mLocation;
	/**
	 * Read from the "order_id" extra; it stays null when the intent has no extras and is passed to
	 * the request as it is.
	 */
	private String mOrderNo;
	/**
	 * Filled with one picture URL per order line in initData; the first entry becomes the main
	 * image.
	 */
	private List<String> images = new ArrayList<String>();
	private static final int MSG_REMOVE_LOCATION_CALLBACK = 0;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REMOVE_LOCATION_CALLBACK:
				mLocationManager.removeLocationCallback(mLocationCallback);
				mLocationManager.stopLocation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private TFLocationManager.LocatingCallback mLocationCallback = new TFLocationManager.LocatingCallback() {

		@Override
		public void onLocationResult(TFLocation loc) {
			mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
			mLocation = loc;
			// A fix that arrives before the detail reply has no order to measure against, and then
			// only mLocation is kept for initData to use.
			if (mOrder != null) {
				mTextShopLocate.setText(mOrder.getLocate(mLocation.getLatLng()));
			}
		}

		@Override
		public void onLocationError(String errorDesc) {
			mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
			// Without a fix, the distance shows the same zero-distance text that initData uses.
			mTextShopLocate.setText("0公里");
		}

	};

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		try {
			// Only a failed order-detail request switches to the failure view; other request ids
			// are ignored, and any exception here is printed and swallowed.
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_ORDER_DETAIL:
				showLoadFailView();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		JSONObject data;
		try {
			data = getParamsFromResp(requestID, result);
			// A null payload leaves the loading view on screen.
			if (data != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_ORDER_DETAIL:
					onOrderDetail(data.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be parsed is reported through the base class's two-argument
			// onError with ERROR_SERVER.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onReloadContent() {
		super.onReloadContent();
		// The retry sends the request again with the same mOrderNo.
		requestOrderDetail();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		mResources = mContext.getResources();

		Bundle args = getIntent().getExtras();
		if (args != null) {
			mOrderNo = (String) args.get("order_id");
		}

		mLocationManager = TFLocationManager.getInstance(this);

		initActionBar();
		initViews();
		// The loading view stays until onOrderDetail shows the content or onError shows the
		// failure view.
		showLoadingView();
		// Locating starts alongside the request, so either one may finish first.
		onStartLocating();
		requestOrderDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TFLog.e("onPause:mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK)");
		mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TFLog.e("onDestroy:mLocationManager.clearLocationCallback()");
		mLocationManager.clearLocationCallback();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "lable_order_detail"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		mImgProj = (TFUrlImageView) findViewById(R.id.img_armor);
		mImgProj.setOnClickListener(this);
		mTextArmor = (TFTextView) findViewById(R.id.text_armor_name);
		mTextAccess = (TFTextView) findViewById(R.id.text_access_name);
		mTextDate = (TFTextView) findViewById(R.id.text_exchange_date);
		mTextCount = (TFTextView) findViewById(R.id.text_order_count);
		mTextMoney = (TFTextView) findViewById(R.id.text_order_money);
		mTextOrderNum = (TFTextView) findViewById(R.id.text_order_no);
		mTextShop = (TFTextView) findViewById(R.id.text_shop_name);
		mTextShopAddress = (TFTextView) findViewById(R.id.text_shop_address);
		mTextShopLocate = (TFTextView) findViewById(R.id.text_shop_locate);
		mImgCode = (TFUrlImageView) findViewById(R.id.img_code);
		mIbCall = (ImageButton) findViewById(R.id.ib_call);
	}

	private void onStartLocating() {
		mLocationManager.addLocationCallback(mLocationCallback);
		mLocationManager.startLocating();
	}

	private void requestOrderDetail() {
		String sessionid = TFDataEngine.getInstance(mContext).getSessionId();
		String content = TFMessageFactory.requestOrderDetailMsg(sessionid,
				mOrderNo);
		// The request content from TFMessageFactory carries the session id and the order number.
		this.postMessage(TFConstant.REQUEST_ORDER_DETAIL, "GET", "0", content);
	}

	private void onOrderDetail(String result) throws JSONException {
		// initData reads mOrder, so the order has to be parsed before the views are filled.
		mOrder = new TFOrder().initFromOrderDetailJsonString(result);
		initData();
		showContentView();
	}

	private void initData() {
		// 设置图片
		mImgProj.setDefaultDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_edittext_white));
		// 获取列表
		String armorName = "";
		String accessName = "";
		// Lines with category "1" count as armor and all others as accessories, and a later line
		// overwrites an earlier one in the same group; for categories "1", "2", "2" the armor name
		// comes from the first line and the accessory name from the third.
		for (int i = 0; i < mOrder.getOrders().size(); i++) {
			TFOrder order = mOrder.getOrders().get(i);
			String categoryid = order.getCategoryId();
			if ("1".equals(categoryid)) {
				armorName = order.getProductName();
			} else {
				accessName = order.getProductName();
			}
			images.add(order.getPic());
		}
		// A group with no matching line keeps its name as "", which hides that row.
		if ("".equals(armorName)) {
			findViewById(R.id.view_armor_container).setVisibility(View.GONE);
		}
		if ("".equals(accessName)) {
			findViewById(R.id.view_access_container).setVisibility(View.GONE);
		}
		mTextArmor.setText(armorName);
		mTextAccess.setText(accessName);

		mTextShop.setText(mOrder.getStoreName());
		mTextShopAddress.setText(mOrder.getStoreAddress());
		if (mLocation != null) {
			mTextShopLocate.setText(mOrder.getLocate(mLocation.getLatLng()));
		} else {
			mTextShopLocate.setText("0公里");
		}
		mTextDate.setText(mOrder.getBookTime());
		// The count shown is the number of order lines, e.g. three lines show "3", whatever the
		// quantity on each line.
		mTextCount.setText(String.format(
				TFStrings.get(mContext, "lable_order_count"), mOrder
						.getOrders().size() + ""));
		mTextMoney.setText(String.format(
				TFStrings.get(mContext, "lable_order_money"), mOrder
						.getAmount() + ""));
		// The first collected line's picture is shown as the product image.
		mImgProj.setImageFromUrl(images.get(0));
		mTextOrderNum.setText(mOrder.getOrderNum());
		mImgCode.setDefaultDrawable(mResources
				.getDrawable(R.drawable.bg_edittext_white));
		// The code image uses the same white default drawable until its URL loads.
		mImgCode.setImageFromUrl(mOrder.getQrcode());
		mIbCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog(
						TFConstant.DIALOG_ACTION_CALLPHONE,
						null,
						mOrder.getStoreCall(),
						"确定拨号",
						TFStrings.get(mContext,
								"btn_cancel"));
			}
		});
		findViewById(R.id.view_locate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								HGActivityLBSLocate.class);
						intent.putExtra("store_name", mOrder.getStoreName());
						intent.putExtra("store_address",
								mOrder.getStoreAddress());
						intent.putExtra("lat", mOrder.getLat());
						intent.putExtra("lng", mOrder.getLng());
						startActivity(intent);
					}

				});
	}

	@Override
	public void onClick(View view) {
		// The activity itself is the click listener, and only the product image registers it, so
		// every call here comes from tapping that image.
		Intent intent = new Intent(mContext, HGActivityPreview.class);
		intent.putExtra("image_list", mOrder);
		startActivity(intent);
	}

	@Override
	protected void onAlertConfirmed(int actionId) {
		super.onAlertConfirmed(actionId);
		switch (actionId) {
		case TFConstant.DIALOG_ACTION_CALLPHONE:
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mOrder.getStoreCall()));
			startActivity(intent);
			break;
		}
	}
}
