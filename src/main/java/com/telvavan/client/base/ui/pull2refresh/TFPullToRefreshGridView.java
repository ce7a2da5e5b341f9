package com.telvavan.client.base.ui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with pull-down refresh. With scroll-load on, the next page is asked for
 * (onPullUpToRefresh) when the grid comes to rest, or is flung, with its last row in sight, as
 * the list does.
 */
public class TFPullToRefreshGridView extends TFPullToRefreshBase<GridView> implements
		AbsListView.OnScrollListener {

	public TFPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		final GridView gridView = new GridView(context);
		// The grid's scroll-state changes drive scroll-load through loadOnScrollStateChanged.
		gridView.setOnScrollListener(this);
		return gridView;
	}

	public void setNumColumns(int numColumns) {
		getRefreshableView().setNumColumns(numColumns);
	}

	/**
	 * Space between columns and between rows, in pixels.
	 */
	public void setSpacing(int horizontalSpacing, int verticalSpacing) {
		getRefreshableView().setHorizontalSpacing(horizontalSpacing);
		getRefreshableView().setVerticalSpacing(verticalSpacing);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Scrolls the grid back to its first row.
	 */
	public void setSelection() {
		getRefreshableView().setSelection(0);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstRowInSight(getRefreshableView());
	}

	/**
	 * True when the last cell is in sight and the bottom of its row fully so.
	 */
	@Override
	protected boolean isReadyForPullUp() {
		final ListAdapter adapter = getRefreshableView().getAdapter();
		// With no adapter, row 0 is checked; an empty adapter passes -1.
		return isRowInSight(getRefreshableView(), null == adapter ? 0 : adapter.getCount() - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		loadOnScrollStateChanged(scrollState);
	}

	/**
	 * Required by OnScrollListener; loading is decided on scroll-state changes only, never per
	 * scroll step.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
