/*
 * Lays out an adapter's rows in columns and scrolls them itself with scrollTo instead of recycling
 * views: every row view stays a child. fillRows keeps mRowViews and mRowTypes in step with the
 * adapter on setAdapter and on each data set change; onMeasure measures each row at the column
 * width and records its column and top in mRowColumns and mRowTops, which onLayout then uses
 * together with mHeaderVisibleHeight to place header, rows and footer. Drags either grow the
 * header, grow the room under the footer or scroll the rows, and release starts a refresh, a load
 * or a fling. computeScroll animates both: mResetScroller takes the pulled part back and
 * mFlingScroller moves scrollY.
 */
package com.telvavan.client.base.ui.multipull2refresh;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.ui.multipull2refresh.internal.PLA_AdapterView;
import com.telvavan.client.base.utils.TFResourceManager;
import com.telvavan.client.base.utils.TFStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in columns, like a wall of pictures of different heights: each row goes under the column
 * that is shortest so far (the leftmost of equals). Above the rows a header is pulled down to
 * refresh (IXListViewListener.onRefresh); below them, while pull-load is on, a footer loads more
 * when tapped or pulled up (onLoadMore). The header is position 0 of item clicks, so the adapter's
 * row i is position i + 1.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Each callback fires once per cycle: mPullRefreshing blocks another onRefresh until
	 * stopRefresh, and mPullLoading blocks another onLoadMore until stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: NORMAL shows the pull hint, READY the release hint, and LOADING
	 * the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** Finger travel is divided by this while the header or footer is pulled out. */
	private static final float OFFSET_RATIO = 1.8f;
	/** How far, in dp, the footer must be pulled up to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Milliseconds for the header or footer to slide back.
	 */
	private static final int SCROLL_DURATION = 400;

	private ListAdapter mAdapter;
	private IXListViewListener mListener;
	/**
	 * Both callbacks refill every row, so each data set change calls getView for every position.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	/**
	 * The landscape count applies only when positive; the default of -1 leaves mColumnNumber in
	 * use.
	 */
	private int mColumnNumber;
	private int mLandscapeColumnNumber;
	private int mColumnPaddingLeft;
	private int mColumnPaddingRight;
	/**
	 * Set in onMeasure and read in onLayout to place each row's left edge.
	 */
	private int mColumnWidth;

	/** The adapter's rows in order, with their view types, column and top within the rows. */
	private final List<View> mRowViews = new ArrayList<View>();
	private final List<Integer> mRowTypes = new ArrayList<Integer>();
	/**
	 * Rebuilt on every measure and sized to the row count, so onLayout needs a measure pass over
	 * the same rows first.
	 */
	private int[] mRowColumns = new int[0];
	private int[] mRowTops = new int[0];
	/**
	 * mRowsHeight is the bottom of the tallest column; mContentHeight adds the padding, the shown
	 * part of the header and, when the footer is not GONE, the footer and its pull room, and
	 * bounds getMaxScrollY.
	 */
	private int mRowsHeight;
	private int mContentHeight;

	private final View mHeaderView;
	private final View mHeaderArrow;
	private final View mHeaderProgressBar;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	/**
	 * A float so the divided drag deltas of small moves add up instead of being truncated; 0
	 * leaves the header fully above the top.
	 */
	private float mHeaderVisibleHeight;
	private boolean mPullRefreshing = false;

	private final View mFooterView;
	private final View mFooterProgressBar;
	private final TextView mFooterHint;
	/**
	 * Extra room opened below the footer by pulling up, on top of the footer's own height.
	 */
	private float mFooterPullHeight;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private boolean mIsBeingDragged;

	/** Flings the rows; mResetScroller takes the header or the footer back in. */
	private final OverScroller mFlingScroller;
	private final OverScroller mResetScroller;
	/**
	 * Picks which height mResetScroller drives; since one scroller serves both, starting one reset
	 * replaces any reset still running.
	 */
	private boolean mResetHeader;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		// At least one column, since onMeasure divides the width by the column count.
		mColumnNumber = Math.max(1, a.getInteger(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2));
		mLandscapeColumnNumber = a.getInteger(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, -1);
		mColumnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
		mColumnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
		a.recycle();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingScroller = new OverScroller(context);
		mResetScroller = new OverScroller(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Layouts and ids are found by name at run time through TFResourceManager; inflating with
		// this parent but not attaching gives the views layout params before addView.
		mHeaderView = inflater.inflate(TFResourceManager.getResourceID("pull_to_refresh_header", "layout"), this, false);
		mHeaderArrow = mHeaderView.findViewById(TFResourceManager.getResourceID("pull_to_refresh_header_arrow", "id"));
		mHeaderProgressBar = mHeaderView.findViewById(TFResourceManager.getResourceID(
				"pull_to_refresh_header_progressbar", "id"));
		mHeaderHint = (TextView) mHeaderView.findViewById(TFResourceManager.getResourceID(
				"pull_to_refresh_header_hint_textview", "id"));
		mHeaderTime = (TextView) mHeaderView.findViewById(TFResourceManager.getResourceID(
				"pull_to_refresh_header_time", "id"));
		addView(mHeaderView);
		setHeaderState(STATE_NORMAL);

		mFooterView = inflater.inflate(TFResourceManager.getResourceID("pull_to_load_footer", "layout"), this, false);
		mFooterProgressBar = mFooterView.findViewById(TFResourceManager.getResourceID(
				"pull_to_load_footer_progressbar", "id"));
		mFooterHint = (TextView) mFooterView.findViewById(TFResourceManager.getResourceID(
				"pull_to_load_footer_hint_textview", "id"));
		// Hidden until setPullLoadEnable(true); while GONE it adds nothing to mContentHeight.
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView);
		setFooterState(STATE_NORMAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter from still calling fillRows.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		fillRows();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the footer, which loads more when tapped or pulled up, or hides it.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clearing the loading flag lets a tap or pull start a load right away.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/** Ends a refresh: the header goes back up. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Called after clearing mPullRefreshing, so the header slides to 0 rather than to its
			// content height.
			resetHeaderHeight();
		}
	}

	/** Ends a load: the footer offers more again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// Only the hint and progress bar change here; the footer's pull room was already taken
			// back on release.
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	// ---------------------------------------------------------------------------------------------
	// rows
	// ---------------------------------------------------------------------------------------------

	/**
	 * Asks the adapter for every row, handing each the view it gave last time at that position
	 * (when of the same type) to fill again.
	 */
	private void fillRows() {
		// A null adapter gives a count of 0, which makes the loop below remove every row.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mRowViews.size() ? mRowViews.get(i) : null;
			int type = mAdapter.getItemViewType(i);
			// The old view is handed back only when the view type at that position is unchanged;
			// the stored Integer is unboxed for the comparison.
			View convert = old != null && mRowTypes.get(i) == type ? old : null;
			View row = mAdapter.getView(i, convert, this);
			// When the adapter returns the view it was handed, that child stays; otherwise the old
			// child is swapped out for the new one.
			if (row != old) {
				if (old != null) {
					removeView(old);
				}
				// onMeasure reads getLayoutParams().height, so every row needs params; rows
				// without them get full width and wrapped height.
				if (row.getLayoutParams() == null) {
					row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				addView(row);
			}
			if (old != null) {
				mRowViews.set(i, row);
				mRowTypes.set(i, type);
			} else {
				mRowViews.add(row);
				mRowTypes.add(type);
			}
		}
		// Drops surplus views from the end when the adapter shrank.
		while (mRowViews.size() > count) {
			removeView(mRowViews.remove(mRowViews.size() - 1));
			mRowTypes.remove(mRowTypes.size() - 1);
		}
		requestLayout();
		invalidate();
	}

	private int getColumnNumber() {
		if (mLandscapeColumnNumber > 0
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscapeColumnNumber;
		}
		return mColumnNumber;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int fullWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(fullWidthSpec, unspecified);
		mFooterView.measure(fullWidthSpec, unspecified);

		int columns = getColumnNumber();
		// Integer division leaves the remainder unused at the right, e.g. an inner width of 721 in
		// 2 columns gives 360 each and 1 spare pixel.
		mColumnWidth = Math.max(0, (innerWidth - mColumnPaddingLeft - mColumnPaddingRight) / columns);
		int columnWidthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		int[] bottoms = new int[columns];
		int count = mRowViews.size();
		mRowColumns = new int[count];
		mRowTops = new int[count];
		for (int i = 0; i < count; i++) {
			View row = mRowViews.get(i);
			int lpHeight = row.getLayoutParams().height;
			// A fixed height in the row's params is honoured; MATCH_PARENT and WRAP_CONTENT are
			// negative and measure the row unbounded.
			row.measure(columnWidthSpec, lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY) : unspecified);
			// Strict less-than sends ties to the leftmost column, e.g. column bottoms 300, 250,
			// 250 put the row in column 1.
			int column = 0;
			for (int c = 1; c < columns; c++) {
				if (bottoms[c] < bottoms[column]) {
					column = c;
				}
			}
			mRowColumns[i] = column;
			mRowTops[i] = bottoms[column];
			bottoms[column] += row.getMeasuredHeight();
		}
		mRowsHeight = 0;
		for (int bottom : bottoms) {
			mRowsHeight = Math.max(mRowsHeight, bottom);
		}

		mContentHeight = getPaddingTop() + (int) mHeaderVisibleHeight + mRowsHeight + getPaddingBottom();
		if (mFooterView.getVisibility() != View.GONE) {
			mContentHeight += mFooterView.getMeasuredHeight() + (int) mFooterPullHeight;
		}
		// An unbounded height takes the whole content; otherwise the given size is used and the
		// rest is reached by scrolling.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mContentHeight
				: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// The header's content sits on the bottom edge of its shown part; the rest is above the top.
		int headerBottom = top + (int) mHeaderVisibleHeight;
		// With mHeaderVisibleHeight 0 the header's whole body sits above the top padding; as it
		// grows, the header slides down and pushes the rows with it.
		mHeaderView.layout(left, headerBottom - mHeaderView.getMeasuredHeight(),
				left + mHeaderView.getMeasuredWidth(), headerBottom);

		for (int i = 0; i < mRowViews.size(); i++) {
			View row = mRowViews.get(i);
			int x = left + mColumnPaddingLeft + mRowColumns[i] * mColumnWidth;
			int y = headerBottom + mRowTops[i];
			row.layout(x, y, x + row.getMeasuredWidth(), y + row.getMeasuredHeight());
		}

		// The footer sits under the tallest column; its pull room lies below it and only lengthens
		// mContentHeight.
		int footerTop = headerBottom + mRowsHeight;
		mFooterView.layout(left, footerTop, left + mFooterView.getMeasuredWidth(),
				footerTop + mFooterView.getMeasuredHeight());

		// While the footer is pulled up the list stays at its end, so the footer stays in sight.
		if (mFooterPullHeight > 0) {
			// Keeping scrollY at the end while the pull room grows makes that room open below the
			// footer.
			scrollTo(0, getMaxScrollY());
		} else if (getScrollY() > getMaxScrollY()) {
			// Pulls scrollY back in range after the content became shorter.
			scrollTo(0, getMaxScrollY());
		}
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	// ---------------------------------------------------------------------------------------------
	// header and footer
	// ---------------------------------------------------------------------------------------------

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		String hint = state == STATE_READY ? "tip_pull_to_refresh_release"
				: state == STATE_LOADING ? "tip_loading" : "tip_pull_to_refresh_down";
		mHeaderHint.setText(TFStrings.get(getContext(), hint));
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		String hint = state == STATE_READY ? "tip_pull_to_refresh_up"
				: state == STATE_LOADING ? "tip_listview_more_loading" : "tip_footer_load_more";
		mFooterHint.setText(TFStrings.get(getContext(), hint));
	}

	private void updateHeaderHeight(float delta) {
		// Never below 0, so pushing back up past hidden stops at hidden.
		mHeaderVisibleHeight = Math.max(0, mHeaderVisibleHeight + delta);
		if (!mPullRefreshing) {
			// READY once more than the header's full height is shown; during a refresh the state
			// stays LOADING.
			setHeaderState(mHeaderVisibleHeight > mHeaderView.getMeasuredHeight() ? STATE_READY : STATE_NORMAL);
		}
		requestLayout();
	}

	private void updateFooterHeight(float delta) {
		mFooterPullHeight = Math.max(0, mFooterPullHeight + delta);
		if (!mPullLoading) {
			// READY past 50 dp of pull, e.g. 100 px at density 2.
			setFooterState(mFooterPullHeight > dip(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
		}
		requestLayout();
	}

	/**
	 * Takes the header back in; while refreshing it stays at its content's height.
	 */
	private void resetHeaderHeight() {
		int height = (int) mHeaderVisibleHeight;
		int contentHeight = mHeaderView.getMeasuredHeight();
		// Nothing to do when hidden; while refreshing, a header shown at or below its content
		// height is left as it is.
		if (height == 0 || (mPullRefreshing && height <= contentHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? contentHeight : 0;
		mResetHeader = true;
		// The scroller's y carries the height; computeScroll copies it into mHeaderVisibleHeight
		// each frame.
		mResetScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	private void resetFooterHeight() {
		int height = (int) mFooterPullHeight;
		if (height > 0) {
			mResetHeader = false;
			// The pull room always goes back to 0, even while loading, since the loading state
			// shows in the footer itself.
			mResetScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			postInvalidateOnAnimation();
		}
	}

	private void startLoadMore() {
		// Keeps a tap and a pull from starting two loads at once.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame the reset scroller sets a height and asks for layout, and the fling scroller
		// moves scrollY within 0 and the maximum; both may run at once, and
		// postInvalidateOnAnimation keeps frames coming while either runs.
		if (mResetScroller.computeScrollOffset()) {
			if (mResetHeader) {
				mHeaderVisibleHeight = mResetScroller.getCurrY();
			} else {
				mFooterPullHeight = mResetScroller.getCurrY();
			}
			requestLayout();
			postInvalidateOnAnimation();
		}
		if (mFlingScroller.computeScrollOffset()) {
			scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), mFlingScroller.getCurrY())));
			postInvalidateOnAnimation();
		}
	}

	private int dip(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	// ---------------------------------------------------------------------------------------------
	// touch
	// ---------------------------------------------------------------------------------------------

	/**
	 * Takes over a gesture that started on a row's own button once it moves further than a tap.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a move passes the touch slop this returns true, so the touched child gets a cancel
		// and the rest of the gesture comes to onTouchEvent; resetting mLastY there keeps the slop
		// distance out of the first drag step.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			// Obtained lazily and given back in endTouch at the end of each gesture.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling so the finger catches the rows.
			mFlingScroller.forceFinished(true);
			mDownY = mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = y;
				ViewParent parent = getParent();
				if (parent != null) {
					// Once dragging, enclosing views are asked not to take the gesture over.
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mIsBeingDragged) {
				// The delta is positive when the finger moves down.
				onDrag(y - mLastY);
				mLastY = y;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Pixels per second, capped at the platform's maximum fling velocity.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				onRelease(mVelocityTracker.getYVelocity());
			} else {
				// A gesture that never passed the slop counts as a tap on whatever row is under
				// the finger.
				performTap(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancelled drag still lets the header or footer settle, with no fling.
				onRelease(0);
			}
			endTouch();
			break;
		default:
			break;
		}
		// Claims every event, including those not over a row, so the whole gesture keeps arriving
		// here.
		return true;
	}

	private void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * At the top a pull down shows the header; at the end, with pull-load on, a pull up shows the
	 * footer's loading room; otherwise the rows scroll.
	 */
	private void onDrag(float deltaY) {
		int scrollY = getScrollY();
		// At the top, a shown header grows or shrinks before the rows move, at 1/1.8 of the
		// finger's travel: a 90 px pull down adds 50 px of header.
		if (scrollY <= 0 && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
			updateHeaderHeight(deltaY / OFFSET_RATIO);
		} else if (mEnablePullLoad && scrollY >= getMaxScrollY() && (mFooterPullHeight > 0 || deltaY < 0)) {
			updateFooterHeight(-deltaY / OFFSET_RATIO);
		} else {
			// Subtracting the delta makes a downward finger move the rows towards the top, clamped
			// to the scroll range.
			scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), scrollY - Math.round(deltaY))));
		}
	}

	/**
	 * A header let go past its content's height refreshes; a footer let go past the pull-load
	 * distance loads more; otherwise the rows fling on.
	 */
	private void onRelease(float velocityY) {
		if (mHeaderVisibleHeight > 0) {
			if (!mPullRefreshing && mHeaderVisibleHeight > mHeaderView.getMeasuredHeight()) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			resetHeaderHeight();
		} else if (mFooterPullHeight > 0) {
			if (mEnablePullLoad && mFooterPullHeight > dip(PULL_LOAD_MORE_DELTA)) {
				startLoadMore();
			}
			resetFooterHeight();
		} else if (Math.abs(velocityY) > mMinimumVelocity) {
			// The velocity is negated because an upward finger (negative velocity) must increase
			// scrollY; the fling stays within 0 and getMaxScrollY.
			mFlingScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, getMaxScrollY());
			postInvalidateOnAnimation();
		}
	}

	private void performTap(float x, float y) {
		// Screen coordinates are shifted by the scroll into the coordinates the rows were laid out
		// in.
		int contentX = (int) x + getScrollX();
		int contentY = (int) y + getScrollY();
		for (int i = 0; i < mRowViews.size(); i++) {
			View row = mRowViews.get(i);
			// The first row containing the point takes the click; points over no row do nothing.
			if (contentX >= row.getLeft() && contentX < row.getRight() && contentY >= row.getTop()
					&& contentY < row.getBottom()) {
				// Position 0 is the header.
				performItemClick(row, i + 1, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
