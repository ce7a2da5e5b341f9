package com.telvavan.client.base.ui.pull2refresh;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFStrings;

/**
 * Holds a scrolling view (list, web page...) with a header above it and a footer below it, both
 * out of sight. Pulling the view down at its top shows the header; released past the header's
 * height it starts a refresh and calls the listener's onPullDownToRefresh. When pull-load is on,
 * pulling up at the end likewise shows the footer and calls onPullUpToRefresh. The header and
 * footer stay shown until onPullDownRefreshComplete / onPullUpRefreshComplete.
 * <p/>
 * The header and footer are revealed by scrolling this layout: the header sits just above the top
 * edge and the footer just below the bottom edge.
 */
public abstract class TFPullToRefreshBase<T extends View> extends ViewGroup {

	public interface OnRefreshListener<V extends View> {
		/**
		 * The user pulled down far enough and let go, or doPullRefreshing started a refresh.
		 */
		void onPullDownToRefresh(final TFPullToRefreshBase<V> refreshView);

		/**
		 * The user pulled up far enough and let go, or the list was scrolled to its end while
		 * scroll-load is on.
		 */
		void onPullUpToRefresh(final TFPullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is divided by this, so the header follows the finger with some resistance.
	 */
	private static final float FRICTION = 2.5f;

	private static final int SCROLL_DURATION = 150;

	private static final int FRAME_DELAY = 16;

	private static final int PULL_NONE = 0;

	private static final int PULL_DOWN = 1;

	private static final int PULL_UP = 2;

	private final T mRefreshableView;

	private final LoadingLayout mHeaderLayout;

	private final LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mRefreshListener;

	private boolean mPullRefreshEnabled = true;

	private boolean mPullLoadEnabled = false;

	private boolean mScrollLoadEnabled = false;

	private boolean mPullRefreshing = false;

	private boolean mPullLoading = false;

	private boolean mHasMoreData = true;

	private final int mTouchSlop;

	private float mLastMotionY;

	/**
	 * Which layout the current gesture is pulling out, one of the PULL_ constants.
	 */
	private int mPullMode = PULL_NONE;

	/**
	 * How far the current gesture has pulled the header or footer out, in pixels.
	 */
	private float mPullOffset;

	private int mHeaderHeight;

	private int mFooterHeight;

	private SmoothScroller mSmoothScroller;

	public TFPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeaderLayout);
		addView(mRefreshableView);
		addView(mFooterLayout);
	}

	/**
	 * Creates the view that scrolls inside this layout. Called from the constructor, before the
	 * subclass's own fields are set.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its very top, so a downward pull reveals the header.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Whether the refreshable view shows its very end, so an upward pull reveals the footer.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * Turns the pull-up gesture at the end of the view on or off. Off by default.
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * Turns loading the next page on reaching the end on or off. Off by default; subclasses that
	 * can tell the end was reached act on it.
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/**
	 * With false, the footer says there is no more data and no further page is asked for.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load runs, the footer keeps its loading hint. onPullUpRefreshComplete applies
		// mHasMoreData when the load ends.
		if (!mPullLoading) {
			mFooterLayout.setState(hasMoreData ? TFILoadingLayout.State.RESET
					: TFILoadingLayout.State.NO_MORE_DATA);
		}
	}

	protected boolean hasMoreData() {
		return mHasMoreData;
	}

	/**
	 * Shows label as the time of the last update in the header; an empty label hides the line.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	protected boolean isPullLoading() {
		return mPullLoading;
	}

	/**
	 * After delayMillis, shows the header in its refreshing state (scrolling it in when
	 * smoothScroll is true) and calls onPullDownToRefresh, as if the user had pulled. Nothing
	 * happens if a refresh is already running by then.
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, not when it is posted.
				if (mPullRefreshing) {
					return;
				}
				// Before the first measure mHeaderHeight is 0. onLayout then scrolls the header in
				// once its height is known.
				smoothScrollTo(-mHeaderHeight, smoothScroll ? SCROLL_DURATION : 0);
				startRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * Ends a running refresh: the header goes back out of sight. Does nothing when no refresh is
	 * running.
	 */
	public void onPullDownRefreshComplete() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderLayout.setState(TFILoadingLayout.State.RESET);
			// During a downward pull the release decides the scroll. Otherwise this scrolls back
			// only if the header shows or an animation is heading towards it.
			if (PULL_DOWN != mPullMode && (getScrollY() < 0 || getScrollTarget() < 0)) {
				smoothScrollTo(0, SCROLL_DURATION);
			}
		}
	}

	/**
	 * Ends a running load of the next page: the footer goes back out of sight. Does nothing when
	 * no load is running.
	 */
	public void onPullUpRefreshComplete() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterLayout.setState(mHasMoreData ? TFILoadingLayout.State.RESET
					: TFILoadingLayout.State.NO_MORE_DATA);
			// Same rule for the footer, with positive scroll values.
			if (PULL_UP != mPullMode && (getScrollY() > 0 || getScrollTarget() > 0)) {
				smoothScrollTo(0, SCROLL_DURATION);
			}
		}
	}

	/**
	 * Marks a refresh as running and tells the listener.
	 */
	protected void startRefreshing() {
		// A second start while running would call the listener twice.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderLayout.setState(TFILoadingLayout.State.REFRESHING);
		if (null != mRefreshListener) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Marks a load of the next page as running and tells the listener.
	 */
	protected void startLoading() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterLayout.setState(TFILoadingLayout.State.REFRESHING);
		if (null != mRefreshListener) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * Scroll-load for lists and grids: when the view comes to rest, or is flung, with its end in
	 * sight, the next page is asked for while there is more data and no refresh is running.
	 */
	void loadOnScrollStateChanged(int scrollState) {
		if (isScrollLoadEnabled() && hasMoreData() && !isPullRefreshing()
				&& (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						|| AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState)
				&& isReadyForPullUp()) {
			// Needs no mPullLoading check, because startLoading returns early while a load runs.
			startLoading();
		}
	}

	/**
	 * Whether a list or grid shows its very top: it has no rows, or its first row is fully in
	 * sight.
	 */
	static boolean isFirstRowInSight(AbsListView view) {
		final ListAdapter adapter = view.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		if (view.getFirstVisiblePosition() == 0 && view.getChildCount() > 0) {
			// A first row starting above the top padding is partly scrolled out of sight.
			return view.getChildAt(0).getTop() >= view.getPaddingTop();
		}
		return false;
	}

	/**
	 * Whether a list or grid shows the bottom of the row at lastPosition fully, or rows past it:
	 * true when it has no rows.
	 */
	static boolean isRowInSight(AbsListView view, int lastPosition) {
		final ListAdapter adapter = view.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		final int lastVisiblePosition = view.getLastVisiblePosition();
		// Rows past lastPosition, such as footer rows, are in sight, so lastPosition has been
		// passed.
		if (lastVisiblePosition > lastPosition) {
			return true;
		}
		if (lastVisiblePosition == lastPosition) {
			// Children exist only for visible rows, so the child index is the position minus the
			// first visible position.
			final View lastChild = view.getChildAt(lastVisiblePosition - view.getFirstVisiblePosition());
			return null != lastChild && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
		}
		return false;
	}

	private boolean canPullDown() {
		return mPullRefreshEnabled && !mPullRefreshing && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && !mPullLoading && isReadyForPullUp();
	}

	/**
	 * Picks the pull a move of deltaY starts, if any.
	 */
	private void startPullIfNeeded(float y) {
		final float deltaY = y - mLastMotionY;
		// The slop is measured from the down point, because mLastMotionY is not moved until a pull
		// starts.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return;
		}
		if (deltaY > 0 && canPullDown()) {
			mPullMode = PULL_DOWN;
		} else if (deltaY < 0 && canPullUp()) {
			mPullMode = PULL_UP;
		} else {
			return;
		}
		stopSmoothScroll();
		// Starts from the current scroll, so catching the header while it animates back continues
		// from where it is instead of jumping.
		mPullOffset = Math.abs(getScrollY());
		// Reset here so the slop distance itself does not move the header.
		mLastMotionY = y;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With both gestures off, children get every touch.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = ev.getY();
				mPullMode = PULL_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (PULL_NONE == mPullMode) {
					startPullIfNeeded(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPullMode = PULL_NONE;
				break;
			default:
				break;
		}
		// Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture comes
		// to onTouchEvent.
		return PULL_NONE != mPullMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. below a short list.
				mLastMotionY = ev.getY();
				mPullMode = PULL_NONE;
				// True is needed to receive the following moves of this gesture.
				return true;
			case MotionEvent.ACTION_MOVE: {
				if (PULL_NONE == mPullMode) {
					startPullIfNeeded(ev.getY());
					return true;
				}
				final float deltaY = ev.getY() - mLastMotionY;
				mLastMotionY = ev.getY();
				if (PULL_DOWN == mPullMode) {
					pullHeaderLayout(deltaY);
				} else {
					pullFooterLayout(deltaY);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Cleared before the release handlers run. A listener that calls
				// onPullDownRefreshComplete at once must see PULL_NONE, or the header would stay
				// shown.
				final int mode = mPullMode;
				mPullMode = PULL_NONE;
				if (PULL_DOWN == mode) {
					onHeaderReleased();
				} else if (PULL_UP == mode) {
					onFooterReleased();
				}
				// False when no pull ran, such as a tap.
				return PULL_NONE != mode;
			}
			default:
				return false;
		}
	}

	private void pullHeaderLayout(float deltaY) {
		// With FRICTION 2.5, a 100 px finger move pulls the header 40 px. The clamp at 0 keeps a
		// push back up from scrolling past the resting position.
		mPullOffset = Math.max(0, mPullOffset + deltaY / FRICTION);
		scrollTo(0, -Math.round(mPullOffset));
		// A zero height gives a ratio of 1 instead of dividing by zero.
		mHeaderLayout.onPull(mHeaderHeight > 0 ? mPullOffset / mHeaderHeight : 1f);
		// The pull must go strictly past the header's height. With a hidden header the height is
		// 0, so any pull counts.
		mHeaderLayout.setState(mPullOffset > mHeaderHeight ? TFILoadingLayout.State.RELEASE_TO_REFRESH
				: TFILoadingLayout.State.PULL_TO_REFRESH);
	}

	private void pullFooterLayout(float deltaY) {
		// Subtracted because an upward finger move gives a negative deltaY.
		mPullOffset = Math.max(0, mPullOffset - deltaY / FRICTION);
		scrollTo(0, Math.round(mPullOffset));
		mFooterLayout.onPull(mFooterHeight > 0 ? mPullOffset / mFooterHeight : 1f);
		// With no more data, the footer keeps its no-more-data hint while pulled.
		if (mHasMoreData) {
			mFooterLayout.setState(mPullOffset > mFooterHeight
					? TFILoadingLayout.State.RELEASE_TO_REFRESH
					: TFILoadingLayout.State.PULL_TO_REFRESH);
		}
	}

	private void onHeaderReleased() {
		// Uses the state set by the last move.
		if (TFILoadingLayout.State.RELEASE_TO_REFRESH == mHeaderLayout.getState()) {
			// Stops with the header fully shown for the length of the refresh.
			smoothScrollTo(-mHeaderHeight, SCROLL_DURATION);
			startRefreshing();
		} else {
			mHeaderLayout.setState(TFILoadingLayout.State.RESET);
			smoothScrollTo(0, SCROLL_DURATION);
		}
	}

	private void onFooterReleased() {
		// With no more data, a release only scrolls back and asks for nothing.
		if (mHasMoreData && TFILoadingLayout.State.RELEASE_TO_REFRESH == mFooterLayout.getState()) {
			smoothScrollTo(mFooterHeight, SCROLL_DURATION);
			startLoading();
		} else {
			if (mHasMoreData) {
				mFooterLayout.setState(TFILoadingLayout.State.RESET);
			}
			smoothScrollTo(0, SCROLL_DURATION);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		final int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		// Measured with unspecified height to get their natural heights, which set how far a pull
		// must go.
		mHeaderLayout.measure(childWidthSpec, unspecified);
		mFooterLayout.measure(childWidthSpec, unspecified);
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		mFooterHeight = mFooterLayout.getMeasuredHeight();

		// Given unspecified height, this layout takes the scrolling view's height only. The header
		// and footer lie outside its bounds.
		if (MeasureSpec.UNSPECIFIED == heightMode) {
			mRefreshableView.measure(childWidthSpec, unspecified);
			height = mRefreshableView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		} else {
			final int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
			mRefreshableView.measure(childWidthSpec,
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final int right = left + mRefreshableView.getMeasuredWidth();
		final int bottom = top + mRefreshableView.getMeasuredHeight();

		// The header sits just above the top padding and the footer just below the content.
		// Negative and positive scroll values reveal them.
		mHeaderLayout.layout(left, top - mHeaderHeight, right, top);
		mRefreshableView.layout(left, top, right, bottom);
		mFooterLayout.layout(left, bottom, right, bottom + mFooterHeight);

		// A refresh started before the header was measured shows the header once its height is
		// known.
		if (mPullRefreshing && PULL_NONE == mPullMode && null == mSmoothScroller
				&& getScrollY() <= 0 && getScrollY() != -mHeaderHeight) {
			scrollTo(0, -mHeaderHeight);
		}
	}

	private int getScrollTarget() {
		// The animation's destination if one runs, so the complete methods see where the scroll is
		// heading.
		return null != mSmoothScroller ? mSmoothScroller.mTo : getScrollY();
	}

	private void stopSmoothScroll() {
		if (null != mSmoothScroller) {
			mSmoothScroller.stop();
			mSmoothScroller = null;
		}
	}

	private void smoothScrollTo(int y, int duration) {
		stopSmoothScroll();
		if (getScrollY() == y) {
			return;
		}
		// A zero duration jumps straight there, which also keeps the zero out of the fraction's
		// divisor.
		if (duration <= 0) {
			scrollTo(0, y);
			return;
		}
		mSmoothScroller = new SmoothScroller(getScrollY(), y, duration);
		post(mSmoothScroller);
	}

	/**
	 * Moves the scroll position from one value to another over a duration, one step per frame.
	 */
	private final class SmoothScroller implements Runnable {

		private final Interpolator mInterpolator = new DecelerateInterpolator();

		private final int mFrom;

		private final int mTo;

		private final long mDuration;

		private long mStartTime = -1;

		private boolean mStopped = false;

		SmoothScroller(int from, int to, long duration) {
			mFrom = from;
			mTo = to;
			mDuration = duration;
		}

		@Override
		public void run() {
			if (mStopped) {
				return;
			}
			final long now = SystemClock.uptimeMillis();
			// Timed from the first frame rather than from construction, so a late first frame does
			// not skip the start.
			if (mStartTime < 0) {
				mStartTime = now;
			}
			// For example, with a 150 ms duration, 75 ms gives a fraction of 0.5. The decelerate
			// curve turns that into 0.75, so a scroll from 0 to -120 is at -90.
			final float fraction = Math.min(1f, (now - mStartTime) / (float) mDuration);
			scrollTo(0, mFrom + Math.round((mTo - mFrom) * mInterpolator.getInterpolation(fraction)));
			if (fraction < 1f) {
				postDelayed(this, FRAME_DELAY);
			} else if (mSmoothScroller == this) {
				mSmoothScroller = null;
			}
		}

		void stop() {
			// The flag makes any frame still posted return at once.
			mStopped = true;
			removeCallbacks(this);
		}
	}

	/**
	 * The header or footer: a spinner and a hint, plus (header only) the time of the last update.
	 * Its content can be hidden, leaving the layout with no height.
	 */
	protected static class LoadingLayout extends FrameLayout implements TFILoadingLayout {

		private final boolean mIsHeader;

		private final LinearLayout mContainer;

		private final ProgressBar mProgressBar;

		private final TFTextView mHintView;

		private final TFTextView mTimeView;

		private State mState = State.NONE;

		public LoadingLayout(Context context, boolean isHeader) {
			super(context);
			mIsHeader = isHeader;

			mContainer = new LinearLayout(context);
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			mContainer.setGravity(Gravity.CENTER);
			mContainer.setMinimumHeight(dip(isHeader ? 60 : 50));
			mContainer.setPadding(0, dip(8), 0, dip(8));

			mProgressBar = new ProgressBar(context);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.GONE);
			final LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dip(20),
					dip(20));
			progressParams.rightMargin = dip(10);
			mContainer.addView(mProgressBar, progressParams);

			final LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);

			mHintView = new TFTextView(context);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setTextColor(0xFF666666);
			mHintView.setGravity(Gravity.CENTER);
			texts.addView(mHintView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (isHeader) {
				mTimeView = new TFTextView(context);
				mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				mTimeView.setTextColor(0xFF999999);
				mTimeView.setGravity(Gravity.CENTER);
				mTimeView.setVisibility(View.GONE);
				final LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				timeParams.topMargin = dip(4);
				texts.addView(mTimeView, timeParams);
			} else {
				mTimeView = null;
			}

			mContainer.addView(texts, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			addView(mContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			// Sets the initial hint text.
			setState(State.RESET);
		}

		private int dip(float value) {
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					getResources().getDisplayMetrics()));
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void setState(State state) {
			mState = state;

			// Busy states force full alpha, because onPull may have left the content faded.
			final boolean busy = (State.REFRESHING == state || State.LOADING == state);
			mProgressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
			if (busy) {
				mContainer.setAlpha(1f);
			}

			final String name;
			switch (state) {
				case RELEASE_TO_REFRESH:
					name = mIsHeader ? "tf_widget_ptr_release_refresh" : "tf_widget_ptr_release_load";
					break;
				case REFRESHING:
				case LOADING:
					name = mIsHeader ? "tf_widget_ptr_refreshing" : "tf_widget_ptr_loading";
					break;
				case NO_MORE_DATA:
					name = "tf_widget_ptr_no_more";
					break;
				default:
					name = mIsHeader ? "tf_widget_ptr_pull_down" : "tf_widget_ptr_pull_up";
					break;
			}
			mHintView.setText(TFStrings.get(getContext(), name));
		}

		/**
		 * Fades the content in as it is pulled out, fully shown at its own height.
		 */
		@Override
		public void onPull(float scaleOfLayout) {
			// The scale goes past 1 when pulled beyond the layout's height, so it is clamped.
			mContainer.setAlpha(Math.max(0f, Math.min(1f, scaleOfLayout)));
		}

		@Override
		public int getContentSize() {
			// Before the first layout the height is 0, so the measured height is used instead.
			return mContainer.getHeight() > 0 ? mContainer.getHeight() : mContainer.getMeasuredHeight();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			if (null == mTimeView) {
				return;
			}
			if (TextUtils.isEmpty(label)) {
				mTimeView.setVisibility(View.GONE);
			} else {
				mTimeView.setText(String.format(TFStrings.get(getContext(), "tf_widget_ptr_last_updated"),
						label));
				mTimeView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Hides or shows the content; hidden, the layout takes no room.
		 */
		public void show(boolean show) {
			// Hidden content makes this layout measure 0 high. The next measure then sets the
			// header or footer height to 0.
			mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
