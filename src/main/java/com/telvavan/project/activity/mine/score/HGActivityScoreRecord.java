package com.telvavan.project.activity.mine.score;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFScoreRecord;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterScoreRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录：point_log 分页列表，每页10条。
 */
public class HGActivityScoreRecord extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	private TFPullToRefreshListView mPullListView;
	private HGAdapterScoreRecord mRecordAdapter;
	private List<TFScoreRecord> recordList = new ArrayList<TFScoreRecord>();

	private boolean hasMoreData = true;
	private int mPageIndex = 1;
	private int mPrepareLoad = 10;
	private int mTotalCount = -1;

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			// Page 1 makes onListInfo replace the list rather than append to it.
			mPageIndex = 1;
			requestScoreRecord();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// The next page follows from the rows held: 20 rows at 10 a page asks for page 3.
				mPageIndex = (recordList.size() / mPrepareLoad) + 1;
				requestScoreRecord();
			}
		}
	};

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestScoreRecord();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		// 34 is the request id requestScoreRecord posts with; other requests get only the base
		// class's handling.
		case 34:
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
				case 34:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that does not parse is handled as a server error, which ends in the
			// load-failed view.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_record);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_score_record"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		showLoadingView();
		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mRecordAdapter = new HGAdapterScoreRecord(this, null);
		TFListView1 listView = mPullListView.getRefreshableView();
		// false keeps the header from being selected; it is added before setAdapter.
		listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_score_recore_list_header, null), null, false);
		listView.setAdapter(mRecordAdapter);
		listView.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 1000);
	}

	private void requestScoreRecord() {
		String msg = TFMessageFactory.requestScoreRecordMsg(mDataEngine.getSessionId(), mPageIndex, mPrepareLoad);
		postMessage(34, "GET", "0", msg);
	}

	private void onListInfo(String result) throws JSONException {
		TFScoreRecord info = new TFScoreRecord().initFromJsonString(result);
		mTotalCount = info.getTotalCount();
		// 第1页替换列表，之后的页追加
		if (mPageIndex == 1) {
			recordList.clear();
		}
		recordList.addAll(info.getRecords());
		// Loading stops once the list holds the total the server reports: a total of 23 is reached
		// after pages of 10, 10 and 3.
		hasMoreData = recordList.size() != mTotalCount;
		onLoadComplete();
	}

	private void onLoadComplete() {
		mRecordAdapter.setData(recordList.toArray(new TFScoreRecord[recordList.size()]));
		mRecordAdapter.notifyDataSetChanged();
		// Both refresh ends are closed because the result does not say which gesture asked for it.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// An empty list shows the empty view in place of the list.
		if (recordList.size() == 0) {
			showEmptyView(R.drawable.ic_empty, TFStrings.get(this, "label_no_result"));
		} else {
			showContentView();
		}
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}
}
