/*
 * A centred dialog showing a title and a single-choice list of SelectorData rows, each with a left
 * text, an optional right text and a radio button. The caller supplies the rows, the index to mark
 * as chosen and one click listener. A row tap and a radio check change both go to that listener,
 * with a view whose tag is the row position. The dialog paints only the given index as chosen and
 * does not record later choices itself.
 */
package com.telvavan.client.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFSelectorDialog extends Dialog {
    /**
     * One list row: left is always shown, while right is shown only when non-empty.
     */
    public static class SelectorData {
        public String left;
        public String right;
        public String shownText;
        public String value;
    }
    
    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups.
     */
    class SelectorCell {
        TFTextView leftText;
        TFTextView rightText;
        RadioButton radio;
    }
    
    private SelectorData[] mData;
    private View.OnClickListener mItemOnClickListener;
    private Context mContext;
    private TFListView1 mList;
    /**
     * Row painted with the checked radio image; it is set only in the constructor.
     */
    private int mLastSelectedIndex;
    /**
     * Read in getView, so a change affects rows bound after the call.
     */
    private boolean isRadioVisible = true;
    
    /**
     * Forwards radio check changes to the item listener, which can read the row from the radio's
     * tag.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mItemOnClickListener.onClick(buttonView);
        }
    };
    
    @SuppressWarnings("deprecation")
    public TFSelectorDialog(Context context, String title, SelectorData[] data,
        int lastIndex, View.OnClickListener itemOnclickListener) {
        super(context, TFResourceManager.getResourceID("TFDialog", "style"));
        setContentView(TFResourceManager.getResourceID("view_dialog_selector", "layout"));
        // The window wraps its content, is centred and is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        mContext = context;
        mData = data;
        mLastSelectedIndex = lastIndex;
        mItemOnClickListener = itemOnclickListener;
        TFTextView dialogTitle = (TFTextView) findViewById(TFResourceManager.getResourceID(
            "dialog_title", "id"));
        dialogTitle.setText(title);
        mList = (TFListView1) findViewById(TFResourceManager.getResourceID("list_selector", "id"));
        mList.showBottomDivider();
        mList.setAdapter(new SelectorListAdapter());
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int maxHeight = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("height_450", "dimen"));
        mList.setMaxHeight(maxHeight);
        // Removes the overscroll effect at the list ends.
        ViewCompat.setOverScrollMode(mList, ViewCompat.OVER_SCROLL_NEVER);
        // The back key and touches outside the dialog both dismiss it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }
    
    public void setRadioVisible(boolean isVisible) {
        this.isRadioVisible = isVisible;
    }
    
    private class SelectorListAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(mContext);
        private final int id =
            TFResourceManager.getResourceID("cell_selector_dialog", "layout");
        
        @Override
        public int getCount() {
            return mData.length;
        }
        
        @Override
        public Object getItem(int position) {
            return mData[position];
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports ID 0.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectorCell cell = null;
            if (convertView == null) {
                convertView = inflater.inflate(id, null);
                cell = new SelectorCell();
                cell.leftText =
                    (TFTextView) convertView.findViewById(TFResourceManager.getResourceID("text_left",
                        "id"));
                cell.rightText =
                    (TFTextView) convertView.findViewById(TFResourceManager.getResourceID("text_right",
                        "id"));
                cell.radio = (RadioButton) convertView.findViewById(TFResourceManager.getResourceID("radio", "id"));
                cell.radio.setOnCheckedChangeListener(mOnCheckedChangeListener);
                // The cell is stored under the layout resource ID as a keyed tag, while the plain
                // tag holds the position, so the two don't overwrite each other.
                convertView.setTag(id, cell);
                convertView.setOnClickListener(mItemOnClickListener);
            } else {
                cell = (SelectorCell) convertView.getTag(id);
            }
            // Positions are set again on every bind because recycled views move between rows; both
            // listeners read these tags.
            convertView.setTag(position);
            cell.radio.setTag(position);
            // The checked look comes from swapping the button drawable, not from setChecked.
            // Example: with lastIndex 2, only row 2 shows btn_radio_checked and every other row
            // shows btn_radio_normal.
            if (position == mLastSelectedIndex) {
                cell.radio.setButtonDrawable(TFResourceManager.getResourceID("btn_radio_checked", "drawable"));
            } else {
                cell.radio.setButtonDrawable(TFResourceManager.getResourceID("btn_radio_normal", "drawable"));
            }
            SelectorData data = mData[position];
            cell.leftText.setText(data.left);
            // A row without right text drops it from the layout with GONE. VISIBLE is set back
            // explicitly because a recycled view may come from a row that hid it.
            if (TextUtils.isEmpty(data.right)) {
                cell.rightText.setVisibility(View.GONE);
            } else {
                cell.rightText.setVisibility(View.VISIBLE);
                cell.rightText.setText(data.right);
            }
            if (!isRadioVisible) {
                cell.radio.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        
    }
}
