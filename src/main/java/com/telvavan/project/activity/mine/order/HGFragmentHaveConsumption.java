/*
 * Shows the user's consumed orders in a pull-to-refresh list that loads them from the server page
 * by page. Loading starts in initViews, which triggers a pull-down refresh. The listener sets
 * mPageIndex and calls requestOrderList, and the reply reaches onResult, which passes the parsed
 * params to onListInfo. onListInfo merges the page into orderList and sets hasMoreData, then
 * onLoadComplete pushes the list to the adapter and shows either the empty view or the content
 * view. Pull-down and reload start again at page 1, while scrolling to the bottom asks for the
 * page after the rows already held.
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

/**
 * 已消费订单界面
 */

public class HGFragmentHaveConsumption extends TFFragmentBase {

	/**
	 * Read in onCreate and used in initViews for the divider height, so onCreate must run before
	 * initViews.
	 */
	private Resources mResources;
	/**
	 * Inflated once and kept when the view is recreated; the loading, fail, empty and content
	 * states are all shown on this view.
	 */
	private View mOrderView;
	private TFPullToRefreshListView mPullListView;
	private HGAdapterOrder mOrderAdapter;

	/** 加载页码 **/
	private int mPageIndex = -1;
	/** 每页条数 **/
	private int mPrepareLoad = 10;
	/** 订单总数目 **/
	private int mTotalCount = -1;

	/**
	 * Holds every page loaded so far, in the order the pages arrived; it is cleared only when a
	 * page-1 reply comes back.
	 */
	private List<TFOrder> orderList = new ArrayList<TFOrder>();

	@Override
	protected void onReloadContent() {
		// Starts again from the first page, so the reply replaces orderList instead of being
		// appended to it.
		mPageIndex = 1;
		requestOrderList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		// Only the list request is handled here; any other request id gets the base handling
		// alone.
		case TFConstant.REQUEST_GET_CONSUM_ORDER:
			showLoadFailView(mOrderView);
			break;
		}

	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);

		try {
			JSONObject params = null;

			// When no usable params come back, the reply is dropped and the list is left
			// unchanged.
			params = getParamsFromResp(requestID, result);

			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_CONSUM_ORDER:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails to parse is reported as a server error, and the list is left as
			// it was.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = mContext.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mOrderView == null)
			mOrderView = inflater.inflate(
					R.layout.fragment_order_noconsumption, null);
		// A kept view may still be attached to the previous container, and Android lets a view
		// have only one parent, so it is detached before it is returned.
		ViewGroup p = (ViewGroup) mOrderView.getParent();
		if (p != null) {
			p.removeView(mOrderView);
		}

		return mOrderView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * Read on pull-up to decide whether another page is fetched, and set again after each list
	 * reply.
	 */
	private boolean hasMoreData = true;

	private void initViews() {
		showLoadingView(mOrderView);

		mPullListView = (TFPullToRefreshListView) mOrderView
				.findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources
				.getDimensionPixelSize(R.dimen.padding_30));
		mOrderAdapter = new HGAdapterOrder(mContext, null);
		TFListView1 lv = mPullListView.getRefreshableView();
		lv.setAdapter(mOrderAdapter);

		lv.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();

		// No request is sent directly here; the first page is loaded through this triggered
		// refresh.
		mPullListView.doPullRefreshing(true, 1000);
	}

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<TFListView1> refreshView) {
			// A pull-down always starts again at page 1, and the rows already held are discarded
			// when its reply arrives.
			mPageIndex = 1;
			requestOrderList();
		}

		@Override
		public void onPullUpToRefresh(
				TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// Next page is derived from the rows already held, e.g. 20 orders with 10 per page
				// gives page 3; after a short page such as 25 orders onListInfo has stopped paging,
				// so that page is not fetched again.
				mPageIndex = (orderList.size() / mPrepareLoad) + 1;
				requestOrderList();
			}
		}
	};

	private void requestOrderList() {
		String sessionid = TFDataEngine
				.getInstance(mContext).getSessionId();
		// The "consume" filter selects this tab's orders; the page index and page size come from
		// the fields.
		String msgBody = TFMessageFactory.requestOrderListMsg(sessionid,
				"consume", mPageIndex, mPrepareLoad);

		postMessage(TFConstant.REQUEST_GET_CONSUM_ORDER, "GET", "0", msgBody);
	}

	private void onListInfo(String result) throws JSONException {
		TFOrder orders = new TFOrder().initFromJsonString(result);

		mTotalCount = orders.getTotalCount();

		List<TFOrder> orderList_temp = orders.getOrderList();

		// A page-1 reply replaces the held rows, so a refresh never shows the same order twice.
		if (mPageIndex == 1) {
			orderList.clear();
		}

		orderList.addAll(orderList_temp);

		// Paging stops once the rows held reach the server total or a page comes back short.
		if (orderList.size() >= mTotalCount || orderList_temp.size() < mPrepareLoad)
			hasMoreData = false;
		else
			hasMoreData = true;

		onLoadComplete();
	}

	private void onLoadComplete() {

		// 刷新界面
		mOrderAdapter.setData(orderList);
		mOrderAdapter.notifyDataSetChanged();
		// Both refresh states are closed because the reply may answer either a pull-down or a
		// scroll load.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();

		// An empty result replaces the list with the empty view; otherwise the content view is
		// shown again after loading.
		if (orderList.size() == 0) {
			showEmptyView(mOrderView, R.drawable.ic_empty,
					TFStrings.get(mContext, "label_no_order"));
		} else {
			showContentView(mOrderView);
		}
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils
				.getCurrentTime("MM-dd HH:mm"));
	}
}
