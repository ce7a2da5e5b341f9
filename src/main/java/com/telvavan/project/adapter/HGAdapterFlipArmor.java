/*
 * Binds TFArmor items to flip cells, one cell_product_flip_item per entry showing the large
 * picture, the present price and a favourites count with an icon that depends on the favourite
 * flag. The host passes two click listeners, which are attached once when a cell is inflated. On
 * every bind the image and favourites views are re-tagged with the row position as a string, so
 * the host's listeners can tell which item a tap belongs to even after cells are recycled.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;

public class HGAdapterFlipArmor extends BaseAdapter{

    private Context mContext = null;
    private Object[] mData = null;
    private final LayoutInflater mInflater;	

   
    /**
     * These listeners are supplied by the host: the first receives taps on the image view, the
     * second taps on the favourites text view.
     */
    private View.OnClickListener mFlipViewClickListener;
    private View.OnClickListener mClickListener;
    
    
    public HGAdapterFlipArmor(Context context, Object[] data, View.OnClickListener onFlipViewClickListener, View.OnClickListener clickListener) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    	
    	this.mFlipViewClickListener = onFlipViewClickListener;
    	this.mClickListener = clickListener;
    	
    }
    
    
    //set adapter data
    public void setData(TFArmor[] data){
    	// Only the reference changes and no notification is sent; the host must call
    	// notifyDataSetChanged to redraw.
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

		ViewHolder holder = null;            
        
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.cell_product_flip_item, null);
            holder = new ViewHolder();
            holder.mImgProduct = (TFUrlImageView)convertView.findViewById(R.id.img_product);
            holder.mImgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
            // Listeners are attached only at inflation, because they are the same for every row
            // and the per-row information travels in the tags instead.
            holder.mImgProduct.setOnClickListener(mFlipViewClickListener);
            holder.mTxtPrice = (TFTextView)convertView.findViewById(R.id.text_price);
            
            holder.mTxtFavo = (TFTextView)convertView.findViewById(R.id.text_favo);
            holder.mTxtFavo.setOnClickListener(mClickListener);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
		
        TFArmor armor = (TFArmor) mData[position];
        holder.mTxtPrice.setText(TFStrings.get(mContext, "title_money_flag") + armor.getPresentPrice());
        holder.mTxtFavo.setText(armor.getFavos());    
        
        Drawable drawable;
        // Any non-zero getIsfavos value selects the selected favourites icon, and zero selects the
        // normal one.
        if(armor.getIsfavos() != 0){
        	drawable= mContext.getResources().getDrawable(R.drawable.img_favos_selected);
        	// setBounds is required because setCompoundDrawables draws with the drawable's current
        	// bounds, and without it the icon would have empty bounds and not appear.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.mTxtFavo.setCompoundDrawables(drawable, null, null, null);
        }else{
        	drawable= mContext.getResources().getDrawable(R.drawable.img_favos_normal);    
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.mTxtFavo.setCompoundDrawables(drawable, null, null, null);
        }        
        
        // tags carry the position for the click listeners
        holder.mTxtFavo.setTag(position + "");
        
        holder.mImgProduct.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.bg_edittext_white));
        // This cell loads the item's getHpic picture rather than the getSpic one the other product
        // cells use.
        holder.mImgProduct.setImageFromUrl(armor.getHpic());
        // The tag is rewritten on each bind so a recycled image reports its current row; position
        // 4, for example, is stored as "4" for the listener to parse back.
        holder.mImgProduct.setTag(position + "");
	
        return convertView;
	}          

    
    private static class ViewHolder {
		private TFTextView mTxtPrice;
		private TFTextView mTxtFavo;
		private TFUrlImageView mImgProduct;
		
    }
}
