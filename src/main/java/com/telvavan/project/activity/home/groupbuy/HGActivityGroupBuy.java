/*
 * Shows a paged list of group-buy items for one of three categories, with pull-down refresh,
 * loading on scroll to the end, and a popup menu to switch category. Every load goes through
 * requestGroupBuyList, which sends the current categoryId, mPageIndex and page size. The reply
 * passes through onResult to onListInfo, which merges the page into armors, then to
 * onLoadComplete, which pushes armors to the adapter and picks the content or empty view. Callers
 * set mPageIndex before each request, and it is read again when the reply arrives, so page 1
 * clears the list and scrolls to the top. The first load is started by a programmatic pull refresh
 * in initViews.
 */
package com.telvavan.project.activity.home.groupbuy;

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
import com.telvavan.project.adapter.HGAdapterGroupBuy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityGroupBuy extends TFActivityBase {
	private Resources mResources;
	private Context mContext;
	private TFTextView mTextSort;
	private TFPullToRefreshListView mPullListView;
    private TFListView1 mListView;
    
    private HGAdapterGroupBuy mArmorAdapter;
    private PopupWindow mPopupWindow;
    /**
     * Recomputed after each page from the server total and the page size; pull-up loading does
     * nothing while it is false.
     */
    private boolean hasMoreData = true;
    /**
     * Stays -1 until the first request sets a page number; pages count from 1.
     */
    private int mPageIndex = -1;
    /**
     * Page size sent with each request and used to derive the next page number.
     */
    private int mPrepareLoad = 10;
    /**
     * Total item count reported by the server in the latest reply.
     */
    private int mTotalCount = -1;
    private View mTitleView;
    private ViewGroup mPopupView;
    
    // 已加载的列表数据
    private List<TFArmor> armors = new ArrayList<TFArmor>();
    /**
     * One of the KEY_SORT_ constants, sent with each list request; choosing a popup item changes
     * it.
     */
    private int categoryId = KEY_SORT_ARMOR;
	
    @Override
    protected void onReloadContent() {
        // 重新加载请求第一页
        mPageIndex = 1;
        requestGroupBuyList();
    }
    
    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        super.onError(requestID, errorCode, errorDesc);
        switch (requestID.getRequestID()) {
            // Only list failures switch to the load-failed view.
            case TFConstant.REQUEST_GROUP_BUY_LIST:
                showLoadFailView();
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            // A null params is ignored; a JSONException while parsing the page is reported as a
            // server error.
            JSONObject params = getParamsFromResp(requestID, result);
            if (params != null) {
                switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_GROUP_BUY_LIST:
                    onListInfo(params.toString());
                    break;
                default:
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
    	setContentView(R.layout.activity_groupbuy);
    	mContext = this;
    	mResources = mContext.getResources();
    	
    	initActionBar();
    	
    	initViews();
    }
    
    private void initActionBar() {
        // 返回图标
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
    }
    
    private void initViews() {
    	// 请求列表之前显示"正在加载"的view,请求完毕后隐藏.
    	showLoadingView();
    	mTitleView = findViewById(R.id.view_title_container);
    	mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
    	mPullListView.setPullLoadEnabled(false);
    	// More items are loaded by scrolling to the end of the list, not by pulling up.
    	mPullListView.setScrollLoadEnabled(true);
    	mPullListView.setDivider(null);
    	mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
    	
    	mArmorAdapter = new HGAdapterGroupBuy(this, null);
    	mListView = mPullListView.getRefreshableView();
    	mListView.setAdapter(mArmorAdapter);
    	mListView.setVerticalScrollBarEnabled(false);
    	mListView.setOnItemClickListener(onItemClickListener);
    	
    	mPullListView.setOnRefreshListener(onRefreshListener);
    	setLastUpdateTime();
    	// This programmatic pull runs onPullDownToRefresh, which makes the first page-1 request;
    	// the loading view shown earlier stays up until onLoadComplete.
    	mPullListView.doPullRefreshing(true, 1000);
    	
    	mTextSort = (TFTextView) findViewById(R.id.text_sort);
    	mTextSort.setOnClickListener(mClickListener);
    }
    
    // 下拉刷新与上拉加载更多
    private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			// 刷新加载第一页
			mPageIndex = 1;
			requestGroupBuyList();
		}
		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// 根据已加载数量计算下一页页码
				mPageIndex = armors.size() / mPrepareLoad + 1;
				requestGroupBuyList();
			}
		}
		
	};
	
	/** 按分类分页请求团购列表. */
    private synchronized void requestGroupBuyList() {
        // 发送消息给服务器，请求列表.
        String msg = TFMessageFactory.requestGroupBuyListMsg(categoryId, mPageIndex, mPrepareLoad);
        // categoryId and mPageIndex must be set before calling; mPageIndex is also read again when
        // the reply arrives.
        postMessage(TFConstant.REQUEST_GROUP_BUY_LIST, "GET", "0", msg);
    }
    
    private void onListInfo(String result) throws JSONException {
    	TFArmor info = new TFArmor().initFromJsonString(result);
    	mTotalCount = info.getTotalCount();
    	List<TFArmor> list = info.getArmorList();
    	// Page 1 replaces the list instead of appending, so a refresh or category switch starts
    	// from an empty list.
    	if (1 == mPageIndex) {
            armors.clear();
        }
        armors.addAll(list);
        // More data is assumed until the loaded count reaches the server total or a page comes
        // back short, so duplicates or a changed total do not keep paging on.
        if (armors.size() >= mTotalCount || list.size() < mPrepareLoad) {
        	// With a total of 25 and pages of 10, 10 and 5, the third reply brings the count to 25
        	// and is also short, so paging stops.
        	hasMoreData = false;
        } else {
        	hasMoreData = true;
        }
    	onLoadComplete();
    }
    
    private void onLoadComplete() {
    	// The adapter gets a fresh array copy of armors on every load.
    	mArmorAdapter.setData(armors.toArray(new TFArmor[armors.size()]));
    	mArmorAdapter.notifyDataSetChanged();
    	// Both refresh states are completed because either a pull-down or a pull-up may have
    	// started this load.
    	mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.setHasMoreData(hasMoreData);
        setLastUpdateTime();
        if (1 == mPageIndex) {
            // 第一页需要滑动到顶端以查看更新数据，后几页则不需要
            mListView.setSelection(0);
        }
        // When no items are loaded at all, the empty view replaces the list.
        if (armors.size() == 0) {
            showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
        } else {
            showContentView();
        }
    }
    
    private void setLastUpdateTime() {
    	mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.text_sort:
				// The popup opens with the current category highlighted: categories 1, 2 and 3 map
				// to item indexes 0, 1 and 2.
				switch (categoryId) {
				case KEY_SORT_ARMOR:
					initPopupWindow(0);
					break;
				case KEY_SORT_ACCESS:
					initPopupWindow(1);
					break;
				case KEY_SORT_VIP:
					initPopupWindow(2);
					break;

				default:
					break;
				}
				break;
			default:
				// Any other view is a popup item whose tag holds its index from 0 to 2; the page
				// resets to 1 and the loading view is shown before the new category is requested.
				int tag = Integer.valueOf(v.getTag().toString());
				mPageIndex = 1;
				showLoadingView();
				switch (tag) {
				case 0:
					categoryId = KEY_SORT_ARMOR;
					requestGroupBuyList();
					onPopupViewDissmiss();
					// Puts the chosen item's label from item_sort_style3 on the sort text.
					setSortData(0);
					break;
				case 1:
					categoryId = KEY_SORT_ACCESS;
					requestGroupBuyList();
					onPopupViewDissmiss();
					setSortData(1);
					break;
				case 2:
					categoryId = KEY_SORT_VIP;
					requestGroupBuyList();
					onPopupViewDissmiss();
					setSortData(2);
					break;
				default:
					break;
				}
				break;
			}
		}
	};

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, HGActivityGroupBuyDetail.class);
			// The tapped item is taken from armors by its position and passed as "armor_detail".
			intent.putExtra("armor_detail", armors.get(position));
			startActivity(intent);
		}
	};
	
    /**
     * Category ids sent to the server; popup indexes 0, 1 and 2 map to these in order.
     */
    private static final int KEY_SORT_ARMOR = 1;
    private static final int KEY_SORT_ACCESS = 2;
    private static final int KEY_SORT_VIP = 3;
	/**
     * 设置选中的项的分割线.
     * 
     * @param selectIndex 选中项下标
     * @param viewGroup 要遍历的布局
     */
    private void setSelectedItemSpliter(int selectIndex, ViewGroup viewGroup) {
        View child;
        ImageView spliter;

        // Nested view groups are searched recursively. Each ImageView tag is parsed as an index,
        // and a tag that is not a number ends the loop at that level through the caught exception.
        try {
            // 遍历子view，设置各分割线颜色
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof ImageView) {
                    spliter = (ImageView) child;
                    // 选中的项需要改变背景颜色
                    if (selectIndex == Integer.valueOf(spliter.getTag().toString())) {
                        spliter.setBackgroundColor(mContext.getResources().getColor(
                                R.color.pink));
                    } else {
                        spliter.setBackgroundColor(mContext.getResources().getColor(
                                R.color.white));
                    }
                }
                else if (child instanceof ViewGroup) {
                    setSelectedItemSpliter(selectIndex, (ViewGroup) child);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    
    private void initPopupWindow(int index) {
    	// The arrow points up while the popup is open; the dismiss listener turns it back down.
    	setSortDrawRight(R.drawable.ic_arrow_up_black);
		// 从布局文件中取得顶层view
		mPopupView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.view_groupbuy_sort_selection, null);
		// 设置每个选项的Click响应
    	ViewGroup linearLayout;
    	// Only children 0, 2 and 4 of the inflated layout get the click listener; mClickListener
    	// reads their tags to pick the category.
    	for(int i = 0; i < 6; i++) {
    		if(i == 0 || i == 2 || i ==4){
    			linearLayout = (ViewGroup) mPopupView.getChildAt(i);
    			linearLayout.setOnClickListener(mClickListener);
    		}
    	}
		setSelectedItemSpliter(index, mPopupView);
		// A new layout and popup are built on every open, replacing the previous mPopupWindow
		// reference.
		mPopupWindow = new PopupWindow(mPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setSortDrawRight(R.drawable.ic_arrow_down_black);
			}
		});
		int []location = new int[2];
		mTitleView.getLocationOnScreen(location);
		// The popup drops down directly below the title bar container.
		mPopupWindow.showAsDropDown(mTitleView);
    }
    
	/**
	 * 把右侧的图片进行相应的绑定
	 * 
	 * @param res 图片资源id
	 */
	private void setSortDrawRight(int res) {
		Drawable drawable = getResources().getDrawable(res);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTextSort.setCompoundDrawables(null, null, drawable, null);
	}
	
	private void setSortData(int index) {
		String []str = mResources.getStringArray(R.array.item_sort_style3);
		// The index selects an entry of item_sort_style3, so that array needs entries for indexes
		// 0 to 2.
		mTextSort.setText(str[index]);
	}

    private void onPopupViewDissmiss() {
		// 判断是否已创建
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
