package com.telvavan.project.activity.mine.order.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFOrderPay;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderResult;

/**
 * Pays an order through the Alipay SDK. Shows the subject, body and price of the TFOrderPay in
 * extra "order_result"; the pay button hands the order info to PayTask off the main thread. A paid
 * order goes on to the result screen; otherwise the user is told the payment did not go through
 * and may try again, the order staying unpaid.
 */
public class HGActivityAliPayAction extends TFActivityBase {
	private static final int MSG_PAY_RESULT = 1;
	/** resultStatus of a paid order. */
	private static final String STATUS_PAID = "9000";

	private Context mContext;
	private TFOrderPay mOrderPay;
	private TFTextView mTextSubject;
	private TFTextView mTextBody;
	private TFTextView mTextPrice;
	private TFButton mBtnPay;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:
				hideDialog();
				// Runs on the main thread the Handler was made on, so the dialog, toasts and the
				// next screen can be handled here.
				onPayResult((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_external);
		mContext = this;
		// Must hold a TFOrderPay; initViews reads it without a null check.
		mOrderPay = (TFOrderPay) getIntent().getSerializableExtra("order_result");

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "lable_alipay_client"));
		showLeftBtn(getResources().getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		mTextSubject = (TFTextView) findViewById(R.id.product_subject);
		mTextBody = (TFTextView) findViewById(R.id.product_body);
		mTextPrice = (TFTextView) findViewById(R.id.product_price);
		mBtnPay = (TFButton) findViewById(R.id.btn_pay);

		mTextSubject.setText(mOrderPay.getSubject());
		mTextBody.setText(mOrderPay.getBody());
		mTextPrice.setText(TFStrings.get(mContext, "title_money_flag") + mOrderPay.getPrice());
		mBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// The dialog stays up until the result message arrives.
		showLoadingDialog(TFStrings.get(mContext, "tip_pay_order_process_now"));
		final String payInfo = getOrderInfo();
		// PayTask.pay blocks until the payment ends, so it runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(HGActivityAliPayAction.this).pay(payInfo);
				// Hands the result to the main thread, where the views and activities are handled.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PAY_RESULT, result));
			}
		}.start();
	}

	private String getOrderInfo() {
		// Fields are key="value" pairs joined by "&": order 123 at price 0.01 ends with
		// &total_fee="0.01".
		return "out_trade_no=\"" + mOrderPay.getOrderNum() + "\"&subject=\"" + mOrderPay.getSubject()
				+ "\"&body=\"" + mOrderPay.getBody() + "\"&total_fee=\"" + mOrderPay.getPrice() + "\"";
	}

	private void onPayResult(String result) {
		// Any other status, or none at all, counts as not paid; the screen stays, so the user can
		// tap pay again.
		if (STATUS_PAID.equals(getResultStatus(result))) {
			showToast(TFStrings.get(mContext, "lable_pay_success"));
			// The result screen reads the order number and QR code the order screen put in the cart.
			startActivity(new Intent(mContext, HGActivityOrderResult.class));
			finish();
		} else {
			showToast(TFStrings.get(mContext, "toast_pay_fail"));
		}
	}

	/** The code of "resultStatus={code}" in the SDK's result string, or "" without one. */
	private String getResultStatus(String result) {
		// Fields are split on ";", so "resultStatus={9000};memo={}" gives "9000".
		for (String field : result.split(";")) {
			if (field.startsWith("resultStatus={") && field.endsWith("}")) {
				return field.substring("resultStatus={".length(), field.length() - 1);
			}
		}
		return "";
	}
}
