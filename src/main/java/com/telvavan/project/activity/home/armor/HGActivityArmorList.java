/*
 * Loads armor items from the server page by page and shows them either in a flip-page view or in a
 * two-column pull-to-refresh grid, switched with the right action-bar button. Sort tabs and a
 * style popup set the query fields (mCurrSortKey, mRecommend, mSortStyle), reset mPageIndex to 1
 * and call requestArmorListInfo. Replies come back through onResult, which hands them to
 * onStyleInfo or onListInfo or updates the tapped favorite counter. onListInfo fills
 * mArmorInfoList, the one list behind both adapters, and onLoadComplete copies it into whichever
 * adapter is visible. A favorite tap needs a logged-in user, and an item tap opens the detail
 * screen or, in share mode, returns the item to the caller.
 */
package com.telvavan.project.activity.home.armor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshGridView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.adapter.HGAdapterArmor;
import com.telvavan.project.adapter.HGAdapterFlipArmor;
import com.telvavan.project.flipview.FlipView;
import com.telvavan.project.flipview.OverFlipMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**饰品 搜索列表**/
public class HGActivityArmorList extends TFActivityBase implements
		FlipView.OnFlipListener, FlipView.OnOverFlipListener {

	/**
	 * Sizes in pixels, used both as the padding and margins of the style chips and in the
	 * row-width estimate in initSearchKeywordsView.
	 */
	private static final int PADING_LEFT_RIGHT = 15;

	private static final int MARGIN_LEFT_RIGHT = 15;

	private static final int PADING_TOP_BOTTOM = 15;

	private static final int MARGIN_TOP_BOTTOM = 20;

	/**
	 * Sent as the recommend field of the list request; only sort tab "4" sets it to "1".
	 */
	private String mRecommend = "0";// 是否是推荐

	/**
	 * Style filter sent with the list request; only a popup chip sets it, and createTextView
	 * compares it to each chip to highlight the current choice.
	 */
	private String mSortStyle = "";// 风格

	private static final String KEY_SORT_HOT = "favo";// 热度

	private static final String KEY_SORT_PRICE = "price";// 价格

	private static final String KEY_SORT_NEW = "new";// 最新上架

	private Context mContext;

	private Resources mResources;

	private FlipView mFlipView;

	private TFPullToRefreshGridView mPullListView;

	private HGAdapterArmor mAdapterArmor;

	private HGAdapterFlipArmor mAdapterFlipArmor;

	/**
	 * Every page loaded so far, in order; view tags and adapter positions index into this list.
	 */
	private ArrayList<TFArmor> mArmorInfoList = new ArrayList<TFArmor>();

	/**
	 * Style names filled by onStyleInfo; while it is empty, sort tab "2" requests styles instead
	 * of opening the popup.
	 */
	private List<String> mArmorStyle = new ArrayList<String>();

	private PopupWindow mPopupWindow;

	private ViewGroup mPopupView;

	/**
	 * True at start; it chooses the visible view and the adapter that onLoadComplete feeds, and
	 * pull-up paging only runs while it is false.
	 */
	private boolean isFlipShow = true;

	private RadioGroup mSortGroup;

	private boolean hasMoreData = true;

	private String mWhichActivity;

	/**
	 * One-based page number; a reply while it is 1 replaces the list instead of appending to it.
	 */
	private int mPageIndex = 1;

	private int mTotalCount = 0;

	/**
	 * Page size sent with every list request, also used to turn the loaded count into the next
	 * page number.
	 */
	protected int mPrepareLoad = 24;

	/**
	 * mTextFavos and mArmor are set by a favorite tap and read when the REQUEST_FAVO_ADD reply
	 * arrives, so only the most recent tap is tracked.
	 */
	private TFTextView mTextFavos;

	private String mCurrSortKey = KEY_SORT_HOT;// 默认按热度

	private TFArmor mArmor;

	/**
	 * The tag of the tapped view holds the item position as a string; a nonzero isfavos means the
	 * item is already a favorite, so only a toast is shown.
	 */
	private View.OnClickListener mFavoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDataEngine.getUserInfo() == null) {
				startActivity(new Intent(mContext, HGActivityLogin.class));
			} else {
				try {
					mTextFavos = (TFTextView) v;
					showLoadingDialog(TFStrings
							.get(mContext, "tip_processing"));
					int formPostion = Integer.valueOf(v.getTag().toString());
					mArmor = mArmorInfoList.get(formPostion);
					if (mArmor.getIsfavos() != 0) {
						hideDialog();
						showToast(TFStrings
								.get(mContext, "toast_have_favo"));
					} else {
						requestFavoAddInfo();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Each sort radio child carries a string tag: "1" hot, "2" style popup, "3" newest, "4"
	 * recommended. The tabs that reload clear the other filters and set the page to 1, so
	 * onListInfo replaces the list.
	 */
	private View.OnClickListener mSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String t = mSortGroup.findViewById(v.getId()).getTag().toString();
			if ("1".equals(t)) {

				mCurrSortKey = KEY_SORT_HOT;
				mPageIndex = 1;
				mSortStyle = "";
				mRecommend = "0";
				showLoadingView();
				requestArmorListInfo();
			} else if ("2".equals(t)) {
				// Styles are first requested in onCreate; if that reply has not filled the list
				// yet, this asks again and the popup opens only on a later tap.
				if (mArmorStyle.size() == 0) {
					requestArmorStyleInfo();
				} else {
					initPopupWindow();// 弹出窗
				}
			} else if ("3".equals(t)) {
				mPageIndex = 1;
				mRecommend = "0";
				mSortStyle = "";
				mCurrSortKey = KEY_SORT_NEW;
				showLoadingView();
				requestArmorListInfo();
			} else if ("4".equals(t)) {
				mPageIndex = 1;
				mCurrSortKey = "";
				mSortStyle = "";
				mRecommend = "1";
				showLoadingView();
				requestArmorListInfo();

			}
		}

	};

	/**
	 * A style chip tap filters by the chip's tag text, drops the sort key and the recommend flag,
	 * reloads from page 1 and closes the popup.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				mCurrSortKey = "";
				mRecommend = "0";
				mPageIndex = 1;
				mSortStyle = v.getTag().toString();
				showLoadingView();
				requestArmorListInfo();
				onPopupViewDissmiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onReloadContent() {
		showLoadingView();
		requestArmorListInfo();
	}

	/**
	 * A failed list load shows the fail view, a failed favorite only hides the dialog, and other
	 * request IDs get no handling here.
	 */
	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		try {
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_PRODUCT_LIST:
				showLoadFailView();
				hideDialog();
				break;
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
			JSONObject params = null;
			// Style replies are unpacked with getParamsFromResp2 and every other reply with
			// getParamsFromResp; a null result stops all further handling.
			if (requestID.getRequestID() == TFConstant.REQUEST_PRODUCT_STYLE) {
				params = getParamsFromResp2(requestID, result);
			} else {
				params = getParamsFromResp(requestID, result);
			}
			if (params == null) {
				return;
			}

			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_PRODUCT_STYLE:
				onStyleInfo(params.toString());

				break;
			case TFConstant.REQUEST_PRODUCT_LIST:
				onListInfo(params.toString());
				break;
			case TFConstant.REQUEST_FAVO_ADD:
				hideDialog();
				try {
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first, or the icon would not appear.
					Drawable drawable = getResources().getDrawable(
							R.drawable.img_favos_selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mTextFavos.setCompoundDrawables(drawable, null, null, null);
					// The shown count is the item's stored favos plus one. The TFArmor is updated
					// too, so a rebound view and a second tap see the new count and flag.
					int favos = Integer.valueOf(mArmor.getFavos()) + 1;
					mTextFavos.setText(favos + "");
					mArmor.setFavos(favos + "");
					mArmor.setIsfavos(1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				break;
			}
		} catch (JSONException e) {
			// A malformed reply closes any open dialog and is reported as a server error through
			// onError.
			e.printStackTrace();
			hideDialog();
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	/**
	 * Swapping views also reloads page 1, because only the adapter of the visible view received
	 * the earlier data; hasMoreData is reset only when the grid becomes visible.
	 */
	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();

		mPageIndex = 1;
		showLoadingView();
		if (isFlipShow) {
			mFlipView.setVisibility(View.GONE);
			mPullListView.setVisibility(View.VISIBLE);
			showRightBtn(mResources
					.getDrawable(R.drawable.img_exchange_normal));
			isFlipShow = false;
			hasMoreData = true;
			requestArmorListInfo();
		} else {
			mFlipView.setVisibility(View.VISIBLE);
			mPullListView.setVisibility(View.GONE);
			showRightBtn(mResources
					.getDrawable(R.drawable.img_exchange_selected));
			isFlipShow = true;
			requestArmorListInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_armor_list);
		mContext = this;
		mResources = mContext.getResources();
		// The launching Intent must carry a "which_activity" string, because the click handlers
		// and isAccessoriesActivity call equals on it.
		mWhichActivity = (String) getIntent().getExtras().get("which_activity");

		initActionBar();

		initViews();

		requestArmorStyleInfo();
	}

	private void initActionBar() {

		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(mResources
				.getDrawable(R.drawable.img_exchange_selected));
	}

	@SuppressLint("NewApi")
	private void initViews() {
		showLoadingView();
		mSortGroup = (RadioGroup) findViewById(R.id.sortgroup);

		for (int i = 0; i < mSortGroup.getChildCount(); i++) {
			mSortGroup.getChildAt(i).setOnClickListener(mSortClickListener);

		}

		mFlipView = (FlipView) findViewById(R.id.flip_view);
		mAdapterFlipArmor = new HGAdapterFlipArmor(this, null, onFlipViewClickListener,mFavoClickListener);
		mFlipView.setAdapter(mAdapterFlipArmor);
		mFlipView.setOnFlipListener(this);

		mPullListView = (TFPullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setNumColumns(2);
		int padding = mResources.getDimensionPixelSize(R.dimen.padding_5);
		mPullListView.setSpacing(padding, padding);
		
		mAdapterArmor = new HGAdapterArmor(this, null);
		mPullListView.setAdapter(mAdapterArmor);

		mPullListView.setOnRefreshListener(onRefreshListener);
		mPullListView.setOnItemClickListener(onItemClickListener);

		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
	}

	private boolean isAccessoriesActivity() {
		// Chooses the category value sent in requestArmorListInfo: 2 for this value of
		// mWhichActivity, 1 otherwise.
		return mWhichActivity.equals("accessorices_activity");
	}

	private void requestFavoAddInfo() {

		// SAVE PRODUCT FAVOURITES
		String msg = TFMessageFactory.requestFavoAddMsg(mDataEngine
				.getSessionId(), mArmor.getId());
		postMessage(TFConstant.REQUEST_FAVO_ADD, "GET",
				"0", msg);

	}

	private synchronized void requestArmorStyleInfo() {
		// GET PRODUCT STYLES
		String msg = TFMessageFactory.requestProductStyleMsg();
		postMessage(TFConstant.REQUEST_PRODUCT_STYLE, "GET",
				"0", msg);

	}

	private synchronized void requestArmorListInfo() {
		// GET PRODUCT LIST
		String msg = TFMessageFactory.requestProductListMsg(isAccessoriesActivity()?2:1,
				mCurrSortKey, mRecommend, mSortStyle,
				mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_PRODUCT_LIST, "GET",
				"0", msg);
	}

	/**
	 * The params array text has its quotes and brackets stripped and is split on commas, e.g.
	 * ["a","b"] gives a and b. A name that contains a comma or a quote is cut or changed, and an
	 * empty array gives one empty name.
	 */
	private void onStyleInfo(String result) throws JSONException {
		try {
			String[] str = (new JSONObject(result)).optString("params")
					.replaceAll("\"", "").replaceAll("\\[", "")
					.replaceAll("\\]", "").split(",");
			mArmorStyle.clear();
			for (String element : str) {
				mArmorStyle.add(element);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages after the first were started by a pull-up that showed a loading dialog, so that dialog
	 * is closed here.
	 */
	private void onListInfo(String result) throws JSONException {
		TFArmor info = new TFArmor().initFromJsonString(result);
		mTotalCount = info.getTotalCount();
		List<TFArmor> infoList = info.getArmorList();

		if (mPageIndex == 1) {
			mArmorInfoList.clear();
		}else{
			hideDialog();
		}
		mArmorInfoList.addAll(infoList);

		// Paging stops once the size reaches the server total or a page comes back short, so a total
		// that changes between pages does not keep hasMoreData true.
		if (mArmorInfoList.size() >= mTotalCount || infoList.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}

		onLoadComplete();
	}

	/**
	 * In share_armor mode the chosen item goes back to the caller as the result and this screen
	 * closes; otherwise the detail screen opens.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, HGActivityArmorDetail.class);
			intent.putExtra("armor_detail", mArmorInfoList.get(position));
			intent.putExtra("which_activity", mWhichActivity);
			if (mWhichActivity.equals("share_armor")) {
				HGActivityArmorList.this.setResult(RESULT_OK, intent);
				HGActivityArmorList.this.finish();
			} else {
				startActivity(intent);
			}
		}
	};
	private TFPullToRefreshBase.OnRefreshListener<GridView> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<GridView>() {

		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<GridView> refreshView) {

			mPageIndex = 1;
			requestArmorListInfo();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<GridView> refreshView) {
			if (!isFlipShow && hasMoreData) {
				// The next page is worked out from the loaded count, e.g. 48 items / 24 + 1 = page
				// 3.
				mPageIndex = mArmorInfoList.size() / (mPrepareLoad) + 1;
				showLoadingDialog(TFStrings.get(
						mContext, "tip_listview_more_loading"));
				requestArmorListInfo();
			}
		}
	};

	private View.OnClickListener onFlipViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The flip adapter puts the item position in the view's tag as a string, in the same
			// way as the favorite button.
			int formPostion = Integer.valueOf(view.getTag().toString());

			Intent intent = new Intent(HGActivityArmorList.this,
					HGActivityArmorDetail.class);
			intent.putExtra("armor_detail", mArmorInfoList.get(formPostion));

			intent.putExtra("which_activity", mWhichActivity);
			if (mWhichActivity.equals("share_armor")) {
				HGActivityArmorList.this.setResult(RESULT_OK, intent);
				HGActivityArmorList.this.finish();
			} else {
				startActivity(intent);
			}
		}
	};

	/**
	 * 加载完成
	 */
	private void onLoadComplete() {
		// The adapter gets an array copy of the list, so any later change to mArmorInfoList shows
		// only after another call here. A reload of page 1 brings the view back to its first item.
		if (isFlipShow) {
			mAdapterFlipArmor.setData(mArmorInfoList
					.toArray(new TFArmor[mArmorInfoList.size()]));
			mAdapterFlipArmor.notifyDataSetChanged();
			if (mArmorInfoList.size() != 0) {
				// 只有数据大于0才能转到指定页面
				if (mPageIndex == 1) {
					try {
						mFlipView.smoothFlipTo(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			mAdapterArmor.setData(mArmorInfoList
					.toArray(new TFArmor[mArmorInfoList.size()]));
			mAdapterArmor.notifyDataSetChanged();

			// Both refresh indicators are closed because this method cannot tell whether a
			// pull-down or a load-more started the request.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			if (mPageIndex == 1) {
				try {
					mPullListView.setSelection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The empty view is chosen from the list size alone, whichever view is showing.
		if(mArmorInfoList.size()==0){
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		}else{
			showContentView();
		}
	}

	/**
	 * 刷新时间
	 * */
	private void setLastUpdateTime() {
		// The time label uses a month-day hour:minute format.
		String text = TFUtils.getCurrentTime("MM-dd HH:mm");
		mPullListView.setLastUpdatedLabel(text);
	}

	/** 弹出view */
	private void initPopupWindow() {

		LayoutInflater inflater = LayoutInflater.from(HGActivityArmorList.this);
		mPopupView = (ViewGroup) inflater.inflate(
				R.layout.view_armor_sort_selection, null);


		initSearchKeywordsView();// 加入搜索词汇

		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// With a background drawable set and outside touches allowed, a tap outside the popup
		// closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		int[] location = new int[2];
		mSortGroup.getLocationOnScreen(location);
		// 在指定位置弹出窗口
		mPopupWindow.showAsDropDown(mSortGroup);

	}

	/**
	 * Chips are packed into horizontal rows. Each chip counts as its text width plus 60 pixels
	 * (padding and margin on both sides); when the running total passes the screen width, a new
	 * row starts with that chip's width. With a 720-pixel screen and 200-pixel texts, the totals
	 * are 260, 520, then 780, so the third chip starts a new row at 260.
	 */
	private void initSearchKeywordsView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int display_with = getWindowManager().getDefaultDisplay().getWidth();
		float vies_width = 0f;

		LinearLayout linearLayout = null;

		List<String> searchKeywords = mArmorStyle;
		int length = searchKeywords.size();
		for (int i = 0; i < length; i++) {

			String keyword = searchKeywords.get(i);
			float text_width = 0f;

			TextView textView = createTextView(keyword);
			textView.setTag(keyword);
			textView.setOnClickListener(mClickListener);

			Paint paint = textView.getPaint();
			text_width = paint.measureText(keyword);

			vies_width += (text_width + PADING_LEFT_RIGHT + MARGIN_LEFT_RIGHT)
					+ PADING_LEFT_RIGHT + MARGIN_LEFT_RIGHT;

			if (linearLayout == null || vies_width > display_with) {

				linearLayout = getHorizontalLinearLayout(params);
				mPopupView.addView(linearLayout);

				vies_width = (text_width + PADING_LEFT_RIGHT + MARGIN_LEFT_RIGHT)
						+ PADING_LEFT_RIGHT + MARGIN_LEFT_RIGHT;
			}

			linearLayout.addView(textView);

		}

	}

	private LinearLayout getHorizontalLinearLayout(ViewGroup.LayoutParams params) {

		// A new LinearLayout lays out horizontally by default, so the chips in a row sit side by
		// side.
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());

		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		return linearLayout;
	}

	@SuppressLint("NewApi")
	private TextView createTextView(String text) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = MARGIN_LEFT_RIGHT;
		params.rightMargin = MARGIN_LEFT_RIGHT;
		params.topMargin = MARGIN_TOP_BOTTOM;
		params.bottomMargin = MARGIN_TOP_BOTTOM;

		TextView textView = new TextView(getApplicationContext());
		textView.setText(text);
		
		int color_id  = R.color.black;// 默认字体颜色
		
		int drawable_id  = R.drawable.bg_unselected;// 默认背景
		
		// The chip that matches the active style is drawn white on the selected background; the
		// others are black on the unselected one.
		if(text.equals(mSortStyle)){
			
			color_id = R.color.white;

			drawable_id = R.drawable.bg_selected;
		}
		
		textView.setTextColor(mContext.getResources().getColor(color_id));
		textView.setLayoutParams(params);
		textView.setBackground(mContext.getResources().getDrawable(drawable_id));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(PADING_LEFT_RIGHT, PADING_TOP_BOTTOM,
				PADING_LEFT_RIGHT, PADING_TOP_BOTTOM);
		textView.setFocusableInTouchMode(false);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	private void onPopupViewDissmiss() {
		// The popup stays null until it is first opened, so a chip tap before that has nothing to
		// close.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onFlippedToPage(FlipView v, int position, long id) {
		if (isFlipShow) {
			// Reaching the third page from the end loads the next page ahead of time, e.g. with 24
			// of 50 loaded, position 21 asks for page 2. The check uses the server total, not
			// hasMoreData, and needs that exact position.
			if (position == mArmorInfoList.size() - 3
					&& mArmorInfoList.size() < mTotalCount) {
				mPageIndex = mArmorInfoList.size() / (mPrepareLoad) + 1;
				requestArmorListInfo();
			}
		}
	}

	@Override
	public void onOverFlip(FlipView v, OverFlipMode mode,
			boolean overFlippingPrevious, float overFlipDistance,
			float flipDistancePerPage) {
		// Over-flip is only logged; no load is started from it.
		Log.i("overflip", "overFlipDistance = " + overFlipDistance);
	}

}
