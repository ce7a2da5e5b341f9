/*
 * Lists promotions in a pull-to-refresh list that loads further pages when scrolled to the end.
 * initViews shows a loading view and starts a pull-down refresh after a one-second delay; that
 * refresh sets page 1 and sends the first request. Reaching the end calls the pull-up listener,
 * which works out the next page from the held count. Replies pass from onResult into onListInfo,
 * which merges the page into promList. onLoadComplete then pushes a snapshot to the adapter, ends
 * both refresh indicators and records whether more pages remain.
 */
package com.telvavan.project.activity.prom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFProm;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterProm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠列表
 */
public class HGActivityProm extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	private HGAdapterProm mPromAdapter;
	private TFPullToRefreshListView mPullListView;
	private List<TFProm> promList = new ArrayList<TFProm>();
	
	/**
	 * isFirst stays true throughout this class, so every completed load chooses between the empty
	 * and content views.
	 */
	private boolean isFirst = true;
	private boolean hasMoreData = true;
	/**
	 * -1 is not a real page. The first pull-down sets it to 1 before any request is sent.
	 */
	private int mPageIndex = -1;
	private int mPrepareLoad = 10;
	/**
	 * Holds -1 until the first reply supplies the server total.
	 */
	private int mTotalCount = -1;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, HGActivityPullToRefreshWebView.class);
			// The row position indexes promList directly. The detail URL is built from that item's
			// id, and the title goes over as a string key.
			String url = TFMessageFactory.requestPromDetailMsg(promList.get(position).getId());
			String title = "title_prom_detail";
			intent.putExtra("webview_title", title);
			intent.putExtra("webview_url", url);
			startActivity(intent);
		}
	};
	
	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener =  new TFPullToRefreshBase.OnRefreshListener<TFListView1>(){
		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestPromList();
		}

		@Override
		public void onPullUpToRefresh(
				TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// The next page follows from the item count, e.g. 20 items with a page size of 10
				// gives page 3; a short last page ends paging, so it is not requested
				// again.
				mPageIndex = (promList.size() / mPrepareLoad) + 1;
				requestPromList();
			}
		}
	};
	
	@Override
	protected void onReloadContent() {
		// Reload starts again from page 1 without first showing the loading view.
		mPageIndex = 1;
		requestPromList();
	}
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);

		// A list failure replaces the screen with the failure view. Errors on other requests are
		// left to the base class.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_PROM_LIST:
			showLoadFailView();
			break;
		}

	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);

		try {
			JSONObject params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_PROM_LIST:
					onListInfo(params.toString());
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
		setContentView(R.layout.activity_prom);
		mContext = this;
		mResources = mContext.getResources();
		
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_prom_list"));
	}
	
	private void initViews() {
		
		showLoadingView();
		
		mPullListView = (TFPullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Further pages are loaded by scrolling to the end rather than by a pull-up gesture.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		
		// Removing the drawn divider while keeping its height leaves blank spacing between rows.
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.padding_30));
		
		// The adapter starts empty and receives data only through setData in onLoadComplete.
		mPromAdapter = new HGAdapterProm(this, null);

		TFListView1 listView = mPullListView.getRefreshableView();
		listView.setAdapter(mPromAdapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(onItemClickListener);
		
		mPullListView.setOnRefreshListener(onRefreshListener);
		
		setLastUpdateTime();
		// This delayed refresh is where the first request comes from, since initViews sends none
		// directly.
		mPullListView.doPullRefreshing(true, 1000);
	}

	private void requestPromList() {
		// Only the page index and page size (10) are sent.
		String msg = TFMessageFactory.requestPromListMsg(mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_PROM_LIST, "GET", "0", msg);
	}
	
	private void onListInfo(String result) throws JSONException {
		TFProm info = new TFProm().initFromJsonString(result);
		mTotalCount = info.getTotalCount();
		List<TFProm> list = info.getPromList();
		
		// A pull-down or reload sets page 1, so the reply replaces the held list. Later pages
		// append.
		if (mPageIndex == 1) {
			promList.clear();
		}
		
		promList.addAll(list);
		
		// Paging stops once the server total is reached or a page comes back short.
		if (promList.size() >= mTotalCount || list.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		
		onLoadComplete();
	}
	
	private void onLoadComplete() {
		// toArray makes a new array, so later changes to promList reach the adapter only at the
		// next setData.
		mPromAdapter.setData(promList.toArray(new TFProm[promList.size()]));
		mPromAdapter.notifyDataSetChanged();

		// Both completions are called because the activity does not record which gesture started
		// the load. This ends whichever indicator is running.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		
		mPullListView.setHasMoreData(hasMoreData);

		setLastUpdateTime();
		
		if (isFirst) {
			if(promList.size() == 0){
				showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
			} else {
				showContentView();
			}
		}
	}
	
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}
}
