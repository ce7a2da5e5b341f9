/*
 * Shows one armor or accessory item received as the "armor_detail" intent extra. The screen has a
 * ViewPager of detail images with a row of dots, plus the item's number, name, favourite count,
 * price and intro. Taps on the favourite label and the buy button go through mClickListener, which
 * sends a user with no user info to the login screen first. A favourite tap posts
 * REQUEST_FAVO_ADD; onResult then marks the label selected and raises the count, while onError
 * only hides the dialog. A buy tap writes the item into the shared shop cart. An accessory goes
 * straight to the order address screen. An armor piece raises an alert instead: its confirm and
 * cancel callbacks lead to the order address screen or to the accessory list. mCurrentGuidePage
 * links the pager to the dot that is highlighted.
 */
package com.telvavan.project.activity.home.armor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityArmorDetail extends TFActivityBase implements ViewPager.OnPageChangeListener {
	private Context mContext;
	private Resources mResources;
	
	
	private ViewPager mViewPager;
	private LinearLayout mCircleContainer;
	private ViewPagerAdapter mViewPagerAdapter;
	private int mCurrentGuidePage = 0;
	private List<View> mDetailViews;
	
	private TFTextView mTextArmorNo;
	private TFTextView mTextArmorTitle;
	private TFTextView mTextArmorFavo;
	private TFTextView mTextArmorPrice;
	private TFTextView mTextArmorDetail;
	private TFButton mBtnBuyNow;
	
	private String mWhichActivity;
	private TFArmor mArmor;
	
	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		startActivity(new Intent(mContext, HGActivityOrderAddress.class));
		finish();
	}

	@Override
	protected void onAlertCanceled(int action) {
		super.onAlertCanceled(action);
		Intent accessoricesIntent = new Intent(mContext, HGActivityArmorList.class);
		accessoricesIntent.putExtra("which_activity", "accessorices_activity");
		startActivity(accessoricesIntent);
		finish();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only the favourite request needs handling here, to dismiss the loading dialog shown
		// before it was posted; any exception from the switch is printed and swallowed.
		try {
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_FAVO_ADD:
				hideDialog();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// A null params result leaves the screen unchanged, and a JSONException is reported
			// through the two-argument onError as ERROR_SERVER.
			JSONObject params = getParamsFromResp(requestID, result);
			if (null != params) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_FAVO_ADD:
					showToast(TFStrings.get(mContext, "toast_favo_success"));
					hideDialog();
					// 设置收藏成功
					Drawable drawable = getResources().getDrawable(R.drawable.img_favos_selected);
					// setCompoundDrawables draws with the bounds already on the drawable, so they
					// are set to its minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mTextArmorFavo.setCompoundDrawables(drawable, null, null, null);
					// 设置收藏数量
					int numFavo = Integer.valueOf(mArmor.getFavos()) + 1;
					mTextArmorFavo.setText(numFavo+"");
					mArmor.setFavos(numFavo+"");
					mArmor.setIsfavos(1);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}
	
	
	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		// Shares the product name and intro, with empty strings for the last two arguments.
		showShare(mArmor.getProductName(), mArmor.getIntro(), "", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_armor_detail);
		mContext = this;
		mResources = mContext.getResources();

		Bundle bundle = getIntent().getExtras();
		// Without extras, mArmor is an empty TFArmor and mWhichActivity stays null, so
		// isAccessoriesActivity returns false and buying takes the armor path.
		if (null != bundle) {
			mArmor = (TFArmor) bundle.get("armor_detail");
			// 知道是哪个activity传来的
			mWhichActivity = (String) getIntent().getExtras().get("which_activity");
		} else {
			mArmor = new TFArmor();
		}

		initActionBar();
		initViews();
	}

	/** 初始化actionbar **/
	private void initActionBar() {
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(mResources.getDrawable(R.drawable.img_share));
	}

	@SuppressLint("NewApi")
	private void initViews() {
		mCircleContainer = (LinearLayout) findViewById(R.id.view_circle_container);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Over-scroll glow is turned off at both ends of the pager.
		ViewCompat.setOverScrollMode(mViewPager, ViewCompat.OVER_SCROLL_NEVER);
		mViewPagerAdapter = new ViewPagerAdapter();
		mDetailViews = new ArrayList<View>();

		// Builds one TFUrlImageView per detail image URL, with a default drawable set before
		// loading; the list must be filled before the adapter is attached and before
		// initCircleViews, which both read its size.
		for (int i = 0; i < mArmor.getDetailImage().size(); i++) {
			TFUrlImageView imageView = new TFUrlImageView(this);
			imageView.setDefaultDrawable(mResources.getDrawable(R.drawable.bg_edittext_white));
			imageView.setImageFromUrl(mArmor.getDetailImage().get(i));
			mDetailViews.add(imageView);
		}

		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		initCircleViews();

		mTextArmorNo = (TFTextView) findViewById(R.id.text_armor_no);
		mTextArmorNo.setText(TFStrings.get(mContext, "label_no")+mArmor.getId());

		mTextArmorTitle = (TFTextView) findViewById(R.id.text_armor_name);
		mTextArmorTitle.setText(mArmor.getProductName());

		mTextArmorFavo = (TFTextView) findViewById(R.id.text_armor_favo);
		// A nonzero isfavos value means already favourited, so the selected icon is shown from the
		// start.
		if (mArmor.getIsfavos() != 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.img_favos_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTextArmorFavo.setCompoundDrawables(drawable, null, null, null);
		}
		mTextArmorFavo.setOnClickListener(mClickListener);
		mTextArmorFavo.setText(mArmor.getFavos());

		mTextArmorPrice = (TFTextView) findViewById(R.id.text_armor_price);
		mTextArmorPrice.setText(TFStrings.get(mContext, "title_money_flag")+mArmor.getPresentPrice());

		mTextArmorDetail = (TFTextView) findViewById(R.id.text_armor_detail);
		mTextArmorDetail.setText(mArmor.getIntro());

		mBtnBuyNow = (TFButton) findViewById(R.id.btn_buy_now);
		mBtnBuyNow.setOnClickListener(mClickListener);
	}

	private void initCircleViews() {
		int pageSize = mDetailViews.size();
		// Half of padding_30 goes on each side of every dot, so neighbouring dots end up a full
		// padding_30 apart.
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_30)/2;
		for (int i = 0; i < pageSize; i++) {
			ImageView imageView = new ImageView(this);
			// Dots are added in page order, so child index i in mCircleContainer stands for page
			// i; onPageSelected depends on this, and only dot 0 starts selected because
			// mCurrentGuidePage begins at 0.
			if (mCurrentGuidePage == i) {
				imageView.setImageResource(R.drawable.icon_dot_select);
			} else {
				imageView.setImageResource(R.drawable.icon_dot_unselect);
			}
			imageView.setPadding(padding, 0, padding, 0);
			mCircleContainer.addView(imageView);
		}
		// With zero or one image the dot row is hidden but keeps its space, because INVISIBLE is
		// used rather than GONE.
		if (1 >= pageSize) {
			mCircleContainer.setVisibility(View.INVISIBLE);
		} else {
			mCircleContainer.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The login check comes before the switch, so both the favourite and buy actions
			// require user info in mDataEngine.
			if (null == mDataEngine.getUserInfo()) {// 用户未登录
				startActivity(new Intent(mContext, HGActivityLogin.class));
			} else {// 用户已登录
				switch (v.getId()) {
				case R.id.text_armor_favo:
					if (mArmor.getIsfavos() == 0) {// 是否有过收藏
						// The loading dialog shown here is dismissed by onResult on success or by
						// onError for REQUEST_FAVO_ADD.
						showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
						requestFavoAddInfo();
					} else {
						showToast(TFStrings.get(mContext, "toast_have_favo"));
					}
					break;
				case R.id.btn_buy_now:
					if (isAccessoriesActivity()) {// 配件
						// startActivity only queues the next screen, so the cart setters below
						// still run before it is created; finish then removes this screen from the
						// back stack.
						startActivity(new Intent(mContext, HGActivityOrderAddress.class));
						mDataEngine.getShopCart().setAccessId(mArmor.getId());
						mDataEngine.getShopCart().setAccessName(mArmor.getProductName());
						mDataEngine.getShopCart().setAccessPrice(mArmor.getPresentPrice());
						mDataEngine.getShopCart().setProductImage2(mArmor.getSpic());
						mDataEngine.getShopCart().setOtype("1");
						finish();
					} else {// 护甲
						// For armor the cart is filled first, and the choice between ordering now
						// and adding an accessory is left to the alert callbacks.
						mDataEngine.getShopCart().setArmorId(mArmor.getId());
						mDataEngine.getShopCart().setArmorName(mArmor.getProductName());
						mDataEngine.getShopCart().setArmorPrice(mArmor.getPresentPrice());
						mDataEngine.getShopCart().setProductImage1(mArmor.getSpic());
						mDataEngine.getShopCart().setOtype("1");
						showAlertDialog(TFConstant.DIALOG_ACTION_IF_SELECT_ACCESS,
										TFStrings.get(mContext, "label_next_tip"),
										null, 
										TFStrings.get(mContext, "label_step_over"), 
										TFStrings.get(mContext, "label_next_select_access"));
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/** 收藏 */
	private void requestFavoAddInfo() {
		// The request carries the session id and item id, and is posted under REQUEST_FAVO_ADD so
		// the reply is routed to the matching cases in onResult and onError.
		String requestJson = TFMessageFactory.requestFavoAddMsg(mDataEngine.getSessionId(), mArmor.getId());
		postMessage(TFConstant.REQUEST_FAVO_ADD, "GET", "0", requestJson);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int newPage) {
		// The old index is range-checked before its dot is cleared; the new page index comes from
		// the pager, so it lies within the same count of dots.
		if (mCurrentGuidePage >= 0 && mCurrentGuidePage < mViewPagerAdapter.getCount()) {
			ImageView oldImageView = (ImageView) mCircleContainer.getChildAt(mCurrentGuidePage);
			oldImageView.setImageResource(R.drawable.icon_dot_unselect);
		}

		ImageView newImageView = (ImageView) mCircleContainer.getChildAt(newPage);
		newImageView.setImageResource(R.drawable.icon_dot_select);

		mCurrentGuidePage = newPage;
		// Asks the dot row to redraw after its icons change.
		mCircleContainer.invalidate();

	}

	
	/** 是否从配件列表进入 */
	private boolean isAccessoriesActivity(){
		// Placing the literal first makes a null mWhichActivity compare false instead of throwing.
		return "accessorices_activity".equals(mWhichActivity);
	}
	
	
	/**
	 * Serves the prebuilt views in mDetailViews, adding a view on instantiateItem and removing it
	 * on destroyItem; the view itself is returned as the page key, so isViewFromObject is an
	 * identity check.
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
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the pages are rebuilt from the intent's armor each time
			// the screen is created.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
