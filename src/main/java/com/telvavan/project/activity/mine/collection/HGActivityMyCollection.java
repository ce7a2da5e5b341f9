/*
 * Shows the user's saved armor items as a three-column pull-to-refresh grid, fetched 24 per page,
 * and lets the user delete the checked ones. Refresh callbacks choose a page number and call
 * requestFavoList. onResult sends list replies to onListInfo, which merges them into
 * mArmorInfoList and decides hasMoreData, and onLoadComplete then pushes that list into the
 * adapter and the view state. The right action-bar button toggles the adapter's delete mode;
 * leaving that mode sends one delete request for every checked item, and a successful delete
 * reloads from page 1. mPageIndex is shared state: page 1 means replace, and any other value means
 * append.
 */
package com.telvavan.project.activity.mine.collection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshGridView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.home.armor.HGActivityArmorDetail;
import com.telvavan.project.adapter.HGAdapterCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityMyCollection extends TFActivityBase{
	private Context mContext;
	private Resources mResources;
	private TFPullToRefreshGridView mPullListView;
	private HGAdapterCollection     mAdapterCollection;
	/**
	 * Every loaded item in server order; grid positions index into it because onLoadComplete
	 * copies it into the adapter.
	 */
	private ArrayList<TFArmor>  mArmorInfoList    = new ArrayList<TFArmor>();
	private boolean                             hasMoreData     = true;
	/**
	 * Starts at -1. Only onPullDownToRefresh and a successful delete set it to 1, and onListInfo
	 * clears the list only on 1, so any other value appends.
	 */
	private int                                 mPageIndex      = -1;
	/**
	 * Total count reported by the server, refreshed on each list reply.
	 */
	private int                                 mTotalCount     = -1;
	/**
	 * Page size sent with every list request, and also the threshold that marks a page as short.
	 */
	protected int   mPrepareLoad    = 24;

	private AdapterView.OnItemClickListener  onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, HGActivityArmorDetail.class);
			// The armor object itself goes to the detail screen, so TFArmor must be Serializable
			// or Parcelable for this putExtra call to compile.
			intent.putExtra("armor_detail", mArmorInfoList.get(position));
			startActivity(intent);
		}
	};
	
	private TFPullToRefreshBase.OnRefreshListener<GridView> onRefreshListener      = new TFPullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<GridView> refreshView) {
			mPageIndex = 1;
			requestFavoList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<GridView> refreshView) {
			if(hasMoreData) {
				// Next page from items already loaded: 48 items with page size 24 gives page 3; after
				// a short page onListInfo has stopped paging, so it is not fetched again.
				mPageIndex = (mArmorInfoList.size()) / mPrepareLoad + 1;
				// This dialog is dismissed in onListInfo on the branch for pages other than 1, or
				// in onError if the request fails.
				showLoadingDialog(TFStrings.get(mContext, "tip_listview_more_loading"));
				requestFavoList();
			}
		}
	};
	@Override
	protected void onReloadContent() {
		// Refetches with mPageIndex left as it is.
		requestFavoList();
	}
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		try {
			// Both failure branches close the loading or processing dialog; a failed list load
			// also swaps in the fail view.
			switch(requestID.getRequestID()) {
			case TFConstant.REQUEST_FAVO_DELE:
				showToast("删除失败");
				hideDialog();
				break;
			case TFConstant.REQUEST_FAVO_LIST:
				showLoadFailView();
				hideDialog();
				break;
			default:
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		JSONObject params = null;
		try {
			if(requestID.getRequestID() == TFConstant.REQUEST_FAVO_DELE) {
				// Delete replies are parsed with a separate helper from list replies; when either
				// returns null, the switch below is skipped.
				params = getParamsFromResp2(requestID, result);
			}else {
				params = getParamsFromResp(requestID, result);
			}
			if(params != null) {				
				switch(requestID.getRequestID()) {
				case TFConstant.REQUEST_FAVO_DELE:
					showToast("删除成功");
					hideDialog();
					// After a successful delete the list is reloaded from page 1, so the grid
					// shows only what the server still holds.
					mPageIndex = 1;
					showLoadingView();
					requestFavoList();
					break;
				case TFConstant.REQUEST_FAVO_LIST:
					onListInfo(params.toString());
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON, in the reply or inside onListInfo, is reported as a server error
			// through the same onError path.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}
	
	/**
	 * Whether the adapter is in delete mode; it flips on each right-button click.
	 */
	private boolean isDeleMode = false;
	@Override
	protected void onRightBtnClicked() {
		if(!isDeleMode) {
			// The label shows the action the next click performs: entering delete mode shows the
			// delete label, and leaving it restores the edit label.
			showRightBtn(TFStrings.get(mContext, "lable_to_delete"));
		}else {
			showRightBtn(TFStrings.get(mContext, "lable_to_edit"));
		}
		isDeleMode = !isDeleMode;
		mAdapterCollection.setDeleteMode(isDeleMode);
		mAdapterCollection.notifyDataSetChanged();
		
		// leaving delete mode: remove every checked item
		if(!isDeleMode) {
			String ids = "";
			for(Object data : mAdapterCollection.mData) {
				TFArmor armor = (TFArmor) data;
				if(armor.isChecked()) {
					// Ids are joined with a trailing comma, so ids 7 and 9 give "7,9,".
					ids += armor.getId()+",";
				}
			}
			// nothing checked: nothing to delete
			if(ids.length() == 0) {
				return;
			}
			showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
			requestFavoDel(ids);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}
	
	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_my_collection"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(TFStrings.get(mContext, "lable_to_edit"));
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		showLoadingView();
		mPullListView = (TFPullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setNumColumns(3);
		int padding = mResources.getDimensionPixelSize(R.dimen.padding_5);
		mPullListView.setSpacing(padding, padding);
		
		// Starts with no data; the first onLoadComplete fills it.
		mAdapterCollection = new HGAdapterCollection(this, null);
		mPullListView.setAdapter(mAdapterCollection);
		mPullListView.setOnRefreshListener(onRefreshListener);
		mPullListView.setOnItemClickListener(onItemClickListener);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
	}
	
	
	private void requestFavoDel(String ids) {
		String msg = TFMessageFactory.requestFavoDelMsg(TFDataEngine.getInstance(mContext).getSessionId(), ids);
		postMessage(TFConstant.REQUEST_FAVO_DELE, "GET", "0", msg);
	}
	private void requestFavoList() {
		String msg = TFMessageFactory.requestFavoListMsg(mDataEngine.getSessionId(), mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_FAVO_LIST, "GET", "0", msg);
	}
	
	private void onListInfo(String result) throws JSONException{
		TFArmor info = new TFArmor().initFromCollectionJsonString(result);
		mTotalCount = info.getTotalCount();
		List<TFArmor> infoList = info.getArmorList();
		// Page 1 replaces the list; later pages append and close the loading-more dialog opened in
		// onPullUpToRefresh.
		if(mPageIndex == 1) { // first page;
			mArmorInfoList.clear();
		}else { // auto load mode;
			hideDialog();
		}
		mArmorInfoList.addAll(infoList);
		if(mArmorInfoList.size() == 0) {
			// With nothing saved, the edit button is hidden, so delete mode cannot be entered on
			// an empty grid.
			setRightBtnVisible(View.INVISIBLE);
		}
		// More data is assumed until the held count reaches the server total or a page comes back
		// short.
		if(mArmorInfoList.size() >= mTotalCount || infoList.size() < mPrepareLoad) {
			// With a total of 50, pages of 24, 24 and 2 leave this true, true, and then false once
			// 50 items are held.
			hasMoreData = false;
		}else {
			hasMoreData = true;
		}
		onLoadComplete();
	}
	
	private void onLoadComplete() {
		// The adapter receives a fresh array copy of the list, so later changes to the list reach
		// the grid only through this method.
		mAdapterCollection.setData(mArmorInfoList.toArray(new TFArmor[mArmorInfoList.size()]));
		mAdapterCollection.notifyDataSetChanged();
		// Both refresh indicators are ended, whichever one started the load.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		if(mArmorInfoList.size() == 0) {
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		}else {
			showContentView();
		}
		if(mPageIndex == 1) {
			// Only a first-page load calls setSelection; appended pages skip it.
			mPullListView.setSelection();
		}
	}

	private void setLastUpdateTime() {
		// Stamps the refresh header with the current month, day, hour and minute.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}


}
