/*
 * Shows TFArmor items as grid cells holding an image and a checkbox, with a delete mode in which
 * tapping a cell toggles the item's checked flag. setDeleteMode only stores the flag, so cells
 * change when the grid next calls getView. In delete mode the checkbox mirrors TFArmor.isChecked,
 * and the shared click listener flips both the box and the model, so the selection lives in the
 * data and survives cell recycling.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.ui.TFUrlImageView;

public class HGAdapterCollection extends BaseAdapter{

    private Context mContext = null;
    /**
     * This field is public so the host can read the entries' checked flags once the selection is
     * made. Replacing the array through setData also replaces that selection state.
     */
    public Object[] mData = null;
    private final LayoutInflater mInflater;
	private boolean isDeleMode = false;
	
    
    public HGAdapterCollection(Context context, Object[] data) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    }
    
    
    //set adapter data
    public void setData(TFArmor[] data){
    	if(mData != null){
    		mData = null;
    	}
    	mData = data;		
    }
    
    
    public void setDeleteMode(boolean isDelete){
    	isDeleMode = isDelete;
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
        	cellItem = mInflater.inflate(R.layout.cell_collection_grid_item, null);
            holder = new ViewHolder();
            holder.mCheckBox = (CheckBox)cellItem.findViewById(R.id.check_delete);
            holder.mImgProduct = (TFUrlImageView)cellItem.findViewById(R.id.img_product);
            holder.mImgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
           
            cellItem.setTag(holder);
        } else {
        	cellItem = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
		
        TFArmor armor = (TFArmor) mData[position];
        
        // Every cell requests its image at a fixed 240 by 240, set on each bind before the URL
        // load.
        holder.mImgProduct.setImageWidth(240);
        holder.mImgProduct.setImageHeight(240);
        
        holder.mImgProduct.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.bg_edittext_white));
        holder.mImgProduct.setImageFromUrl(armor.getSpic());
        
        if(isDeleMode){
        	holder.mCheckBox.setVisibility(View.VISIBLE);
        	// The box is rewritten from the model each time, because a recycled cell may still
        	// show the tick of the item it held before.
        	if(armor.isChecked()){
        		holder.mCheckBox.setChecked(true);
        	}else{
        		holder.mCheckBox.setChecked(false);
        	}
        	// the image tag carries the position for the click listener
        	holder.mImgProduct.setTag(position);  
        	// A single listener instance serves every cell. It finds the row from the image tag
        	// set above rather than from a captured position.
        	cellItem.setOnClickListener(mOnDelModeClickListener);
        }else{
        	holder.mCheckBox.setVisibility(View.INVISIBLE);
        	// This is cleared outside delete mode so a recycled cell stops toggling items, and the
        	// cell stops taking taps (setting a listener made it clickable) so the grid's item click
        	// opens the item.
        	cellItem.setOnClickListener(null);
        	cellItem.setClickable(false);
        }
		
        return cellItem;
	}          

    
    private static class ViewHolder {
		private CheckBox mCheckBox;
		private TFUrlImageView mImgProduct;
    }
	
    
    View.OnClickListener mOnDelModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				// The tag is the boxed Integer position, so toString gives its digits, for example
				// 7 becomes "7" and then 7. A non-numeric tag falls into the catch and the tap
				// changes nothing.
				int pos = Integer.valueOf(v.findViewById(R.id.img_product).getTag().toString());			
				//sync
				boolean isChecked = ((CheckBox) v.findViewById(R.id.check_delete)).isChecked();
				((CheckBox) v.findViewById(R.id.check_delete)).setChecked(!isChecked);
				((TFArmor) mData[pos]).setChecked(!isChecked);			
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
	};
}
