/*
 * Gathers the store and booking date for an order before it is committed. Tapping the store or
 * date text opens a picker screen for a result, and onActivityResult shows each returned value and
 * copies it into the shared shop cart held by mDataEngine, where the confirm screen reads it back.
 * The commit button runs only once both values are non-empty, then routes on the cart's otype to
 * either the score-exchange order screen or HGActivityOrderConfirm.
 */
package com.telvavan.project.activity.home.armor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFCity;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.scoreexchange.HGActivityOrderScoreExchange;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;

public class HGActivityOrderAddress extends TFActivityBase {
	private Context mContext;
	private Resources mResources;
	private TFTextView mTextShop;
	/**
	 * An empty string means no store has been picked yet; the commit check compares against "", so
	 * this must not start as null.
	 */
	private String mSelectedShop = "";
	private TFTextView mTextDate;
	private TFButton mCommitOrder;
	private TFCity mCity;
	private String mSelectedDate = "";
	/**
	 * One listener serves all three views, dispatching on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.text_select_shop:
				intent.setClass(mContext, HGActivityShopMall.class);
				// The extra marks this launch of the shop mall as a store pick; the chosen store
				// comes back through onActivityResult under ACTIVITY_REQUEST_STORE.
				intent.putExtra("which_activity", "select_shop_activity");
				startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_STORE);
				break;
			case R.id.text_select_date:
				intent.setClass(mContext, HGActivityWheelDate.class);
				startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_DATE);
				break;
			case R.id.btn_commit_order:
				// The store is checked before the date, so with both missing only the store toast
				// appears; returning leaves the screen as it was.
				if (mSelectedShop.equals("")) {
					showToast(TFStrings.get(mContext, "toast_no_shopmall"));
					return;
				}
				if (mSelectedDate.equals("")) {
					showToast(TFStrings.get(mContext, "toast_no_date"));
					return;
				}
				Intent intent2 = new Intent();
				// An otype of "3" goes to the score-exchange screen; any other value, null
				// included, goes to the normal confirm screen.
				String otype = mDataEngine.getShopCart().getOtype();
				if ("3".equals(otype)) {
					intent2.setClass(mContext, HGActivityOrderScoreExchange.class);
				}
				else {
					intent2.setClass(mContext, HGActivityOrderConfirm.class);
				}				
				// This screen is not finished, so pressing back from the next screen returns here
				// with both selections kept.
				startActivity(intent2);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_address);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_order_commit"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		mTextShop = (TFTextView) findViewById(R.id.text_select_shop);
		mTextShop.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTextDate = (TFTextView) findViewById(R.id.text_select_date);
		mTextDate.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mCommitOrder = (TFButton) findViewById(R.id.btn_commit_order);
		mTextShop.setOnClickListener(mClickListener);
		mTextDate.setOnClickListener(mClickListener);
		mCommitOrder.setOnClickListener(mClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves earlier selections and cart values untouched.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case TFConstant.ACTIVITY_REQUEST_STORE:
				// The name is also written to the cart, which is where HGActivityOrderConfirm
				// reads it through getStoreName.
				mSelectedShop = data.getExtras().getString("store_name");
				mTextShop.setText(mSelectedShop);
				mDataEngine.getShopCart().setStoreName(mSelectedShop);
				break;
			case TFConstant.ACTIVITY_REQUEST_DATE:
				mSelectedDate = data.getExtras().getString("date");
				mTextDate.setText(mSelectedDate);
				// The confirm screen shows this value through the cart's getBookTime.
				mDataEngine.getShopCart().setBookTime(mSelectedDate);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
