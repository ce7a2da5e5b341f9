/*
 * Binds an array of TFArmor items to a grid, one cell_product_grid_item per entry showing the
 * item's small picture and its present price. The data arrives through the constructor or setData.
 * getView inflates a cell and its ViewHolder only when no recycled view is offered, and rebinds
 * the price and picture on every call so a reused cell shows only its current item.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;

public class HGAdapterArmor extends BaseAdapter{

    private Context mContext = null;
    private Object[] mData = null;
    private final LayoutInflater mInflater;	

    
    public HGAdapterArmor(Context context, Object[] data) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    }
    
    
    //set adapter data
    public void setData(TFArmor[] data){
    	// Only the array reference is replaced and nothing notifies observers, so the caller has
    	// to call notifyDataSetChanged afterwards.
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
        	cellItem = mInflater.inflate(R.layout.cell_product_grid_item, null);
            holder = new ViewHolder();
            holder.mImgProduct = (TFUrlImageView)cellItem.findViewById(R.id.img_product);
            // The cache type is set once per inflated cell, because the holder keeps the same
            // image view across rebinds.
            holder.mImgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
            holder.mTxtPrice = (TFTextView)cellItem.findViewById(R.id.text_price);
            cellItem.setTag(holder);
        } else {
        	cellItem = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
		
        
        TFArmor armor = (TFArmor) mData[position];
        // The text is whatever TFStrings.get returns for the key title_money_flag, directly
        // followed by the present price with no separator.
        holder.mTxtPrice.setText(TFStrings.get(mContext, "title_money_flag") + armor.getPresentPrice());
        
        // The default drawable is set on every bind, so it is in place before setImageFromUrl is
        // called for this row's picture.
        holder.mImgProduct.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.bg_edittext_white));
        holder.mImgProduct.setImageFromUrl(armor.getSpic());
	
        return cellItem;
	}          

    
    private static class ViewHolder {
		private TFTextView mTxtPrice;
		private TFUrlImageView mImgProduct;
    }
}
