/*
 * Shows the user's own comments as a pull-to-refresh list, fetched 10 per page with the my-comment
 * request. The refresh listener and onReloadContent choose mPageIndex and call
 * requestMyCommentList. onResult passes each reply to onListInfo, which rebuilds or extends
 * messageList and sets hasMoreData. onLoadComplete then pushes the result into the adapter and
 * shows either the content or a no-comment view. The root view is kept after its first inflation
 * and detached from any old parent before it is returned, and initViews runs from
 * onActivityCreated.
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
import com.telvavan.project.adapter.HGAdapterMyComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGFragmentMyComment extends TFFragmentBase{
	private Resources mResources;
	private View mMessageView;
	private TFPullToRefreshListView mPullListView;
	private HGAdapterMyComment mCommentAdapter;
	
	/**
	 * After start, only onListInfo changes it; while it is false, a pull-up does nothing.
	 */
	private boolean                             hasMoreData     = true;
	/**
	 * Page 1 tells onListInfo to discard what is held; other pages are appended.
	 */
	private int                                 mPageIndex      = 1;
	private int                                 mPrepareLoad    = 10;
	private int                                 mTotalCount     = 0;
	
	
	
	/**
	 * Comments are held as TFMessage objects parsed from each reply.
	 */
	private List<TFMessage> messageList = new ArrayList<TFMessage>();

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestMyCommentList();
		}
		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// Next page from items held: 10 comments gives page 2; after a partial page (15)
				// onListInfo has stopped paging, so it is not fetched again.
				mPageIndex = (messageList.size()) / mPrepareLoad + 1;
				requestMyCommentList();
			}
		}
	};
	@Override
	protected void onReloadContent() {
		// Reloading resets to page 1, so the list is rebuilt rather than extended.
		mPageIndex = 1;
		requestMyCommentList();
	}
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		// A failed comment request replaces the list with the fail view; other request ids are
		// ignored.
		case TFConstant.REQUEST_GET_MY_COMMENT:
			showLoadFailView(mMessageView);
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
			// One parsing helper serves every request here; a JSONException from it or from
			// onListInfo is turned into a server error.
			params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_MY_COMMENT:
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
		// Cached for the divider height set in initViews.
		mResources = mContext.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Inflation happens once per fragment instance; every later onCreateView returns the same
		// view.
		if (mMessageView == null) {
			mMessageView = inflater.inflate(R.layout.fragment_my_comment, null);
		}

		ViewGroup parent = (ViewGroup) mMessageView.getParent();
		// Detaching first is needed because adding a view to a second parent while it is still
		// attached throws.
		if (parent != null) {
			parent.removeView(mMessageView);
		}
		return mMessageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are set up only here, after onCreateView has supplied mMessageView.
		initViews();
	}

	private void initViews() {
		showLoadingView(mMessageView);
		mPullListView = (TFPullToRefreshListView) mMessageView.findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setDivider(null);
		// Because the divider drawable is removed, the row gap comes from the padding_30
		// dimension.
		mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
		mCommentAdapter = new HGAdapterMyComment(mContext, null);
		TFListView1 listView = mPullListView.getRefreshableView();
		listView.setAdapter(mCommentAdapter);
		listView.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 2000);
		
	}
	
	private void requestMyCommentList() {
		// The session id is fetched from TFDataEngine on each request and sent along with the page
		// and the page size.
		String msg = TFMessageFactory.requestMyCommentListMsg(TFDataEngine.getInstance(mContext).getSessionId(), mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_MY_COMMENT, "GET", "0", msg);
	}

	/**
	 * Page 1 replaces messageList and later pages append; more data remains until the held count
	 * reaches the total or a page comes back short.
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
			// With a total of 15, page 1 holds 10 and keeps paging, and page 2 brings 5 and stops
			// it; a total of 0 with an empty page stops at once, since 0 >= 0.
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		onLoadComplete();
	}

	private void onLoadComplete() {
		// An array copy goes to the adapter and replaces its previous data.
		mCommentAdapter.setData(messageList.toArray(new TFMessage[messageList.size()]));
		mCommentAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		if(messageList.size() == 0) {
			// Empty results use the no-comment label rather than the generic no-result one.
			showEmptyView(mMessageView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_comment"));
		}else {
			showContentView(mMessageView);
		}
	}
	private void setLastUpdateTime() {
		// The refresh header is stamped with the month, day, hour and minute of this load.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

	
}
