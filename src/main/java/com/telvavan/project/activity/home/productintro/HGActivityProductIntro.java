/*
 * Lists products of one of two categories, armor (tab 1) or access (tab 2), loading pages from the
 * server with pull-down refresh and scroll-to-end loading, and opens a web detail page for a
 * tapped row. The sort label opens a popup whose two clickable rows switch the category and reload
 * from page 1. armors, mPageIndex, hasMoreData and categoryId are shared by the listeners,
 * requestProductList and onListInfo. Each request posts REQUEST_PRODUCT_LIST; onResult passes the
 * reply to onListInfo, which merges the page, and onLoadComplete pushes the list to the adapter
 * and picks the content or empty view.
 */
package com.telvavan.project.activity.home.productintro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;
import com.telvavan.project.adapter.HGAdapterProductIntro;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@ClassName: HGActivityProductIntro
 *@Description: 产品介绍页面
 */
public class HGActivityProductIntro extends TFActivityBase {
	
	//头盔选项卡点击标识
	private static final int KEY_TAB_ARMOR = 1;
	//配件选项卡点击标识
	private static final int KEY_TAB_ACCESS = 2;
	private Context mContext;
	private Resources mResources;
	private HGAdapterProductIntro mProductAdapter;
	private TFPullToRefreshListView mPullListView;
	private TFListView1 mListView;
	private TFTextView mTextSort; // 排序选项
	private View mTitleView;
	private ViewGroup mPopupView;
	private PopupWindow mPopupWindow;
	
	private boolean hasMoreData = true;
	/**
	 * -1 until the first request; every refresh, reload or category switch sets it to 1, which
	 * tells onListInfo to replace rather than append.
	 */
	private int mPageIndex = -1; // 当前页
	/**
	 * Page size sent with each request; also used to spot a short last page and to work out the
	 * next page number.
	 */
	private int mPrepareLoad = 10; // 默认每页显示条目数
	/**
	 * -1 until the first reply supplies the server total.
	 */
	private int mTotalCount = -1; // 产品总数
	private List<TFArmor> armors = new ArrayList<TFArmor>();
	/**
	 * Picks both the category sent in requests and the row highlighted when the popup opens.
	 */
	private int categoryId = KEY_TAB_ARMOR;//默认为头盔
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				Intent it = new Intent(mContext, HGActivityPullToRefreshWebView.class);
				// The position indexes armors directly; any exception here is only printed, so the
				// list stays on screen.
				String url = TFMessageFactory.requestProductDetailMsg(armors.get(position).getId());
				it.putExtra("webview_title", "lable_product_intro_detail");
				it.putExtra("webview_url", url);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The sort label opens the popup; any other view reaching this listener is a popup row
			// whose tag holds its 0-based position as text.
			switch (v.getId()) {
			case R.id.text_sort:
				switch (categoryId) {
				case KEY_TAB_ARMOR:
					// Tab keys are 1-based and popup rows 0-based, so the armor tab 1 highlights
					// row 0.
					initPopupWindow(KEY_TAB_ARMOR - 1);
					break;
				case KEY_TAB_ACCESS:
					initPopupWindow(KEY_TAB_ACCESS - 1);
					break;
				}
				break;
				default:
					int position = Integer.valueOf(v.getTag().toString());
					// Page 1 makes the reply replace the current list, since the category changed.
					mPageIndex = 1;
					showLoadingView();
					switch (position) {
					case KEY_TAB_ARMOR - 1:
						categoryId = KEY_TAB_ARMOR;
						requestProductList();
						onPopupViewDissmiss();
						setSortData(KEY_TAB_ARMOR - 1);
						break;
					case KEY_TAB_ACCESS - 1:
						categoryId = KEY_TAB_ACCESS;
						requestProductList();
						onPopupViewDissmiss();
						setSortData(KEY_TAB_ACCESS - 1);
						break;
					}
					break;
			}
		}
		};
		
		private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>(){
		
			@Override
			public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
				mPageIndex = 1;
				requestProductList();
			}
		
			@Override
			public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
				if(hasMoreData){
					// Next page is the count of full pages loaded plus one; for example 20 items
					// with a page size of 10 asks for page 3.
					mPageIndex = (armors.size()/mPrepareLoad + 1);
					requestProductList();
				}
			}
		};
	
	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestProductList();
	}
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only a failed list request shows the fail view; other request ids get just the base
		// handling.
		switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_PRODUCT_LIST:
				showLoadFailView();
				break;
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
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_PRODUCT_LIST:
				onListInfo(json.toString());
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_intro);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}
	
	private void initActionBar() {
		this.showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}
	
	private void initViews(){
		showLoadingView();
		mTitleView = this.findViewById(R.id.view_title_container);
		mPullListView = (TFPullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pull-up loading is off; more pages are loaded by scrolling to the end instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		// 设置分割线大小
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
		// Starts with no data; onLoadComplete hands it the loaded array.
		mProductAdapter = new HGAdapterProductIntro(this,null);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mProductAdapter);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		// initViews sends no request itself; loading starts from this programmatic refresh, set up
		// after the refresh listener is attached.
		mPullListView.doPullRefreshing(true, 1000L);
		
		mTextSort = (TFTextView)findViewById(R.id.text_sort);
		mTextSort.setOnClickListener(mClickListener);
	}
	
	private void requestProductList(){
		String msg = TFMessageFactory.requestProductIntroListMsg(categoryId, mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_PRODUCT_LIST, "GET", "0", msg);
	}
	
	private void onListInfo(String content) throws JSONException{
		// The whole reply is parsed into one TFArmor that carries the server total and this page's
		// items.
		TFArmor result = new TFArmor().initFromProIntroJsonString(content);
		mTotalCount = result.getTotalCount();
		List<TFArmor> list = result.getArmorList();
		if(mPageIndex == 1){
			armors.clear();
		}
		armors.addAll(list);
		// More data is reported until the loaded count reaches the server total or a page comes back
		// short.
		if(armors.size() >= mTotalCount || list.size() < mPrepareLoad){
			// For example with a total of 25 and a page size of 10, page 3 brings the list to 25,
			// so no more loading is offered.
			hasMoreData = false;
		}else{
			hasMoreData = true;
		}
		onLoadComplete();
	}
	
	private void onLoadComplete() {
		// The adapter gets a fresh array of the whole accumulated list each time.
		mProductAdapter.setData(armors.toArray(new TFArmor[armors.size()]));
		mProductAdapter.notifyDataSetChanged();
		// Both refresh directions are completed, since either one may have started this load.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// After a fresh first page the list scrolls back to the top.
		if(mPageIndex == 1){
			mListView.setSelection(0);
		}
		if(armors.size() == 0){
			showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
		}else{
			showContentView();
		}
	}
	
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}
	
	/**
	 * 
	 *@Description: 设置被选中的item下划线
	 *@param vg 父布局
	 */
	private void setSelectedItemSpliter(int selectedPostion, ViewGroup vg){
		try {
			// 递归查找
			int size = vg.getChildCount();
			for (int i = 0;i < size;i++) {
				View view = vg.getChildAt(i);
				if(view instanceof ImageView){
					ImageView iv = (ImageView)view;
					if(selectedPostion==Integer.valueOf(iv.getTag().toString())){
						iv.setBackgroundColor(mContext.getResources().getColor(R.color.pink));
					}else{
						iv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					}
				}else if(view instanceof ViewGroup){
					setSelectedItemSpliter(selectedPostion, (ViewGroup)view);
				}
			} 
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new popup is built on each open; the sort arrow points up while it shows and is turned
	 * back down by the dismiss listener.
	 */
	private void initPopupWindow(int defaultPos){
		setSortDrawRight(R.drawable.ic_arrow_up_black);
		mPopupView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.view_product_sort_selection, null);
		// Only children 0 and 2 get the click listener, so those two are the selectable rows.
		for (int i = 0;i < 4;i++) {
			if(i == 0 || i == 2){
				ViewGroup vgItem = (ViewGroup)mPopupView.getChildAt(i);
				vgItem.setOnClickListener(mClickListener);
			}
		}
		setSelectedItemSpliter(defaultPos, mPopupView);
		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// A non-null background drawable is what lets a focusable, outside-touchable PopupWindow
		// close on an outside tap.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setSortDrawRight(R.drawable.ic_arrow_down_black);
			}
		});
		int [] locationL = new int[2];
		mTitleView.getLocationOnScreen(locationL);
		// The popup drops down below the title container.
		mPopupWindow.showAsDropDown(mTitleView);
	}
	
	/**
	 * 
	 *@Description: 设置排序标题图标
	 *@param drawRes 
	 */
	private void setSortDrawRight(int drawRes){
		Drawable selectDrawable = getResources().getDrawable(drawRes);
		// setCompoundDrawables draws nothing unless bounds are set, so they are set to the
		// drawable's minimum size first.
		selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
		mTextSort.setCompoundDrawables(null, null, selectDrawable, null);
	}
	
	private void setSortData(int position){
		// position is 0 or 1 from the click handler and indexes the style names array.
		String []styles = mResources.getStringArray(R.array.item_product_intro_style);
		mTextSort.setText(styles[position]);
	}
	
	private void onPopupViewDissmiss(){
		// Null until the popup has been opened once.
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}

}
