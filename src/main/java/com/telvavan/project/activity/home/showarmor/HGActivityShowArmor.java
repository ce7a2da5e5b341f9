/*
 * Shows a paged, pull-to-refresh list of posted pictures, lets a logged-in user like a post, and
 * opens HGActivityShareArmor from the right button. requestShowList asks for page mPageIndex of
 * mPrepareLoad rows. onRefresh, onLoadMore and onReloadContent set the page, and the first two
 * also set refreshType, before calling it. onResult passes the answer to onListInfo, which merges
 * the rows into mShowPicList and decides hasMoreData. A like tap remembers its row and view in
 * mShowPic and mTextFavos, so the REQUEST_FAVO_ADD answer can update them.
 */
package com.telvavan.project.activity.home.showarmor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.multipull2refresh.XListView;
import com.telvavan.client.base.ui.multipull2refresh.internal.PLA_AdapterView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.adapter.HGAdapterShowPic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityShowArmor extends TFActivityBase implements
		XListView.IXListViewListener {

	private Resources mResources;
	private Context mContext;

	private XListView mPulltoRefreshListView = null;
	private HGAdapterShowPic mAdapter = null;

	/**
	 * Holds every row loaded so far: page 1 replaces it, later pages append to it, and its size
	 * gives the next page number.
	 */
	private ArrayList<TFShowPic> mShowPicList = new ArrayList<TFShowPic>();

	/**
	 * Set by onListInfo; while it is false, onLoadMore sends nothing.
	 */
	private boolean hasMoreData = true;

	private int mPageIndex = 1; // 第1次请求

	private int mTotalCount = 0; // 总数

	/**
	 * Page size sent with each list request, and the threshold below which a page counts as the
	 * last one.
	 */
	protected int mPrepareLoad = 8;

	/**
	 * Read by onListInfo to choose which list indicator to stop; the first load counts as a
	 * load-more.
	 */
	private int refreshType = 2; // 1 刷新, 2 加载更多

	/**
	 * The row and text view of the latest like tap. onResult updates both, so a second tap before
	 * the answer arrives replaces them.
	 */
	private TFShowPic mShowPic;

	private TFTextView mTextFavos;

	// =============================================================================================

	private void requestFavoLike(String productid) {
		// 检查是否登录
		if (mDataEngine.getUserInfo() == null) {
			Intent it = new Intent(mContext, HGActivityLogin.class);
			startActivity(it);
		}

		String msg = TFMessageFactory.requestFavoLikeMsg(
				mDataEngine.getSessionId(), productid, "1");
		// Sent as a GET; the answer returns to onResult under REQUEST_FAVO_ADD.
		postMessage(TFConstant.REQUEST_FAVO_ADD, "GET", "0", msg);
	}

	private void requestShowList() {
		// Always asks for the "all" category; the page number is whatever the caller put in
		// mPageIndex.
		String msg = TFMessageFactory.requestShowListMsg("all", mPageIndex,
				mPrepareLoad);
		postMessage(TFConstant.REQUEST_SHOW_LIST, "GET", "0", msg);
	}

	// ================================================================================================
	// 实例化
	// ================================================================================================

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every tap in the list rows needs a logged-in user; otherwise the login screen opens
			// and the tap is dropped.
			if (mDataEngine.getUserInfo() == null) {
				Intent it = new Intent(mContext, HGActivityLogin.class);
				startActivity(it);
				return;
			}

			switch (view.getId()) {
			case R.id.text_favo:
				try {
					// The view's tag is read as the row position; a non-numeric tag is caught
					// below.
					int position = Integer.valueOf(view.getTag().toString());
					showLoadingDialog(TFStrings.get(mContext,
							"tip_processing"));
					mShowPic = mShowPicList.get(position);
					// A non-zero flag means this row is already liked, so no request is sent.
					if (mShowPic.getIsfavos() != 0) {
						hideDialog();
						showToast(TFStrings.get(mContext, "toast_have_favo"));
						return;
					}
					mTextFavos = (TFTextView) view;
					requestFavoLike(mShowPic.getId());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}

		}
	};

	private PLA_AdapterView.OnItemClickListener onItemClickListener = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Intent it = new Intent(mContext, HGActivityShowArmorDetail.class);
				// List positions are offset by one, so the first row is at position 1; an
				// out-of-range position is caught and ignored.
				it.putExtra("armor_detail", mShowPicList.get(position - 1));
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// ------------------------------------------------------------------------------------------------
	// 刷新和加载
	// ------------------------------------------------------------------------------------------------

	@Override
	public void onRefresh() {
		refreshType = 1; // 刷新
		// Page 1 makes onListInfo clear the held rows before adding the fresh ones.
		mPageIndex = 1;
		requestShowList();
	}

	@Override
	public void onLoadMore() {
		if (hasMoreData) {
			refreshType = 2; // 加载更多
			// The next page is derived from the rows already held. With 16 rows and a page size of
			// 8 it is 16/8+1 = 3; a short last page ends paging, so that page is not asked
			// for again.
			mPageIndex = mShowPicList.size() / mPrepareLoad + 1;
			requestShowList();
		}
	}

	@Override
	protected void onReloadContent() {
		// Starts over from page 1 behind the loading view.
		mPageIndex = 1;
		showLoadingView();
		requestShowList();
	}

	@Override
	protected void onError(TFRequestID requestID, String error, String message) {
		super.onError(requestID, error, message);

		try {
			switch (requestID.getRequestID()) {

			case TFConstant.REQUEST_FAVO_ADD:
				hideDialog();
				break;

			case TFConstant.REQUEST_SHOW_LIST:
				// A failed list load replaces the content with the load-fail view.
				showLoadFailView();
				hideDialog();

				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResult(TFRequestID requestID, String response) {
		super.onResult(requestID, response);

		try {
			JSONObject result = getParamsFromResp(requestID, response);
			if (result != null) {

				switch (requestID.getRequestID()) {

				case TFConstant.REQUEST_FAVO_ADD:
					hideDialog();

					Drawable drawable = getResources().getDrawable(
							R.drawable.img_favos_selected);
					// setCompoundDrawables draws a drawable only when its bounds are set, so they
					// are set here to the drawable's own size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mTextFavos.setCompoundDrawables(drawable, null, null, null);
					// The displayed count is the row's stored count plus one. The row keeps the new
					// flag and count, so a rebind shows them and another tap only says so.
					int favos = Integer.valueOf(mShowPic.getFavos());
					favos += 1;
					mTextFavos.setText(String.valueOf(favos));
					mShowPic.setIsfavos(1);
					mShowPic.setFavos(String.valueOf(favos));

					break;

				case TFConstant.REQUEST_SHOW_LIST:
					onListInfo(result.toString());
					break;

				default:
					break;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are routed to onError as a server error.
			onError(requestID, TFErrors.ERROR_SERVER);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// =======================================================================================================
	// =========================== ON CLICK : ACTION BAR ACTIONS
	// =======================================================================
	// =======================================================================================================

	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		Intent it = new Intent(mContext, HGActivityShareArmor.class);
		startActivity(it);
	}

	// =======================================================================================================
	// =========================== ON USAGE
	// ======================================================================================
	// =======================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_armor);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_show_armor"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(mResources.getDrawable(R.drawable.btn_show));
	}

	private void initViews() {
		// The loading view stays until onListInfo shows the content or the empty view, or until a
		// failure shows the load-fail view.
		showLoadingView();

		mPulltoRefreshListView = (XListView) findViewById(R.id.list);
		mPulltoRefreshListView.setOnItemClickListener(onItemClickListener);
		// 允许加载更多
		mPulltoRefreshListView.setPullLoadEnable(true);
		// 设置监听器
		mPulltoRefreshListView.setXListViewListener(this);
		// 需要绑定的简单数据源
		mAdapter = new HGAdapterShowPic(this, mClickListener);
		mPulltoRefreshListView.setAdapter(mAdapter);
		// 请求数据
		requestShowList();

	}

	private void onListInfo(String response) throws JSONException {
		// The whole response is parsed into one TFShowPic that carries the total count and this
		// page's rows.
		TFShowPic showPicInfoList = new TFShowPic().initFromJsonString(response);
		mTotalCount = showPicInfoList.getTotalCount();
		List<TFShowPic> infoList = showPicInfoList.getShowList();
		if (mPageIndex == 1) {
			mShowPicList.clear();
		}
		mShowPicList.addAll(infoList);

		// Both branches hand the full held list to the adapter and refresh it; they differ only in
		// which indicator they stop and when.
		if (refreshType == 1) {
			// 下拉刷新
			mAdapter.addItemLast(mShowPicList);
			mAdapter.notifyDataSetChanged();
			mPulltoRefreshListView.stopRefresh();
		} else if (refreshType == 2) {
			// 加载更多
			mPulltoRefreshListView.stopLoadMore();
			mAdapter.addItemLast(mShowPicList);
			mAdapter.notifyDataSetChanged();
		}
		// 已加载数量达到总数或本页不足一页时没有更多数据
		if (mShowPicList.size() >= mTotalCount || infoList.size() < mPrepareLoad) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}

		// An empty result shows the empty view instead of the list.
		if (mShowPicList.size() == 0) {
			showEmptyView(R.drawable.ic_empty,
					TFStrings.get(mContext, "label_no_result"));
		} else {
			showContentView();
		}

		// 设置更多数据
		mPulltoRefreshListView.setPullLoadEnable(hasMoreData);
		// The refresh label records when the list was last loaded, in yy-MM-dd HH:mm form.
		mPulltoRefreshListView.setRefreshTime(TFUtils.getCurrentTime("yy-MM-dd HH:mm"));

	}

}
