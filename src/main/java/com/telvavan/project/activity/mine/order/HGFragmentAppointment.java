/*
 * Shows orders fetched with the "booking" filter in a pull-to-refresh list that loads ten rows per
 * page as the user scrolls. Requests go out through postMessage under REQUEST_GET_APPOINT_ORDER.
 * The answer reaches onResult, onListInfo merges it into orderList, and onLoadComplete gives the
 * list to the adapter and picks the empty or content view. There is no delete mode here, and the
 * activity hides its toggle on this page. initViews creates the adapter and list view that every
 * later answer relies on.
 */
package com.telvavan.project.activity.mine.order;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFFragmentBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGFragmentAppointment extends TFFragmentBase {

	private View mOrderView;
	private HGAdapterOrder mOrderAdapter;
	private Resources mResources;

	/** UI Refresh **/
	private TFPullToRefreshListView mPullListView;
	/**
	 * Cleared when a page comes back short or the total is reached; it blocks further pull-up
	 * requests.
	 */
	private boolean hasMoreData = true;

	/**
	 * Server page numbers start at 1; the field stays -1 until a refresh sets it.
	 */
	private int mPageIndex = -1;
	/**
	 * Page size for each request and the bound used to detect the last page.
	 */
	private int mPrepareLoad = 10;
	private int mTotalCount = -1;

	private List<TFOrder> orderList = new ArrayList<TFOrder>();

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {

		@Override
		public void onPullDownToRefresh(final TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestOrderList();
		}

		@Override
		public void onPullUpToRefresh(final TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// The next page is derived from rows held: 20 rows with a page size of 10 gives 20
				// / 10 + 1 = 3.
				mPageIndex = orderList.size() / mPrepareLoad + 1;
				requestOrderList();
			}
		}
	};

	
	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestOrderList();
	}

	

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		// Only a failed list request swaps in the load-failure view; any other id gets only the
		// base class handling.
		case TFConstant.REQUEST_GET_APPOINT_ORDER:
			showLoadFailView(mOrderView);
			break;
		}
	}

	

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// A null params skips the switch, so nothing further happens for that answer here.
			JSONObject params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_APPOINT_ORDER:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed answer is passed to the two-argument onError with a server error code.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = mContext.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; it is detached from any old parent, because a view
		// can have only one parent.
		if (mOrderView == null) {
			mOrderView = inflater.inflate(R.layout.fragment_order_appointment, null);
		}
		ViewGroup parent = (ViewGroup) mOrderView.getParent();
		if (parent != null) {
			parent.removeView(mOrderView);
		}
		return mOrderView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		showLoadingView(mOrderView);
		mPullListView = (TFPullToRefreshListView) mOrderView.findViewById(R.id.pull_refresh_list);
		// More rows load when the user scrolls to the end, not by pulling up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));

		mOrderAdapter = new HGAdapterOrder(mContext, null);
		TFListView1 listView = mPullListView.getRefreshableView();
		listView.setAdapter(mOrderAdapter);
		listView.setVerticalScrollBarEnabled(false);

		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 1000);
	}

	/**
	 * Request Order list address method
	 * 
	 * 请求订单列表地址
	 */
	private void requestOrderList() {
		String sig = TFDataEngine.getInstance(mContext).getSessionId();
		// The "booking" filter selects this list's orders on the server, using the current page
		// number and size.
		String msgUrl = TFMessageFactory.requestOrderListMsg(sig, "booking", mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_APPOINT_ORDER, "GET", "0", msgUrl);
	}

	/**
	 * Handler when order list data back
	 * 
	 * 订单列表数据返回处理
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void onListInfo(String result) throws JSONException {

		TFOrder order = new TFOrder().initFromJsonString(result);
		mTotalCount = order.getTotalCount();
		List<TFOrder> pageList = order.getOrderList();
		// Page 1 replaces the list, as on pull-down or reload; any later page is appended.
		if (mPageIndex == 1) {
			orderList.clear();
		}
		// For example, with a total of 14, page 2 adds 4 rows, so the list reaches 14 and loading
		// ends.
		orderList.addAll(pageList);
		// Loading stops when the row count reaches the server total or a page comes back short.
		if (orderList.size() >= mTotalCount || pageList.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		onLoadComplete();
	}

	/**
	 * When UI load finish, do it!
	 * 
	 * 数据加载完成，更新UI
	 */
	private void onLoadComplete() {
		// The adapter receives the same list object each time, and the notify redraws it.
		mOrderAdapter.setData(orderList);
		mOrderAdapter.notifyDataSetChanged();
		// Both indicators are closed, since either gesture may have started this load.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();

		// With no rows, the empty-state view replaces the list.
		if (orderList.size() == 0) {
			showEmptyView(mOrderView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_order"));
		} else {
			showContentView(mOrderView);
		}

	}

	private void setLastUpdateTime() {
		// The label shows the local month, day and time of the latest load.
		String text = TFUtils.getCurrentTime("MM-dd HH:mm");
		mPullListView.setLastUpdatedLabel(text);
	}

}
