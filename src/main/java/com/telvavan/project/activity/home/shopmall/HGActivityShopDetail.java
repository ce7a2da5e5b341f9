/*
 * Shop detail screen: reads a shop id, a location text and coordinates from the intent extras,
 * shows a loading view and posts a GET request for the shop's details. onResult passes the
 * response params to onListInfo, and failures reach onError, which shows the load-failed view.
 * onListInfo builds a TFShopMall from the JSON, fills a ViewPager with one URL image per detail
 * image plus a row of indicator dots, fills the text fields and wires the call and map buttons.
 * onPageSelected keeps the pager, the dots and mCurrentGuidePage in step. The call button opens a
 * confirm dialog whose action code onAlertConfirmed matches to start the dial intent.
 */
package com.telvavan.project.activity.home.shopmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFShopMall;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityShopDetail extends TFActivityBase implements ViewPager.OnPageChangeListener{
	
	private Context mContext;
	private Resources mResources;
	
	private LinearLayout mCircleContainer;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private List<View> mDetailViews;
	/**
	 * Index of the page whose dot is drawn selected; it starts at 0 so the first dot is selected
	 * when the dots are built.
	 */
	private int mCurrentGuidePage = 0;
	
	private String shopId;
	private String location;
	/**
	 * The coordinates come only from the extras, not from the detail response, and are passed on
	 * unchanged to the map screen.
	 */
	private double lat;
	private double lng;
	
	private TFShopMall mShop;
	private TFTextView mTextshopDetail;
	private TFTextView mTextshopAddress;
	private TFTextView mTextshopLocate;
	private ImageButton mIbCall;
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only the shop-detail request switches to the load-failed view; other request ids get
		// just the base handling.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_SHOP_DETAIL:
			showLoadFailView();
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// A null params does nothing; a JSONException from parsing or from onListInfo is
			// reported through onError with ERROR_SERVER.
			JSONObject params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_SHOP_DETAIL:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		
		mContext = this;
		mResources = mContext.getResources();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shopId = (String) bundle.get("shop_id");
			// The "locale" extra is the text later shown in the locate field.
			location = (String) bundle.get("locale");
			lat = (Double) bundle.get("lat");
			lng = (Double) bundle.get("lng");
		}

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(mResources.getDrawable(R.drawable.img_share));
	}
	
	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		// mShop is set only after the detail response arrives, so before then, or after it failed,
		// there is nothing to share.
		if (mShop == null) {
			return;
		}
		showShare(mShop.getShopName(), mShop.getIntro(), "", "");
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		// The loading view stays until onListInfo calls showContentView or onError shows the
		// failure view.
		showLoadingView();
		
		mCircleContainer = (LinearLayout) findViewById(R.id.view_circle_container);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewCompat.setOverScrollMode(mViewPager, ViewCompat.OVER_SCROLL_NEVER);
		// The adapter is created here but attached only in onListInfo, once mDetailViews exists;
		// until then getCount returns 0.
		mViewPagerAdapter = new ViewPagerAdapter();
		
		mTextshopDetail = (TFTextView) findViewById(R.id.text_shop_detail);
		mTextshopAddress = (TFTextView) findViewById(R.id.text_shop_address);
		mTextshopLocate = (TFTextView) findViewById(R.id.text_shop_locate);
		mIbCall = (ImageButton) findViewById(R.id.ib_call);
		requestShopDetail();
	}

	private void initCircleViews() {
		ImageView circle;
		int count = mDetailViews.size();
		// Each dot gets half of padding_30 on both sides, so two neighbouring dots are a full
		// padding_30 apart; for a 30px dimension that is 15px per side.
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_30)/ 2;
	
		for (int i = 0; i < count; i++) {
			circle = new ImageView(this);
			// Dots are added in page order, so child i of the container is the dot for page i,
			// which onPageSelected relies on through getChildAt.
			if (mCurrentGuidePage == i) {
				circle.setImageResource(R.drawable.icon_dot_select);
			} else {
				circle.setImageResource(R.drawable.icon_dot_unselect);
			}
			circle.setPadding(padding, 0, padding, 0);
			mCircleContainer.addView(circle);
		}
		// Page indicator is hidden when there is at most one image
		if (1 >= count) {
			mCircleContainer.setVisibility(View.INVISIBLE);
		} else {
			mCircleContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Serves the prebuilt views in mDetailViews; each page's key object is the view itself, which
	 * is why isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		
		public ViewPagerAdapter() {
			
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mDetailViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mDetailViews != null ? mDetailViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mDetailViews.get(position), 0);
			return mDetailViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is kept; restoreState ignores its input, so the pages always come from the
			// latest response.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void requestShopDetail() {
		String data = TFMessageFactory.requestShopDetailMsg(shopId);
		postMessage(TFConstant.REQUEST_SHOP_DETAIL, "GET", "0", data);
	}

	private void onListInfo(String result) throws JSONException {
		TFUrlImageView detailImg;
	
		showContentView();
		
		// From here on the share, call and locate handlers read this shop.
		mShop = new TFShopMall().initFromJsonStr(result);
		
		mDetailViews = new ArrayList<View>();
		// One image view per detail image URL, showing the default drawable until it loads; an
		// empty list gives no pages and a hidden indicator.
		for(int i = 0; i < mShop.getDetailImage().size(); i++) {
			detailImg = new TFUrlImageView(this);
			detailImg.setDefaultDrawable(mResources.getDrawable(R.drawable.bg_edittext_white));
			detailImg.setImageFromUrl(mShop.getDetailImage().get(i));
			mDetailViews.add(detailImg);
		}
		
		// The adapter is attached only after mDetailViews is filled, so its count matches the
		// images.
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		initCircleViews();
		
		mTextshopDetail.setText(mShop.getIntro());
		mTextshopAddress.setText(mShop.getAddress());
		try
		{
			mTextshopLocate.setText(location);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mIbCall.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Action 7: confirm dialing the shop's phone number
				showAlertDialog(TFConstant.DIALOG_ACTION_CALLPHONE, null, mShop.getPhone(), "确定拨号", TFStrings.get(mContext, "btn_cancel"));
			}
		});
		// The map screen gets the name and address from the response but the coordinates from this
		// screen's extras.
		findViewById(R.id.view_locate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HGActivityLBSLocate.class);
				intent.putExtra("store_name", mShop.getShopName());
				intent.putExtra("store_address", mShop.getAddress());
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivity(intent);
			} 
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int newPage) {
		// The old dot is cleared only if its index is still in range, then the new one is set.
		// Swiping from page 0 to 1 of three unselects dot 0, selects dot 1 and sets
		// mCurrentGuidePage to 1.
		if (mCurrentGuidePage >= 0 && mCurrentGuidePage < mViewPagerAdapter.getCount())
			((ImageView)mCircleContainer.getChildAt(mCurrentGuidePage)).setImageResource(R.drawable.icon_dot_unselect);
		
		((ImageView)mCircleContainer.getChildAt(newPage)).setImageResource(R.drawable.icon_dot_select);
		mCurrentGuidePage = newPage;
		mCircleContainer.invalidate();	
	}
	
	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		switch(action)
		{
		// Matches the action code the call button passes to showAlertDialog; ACTION_CALL dials at
		// once rather than opening the dialer.
		case TFConstant.DIALOG_ACTION_CALLPHONE:
			final Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse("tel:" + mShop.getPhone()));
			startActivity(intent);
			break;
		}
	}
}
