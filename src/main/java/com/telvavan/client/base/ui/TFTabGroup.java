/*
 * A table whose rows look like one grouped block. Rows are created on demand by addViewAt; every
 * other way of adding a child throws. Each row is a TableRow tagged with its index and wired to
 * the shared row click handler. After each change to rows, clickability or visibility,
 * checkItemBackground recounts the visible rows and gives the first, last and middle ones their
 * top, low, mid or single background, or none for unclickable rows. dispatchDraw then draws
 * one-pixel dividers under rows and beside flagged columns, using the visible-row range cached by
 * that recount.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFTabGroup extends TableLayout {
    public static final int CELL_INDEX_LEFT = 0;
    public static final int CELL_INDEX_EDIT = 1;
    public static final int CELL_INDEX_RIGHT = 2;
    
    public interface OnRowClickedListener {
        public void onRowClicked(int rowIndex);
    }
    
    /** 用于记录对应的行是否画分割线 */
    private SparseBooleanArray mRowDrawDivider = new SparseBooleanArray();
    /** 用于记录对应的列是否画分割线 */
    private SparseBooleanArray mColumnDrawDivider = new SparseBooleanArray();
    /** 用于记录对应的行是否可点击 */
    private SparseBooleanArray mRowClickable = new SparseBooleanArray();
    private OnRowClickedListener mOnRowClickedListener = null;
    /**
     * One drawable reused for every divider line; its bounds are reset before each draw.
     */
    private Drawable mDivider;
    /**
     * Indexes of the first and last visible rows, or -1 when there are none. Only
     * getVisibleRowCount refreshes them, so dispatchDraw uses the values from the last background
     * check.
     */
    private int mFirstVisibleRowIndex = -1;
    private int mLastVisibleRowIndex = -1;
    private Context mContext;
    
    public TFTabGroup(Context context) {
        this(context, null);
    }
    
    public TFTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Zeroed after super, so it overrides any padding given in XML attributes.
        setPadding(0, 0, 0, 0);
        setBackgroundResource(TFResourceManager.getResourceID("bg_tab_group", "drawable"));
        mDivider = getResources().getDrawable(TFResourceManager.getResourceID("line_cbd0d9", "drawable"));
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup r = (ViewGroup) getChildAt(i);
            // Bottom dividers default to on. The last visible row and hidden rows get none.
            if (i != mLastVisibleRowIndex && r.getVisibility() == View.VISIBLE && mRowDrawDivider.get(i, true)) {
                // One pixel tall and the full table width, just below the row.
                mDivider.setBounds(0, r.getBottom(), getWidth(), r.getBottom() + 1);
                mDivider.draw(canvas);
            }
            if (r.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int j = 0; j < r.getChildCount(); j++) {
                // Column dividers are off by default; a flagged column gets a one-pixel line at
                // its right edge, running the row's full height.
                if (mColumnDrawDivider.get(j, false)) {
                    View c = r.getChildAt(j);
                    mDivider.setBounds(c.getRight(), r.getTop(), c.getRight() + 1, r.getBottom());
                    mDivider.draw(canvas);
                }
            }
        }
    }
    
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The inherited addView overloads, including those used for XML children, end up here, so
        // rows can come only from addViewAt.
        throw new IllegalStateException("\"addView\" method in DFTabGroup is forbidden");
    }
    
    @Override
    protected boolean addViewInLayout(View child, int index,
        android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        throw new IllegalStateException("\"addView\" method in DFTabGroup is forbidden");
    }
    
    public void addViewAt(View v, int rowIndex, int columnIndex) {
        addViewAt(v, rowIndex, columnIndex, null);
    }
    
    public void addViewAt(View v, int rowIndex, int columnIndex, TableRow.LayoutParams lp) {
        int childCount = getChildCount();
        TableRow tr = null;
        // Missing rows up to rowIndex are created in order. Example: with 2 rows and rowIndex 4,
        // delta is 3, so rows 2, 3 and 4 are added, leaving tr at row 4.
        if (rowIndex > childCount - 1) {
            int delta = rowIndex - childCount + 1;
            for (int i = 0; i < delta; i++) {
                tr = new TableRow(mContext);
                tr.setTag(i + childCount);
                tr.setOnClickListener(mOnClickListener);
                // New rows start clickable, which replaces any setRowClickable value stored for
                // that index before the row existed.
                mRowClickable.put(i + childCount, true);
                // Calls the parent's addViewInLayout directly, bypassing this class's throwing
                // override; false lets it request a layout.
                super.addViewInLayout(tr, -1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT), false);
            }
        } else {
            tr = (TableRow) getChildAt(rowIndex);
        }
        // columnIndex is used only when no params are given; caller params keep their own column.
        if (null == lp) {
            lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
            lp.column = columnIndex;
        }
        tr.addView(v, lp);
        checkItemBackground();
    }
    
    public View getItem(int rowIndex, int cellIndex) {
        View v = null;
        // Rows not yet created give null; cellIndex is a child position within the row, not a
        // table column.
        if (rowIndex > getChildCount() - 1) {
            return null;
        } else {
            ViewGroup tr = (ViewGroup) getChildAt(rowIndex);
            v = tr.getChildAt(cellIndex);
        }
        return v;
    }
    
    public void setOnRowClickedListener(OnRowClickedListener listener) {
        mOnRowClickedListener = listener;
    }
    
    public void setRowDrawDivider(int rowIndex, boolean drawDivider) {
        // Only stored; it takes effect on the next draw, since no redraw is requested here.
        mRowDrawDivider.put(rowIndex, drawDivider);
    }
    
    public void setColumnDrawDivider(int columnIndex, boolean drawDivider) {
        mColumnDrawDivider.put(columnIndex, drawDivider);
    }
    
    public void setRowClickable(int rowIndex, boolean clickable) {
        mRowClickable.put(rowIndex, clickable);
        // Backgrounds are reapplied at once, so the row's look follows its new clickable state.
        checkItemBackground();
    }
    
    public void setRowVisibility(int rowIndex, int visibility) {
        // Indexes past the last row are ignored.
        if (rowIndex < getChildCount()) {
            getChildAt(rowIndex).setVisibility(visibility);
            checkItemBackground();
        }
    }
    
    public int getRowVisibility(int rowIndex) {
        if (rowIndex < getChildCount()) {
            return getChildAt(rowIndex).getVisibility();
        } else {
            // Rows that don't exist yet count as GONE.
            return View.GONE;
        }
    }
    
    private void checkItemBackground() {
        int visibleCount = getVisibleRowCount();
        // With no visible row, nothing is reset and old backgrounds stay.
        if (visibleCount <= 0) {
            return;
        } else if (1 == visibleCount) {
            View v = getChildAt(mFirstVisibleRowIndex);
            // SparseBooleanArray.get returns false for an index that was never set, and such a row
            // gets no background.
            if (mRowClickable.get(mFirstVisibleRowIndex)) {
                v.setBackgroundResource(TFResourceManager.getResourceID("bg_tab_group_all", "drawable"));
            } else {
                v.setBackgroundDrawable(null);
            }
        } else {
            // Example: five rows with row 0 GONE give first 1 and last 4. Row 1 gets top, row 4
            // gets low, rows 2 and 3 get mid, and row 0 keeps whatever it had.
            View v = getChildAt(mFirstVisibleRowIndex);
            if (mRowClickable.get(mFirstVisibleRowIndex)) {
                v.setBackgroundResource(TFResourceManager.getResourceID("bg_tab_group_top", "drawable"));
            } else {
                v.setBackgroundDrawable(null);
            }
            v = getChildAt(mLastVisibleRowIndex);
            if (mRowClickable.get(mLastVisibleRowIndex)) {
                v.setBackgroundResource(TFResourceManager.getResourceID("bg_tab_group_low", "drawable"));
            } else {
                v.setBackgroundDrawable(null);
            }
            // The range lies strictly between the first and last visible rows; hidden rows in
            // between get backgrounds as well.
            for (int i = mFirstVisibleRowIndex + 1; i < mLastVisibleRowIndex; i++) {
                v = getChildAt(i);
                if (mRowClickable.get(i)) {
                    v.setBackgroundResource(TFResourceManager.getResourceID("bg_tab_group_mid", "drawable"));
                } else {
                    v.setBackgroundDrawable(null);
                }
            }
        }
    }
    
    private int getVisibleRowCount() {
        int allCount = getChildCount();
        int count = 0;
        // Both are reset before counting, so a table with no visible rows leaves them at -1.
        mFirstVisibleRowIndex = mLastVisibleRowIndex = -1;
        for (int i = 0; i < allCount; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                if (-1 == mFirstVisibleRowIndex) {
                    mFirstVisibleRowIndex = i;
                }
                mLastVisibleRowIndex = i;
                count++;
            }
        }
        return count;
    }
    
    /**
     * Public field. It is attached to each row when the row is created, and the row's tag gives
     * the index passed on.
     */
    public View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row set unclickable reports no click.
            if (mOnRowClickedListener != null && mRowClickable.get((Integer) v.getTag())) {
                mOnRowClickedListener.onRowClicked((Integer) v.getTag());
            }
        }
    };
}
