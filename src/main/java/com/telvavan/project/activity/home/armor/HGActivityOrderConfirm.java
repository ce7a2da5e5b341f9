/*
 * Shows a summary of the pending order taken from the shared shop cart, plus the distance to the
 * chosen store once a location fix arrives. onCreate fills the views from the cart first and only
 * then starts locating, so the distance starts as a fixed zero-distance text and is replaced when
 * the fix comes. Locating is one-shot: a result or an error posts MSG_REMOVE_LOCATION_CALLBACK,
 * and the handler then detaches the callback and stops positioning. From here the user can call
 * the store after a confirm dialog, open the store on a map, or go on to HGActivityOrderPay.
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
import com.telvavan.client.base.data.TFLocation;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.shopmall.HGActivityLBSLocate;

public class HGActivityOrderConfirm extends TFActivityBase {
	private Context mContext;
	private TFTextView mTextShop;
	private TFTextView mTextShopAddress;
	private TFTextView mTextShopLocate;
	private TFTextView mTextDate;
	private TFButton mCommitOrder;
	private Resources mResources;
	/**
	 * Assigned in initData, which runs before locating starts, and read later by the click
	 * handlers and the location callback.
	 */
	TFShopCart cart;
	private TFUrlImageView mImgProj;
	private TFTextView mTextArmor;
	private TFTextView mTextAccess;
	private TFTextView mTextCount;
	private TFTextView mTextMoney;
	private ImageButton mIbCall;
	private TFLocationManager mLocationManager;
	private TFLocation mLocation;
	/**
	 * Asks the handler to detach mLocationCallback and stop positioning.
	 */
	private static final int MSG_REMOVE_LOCATION_CALLBACK = 0;
	/**
	 * A Handler built without a Looper uses the thread that creates it, here the main thread
	 * during activity construction, so removal is queued and runs after the current callback
	 * returns rather than inside it.
	 */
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
			// The stop request is sent first, so whether or not a distance can be shown this fix
			// is the only one used.
			mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
			mLocation = loc;
			if (cart != null) {
				// getLocate turns the current coordinates into the distance text, replacing the
				// placeholder set by initData.
				mTextShopLocate.setText(cart.getLocate(mLocation.getLatLng()));
			}
		}

		@Override
		public void onLocationError(String errorDesc) {
			mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
			// On failure the same zero-distance text that initData shows is kept.
			mTextShopLocate.setText("0公里");
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_commit);
		mContext = this;
		mResources = mContext.getResources();

		mLocationManager = TFLocationManager.getInstance(this);

		initActionBar();
		initViews();
		initData();

		// Started after initData, so the cart is already assigned and the placeholder is shown
		// before any callback can arrive.
		onStartLocating();
	}

	private void onStartLocating() {
		mLocationManager.addLocationCallback(mLocationCallback);
		mLocationManager.startLocating();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TFLog.e("onPause:mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK)");
		// Positioning stops whenever the screen leaves the foreground and is not restarted on
		// resume, because onStartLocating is called only from onCreate.
		mHandler.sendEmptyMessage(MSG_REMOVE_LOCATION_CALLBACK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TFLog.e("onDestroy:mLocationManager.clearLocationCallback()");
		// Drops any location callbacks still registered on the shared manager when the screen goes
		// away.
		mLocationManager.clearLocationCallback();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_order_commit"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		mImgProj = (TFUrlImageView) findViewById(R.id.img_armor);
		mTextArmor = (TFTextView) findViewById(R.id.text_armor_name);
		mTextAccess = (TFTextView) findViewById(R.id.text_access_name);
		mTextDate = (TFTextView) findViewById(R.id.text_exchange_date);
		mTextCount = (TFTextView) findViewById(R.id.text_order_count);
		mTextMoney = (TFTextView) findViewById(R.id.text_order_money);
		mCommitOrder = (TFButton) findViewById(R.id.btn_order_comfirm);
		// Only the confirm button uses mClickListener; the call and locate handlers are attached
		// in initData.
		mCommitOrder.setOnClickListener(mClickListener);

		mTextShop = (TFTextView) findViewById(R.id.text_shop_name);
		mTextShopAddress = (TFTextView) findViewById(R.id.text_shop_address);
		mTextShopLocate = (TFTextView) findViewById(R.id.text_shop_locate);
		mIbCall = (ImageButton) findViewById(R.id.ib_call);
	}

	private void initData() {
		cart = mDataEngine.getShopCart();
		// 设置图片
		mImgProj.setDefaultDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_edittext_white));
		mImgProj.setImageFromUrl(cart.getProductImage1());
		// A row is hidden only when its name is exactly "", so an order with an armor name but an
		// empty accessory name hides just the accessory row; a null name would not hide it.
		if ("".equals(cart.getArmorName())) {
			findViewById(R.id.view_armor_container).setVisibility(View.GONE);
		}
		if ("".equals(cart.getAccessName())) {
			findViewById(R.id.view_access_container).setVisibility(View.GONE);
		}
		mTextArmor.setText(cart.getArmorName());
		mTextAccess.setText(cart.getAccessName());
		mTextShop.setText(cart.getStoreName());
		mTextShopAddress.setText(cart.getStoreAddress());
		// Locating has not started yet at this point, so in practice the placeholder branch runs
		// and the callback fills in the real distance.
		if (mLocation != null) {
			mTextShopLocate.setText(cart.getLocate(mLocation.getLatLng()));
		} else {
			mTextShopLocate.setText("0公里");
		}
		mTextDate.setText(cart.getBookTime());
		// The count and the total are appended to "" to make strings for the format resource, e.g.
		// a count of 2 is passed as "2".
		mTextCount.setText(String.format(TFStrings.get(mContext,
				"lable_order_count"), mDataEngine.getShopCart()
				.getProductCount() + ""));
		mTextMoney.setText(String.format(TFStrings.get(mContext,
				"lable_order_money"), mDataEngine.getShopCart()
				.getProductTotalPrice() + ""));
		mIbCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog carries DIALOG_ACTION_CALLPHONE as its action id; the call happens
				// only when onAlertConfirmed receives that id.
				showAlertDialog(
						TFConstant.DIALOG_ACTION_CALLPHONE,
						null,
						cart.getStoreCall(),
						"确定拨号",
						TFStrings.get(mContext,
								"btn_cancel"));
			}
		});
		findViewById(R.id.view_locate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the store's name, address and coordinates, as stored in the cart,
						// to the map screen.
						Intent intent = new Intent(mContext,
								HGActivityLBSLocate.class);
						intent.putExtra("store_name", cart.getStoreName());
						intent.putExtra("store_address", cart.getStoreAddress());
						intent.putExtra("lat", cart.getLat());
						intent.putExtra("lng", cart.getLng());
						startActivity(intent);
					}

				});
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_order_comfirm:
				Intent intent = new Intent();
				intent.setClass(mContext, HGActivityOrderPay.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so back from the pay screen
				// skips the confirm step.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onAlertConfirmed(int actionId) {
		super.onAlertConfirmed(actionId);
		switch (actionId) {
		case TFConstant.DIALOG_ACTION_CALLPHONE:
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + cart.getStoreCall()));
			startActivity(intent);
			break;
		}
	}
}
