/*
 * Shows the user's full order list, with pull-to-refresh paging and a delete mode that sends
 * checked orders to the server. Requests go out through postMessage, and answers return to
 * onResult or onError, keyed by request id. A list answer is merged into orderList by onListInfo
 * and pushed to the adapter by onLoadComplete. A delete answer reloads from page 1. initViews must
 * run before deleteMode or any answer, because those use the adapter and list view it creates.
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

public class HGFragmentAllOrder extends TFFragmentBase {

	private View mOrderView;
	private HGAdapterOrder mOrderAdapter;
	private Resources mResources;

	/** UI Refresh **/
	private TFPullToRefreshListView mPullListView;
	private boolean hasMoreData = true;

	/**
	 * Server page numbers start at 1; the field stays -1 until a refresh sets it.
	 */
	private int mPageIndex = -1;
	/**
	 * Page size sent with each request, and also the bound below which a page counts as short.
	 */
	private int mPrepareLoad = 10;
	private int mTotalCount = -1;

	private List<TFOrder> orderList = new ArrayList<TFOrder>();
	/**
	 * Static, so one value is shared by every instance of this class.
	 */
	private static boolean mIsDeleMode = false;

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {

		@Override
		public void onPullDownToRefresh(final TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestOrderList();
		}

		@Override
		public void onPullUpToRefresh(final TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// The next page comes from the rows already held: 25 rows with a page size of 10
				// gives 25 / 10 + 1 = 3.
				mPageIndex = orderList.size() / mPrepareLoad + 1;
				requestOrderList();
			}
		}
	};

	/**
	 * Called from the activity's toggle; switching delete mode off is what submits the checked
	 * orders for deletion.
	 */
	public void deleteMode(boolean isDeleteMode) {

		mIsDeleMode = isDeleteMode;
		mOrderAdapter.setDeleteMode(mIsDeleMode);
		if (!isDeleteMode) {
			// Leaving delete mode starts the delete and skips the redraw, because a successful
			// delete reloads the list anyway.
			removeCheckItem();
		} else {
			mOrderAdapter.notifyDataSetChanged();
		}
	}

	private void removeCheckItem() {
		String ids = "";
		// Reads the adapter's own data, where the check marks are kept, not orderList.
		for (TFOrder order : mOrderAdapter.mData) {
			if (order.isChecked()) {
				// Ids are joined with a trailing comma, e.g. "12,15,". With nothing checked an
				// empty list sends no request.
				ids += order.getId() + ",";
			}
		}
		if (ids.length() == 0) {
			return;
		}
		// The dialog is closed again in onResult or onError for the delete request.
		showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
		requestOrderDel(ids);
	}

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestOrderList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only list and delete failures get extra handling here; any other id gets only the base
		// class handling.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_ALL_ORDER:
			showLoadFailView(mOrderView);
			break;
		case TFConstant.REQUEST_DEL_ORDER:
			showToast("删除失败");
			hideDialog();
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = null;
			// Delete answers go through getParamsFromResp2 and all others through
			// getParamsFromResp; a null result skips both cases.
			if (requestID.getRequestID() == TFConstant.REQUEST_DEL_ORDER) {
				params = getParamsFromResp2(requestID, result);
			} else {
				params = getParamsFromResp(requestID, result);
			}
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_ALL_ORDER:
					onListInfo(params.toString());
					break;
				case TFConstant.REQUEST_DEL_ORDER:
					showToast("删除成功");
					hideDialog();
					// Going back to page 1 makes onListInfo clear orderList, so deleted orders
					// drop out of the list.
					mPageIndex = 1;
					showLoadingView(mOrderView);
					requestOrderList();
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
		// The inflated view is kept across view re-creation; it is detached from any previous
		// parent first, because a view can have only one parent.
		if (mOrderView == null) {
			mOrderView = inflater.inflate(R.layout.fragment_order_all, null);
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
	 * Request Order delete
	 * 
	 * 请求删除订单
	 * 
	 * @param id
	 */
	private void requestOrderDel(String id) {
		// The session id goes into every request; the id string is the comma-joined list built by
		// removeCheckItem.
		String sig = TFDataEngine.getInstance(mContext).getSessionId();
		String msgUrl = TFMessageFactory.requestOrderDelMsg(sig, id);
		postMessage(TFConstant.REQUEST_DEL_ORDER, "GET", "0", msgUrl);
	}

	/**
	 * Request Order list address method
	 * 
	 * 请求订单列表地址
	 */
	private void requestOrderList() {
		String sig = TFDataEngine.getInstance(mContext).getSessionId();
		// Sends the "all" filter with the page number and size; the appointment list uses the same
		// builder with "booking".
		String msgUrl = TFMessageFactory.requestOrderListMsg(sig, "all", mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_ALL_ORDER, "GET", "0", msgUrl);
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
		// Page 1 replaces the list, as on pull-down or after a delete; any other page is appended.
		if (mPageIndex == 1) {
			orderList.clear();
		}
		// For example, with a total of 23 and a page size of 10, page 3 brings 3 rows, so the list
		// reaches 23 and both checks below end loading.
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
		// Both refresh indicators are closed, since either gesture may have started this load.
		mOrderAdapter.setData(orderList);
		mOrderAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// An empty result shows the empty-state view instead of the list.
		if (orderList.size() == 0) {
			showEmptyView(mOrderView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_order"));
		} else {
			showContentView(mOrderView);
		}

	}

	private void setLastUpdateTime() {
		// Marks the list with the local month, day and time of the latest load.
		String text = TFUtils.getCurrentTime("MM-dd HH:mm");
		mPullListView.setLastUpdatedLabel(text);
	}

}
