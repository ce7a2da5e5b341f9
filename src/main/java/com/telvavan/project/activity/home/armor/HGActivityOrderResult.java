/*
 * Shows the outcome of a placed order using values the payment screen left in the shared shopping
 * cart. It picks a status text from the cart's otype, shows the order number, and loads a QR code
 * image from the cart's URL. Tapping the detail link opens the order detail screen for that number
 * and closes this one.
 */
package com.telvavan.project.activity.home.armor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUnderLineTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;

public class HGActivityOrderResult extends TFActivityBase {
	
	private Context mContext;
	private Resources mResources;
	private TFTextView mTextStatus;
	private TFTextView mTextOrderNum;
	private TFUnderLineTextView mTextLookforOrderDetail;
	private TFUrlImageView mImgCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		mContext = this;
		mResources = mContext.getResources();
		
		initActionBar();
		initViews();
		initData();
	}
	
	private void initActionBar() {
        setTitleText(TFStrings.get(mContext, "title_pay_detail"));
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}
	
	private void initViews() {
		mTextStatus = (TFTextView) findViewById(R.id.text_order_staus);
		mTextLookforOrderDetail = (TFUnderLineTextView) findViewById(R.id.text_lookfor_order_detail);
		mTextLookforOrderDetail.setOnClickListener(mClickListener);
		mTextOrderNum = (TFTextView) findViewById(R.id.text_order_no);
		mImgCode = (TFUrlImageView) findViewById(R.id.img_code);
	}
	
	private void initData() {
        String status = null;
        // Otype "1" or "2" gives the pay-success text and "3" the exchange text. Any other value,
        // including the "4" set for pay-at-store, gives the app-success text. Calling equals on
        // the constant lets a null otype fall through to the last case without throwing.
        if ("1".equals(mDataEngine.getShopCart().getOtype()) || "2".equals(mDataEngine.getShopCart().getOtype())) {
            status = "lable_pay_success";
        } else if ("3".equals(mDataEngine.getShopCart().getOtype())) {
            status = "lable_exchange_success";
        } else {
            status = "lable_app_success";
        }
        mTextStatus.setText(TFStrings.get(mContext, status));
		mTextOrderNum.setText(mDataEngine.getShopCart().getOrderNum());
		// The default drawable is set before the image load from the URL is started.
		mImgCode.setDefaultDrawable(mResources.getDrawable(R.drawable.bg_edittext_white));
		mImgCode.setImageFromUrl(mDataEngine.getShopCart().getOrderQrCode());
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.text_lookfor_order_detail:
				intent = new Intent();
				intent.setClass(mContext, HGActivityOrderDetail.class);
				// The cart's order number is passed as "order_id", and finish drops this screen
				// from the back stack.
				intent.putExtra("order_id",mDataEngine.getShopCart().getOrderNum());
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

}
