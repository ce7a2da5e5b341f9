/*
 * Confirms a points-exchange order using the shared shop cart filled by earlier screens. onCreate
 * finds the views, then initData shows the cart's image, subject, store, booking time and exchange
 * score. A confirm tap from a logged-in user shows a loading dialog and posts REQUEST_ORDER_NO
 * built from the session and cart fields. onResult passes the reply to onListInfo, which stores
 * the order number and QR code in the cart and opens the result screen; an error for that request
 * closes the dialog.
 */
package com.telvavan.project.activity.home.scoreexchange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderResult;
import com.telvavan.project.activity.mine.HGActivityLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 *
 */
public class HGActivityOrderScoreExchange extends TFActivityBase {
	private Context mContext;
	private Resources mResources;

	private TFUrlImageView mImgProj;
	private TFTextView mTextProj;
	private TFTextView mTextShop;
	private TFTextView mTextDate;
	private TFTextView mTextScore;
	private TFButton mCommitOrder;

	@Override
	protected void onError(TFRequestID id, final String errCode, final String errDesc) {
		// Only the order request opens a dialog, so only its failure calls hideDialog, closing the
		// dialog opened in requestOrderScoreExchange.
		super.onError(id, errCode, errDesc);
		try {
			switch (id.getRequestID()) {
			case TFConstant.REQUEST_ORDER_NO:
				hideDialog();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID id, final String result) {
		super.onResult(id, result);
		try {
			// A JSONException from either getParamsFromResp or onListInfo becomes
			// TFErrors.ERROR_SERVER, and onError then also closes the loading dialog for the order
			// request.
			JSONObject jsonObject = getParamsFromResp(id, result);
			if (jsonObject != null) {
				switch (id.getRequestID()) {
				case TFConstant.REQUEST_ORDER_NO:
					onListInfo(jsonObject.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(id, TFErrors.ERROR_SERVER);
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The login check runs before the id switch, so a guest never posts an order.
			if (mDataEngine.getUserInfo() == null) { // 去登陆
				startActivity(new Intent(mContext, HGActivityLogin.class));
				return;
			}

			switch (view.getId()) {
			case R.id.btn_exchange_comfirm: // 确认兑换
				requestOrderScoreExchange();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_order_commit);
		mContext = this;
		mResources = mContext.getResources();
		// initViews must run before initData, which writes into the views found there.
		initActionBar();
		initViews();
		initData();
	}

	/**
	 * init action bar
	 */
	private void initActionBar() {
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	/**
	 * init views
	 */
	private void initViews() {
		mImgProj = (TFUrlImageView) findViewById(R.id.img_armor);
		mTextProj = (TFTextView) findViewById(R.id.text_exchange_proj);
		mTextShop = (TFTextView) findViewById(R.id.text_exchange_shop);
		mTextDate = (TFTextView) findViewById(R.id.text_exchange_date);
		mTextScore = (TFTextView) findViewById(R.id.text_exchange_score);
		mCommitOrder = (TFButton) findViewById(R.id.btn_exchange_comfirm);
		mCommitOrder.setOnClickListener(mClickListener);
	}

	/**
	 * init data and show it.
	 */
	private void initData() {
		// Shows the cart filled by earlier screens: the armor fields, or the accessory fields when
		// the exchanged item is an accessory.
		TFShopCart shopCart = mDataEngine.getShopCart();

		mImgProj.setImageFromUrl("".equals(shopCart.getArmorId()) ? shopCart.getProductImage2()
				: shopCart.getProductImage1());
		mTextProj.setText(shopCart.getSubject());
		mTextShop.setText(shopCart.getStoreName());
		mTextDate.setText(shopCart.getBookTime());
		mTextScore.setText(shopCart.getExchangeScore());
	}

	/**
	 * 兑换
	 */
	private void requestOrderScoreExchange() {
		// The dialog stays up until onListInfo or onError closes it.
		showLoadingDialog(TFStrings.get(mContext, "tip_order_process_now"));

		TFShopCart shopCart = mDataEngine.getShopCart();
		// The order message is built entirely from the session id and fields the cart got on
		// earlier screens.
		String message = TFMessageFactory.requestAddOrderMsg(mDataEngine.getSessionId(),
				shopCart.getProductId(), shopCart.getStoreId(), shopCart.getBookTime(),
				shopCart.getPayType(), shopCart.getOtype());
		postMessage(TFConstant.REQUEST_ORDER_NO, "GET", "0", message);
	}

	/**
	 * parse result and show it.
	 * 
	 * @param result
	 *            the response
	 * @throws JSONException
	 */
	private void onListInfo(final String result) throws JSONException {

		// 取出返回值
		TFOrder order = new TFOrder().initFromScoreExchangeJsonString(result);
		// The order number and QR code are saved to the shared cart before the result screen is
		// started.
		mDataEngine.getShopCart().setOrderNum(order.getOrderNum());
		mDataEngine.getShopCart().setOrderQrCode(order.getQrcode());

		// 跳转到兑换结果
		Intent resultIntent = new Intent();
		resultIntent.setClass(mContext, HGActivityOrderResult.class);
		startActivity(resultIntent);
		hideDialog(); // 必须关闭对话框
	}

}
