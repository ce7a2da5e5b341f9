/*
 * Lists exchangeable items page by page in a pull-to-refresh list. initViews shows a loading view
 * and starts a pull-down refresh; pull-down and reload request page 1, and scroll loading requests
 * the next page while hasMoreData is true. Each reply goes through onListInfo, which clears the
 * list for page 1, appends the page and recomputes hasMoreData; onLoadComplete then pushes the
 * whole list into the adapter and shows either the empty view or the content. Tapping a row opens
 * HGActivityExchangeDetail with that item.
 */
package com.telvavan.project.activity.home.scoreexchange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFListView1;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.adapter.HGAdapterExchange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换列表(积分商城)
 * 
 */
public class HGActivityScoreExchange extends TFActivityBase {
	private Context mContext;
	private Resources mResources;

	private TFPullToRefreshListView mPullListView; // 下拉刷新
	private HGAdapterExchange mArmorAdapter; // adapter
	private boolean hasMoreData = true; // 是否还有更多数据
	/**
	 * The 1-based page to request; reload, pull-down and pull-up each set it before requesting.
	 */
	private int mPageIndex = -1; // 页面索引
	/**
	 * Page size sent with every request and compared with the returned page length to end paging.
	 */
	private int mPrepareLoad = 10; // 预加载数据数
	/**
	 * Server-reported total from the latest reply; -1 until the first reply arrives.
	 */
	private int mTotalCount = -1; // 总数目
	private List<TFArmor> armors = new ArrayList<TFArmor>(); // 数据

	@Override
	protected void onReloadContent() {
		// Restarting at page 1 makes onListInfo replace the list instead of appending to it.
		mPageIndex = 1;
		requestExchangeList();
	}

	@Override
	protected void onError(TFRequestID id, final String errCode,
			final String errDesc) {
		super.onError(id, errCode, errDesc);
		switch (id.getRequestID()) {
		case TFConstant.REQUEST_EXCHANGE_LIST:
			showLoadFailView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID id, final String result) {
		super.onResult(id, result);
		try {
			// A JSONException becomes TFErrors.ERROR_SERVER, and onError then shows the
			// load-failed view for the list request.
			JSONObject jsonObject = getParamsFromResp(id, result);
			if (jsonObject != null) {
				switch (id.getRequestID()) {
				case TFConstant.REQUEST_EXCHANGE_LIST:
					onListInfo(jsonObject.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(id, TFErrors.ERROR_SERVER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_exchange);
		mContext = this;
		mResources = mContext.getResources();

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_score_exchange")); // 头
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		showLoadingView();
		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-up gestures are off; paging happens through scroll loading, which calls
		// onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setDivider(null);
		mPullListView.setDividerHeight(mResources
				.getDimensionPixelSize(R.dimen.padding_30));

		// The adapter starts with no data, and onLoadComplete fills it.
		mArmorAdapter = new HGAdapterExchange(this, null);
		TFListView1 lv = mPullListView.getRefreshableView();
		lv.setAdapter(mArmorAdapter);
		lv.setVerticalScrollBarEnabled(false);
		lv.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		// The first page is loaded through the same pull-down refresh path as a user refresh.
		mPullListView.doPullRefreshing(true, 1000);
	}

	// 请求列表
	private void requestExchangeList() {
		String message = TFMessageFactory.requestExchangeListMsg(mPageIndex,
				mPrepareLoad);
		postMessage(TFConstant.REQUEST_EXCHANGE_LIST, "GET", "0", message);
	}

	/**
	 * parse list string data.
	 * 
	 * @param param
	 *            the response
	 * @throws JSONException
	 */
	private void onListInfo(final String param) throws JSONException {
		TFArmor armor = new TFArmor().initFromJsonString(param); // 数据头
		mTotalCount = armor.getTotalCount();
		List<TFArmor> armorList = armor.getArmorList();

		// Page 1 replaces the list, so a refresh does not duplicate items already shown.
		if (mPageIndex == 1) {
			armors.clear();
		}
		armors.addAll(armorList);

		// More data is assumed until the count reaches the server total or a page comes back short,
		// so a total that changes between pages does not keep paging on.
		if (armors.size() >= mTotalCount || armorList.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		onLoadComplete();
	}

	private void onLoadComplete() {
		// The adapter gets a fresh array of all accumulated items each time. Both complete calls
		// are made because the reply may answer either a pull-down or a scroll load.
		mArmorAdapter
				.setData(armors.toArray(new TFArmor[armors.size()]));
		mArmorAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime(); // set last update time.

		// The empty view appears only when nothing has been accumulated, for example when page 1
		// returns no items.
		if (armors.size() == 0) { // show empty view
			showEmptyView(R.drawable.ic_empty,
					TFStrings.get(this, "label_no_result"));
		} else { // show content
			showContentView();
		}
	}

	/**
	 * 设置下拉更新时间
	 */
	private void setLastUpdateTime() {
		// The label shows the current month, day, hour and minute.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(mContext,
					HGActivityExchangeDetail.class);
			// Position indexes armors directly, so it assumes the list view adds no header rows;
			// TFArmor goes into the intent as a Serializable.
			intent.putExtra("armor_detail", armors.get(position));
			startActivity(intent);
		}
	};

	private TFPullToRefreshBase.OnRefreshListener<TFListView1> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView1>() {
		@Override
		public void onPullDownToRefresh(
				final TFPullToRefreshBase<TFListView1> refreshView) {
			mPageIndex = 1;
			requestExchangeList();
		}

		@Override
		public void onPullUpToRefresh(
				final TFPullToRefreshBase<TFListView1> refreshView) {
			if (hasMoreData) {
				// Next page comes from the loaded count; example: 20 items with page size 10 gives
				// page 3. A short page ends paging, so it is not fetched again.
				mPageIndex = armors.size() / mPrepareLoad + 1;
				requestExchangeList();
			}
		}
	};
}
