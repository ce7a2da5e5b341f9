/*
 * Shows a paged, pull-to-refresh list of picture posts requested with the session id and the "my"
 * filter. onCreate shows a loading view and asks for page 1. Pulling down restarts at page 1,
 * while loading more works out the next page from how many items are already held. Each request
 * goes out through postMessage, and its reply returns through onResult into onListInfo. onListInfo
 * merges the page into mShowPicList, hands the whole list to the adapter, stops the matching list
 * animation and decides whether more pages remain. refreshType carries the gesture that started a
 * request through to its reply.
 */
package com.telvavan.project.activity.mine.show;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.multipull2refresh.XListView;
import com.telvavan.client.base.ui.multipull2refresh.internal.PLA_AdapterView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmorDetail;
import com.telvavan.project.adapter.HGAdapterShowPic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的晒图列表
 */
public class HGActivityMyShow extends TFActivityBase implements XListView.IXListViewListener {

	private Context mContext;
	private Resources mResources;
	private XListView mPulltoRefreshListView = null;
	private HGAdapterShowPic mAdapter = null;
	private ArrayList<TFShowPic> mShowPicList = new ArrayList<TFShowPic>();
	
	private boolean hasMoreData = true;
	private int mPageIndex = 1;
	private int mTotalCount = 0;
	/**
	 * Page size: it is sent with every request, used to compute the next page number, and used to
	 * spot a short last page.
	 */
	protected int mPrepareLoad = 8;
	/**
	 * Besides the initial load, onLoadMore also sets REFRESH_TYPE_INIT, so it marks every load
	 * that is not a pull-down. onListInfo uses it to choose between stopping the header and
	 * stopping the footer.
	 */
	private int refreshType = REFRESH_TYPE_INIT;
	private final static int REFRESH_TYPE_INIT = 2;
	private final static int REFRESH_TYPE_PULL_DOWN = 1;
	
	
	private PLA_AdapterView.OnItemClickListener onItemClickListener = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Intent intent = new Intent(mContext, HGActivityShowArmorDetail.class);
				// Tap positions run one ahead of mShowPicList, so position 1 maps to index 0. A
				// tap outside the data throws, and the catch below logs it.
				intent.putExtra("armor_detail", mShowPicList.get(position - 1));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onRefresh() {
		refreshType = REFRESH_TYPE_PULL_DOWN;
		// Page 1 makes onListInfo clear the held items before adding the reply.
		mPageIndex = 1;
		requestShowList();
	}

	@Override
	public void onLoadMore() {
		if (hasMoreData) {
			refreshType = REFRESH_TYPE_INIT;
			// Page numbers are derived from how many items are already held, e.g. 16 items with a
			// page size of 8 gives page 3; a partial last page ends paging, so that page is not
			// requested again.
			mPageIndex = (mShowPicList.size() / mPrepareLoad) + 1;
			requestShowList();
		}
	}
	
	@Override
	protected void onReloadContent() {
		// Restarts from page 1 behind the loading view. refreshType keeps whatever value the last
		// gesture left.
		mPageIndex = 1;
		showLoadingView();
		requestShowList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		try {
			switch (requestID.getRequestID()) {
			// Only the list request is handled here. Its failure swaps the screen for the failure
			// view and closes any dialog.
			case TFConstant.REQUEST_MY_SHOW_LIST:
				showLoadFailView();
				hideDialog();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);

		try {
			// A null params result skips processing. A JSON parse failure is reported through
			// onError as a server error.
			JSONObject params = getParamsFromResp(requestID, result);
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_MY_SHOW_LIST:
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
		setContentView(R.layout.activity_showpic_list);
		mContext = this;
		mResources = mContext.getResources();
		
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_my_showpic"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		
		showLoadingView();
		
		mPulltoRefreshListView = (XListView)findViewById(R.id.list);
		mPulltoRefreshListView.setOnItemClickListener(onItemClickListener);
		// Load-more starts enabled. onListInfo switches it off once paging ends.
		mPulltoRefreshListView.setPullLoadEnable(true);
		mPulltoRefreshListView.setXListViewListener(this);

		// The adapter starts with no data. Rows arrive through addItemLast after the first reply
		// is parsed.
		mAdapter = new HGAdapterShowPic(this, null);
		mPulltoRefreshListView.setAdapter(mAdapter);
		
		requestShowList();
	}

	private void requestShowList() {
		String msg = TFMessageFactory.requestMyShowListMsg(mDataEngine.getSessionId(), "my", mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_MY_SHOW_LIST, "GET", "0", msg);
	}
	
	private void onListInfo(String result) throws JSONException {
		TFShowPic info = new TFShowPic().initFromJsonString(result);
		mTotalCount = info.getTotalCount();
		List<TFShowPic> infoList = info.getShowList();
		
		// Page 1 replaces the held list, and later pages append to it.
		if (mPageIndex == 1) {
			mShowPicList.clear();
		}
		
		mShowPicList.addAll(infoList);
		if (refreshType == REFRESH_TYPE_PULL_DOWN) {
			// addItemLast is given the whole accumulated list, not just the new page.
			mAdapter.addItemLast(mShowPicList);
			mAdapter.notifyDataSetChanged();
			mPulltoRefreshListView.stopRefresh();		
		} else if(refreshType == REFRESH_TYPE_INIT) {
			mPulltoRefreshListView.stopLoadMore();
			mAdapter.addItemLast(mShowPicList);
			mAdapter.notifyDataSetChanged();		
		}
		
		// Paging stops when the held count reaches the server total or a page comes back short.
		if (mShowPicList.size() >= mTotalCount || infoList.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		
		// Checked after merging, so an empty first page shows the empty view.
		if (mShowPicList.size() == 0) {
			showEmptyView(R.drawable.ic_empty,TFStrings.get(mContext, "label_no_result"));
		} else {
			showContentView();
		}
  
		mPulltoRefreshListView.setPullLoadEnable(hasMoreData);
		mPulltoRefreshListView.setRefreshTime(TFUtils.getCurrentTime("yy-MM-dd HH:mm"));
	}
}
