package com.telvavan.project.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.telvavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one adapter item a page, filling the view. A swipe along the flip orientation (styleable
 * attribute flip_orientation, vertical by default) flips to the next or previous page; a short or
 * slow swipe falls back to the page it started on. Flipping on past the first or last page shows
 * the over-flip mode (attribute overFlipMode, glow by default). The flip listener hears of every
 * page the view comes to rest on.
 */
public class FlipView extends FrameLayout {

	public interface OnFlipListener {
		void onFlippedToPage(FlipView v, int position, long id);
	}

	public interface OnOverFlipListener {
		void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious,
				float overFlipDistance, float flipDistancePerPage);
	}

	private static final int VERTICAL = 0;

	private static final int FLIP_DURATION = 300;

	/** Share of the finger's travel past the end that a rubber band follows. */
	private static final float RUBBER_BAND_FRICTION = 0.35f;

	/** Farthest a rubber band stretches, in pages. */
	private static final float RUBBER_BAND_MAX = 0.3f;

	private final boolean mIsVertical;

	private final OverFlipMode mOverFlipMode;

	private final int mTouchSlop;

	private final int mMinFlingVelocity;

	private final int mMaxFlingVelocity;

	private final EdgeEffect mEdgeStart;

	private final EdgeEffect mEdgeEnd;

	private ListAdapter mAdapter;

	private int mPageCount = 0;

	private OnFlipListener mOnFlipListener;

	/** Pages shown, by position: the page at rest and its neighbours. */
	private final SparseArray<View> mActivePages = new SparseArray<View>();

	/** The item view type of each page shown, by position. */
	private final SparseIntArray mActiveTypes = new SparseIntArray();

	/** Page views no longer shown, by item view type, handed back to the adapter. */
	private final SparseArray<List<View>> mScrapPages = new SparseArray<List<View>>();

	/** The page the view rests on. */
	private int mCurrentPage = 0;

	/** Where the view shows, in pages: 1.25 is a quarter of the way from page 1 to page 2. */
	private float mFlipPosition = 0;

	private ValueAnimator mFlipAnimator;

	private boolean mIsFlipping = false;

	private float mDownPrimary;

	private float mDownSecondary;

	private float mFlipStartPosition;

	private VelocityTracker mVelocityTracker;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipView);
		// Any value but 0 means horizontal.
		mIsVertical = a.getInt(R.styleable.FlipView_flip_orientation, VERTICAL) == VERTICAL;
		// The attribute's integer indexes OverFlipMode, so it must follow the enum's order: 0 is
		// GLOW, 1 is RUBBER_BAND. A larger value throws.
		mOverFlipMode = OverFlipMode.values()[a.getInt(R.styleable.FlipView_overFlipMode,
				OverFlipMode.GLOW.ordinal())];
		a.recycle();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mEdgeStart = new EdgeEffect(context);
		mEdgeEnd = new EdgeEffect(context);
		setWillNotDraw(false);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// The old adapter's views are of no use to the new one.
		removeAllViews();
		mActivePages.clear();
		mActiveTypes.clear();
		mScrapPages.clear();
		mCurrentPage = 0;
		// Also clamps page 0 to the new adapter and fetches its pages.
		onDataChanged();
	}

	public void setOnFlipListener(OnFlipListener onFlipListener) {
		mOnFlipListener = onFlipListener;
	}

	/**
	 * Flips to the page at the given position over a short animation.
	 *
	 * @throws IllegalArgumentException when the adapter has no such page
	 */
	public void smoothFlipTo(int page) {
		if (page < 0 || page >= mPageCount) {
			throw new IllegalArgumentException("no page " + page + " of " + mPageCount);
		}
		flipTo(page);
	}

	private void onDataChanged() {
		stopFlipAnimation();
		mIsFlipping = false;
		mPageCount = mAdapter == null ? 0 : mAdapter.getCount();
		// Every page is fetched again from the adapter; the view rests where it was, or on the
		// last page when the data got shorter.
		for (int i = mActivePages.size() - 1; i >= 0; i--) {
			scrapPage(mActivePages.keyAt(i));
		}
		// 7 with 5 pages becomes 4; with no pages min gives -1 and max lifts it to 0.
		mCurrentPage = Math.max(0, Math.min(mCurrentPage, mPageCount - 1));
		mFlipPosition = mCurrentPage;
		updatePages();
	}

	/** Attaches the pages around the flip position, detaches the others, then places them. */
	private void updatePages() {
		// Pages from one before to one after the flip position: at 2.25 that is pages 1 to 4, at 0
		// pages 0 and 1. With no pages last is below first, so the adapter, which may then be
		// null, is never asked.
		int first = Math.max(0, (int) Math.floor(mFlipPosition) - 1);
		int last = Math.min(mPageCount - 1, (int) Math.ceil(mFlipPosition) + 1);
		for (int i = mActivePages.size() - 1; i >= 0; i--) {
			int position = mActivePages.keyAt(i);
			if (position < first || position > last) {
				scrapPage(position);
			}
		}
		for (int position = first; position <= last; position++) {
			if (mActivePages.get(position) == null) {
				int type = mAdapter.getItemViewType(position);
				List<View> scrap = mScrapPages.get(type);
				// Reuses the last scrapped view of the same type; null when there is none.
				View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
				View page = mAdapter.getView(position, convertView, this);
				mActivePages.put(position, page);
				mActiveTypes.put(position, type);
				addView(page);
			}
		}
		placePages();
	}

	private void scrapPage(int position) {
		View page = mActivePages.get(position);
		// Types come from mActiveTypes, and negative ones, such as the adapter's ignore type, are
		// never put on the scrap heap.
		int type = mActiveTypes.get(position);
		mActivePages.remove(position);
		mActiveTypes.delete(position);
		removeView(page);
		if (type >= 0) {
			List<View> scrap = mScrapPages.get(type);
			if (scrap == null) {
				scrap = new ArrayList<View>();
				mScrapPages.put(type, scrap);
			}
			scrap.add(page);
		}
	}

	/** Moves every attached page to its place for the current flip position. */
	private void placePages() {
		int pageSize = mIsVertical ? getHeight() : getWidth();
		for (int i = 0; i < mActivePages.size(); i++) {
			// In pages from the flip position: page 3 at 2.25 sits 0.75 of a page below, or to the
			// right.
			float offset = mActivePages.keyAt(i) - mFlipPosition;
			View page = mActivePages.valueAt(i);
			if (mIsVertical) {
				page.setTranslationY(offset * pageSize);
			} else {
				page.setTranslationX(offset * pageSize);
			}
			// Before the first layout every page sits at 0, so only the page in sight is shown.
			page.setVisibility(Math.abs(offset) < 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Page size is known only after layout, so the pages are placed again then.
		placePages();
	}

	private void setFlipPosition(float position) {
		mFlipPosition = position;
		updatePages();
		invalidate();
	}

	private void flipTo(final int page) {
		stopFlipAnimation();
		// Already there: no animation, but the page still counts as reached, so the listener hears
		// when it differs from the current page.
		if (mFlipPosition == page) {
			onFlipEnded(page);
			return;
		}
		mFlipAnimator = ValueAnimator.ofFloat(mFlipPosition, page);
		mFlipAnimator.setDuration(FLIP_DURATION);
		mFlipAnimator.setInterpolator(new DecelerateInterpolator());
		mFlipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setFlipPosition((Float) animation.getAnimatedValue());
			}
		});
		mFlipAnimator.addListener(new AnimatorListenerAdapter() {
			// A cancel is followed by onAnimationEnd; the flag keeps a cancelled flip from
			// settling on its target.
			private boolean mCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					// Cleared first, so the touch code no longer sees a flip running.
					mFlipAnimator = null;
					onFlipEnded(page);
				}
			}
		});
		mFlipAnimator.start();
	}

	/** The view comes to rest on a page; the listener hears of it when the page changed. */
	private void onFlipEnded(int page) {
		setFlipPosition(page);
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (mOnFlipListener != null) {
				mOnFlipListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
			}
		}
	}

	private void stopFlipAnimation() {
		if (mFlipAnimator != null) {
			ValueAnimator animator = mFlipAnimator;
			// Cleared before cancel so the view counts no flip running while the cancel callbacks
			// run.
			mFlipAnimator = null;
			animator.cancel();
		}
	}

	private float primary(MotionEvent ev) {
		return mIsVertical ? ev.getY() : ev.getX();
	}

	private float secondary(MotionEvent ev) {
		return mIsVertical ? ev.getX() : ev.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no pages every touch goes to the children untouched.
		if (mPageCount == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownPrimary = primary(ev);
			mDownSecondary = secondary(ev);
			trackVelocity(ev);
			// A touch during a flip catches the page where it is.
			if (mFlipAnimator != null) {
				stopFlipAnimation();
				startFlipping(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!mIsFlipping) {
				float dPrimary = Math.abs(primary(ev) - mDownPrimary);
				float dSecondary = Math.abs(secondary(ev) - mDownSecondary);
				// A flip starts only past the touch slop and more along the flip axis than across
				// it; otherwise the children keep the gesture.
				if (dPrimary > mTouchSlop && dPrimary > dSecondary) {
					startFlipping(ev);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that never became a flip drops its velocity data.
			if (!mIsFlipping) {
				recycleVelocityTracker();
			}
			break;
		default:
			break;
		}
		// True takes the rest of the gesture away from the pages.
		return mIsFlipping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPageCount == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no page took the touch.
			stopFlipAnimation();
			mDownPrimary = primary(ev);
			mDownSecondary = secondary(ev);
			startFlipping(ev);
			// True on down is needed to receive the rest of the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsFlipping) {
				startFlipping(ev);
			}
			dragTo(primary(ev));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsFlipping) {
				onRelease(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
			}
			return true;
		default:
			return true;
		}
	}

	private void startFlipping(MotionEvent ev) {
		mIsFlipping = true;
		// The down point moves to where the flip starts so the page does not jump by the touch
		// slop.
		mDownPrimary = primary(ev);
		mFlipStartPosition = mFlipPosition;
		if (getParent() != null) {
			// Stops an enclosing scroller from taking the gesture while a flip is under way.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void dragTo(float primary) {
		int pageSize = mIsVertical ? getHeight() : getWidth();
		if (pageSize <= 0) {
			return;
		}
		// A finger moving up, or left, moves forward: with a height of 1000, dragging up 250 from
		// page 1 gives 1.25.
		float position = mFlipStartPosition - (primary - mDownPrimary) / pageSize;
		// How far past the ends in pages: negative before the first page, positive after the last.
		float overFlip = position < 0 ? position : position > mPageCount - 1 ? position - (mPageCount - 1) : 0;
		if (overFlip != 0) {
			float edge = overFlip < 0 ? 0 : mPageCount - 1;
			if (mOverFlipMode == OverFlipMode.RUBBER_BAND) {
				// An over-flip of 0.5 stretches 0.175; from about 0.86 on the stretch stays at
				// 0.3.
				float stretch = Math.min(RUBBER_BAND_MAX, Math.abs(overFlip) * RUBBER_BAND_FRICTION);
				position = edge + Math.signum(overFlip) * stretch;
			} else {
				position = edge;
				(overFlip < 0 ? mEdgeStart : mEdgeEnd).onPull(Math.abs(overFlip) / 10f);
			}
		}
		setFlipPosition(position);
	}

	private void onRelease(boolean canceled) {
		mIsFlipping = false;
		float velocity = 0;
		if (mVelocityTracker != null) {
			// 1000 gives pixels per second, capped at the maximum fling velocity.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			velocity = mIsVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
		}
		recycleVelocityTracker();
		mEdgeStart.onRelease();
		mEdgeEnd.onRelease();
		int page;
		if (canceled) {
			// A cancelled gesture returns to the page it rested on.
			page = mCurrentPage;
		} else if (Math.abs(velocity) > mMinFlingVelocity) {
			// A fling goes on the way the finger moved: up or left is the next page.
			page = velocity < 0 ? (int) Math.floor(mFlipPosition) + 1 : (int) Math.ceil(mFlipPosition) - 1;
		} else {
			// A slow release settles on the nearest page: 1.5 goes to 2.
			page = Math.round(mFlipPosition);
		}
		// Clamped so that flings at either end settle on the first or last page.
		flipTo(Math.max(0, Math.min(page, mPageCount - 1)));
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		boolean more = drawEdge(canvas, mEdgeStart, mIsVertical ? 0 : 270);
		more |= drawEdge(canvas, mEdgeEnd, mIsVertical ? 180 : 90);
		if (more) {
			// Keeps redrawing while a glow fades.
			postInvalidateOnAnimation();
		}
	}

	/** Draws a glow along the edge the rotation turns to the top; true while it still shows. */
	private boolean drawEdge(Canvas canvas, EdgeEffect edge, int rotation) {
		if (edge.isFinished()) {
			return false;
		}
		int width = getWidth();
		int height = getHeight();
		int save = canvas.save();
		// EdgeEffect draws along the top edge: 0 and 180 turn it to the top and bottom, 270 and 90
		// to the left and right, where width and height swap.
		if (rotation == 270) {
			canvas.rotate(270);
			canvas.translate(-height, 0);
			edge.setSize(height, width);
		} else if (rotation == 90) {
			canvas.rotate(90);
			canvas.translate(0, -width);
			edge.setSize(height, width);
		} else {
			canvas.rotate(rotation, width / 2f, height / 2f);
			edge.setSize(width, height);
		}
		boolean more = edge.draw(canvas);
		canvas.restoreToCount(save);
		return more;
	}
}
