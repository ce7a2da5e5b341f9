/*
 * Binds an array of TFCity records to a list or grid, with one cell_area row per entry showing the
 * province name. The host supplies the array in the constructor or later through setData. Rows are
 * recycled: the ViewHolder stored in each row's tag means findViewById runs only when a row is
 * first inflated.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFCity;
import com.telvavan.client.base.ui.TFTextView;

public class HGAdapterArea extends BaseAdapter{

    private Context mContext = null;
    private Object[] mData = null;
    private final LayoutInflater mInflater;	

    
    public HGAdapterArea(Context context, Object[] data) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    }
    
    
    //set adapter data
    public void setData(TFCity[] data){
    	// Only the array reference is swapped and no observers are notified, so the caller must
    	// call notifyDataSetChanged for the list to redraw.
    	if(mData != null){
    		mData = null;
    	}
    	mData = data;		
    }
    
    
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cellItem = null;
    	ViewHolder holder = null;            
        
        if (convertView == null) {
        	cellItem = mInflater.inflate(R.layout.cell_area, null);
            holder = new ViewHolder();
            holder.mTxtArea = (TFTextView)cellItem.findViewById(R.id.text_title);           
            cellItem.setTag(holder);
        } else {
        	cellItem = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
		
        // Every element must be a TFCity, including those passed as Object[] to the constructor,
        // or this cast throws ClassCastException.
        TFCity area = (TFCity) mData[position];
        holder.mTxtArea.setText(area.getProvinceName());
		
        return cellItem;
	}          

    
    private static class ViewHolder {
		private TFTextView mTxtArea;
    }
}
