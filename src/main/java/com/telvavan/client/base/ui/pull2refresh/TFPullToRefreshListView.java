package com.telvavan.client.base.ui.pull2refresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.telvavan.client.base.ui.TFListView1;

/**
 * A TFListView1 with pull-down refresh. With scroll-load on, a footer row at the end of the list
 * shows the paging state, and the next page is asked for (onPullUpToRefresh) when the list comes
 * to rest, or is flung, with its last row in sight.
 */
public class TFPullToRefreshListView extends TFPullToRefreshBase<TFListView1> implements
		AbsListView.OnScrollListener {

	/**
	 * Added to the list the first time scroll-load is turned on.
	 */
	private LoadingLayout mLoadMoreFooterLayout;

	public TFPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TFListView1 createRefreshableView(Context context, AttributeSet attrs) {
		final TFListView1 listView = new TFListView1(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);

		if (scrollLoadEnabled) {
			// Created and added to the list once; later calls only show or hide it.
			if (null == mLoadMoreFooterLayout) {
				mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
				mLoadMoreFooterLayout.setState(hasMoreData() ? TFILoadingLayout.State.RESET
						: TFILoadingLayout.State.NO_MORE_DATA);
				// Not selectable, so a tap on it never reaches the list's item click listener.
				getRefreshableView().addFooterView(mLoadMoreFooterLayout, null, false);
			}
			mLoadMoreFooterLayout.show(true);
		} else if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.show(false);
		}
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);

		// While a load runs, the footer keeps showing REFRESHING; onPullUpRefreshComplete sets it
		// from hasMoreData once the load is over.
		if (null != mLoadMoreFooterLayout && !isPullLoading()) {
			mLoadMoreFooterLayout.setState(hasMoreData ? TFILoadingLayout.State.RESET
					: TFILoadingLayout.State.NO_MORE_DATA);
		}
	}

	@Override
	protected void startLoading() {
		// Returns early while a load is already running, so the footer and the load are not
		// started a second time.
		if (isPullLoading()) {
			return;
		}
		// Set before the listener runs, since it may complete the load at once.
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setState(TFILoadingLayout.State.REFRESHING);
		}
		super.startLoading();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();

		// The footer leaves REFRESHING for RESET, or for NO_MORE_DATA once no more pages are left.
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setState(hasMoreData() ? TFILoadingLayout.State.RESET
					: TFILoadingLayout.State.NO_MORE_DATA);
		}
	}

	public void setDivider(Drawable divider) {
		getRefreshableView().setDivider(divider);
	}

	public void setDividerHeight(int height) {
		getRefreshableView().setDividerHeight(height);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstRowInSight(getRefreshableView());
	}

	/**
	 * True when the last data row (the rows before the footers) is fully in sight.
	 */
	@Override
	protected boolean isReadyForPullUp() {
		final TFListView1 listView = getRefreshableView();
		final ListAdapter adapter = listView.getAdapter();
		// The footer views, the load-more footer among them, are taken off so the check lands on
		// the last data row: 10 rows and one footer give 11 items, so index 9.
		return isRowInSight(listView, null == adapter ? 0
				: adapter.getCount() - 1 - listView.getFooterViewsCount());
	}

	/**
	 * The list's scroll-state changes drive scroll-load through loadOnScrollStateChanged.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		loadOnScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
