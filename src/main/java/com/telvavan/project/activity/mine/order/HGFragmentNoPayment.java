/*
 * Shows the user's unpaid orders in a paged pull-to-refresh list and lets the user delete the
 * orders they check. Listing follows one path: a refresh sets mPageIndex, requestOrderList posts
 * the request, onResult hands the reply to onListInfo, and onLoadComplete updates the adapter and
 * shows the empty view or the content view. Deletion is driven from outside through deleteMode.
 * Turning it on shows selection in the adapter, and turning it off collects the checked orders and
 * posts one delete request for all of them. A successful delete reloads the list from page 1, so
 * the server's reply decides which orders remain.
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
 * 未支付订单界面
 */
public class HGFragmentNoPayment extends TFFragmentBase {

	private Resources mResources;
	private View mOrderView;
	private TFPullToRefreshListView mPullListView;
	private HGAdapterOrder mOrderAdapter;

	/** 加载页码 **/
	private int mPageIndex = -1;
	/** 每页条数 **/
	private int mPrepareLoad = 10;
	/** 订单总数目 **/
	private int mTotalCount = -1;

	private List<TFOrder> orderList = new ArrayList<TFOrder>();
	/**
	 * Both lists are emptied and refilled on each removeCheckItem call, with each order placed by
	 * its checked flag.
	 */
	private List<TFOrder> unCheckedList = new ArrayList<TFOrder>();
	private List<TFOrder> checkedList = new ArrayList<TFOrder>();
	/**
	 * Static, so one value is shared by every instance of this fragment.
	 */
	private static boolean mIsDeleMode = false;

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestOrderList();
	}

	/**
	 * Needs initViews to have run, because it uses mOrderAdapter. Turning delete mode off is what
	 * starts the deletion; turning it on only redraws the rows.
	 */
	public void deleteMode(boolean isDeleMode) {

		mIsDeleMode = isDeleMode;
		mOrderAdapter.setDeleteMode(mIsDeleMode);
		if (!isDeleMode) {
			removeCheckItem();
		} else {
			mOrderAdapter.notifyDataSetChanged();
		}
	}

	private void removeCheckItem() {
		unCheckedList.clear();
		checkedList.clear();
		// Reads the adapter's own rows, so the checked flag on each order is seen here.
		List<TFOrder> list = mOrderAdapter.mData;
		for (TFOrder ai : list) {
			boolean isChecked = ai.isChecked();
			if (isChecked) {
				checkedList.add(ai);
			} else {
				unCheckedList.add(ai);
			}
		}
		// Builds a comma-terminated id list, e.g. ids 5 and 8 give "5,8,"; with nothing checked
		// no request is sent.
		String ids = "";
		for (int j = 0; j < checkedList.size(); j++) {
			ids = ids + checkedList.get(j).getId() + ",";
		}
		// When nothing is checked, delete mode ends without a request or a dialog.
		if (checkedList.isEmpty()) {
			return;
		}
		// The dialog stays up until onResult or onError for the delete request hides it.
		showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
		requestOrderDel(ids);

	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_DEL_ORDER:
			showToast("删除失败");
			hideDialog();
			break;
		// Id 28 is the list request; a failure there replaces the content with the load-fail view,
		// while a failed delete (27) keeps the list and shows a toast.
		case TFConstant.REQUEST_GET_NOPAY_ORDER:
			showLoadFailView(mOrderView);
			break;
		}

	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);

		try {
			JSONObject params = null;

			// Delete replies are parsed with getParamsFromResp2, while list replies use
			// getParamsFromResp.
			if (requestID.getRequestID() == TFConstant.REQUEST_DEL_ORDER) {
				params = getParamsFromResp2(requestID, result);
			} else {
				params = getParamsFromResp(requestID, result);
			}

			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_DEL_ORDER:
					showToast("删除成功");
					hideDialog();
					// After a delete, the list is reloaded from page 1 behind the loading view, so
					// removed orders disappear once the server returns the new list.
					mPageIndex = 1;
					showLoadingView(mOrderView);
					requestOrderList();
					break;
				case TFConstant.REQUEST_GET_NOPAY_ORDER:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails to parse is reported as a server error for whichever request it
			// answered.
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
		// A kept view may still be attached to its previous parent, and a view can have only one
		// parent, so it is detached before it is returned.
		if (mOrderView == null)
			mOrderView = inflater.inflate(R.layout.fragment_order_nopayment,
					null);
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
		// The adapter starts with no data; rows arrive through setData in onLoadComplete.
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
			mPageIndex = 1;
			requestOrderList();
		}

		@Override
		public void onPullUpToRefresh(
				TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// The page after the rows already held is fetched, for example 30 held rows with
				// 10 per page gives page 4.
				mPageIndex = (orderList.size() / mPrepareLoad) + 1;
				requestOrderList();
			}
		}
	};

	private void requestOrderDel(String orderid) {
		String sessionid = TFDataEngine
				.getInstance(mContext).getSessionId();
		// orderid is the comma-terminated id list built in removeCheckItem, so all checked orders
		// go in one request.
		String msgBody = TFMessageFactory.requestOrderDelMsg(
				sessionid, orderid);

		postMessage(TFConstant.REQUEST_DEL_ORDER, "GET", "0", msgBody);
	}

	private void requestOrderList() {
		String sessionid = TFDataEngine
				.getInstance(mContext).getSessionId();
		String msgBody = TFMessageFactory.requestOrderListMsg(sessionid,
				"nopay", mPageIndex, mPrepareLoad);

		postMessage(TFConstant.REQUEST_GET_NOPAY_ORDER, "GET", "0", msgBody);
	}

	private void onListInfo(String result) throws JSONException {
		TFOrder orders = new TFOrder().initFromJsonString(result);

		mTotalCount = orders.getTotalCount();

		List<TFOrder> orderList_temp = orders.getOrderList();

		// A page-1 reply, whether from a refresh or from a reload after a delete, replaces the
		// held rows.
		if (mPageIndex == 1) {
			orderList.clear();
		}

		orderList.addAll(orderList_temp);

		// Paging stops when the held count reaches the server total or a page comes back short.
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

		// An empty result, including after every order has been deleted, shows the empty view
		// instead of the list.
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
