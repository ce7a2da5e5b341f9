/*
 * Shows one exchangeable item taken from the intent extra "armor_detail": a paged gallery of its
 * detail images with a dot indicator row, its id, name, point cost, struck-through price and
 * intro. onCreate reads the item before initViews, because every view and the gallery read mArmor.
 * The gallery pages are built once into mDetailViews, which both the adapter and the dot row use,
 * and onPageSelected moves the selected dot using mCurrentGuidePage. A logged-in user's exchange
 * tap copies the item into the shared shop cart, opens the order address screen and closes this
 * one.
 */
package com.telvavan.project.activity.home.scoreexchange;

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
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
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
 * 产品详情
 * 
 */
public class HGActivityExchangeDetail extends TFActivityBase implements
		ViewPager.OnPageChangeListener {
	private Context mContext;
	private Resources mResources;

	private LinearLayout mCircleContainer;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * One image view per detail image URL, in list order; pager position i and dot i both refer to
	 * element i.
	 */
	private List<View> mDetailViews;
	private TFArmor mArmor;
	/**
	 * Index of the dot currently drawn as selected; starting at 0 makes initCircleViews highlight
	 * the first dot.
	 */
	private int mCurrentGuidePage = 0;

	private TFTextView mTextArmorNo;
	private TFTextView mTextArmorTitle;
	private TFTextView mTextArmorPoint;
	private TFTextView mTextArmorPrice;
	private TFTextView mTextArmorDetail;
	private TFButton mBtnExchangeNow;

	@Override
	protected void onError(TFRequestID id, final String errCode,
			final String errDesc) {
		super.onError(id, errCode, errDesc);
		try {
			switch (id.getRequestID()) {
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID id, final String result) {
		// A JSONException from getParamsFromResp is reported as TFErrors.ERROR_SERVER through
		// onError.
		super.onResult(id, result);
		try {
			JSONObject jsonObject = getParamsFromResp(id, result);
			if (jsonObject != null) {
				id.getRequestID();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(id, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		showShare(mArmor.getProductName(), mArmor.getIntro(), "", "");
	}

	/**
	 * Used by both the point text and the exchange button; the login check runs before the id
	 * switch, so a guest tapping either view is sent to login.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() { // 点击事件

		@Override
		public void onClick(View view) {
			if (mDataEngine.getUserInfo() == null) { // 去登陆
				startActivity(new Intent(mContext, HGActivityLogin.class));
				return;
			}
			switch (view.getId()) {

			case R.id.btn_exchange_now: // 立即兑换
				// Category "1" fills the cart's armor id, name and first image; any other category
				// fills the accessory id, name and second image instead.
				if ("1".equals(mArmor.getCategoryId())) { // 装备
					mDataEngine.getShopCart().setArmorId(mArmor.getId());
					mDataEngine.getShopCart().setArmorName(
							mArmor.getProductName());
					mDataEngine.getShopCart().setProductImage1(mArmor.getSpic());
				} else { // 饰品
					mDataEngine.getShopCart().setAccessId(mArmor.getId());
					mDataEngine.getShopCart().setAccessName(
							mArmor.getProductName());
					mDataEngine.getShopCart().setProductImage2(mArmor.getSpic());
				}
				// The point cost is copied as the exchange score together with order type "3",
				// before the address screen opens.
				mDataEngine.getShopCart().setExchangeScore(mArmor.getScore());
				mDataEngine.getShopCart().setOtype("3");
				startActivity(new Intent(mContext,
						HGActivityOrderAddress.class));
				// Finishing here means backing out of the address screen returns to whatever
				// screen opened this one, not to this detail.
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		mContext = this;
		mResources = mContext.getResources();

		Bundle bun = getIntent().getExtras();
		// Without extras an empty TFArmor is used so initViews still has an object to read.
		if (bun != null) {
			mArmor = (TFArmor) bun.get("armor_detail");
		} else {
			mArmor = new TFArmor();
		}

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(mResources.getDrawable(R.drawable.img_share));
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// viewPager
		mCircleContainer = (LinearLayout) findViewById(R.id.view_circle_container);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewCompat.setOverScrollMode(mViewPager, ViewCompat.OVER_SCROLL_NEVER);
		// mDetailViews is filled before setAdapter, so the adapter's first getCount sees every
		// image; initCircleViews runs afterwards so the dot count equals the page count.
		mViewPagerAdapter = new ViewPagerAdapter();
		mDetailViews = new ArrayList<View>();
		for (int i = 0; i < mArmor.getDetailImage().size(); i++) {
			TFUrlImageView imgView = new TFUrlImageView(this);
			imgView.setDefaultDrawable(mResources
					.getDrawable(R.drawable.bg_edittext_white));
			imgView.setImageFromUrl(mArmor.getDetailImage().get(i));
			mDetailViews.add(imgView);
		}
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		initCircleViews();

		mTextArmorNo = (TFTextView) findViewById(R.id.text_armor_no);
		mTextArmorNo
				.setText(TFStrings.get(mContext, "label_no") + mArmor.getId());

		mTextArmorTitle = (TFTextView) findViewById(R.id.text_armor_name); // 名称
		mTextArmorTitle.setText(mArmor.getProductName());

		mTextArmorPoint = (TFTextView) findViewById(R.id.text_armor_point); // 积分兑换价
		mTextArmorPoint.setText(mArmor.getScore()
				+ TFStrings.get(mContext, "title_point_flag"));
		mTextArmorPoint.setOnClickListener(mClickListener);

		mTextArmorPrice = (TFTextView) findViewById(R.id.text_armor_price); // 原价
		mTextArmorPrice.setText(TFStrings.get(mContext, "title_money_flag")
				+ mArmor.getPresentPrice());
		// setFlags replaces all paint flags, so anti-aliasing is set again next to the
		// strike-through.
		mTextArmorPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置删除线

		mTextArmorDetail = (TFTextView) findViewById(R.id.text_armor_detail);
		mTextArmorDetail.setText(mArmor.getIntro());

		mBtnExchangeNow = (TFButton) findViewById(R.id.btn_exchange_now);
		mBtnExchangeNow.setOnClickListener(mClickListener);

		// 处理积分显示
		String tips = "btn_exchange_now";
		// Example: an item costing 500 points and a user with 300 gives a disabled button labelled
		// label_score_not_enough; a guest skips the check and keeps an enabled button whose tap
		// leads to login.
		int scoreNeed = Integer.valueOf(mArmor.getScore()); // 所需分数
		int currScore = 0;
		TFUserInfo userInfo = TFDataEngine.getInstance(mContext).getUserInfo(); // 当前积分
		if (userInfo != null) {
			currScore = Integer.valueOf(userInfo.getPoints());
			if (scoreNeed > currScore) { // 积分不够,不充许点击
				mBtnExchangeNow.setEnabled(false);
				tips = "label_score_not_enough";
			}
		}
		mBtnExchangeNow.setText(TFStrings.get(mContext, tips));
	}

	/**
	 * 初始化底部圆点
	 */
	private void initCircleViews() {
		int count = mDetailViews.size();
		// Half of padding_30 goes on each side of every dot, so neighbouring dots end up
		// padding_30 apart.
		int padding = getResources()
				.getDimensionPixelSize(R.dimen.padding_30) / 2;
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(this);
			if (mCurrentGuidePage == i) {
				view.setImageResource(R.drawable.icon_dot_select);
			} else {
				view.setImageResource(R.drawable.icon_dot_unselect);
			}
			view.setPadding(padding, 0, padding, 0);
			mCircleContainer.addView(view);
		}

		// With zero or one image the dot row is made INVISIBLE, which still keeps its space in the
		// layout.
		if (1 >= count) {
			mCircleContainer.setVisibility(View.INVISIBLE);
		} else {
			mCircleContainer.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPageScrollStateChanged(final int state) {

	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {

	}

	/**
	 * Example: swiping from page 0 to page 1 sets dot 0 to unselected, dot 1 to selected and
	 * stores 1; the range check only guards the old index.
	 */
	@Override
	public void onPageSelected(final int newPage) {
		// set selected
		if (mCurrentGuidePage >= 0
				&& mCurrentGuidePage < mViewPagerAdapter.getCount()) {
			ImageView dotView = (ImageView) mCircleContainer
					.getChildAt(mCurrentGuidePage);
			dotView.setImageResource(R.drawable.icon_dot_unselect);
		}
		ImageView dotView = (ImageView) mCircleContainer.getChildAt(newPage);
		dotView.setImageResource(R.drawable.icon_dot_select);
		mCurrentGuidePage = newPage;
		mCircleContainer.invalidate();
	}

	/**
	 * Every page is a prebuilt view from mDetailViews; instantiateItem adds it as child 0 and
	 * returns the view itself as the page key, which isViewFromObject matches by identity.
	 * destroyItem only detaches the view, and it stays in the list for later reuse.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		public ViewPagerAdapter() {
			super();
		}

		@Override
		public void destroyItem(final View container, final int position,
				final Object object) {
			((ViewPager) container).removeView(mDetailViews.get(position));
		}

		@Override
		public void finishUpdate(final View container) {
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is still unset.
			return mDetailViews != null ? mDetailViews.size() : 0;
		}

		@Override
		public Object instantiateItem(final View container, final int position) {
			((ViewPager) container).addView(mDetailViews.get(position), 0);
			return mDetailViews.get(position);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(final View container) {
		}
	}

}
