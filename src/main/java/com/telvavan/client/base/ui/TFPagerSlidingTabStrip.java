/*
 * Keeps a horizontal row of text tabs in step with a ViewPager and paints the indicator, underline
 * and dividers itself in onDraw. setViewPager puts the strip's own listener on the pager and
 * builds one tab view per adapter page in mTabsContainer, so child i always stands for page i.
 * From then on the listener's callbacks update mCurrentPosition and mCurrentPositionOffset, which
 * onDraw reads to place the indicator and scrollToChild uses to keep the tab in view, and each
 * callback is then handed on to mDelegatePageListener. Until setViewPager runs, mTabCount is 0, so
 * onDraw and scrollToChild do nothing.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telvavan.R;

/**
 * A row of tabs over a ViewPager, one tab a page titled by the adapter's page title. Tapping a tab
 * shows its page; the indicator under the tabs follows the pager as it is swiped, and the row
 * scrolls to keep the current tab in view. The pager's page changes are passed on to the listener
 * set with setOnPageChangeListener.
 */
public class TFPagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab views in adapter order. updateTabStyles, scrollToChild and onDraw all look
     * tabs up by page index with getChildAt.
     */
    private final LinearLayout mTabsContainer;
    /**
     * Shared by the indicator and the underline; its colour is set again before each drawRect.
     */
    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private ViewPager mPager;
    /**
     * The pager's own listener slot is taken by mPageListener in setViewPager, so a caller that
     * wants page changes has to register here.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mTabCount;
    /**
     * The page at the left of a swipe and the fraction from 0 to 1 moved towards the next page, as
     * reported by onPageScrolled; an offset of 0 puts the indicator exactly under
     * mCurrentPosition.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;
    /**
     * Last scroll target, kept so that the many onPageScrolled calls of a swipe skip scrollTo when
     * the target has not moved.
     */
    private int mLastScrollX = 0;

    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mDividerColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mScrollOffset;
    private int mTabBackgroundResId;
    private boolean mShouldExpand;
    private boolean mTextAllCaps;

    private int mTabTextColor;
    private int mTabSelectedTextColor;
    private float mTabTextSize;

    public TFPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width when the tabs are narrower,
        // which the weighted tabs of mShouldExpand need to share the full width; without
        // setWillNotDraw(false) this ViewGroup would skip onDraw and no indicator would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        // Defaults are given in dp and turned into pixels with the screen density, e.g. at density
        // 2 the indicator is 6 px high and the scroll offset 104 px.
        final float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TFPagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.TFPagerSlidingTabStrip_pstsIndicatorColor,
                getResources().getColor(R.color.pink));
        mUnderlineColor = a.getColor(R.styleable.TFPagerSlidingTabStrip_pstsUnderlineColor,
                getResources().getColor(R.color.color_divider));
        mDividerColor = a.getColor(R.styleable.TFPagerSlidingTabStrip_pstsDividerColor,
                getResources().getColor(R.color.color_divider));
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.TFPagerSlidingTabStrip_pstsIndicatorHeight,
                (int) (3 * density));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.TFPagerSlidingTabStrip_pstsUnderlineHeight,
                (int) (1 * density));
        mDividerPadding = a.getDimensionPixelSize(R.styleable.TFPagerSlidingTabStrip_pstsDividerPadding,
                (int) (12 * density));
        mTabPadding = a.getDimensionPixelSize(R.styleable.TFPagerSlidingTabStrip_pstsTabPaddingLeftRight,
                (int) (24 * density));
        mScrollOffset = a.getDimensionPixelSize(R.styleable.TFPagerSlidingTabStrip_pstsScrollOffset,
                (int) (52 * density));
        mTabBackgroundResId = a.getResourceId(R.styleable.TFPagerSlidingTabStrip_pstsTabBackground, 0);
        mShouldExpand = a.getBoolean(R.styleable.TFPagerSlidingTabStrip_pstsShouldExpand, false);
        mTextAllCaps = a.getBoolean(R.styleable.TFPagerSlidingTabStrip_pstsTextAllCaps, true);
        a.recycle();

        mTabTextColor = getResources().getColor(R.color.black);
        // Read after the typed array so a styled indicator colour also colours the selected tab's
        // text.
        mTabSelectedTextColor = mIndicatorColor;
        mTabTextSize = getResources().getDimension(R.dimen.font_size_14);

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(1 * density);
    }

    /**
     * Builds the tabs from the pager's adapter and follows the pager from now on. The pager must
     * already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any listener set directly on the pager.
        pager.setOnPageChangeListener(mPageListener);
        // Starts the indicator under the page already shown rather than under tab 0.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        buildTabs();
    }

    /** The listener that gets the pager's page changes, passed on by this strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void buildTabs() {
        mTabsContainer.removeAllViews();
        // The tab count is fixed here; scrollToChild, onDraw and updateTabStyles all rely on it
        // matching the container's children.
        mTabCount = mPager.getAdapter().getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            TFTextView tab = new TFTextView(getContext());
            // A null title gives an empty tab; with all caps on, the title becomes a plain
            // upper-cased String, so any styling spans in it are dropped.
            tab.setText(title == null ? "" : (mTextAllCaps ? title.toString().toUpperCase() : title));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (mTabBackgroundResId != 0) {
                tab.setBackgroundResource(mTabBackgroundResId);
            }
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // When expanding, width 0 with weight 1 splits the container evenly among tabs;
            // otherwise each tab wraps its text plus mTabPadding on each side.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            TFTextView tab = (TFTextView) mTabsContainer.getChildAt(i);
            // Compares with the pager's current item, not mCurrentPosition, which during a swipe
            // holds the left page rather than the selected one.
            tab.setTextColor(i == mPager.getCurrentItem() ? mTabSelectedTextColor : mTabTextColor);
        }
    }

    /**
     * Offset is in pixels into the tab. Example: tab left 300, offset 40, mScrollOffset 104 gives
     * 300 + 40 - 104 = 236, leaving the moving point 104 px from the strip's left edge; the first
     * tab with no offset is not shifted, so the row returns to 0.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor and before any tabs exist.
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The indicator lies under the current tab, moved towards the next one by the swipe offset.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Linear blend towards the next tab. Example: offset 0.25, current tab 0..100, next
        // 100..260 gives left 25 and right 140; the last tab has no next one to read.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // Drawn after the indicator, so where they overlap at the bottom edge the underline's
        // colour shows; it spans the whole container, including tabs scrolled out of sight.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // One divider between each pair of neighbours and none after the last, inset by
        // mDividerPadding at top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Guards getChildAt against a page with no tab, such as when the adapter grew after
            // buildTabs.
            if (position < mTabCount) {
                // The swipe fraction becomes pixels within the current tab's width, so the row
                // scrolls smoothly along with the swipe.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles the row lines up on the selected tab with no in-tab offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without a swipe (a tap or setCurrentItem) moves the indicator at once.
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            // Text colours change here, once per selection, not on every scroll step.
            updateTabStyles();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    };
}
