/*
 * Shows one group-buy item handed over in the launching intent under "armor_detail": its detail
 * images page in a ViewPager with a row of dots, and labels show its number, name, group price,
 * struck-through present price and intro. onCreate reads the item, then initActionBar and
 * initViews build the page views and give them to the adapter, then initCircleViews adds one dot
 * per page. onPageSelected keeps the dots matched to mCurrentGuidePage. Buying needs a logged-in
 * user. The item is copied into the shared shop cart before the order address screen opens.
 */
package com.telvavan.project.activity.home.groupbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@ClassName: HGActivityGroupBuyDetail
 *@Description: 团购详情页面
 */
public class HGActivityGroupBuyDetail extends TFActivityBase implements ViewPager.OnPageChangeListener {
	
	private Context mContext;
	private Resources mResources;
	private LinearLayout mCircleContainer;
	/**
	 * Index of the page whose dot is selected; starting at 0 makes initCircleViews select the
	 * first dot, and onPageSelected moves it.
	 */
	private int mCurrentGuidePage = 0;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Built once in initViews in the order of the item's detail image list; the adapter and the
	 * dot row both index it by page position.
	 */
	private List<View> mDetailViews;
	private TFTextView mTextArmorNo;
	private TFTextView mTextArmorTitle;
	private TFTextView mTextGroupBuyPrice;
	private TFTextView mTextArmorPrice;
	private TFTextView mTextArmorDetail;
	private TFButton mBtnBuyNow;
	private TFArmor mArmor;
	/**
	 * Shared by the buy button and the group price label; with no user info it only opens the
	 * login screen and leaves the cart untouched.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mDataEngine.getUserInfo() == null){
				startActivity(new Intent(mContext,HGActivityLogin.class));
			} else {
				switch (v.getId()) {
				// The group price label's id matches no case here, so for a logged-in user tapping
				// it falls through to default and does nothing.
				case R.id.btn_buy_now:
					// Category "1" fills the armor fields and "2" the access fields, both with the
					// group price rather than the present price; any other category leaves the
					// cart as is but still opens the address screen.
					if("1".equals(mArmor.getCategoryId())){
						mDataEngine.getShopCart().setArmorId(mArmor.getId());
						mDataEngine.getShopCart().setArmorName(mArmor.getProductName());
						mDataEngine.getShopCart().setProductImage1(mArmor.getSpic());
						mDataEngine.getShopCart().setArmorPrice(mArmor.getGroupPrice());
						mDataEngine.getShopCart().setOtype("2");
					}else if("2".equals(mArmor.getCategoryId())){
						mDataEngine.getShopCart().setAccessId(mArmor.getId());
						mDataEngine.getShopCart().setAccessName(mArmor.getProductName());
						mDataEngine.getShopCart().setProductImage2(mArmor.getSpic());
						mDataEngine.getShopCart().setAccessPrice(mArmor.getGroupPrice());
						mDataEngine.getShopCart().setOtype("2");
					}
					startActivity(new Intent(mContext,HGActivityOrderAddress.class));
					// Finishing removes this screen from the back stack, so going back from the
					// address screen skips it.
					HGActivityGroupBuyDetail.this.finish();
					break;
	
				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		try {
			requestID.getRequestID();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject json = getParamsFromResp(requestID, result);
			if (null == json) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}
	
	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		// The share uses the product name and intro, with empty strings for the last two
		// arguments.
		showShare(mArmor.getProductName(), mArmor.getIntro(), "", "");
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_detail);
		mContext = this;
		mResources = mContext.getResources();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// With extras present the item comes from the "armor_detail" key; without them an
			// empty TFArmor is used so the setup below has an object to read.
			mArmor = (TFArmor) extras.get("armor_detail");
		} else {
			mArmor = new TFArmor();
		}
		initActionBar();
		initViews();
	}
	
	private void initActionBar() {
		this.showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		this.showRightBtn(mResources.getDrawable(R.drawable.img_share));
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		mCircleContainer = (LinearLayout)findViewById(R.id.view_circle_container);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// The compat helper applies the no-overscroll mode without an API-level check.
		ViewCompat.setOverScrollMode(mViewPager, ViewCompat.OVER_SCROLL_NEVER);
		mViewPagerAdapter = new ViewPagerAdapter();
		mDetailViews = new ArrayList<View>();
		TFUrlImageView imageView;
		// Creates one image view per detail URL, each given the default drawable and then its URL.
		for (int i = 0; i < mArmor.getDetailImage().size(); i++) {
			imageView = new TFUrlImageView(this);
			imageView.setDefaultDrawable(mResources.getDrawable(R.drawable.bg_edittext_white));
			imageView.setImageFromUrl(mArmor.getDetailImage().get(i));
			mDetailViews.add(imageView);
		}
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Must run after mDetailViews is filled, since the dot count is taken from its size.
		initCircleViews();
		mTextArmorNo = (TFTextView)findViewById(R.id.text_armor_no);
		mTextArmorNo.setText(TFStrings.get(mContext, "label_no") + mArmor.getId());
		mTextArmorTitle = (TFTextView)findViewById(R.id.text_armor_name);
		mTextArmorTitle.setText(mArmor.getProductName());
		mTextGroupBuyPrice = (TFTextView)findViewById(R.id.text_group_buy_price);
		mTextGroupBuyPrice.setText(TFStrings.get(mContext, "title_money_flag") + mArmor.getGroupPrice());
		mTextGroupBuyPrice.setOnClickListener(mClickListener);
		mTextArmorPrice = (TFTextView)findViewById(R.id.text_armor_price);
		mTextArmorPrice.setText(TFStrings.get(mContext, "title_money_flag") + mArmor.getPresentPrice());
		//中划线
		mTextArmorPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTextArmorDetail = (TFTextView)findViewById(R.id.text_armor_detail);
		mTextArmorDetail.setText(mArmor.getIntro());
		
		mBtnBuyNow = (TFButton)findViewById(R.id.btn_buy_now);
		mBtnBuyNow.setOnClickListener(mClickListener);
	}
	
	/**
	 * instantiateItem adds the stored view itself and returns it as the page key, so the identity
	 * check in isViewFromObject matches, and destroyItem removes that same view; no state is saved
	 * or restored.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public ViewPagerAdapter(){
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
			// Reports zero pages until the view list exists.
			return mDetailViews != null ? mDetailViews.size() : 0;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mDetailViews.get(position),0);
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
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		
	}
	
	/**
	 * Each dot gets half of padding_30 on both sides, so neighbouring dots are a full padding_30
	 * apart; for example 30 px gives 15 px per side and 30 px between dots.
	 */
	private void initCircleViews() {
		int size = mDetailViews.size();
		ImageView imageView;
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_30);
		padding = padding/2;
		for (int i = 0; i < size; i++) {
			imageView = new ImageView(this);
			if (mCurrentGuidePage == i){
				imageView.setImageResource(R.drawable.icon_dot_select);
			}else{
				imageView.setImageResource(R.drawable.icon_dot_unselect);
			}
			imageView.setPadding(padding, 0, padding, 0);
			mCircleContainer.addView(imageView);
		}
		// With zero or one image the row is hidden, but INVISIBLE still keeps its space in the
		// layout.
		if(1 >= size){
			mCircleContainer.setVisibility(View.INVISIBLE);
		}else{
			mCircleContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int newPage) {
		// Dot index equals page index because one dot was added per page in order; the bounds
		// check guards the old index before it is cleared.
		if (mCurrentGuidePage >= 0 && mCurrentGuidePage < mViewPagerAdapter.getCount()) {
			((ImageView) mCircleContainer.getChildAt(mCurrentGuidePage))
					.setImageResource(R.drawable.icon_dot_unselect);
		}
		((ImageView) mCircleContainer.getChildAt(newPage)).setImageResource(R.drawable.icon_dot_select);
		mCurrentGuidePage = newPage;
		// Requests a redraw of the dot row after swapping the two dot images.
		mCircleContainer.invalidate();
	}

}
