/*
 * Shows the user's history messages as a pull-to-refresh list loaded 10 at a time. Refresh
 * callbacks and onReloadContent set mPageIndex and call requestMessageList. The reply comes back
 * through onResult to onListInfo, which replaces or extends messageList and updates hasMoreData.
 * onLoadComplete then hands the list to the adapter and picks the empty or content view. The root
 * view is inflated once and kept across view recreations, and initViews runs from
 * onActivityCreated, after that view exists.
 */
package com.telvavan.project.activity.mine.message;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFFragmentBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFMessage;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterMyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGFragmentHistoryMessage extends TFFragmentBase {
	private Resources mResources;
	private View mMessageView;
	private TFPullToRefreshListView mPullListView;
	private HGAdapterMyMessage mMessageAdapter;

	/**
	 * Gates onPullUpToRefresh; after start, only onListInfo changes it.
	 */
	private boolean hasMoreData = true;
	/**
	 * 1 means the next reply replaces messageList; any higher page appends.
	 */
	private int mPageIndex = 1;
	private int mPrepareLoad = 10;
	/**
	 * Total reported by the server on the last reply.
	 */
	private int mTotalCount = 0;

	private List<TFMessage> messageList = new ArrayList<TFMessage>();

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestMessageList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// Next page from items held: 20 messages gives page 3; after a partial page (25)
				// onListInfo has stopped paging, so it is not fetched again.
				mPageIndex = messageList.size() / mPrepareLoad + 1;
				requestMessageList();
			}
		}
	};

	@Override
	protected void onReloadContent() {
		// A reload always restarts from page 1, so the reply replaces the list.
		mPageIndex = 1;
		requestMessageList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_HISTORY_MESSAGE:
			// On failure the fail view is shown and both refresh indicators are ended, as
			// onLoadComplete does on success.
			showLoadFailView(mMessageView);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		JSONObject params = null;
		try {
			params = getParamsFromResp(requestID, result);
			// When params is null, nothing further happens here; a JSONException from parsing or
			// from onListInfo becomes a server error.
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_HISTORY_MESSAGE:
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext comes from the base class; the resources are cached for the divider height set
		// in initViews.
		mResources = mContext.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once; later calls reuse it.
		if (mMessageView == null) {
			mMessageView = inflater.inflate(R.layout.fragment_history_message, null);
		}

		ViewGroup parent = (ViewGroup) mMessageView.getParent();
		// A reused view may still be attached to its previous container, and Android throws when a
		// view that has a parent is added again, so it is detached first.
		if (parent != null) {
			parent.removeView(mMessageView);
		}
		return mMessageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		showLoadingView(mMessageView);
		mPullListView = (TFPullToRefreshListView) mMessageView.findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		// No divider line is drawn, but a padding_30 gap separates the rows.
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
		// Empty until the first onLoadComplete.
		mMessageAdapter = new HGAdapterMyMessage(mContext, null);
		TFListView1 listView = mPullListView.getRefreshableView();
		listView.setAdapter(mMessageAdapter);
		listView.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 2000);
	}

	private void requestMessageList() {
		// Every request sends the session id, the current page and a page size of 10.
		String msg = TFMessageFactory.requestMessageListMsg(TFDataEngine.getInstance(mContext).getSessionId(), "0", mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_HISTORY_MESSAGE, "GET", "0", msg);
	}

	/**
	 * Replaces the list on page 1 and appends on later pages; more data remains until the held
	 * count reaches the server total or a page comes back short.
	 */
	private void onListInfo(String result) throws JSONException {
		TFMessage info = new TFMessage().initFromJsonString(result);
		mTotalCount = info.getTotalCount();
		List<TFMessage> list = info.getMessages();
		if (mPageIndex == 1) {// first page.
			messageList.clear();
		}
		messageList.addAll(list);
		if (messageList.size() >= mTotalCount || list.size() < mPrepareLoad) {
			// With a total of 23 and pages of 10, held counts of 10, 20 and 23 give true, true and
			// then false.
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		onLoadComplete();
	}

	private void onLoadComplete() {
		// The adapter gets an array copy, so it sees only the changes made before this call.
		mMessageAdapter.setData(messageList.toArray(new TFMessage[messageList.size()]));
		mMessageAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// An empty list, including an empty first page, shows the no-result view instead of the
		// list.
		if (messageList.size() == 0) {
			showEmptyView(mMessageView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		} else {
			showContentView(mMessageView);
		}
	}

	private void setLastUpdateTime() {
		// The refresh header shows the month, day, hour and minute of this load.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

}
