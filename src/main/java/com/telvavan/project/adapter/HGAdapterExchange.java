/*
 * Lists TFArmor items that can be exchanged for points, each row showing the picture, name, intro,
 * point cost, a struck-through present price and a status button. On every bind getView compares
 * the item's score with the points in TFDataEngine's user info. The button is disabled when the
 * cost is higher than the points. Otherwise setExchangeEnabled enables it and attaches a listener
 * that writes the item into the shared shop cart and opens HGActivityOrderAddress. The button text
 * comes from a string key that the chosen branch returns.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;

public class HGAdapterExchange extends BaseAdapter{

    private Context mContext = null;
    private Object[] mData = null;
    private final LayoutInflater mInflater;	
    
    
    public HGAdapterExchange(Context context, Object[] data) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    }
    
    
    //set adapter data
    public void setData(TFArmor[] data){
    	// Only the reference is swapped here, so the host must call notifyDataSetChanged for the
    	// rows to be rebuilt.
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
        	cellItem = mInflater.inflate(R.layout.cell_score_exchange_list_item, null);
            holder = new ViewHolder();
            
            holder.mImgProduct = (TFUrlImageView)cellItem.findViewById(R.id.img_product);            
            holder.mTxtProductName = (TFTextView)cellItem.findViewById(R.id.text_product_name);
            holder.mTxtProductIntro = (TFTextView)cellItem.findViewById(R.id.text_product_intro);
            holder.mTxtExchangePoint = (TFTextView)cellItem.findViewById(R.id.text_zk_price);
            holder.mTxtPresentPrice = (TFTextView)cellItem.findViewById(R.id.text_ori_price);
            holder.mBtnStatus = (Button)cellItem.findViewById(R.id.btn_status);

            cellItem.setTag(holder);
        } else {
        	cellItem = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
		
        final TFArmor armor = (TFArmor) mData[position];

        holder.mTxtProductName.setText(armor.getProductName());
        holder.mTxtProductIntro.setText(armor.getIntro());
        holder.mTxtPresentPrice.setText(TFStrings.get(mContext, "title_money_flag") + armor.getPresentPrice());
        
        // setFlags replaces the whole flag set of this view's paint with strike-through plus
        // anti-alias, so the present price is drawn crossed out next to the point cost.
        holder.mTxtPresentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG );    
        holder.mTxtExchangePoint.setText(armor.getScore() + TFStrings.get(mContext, "title_point_flag"));
        
        //status
        int scorePoint = Integer.valueOf(armor.getScore());
        // The item's score must parse as a decimal integer, because Integer.valueOf throws
        // NumberFormatException otherwise and that exception leaves getView. The same holds for
        // the user's points below.
        TFUserInfo userInfo = TFDataEngine.getInstance(mContext).getUserInfo();
        String status = "";
        
        // Without user info no balance check runs and the button is enabled. With it, only a cost
        // higher than the points disables the button: a cost of 500 against 300 points disables
        // it, while 300 against 300 enables it.
        if(userInfo != null){
            int currScore = Integer.valueOf(userInfo.getPoints());
            
            if(scorePoint > currScore){
            	status = "label_score_not_enough";
            	holder.mBtnStatus.setEnabled(false);
            	// Clearing the listener matters because a recycled row reuses this button, which
            	// could still carry an exchange listener bound to another item.
            	holder.mBtnStatus.setOnClickListener(null);
            }
            else{
            	status = setExchangeEnabled(holder, armor);
            }            
        }else{
        	status = setExchangeEnabled(holder, armor);
        }	
        
        // status holds a string key, not display text; TFStrings.get turns it into the button
        // label.
        holder.mBtnStatus.setText(TFStrings.get(mContext, status));
        
        holder.mImgProduct.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.bg_edittext_white));
        holder.mImgProduct.setImageFromUrl(armor.getSpic());
	
        return cellItem;
	}          

	
	/**
	 * Enables the button, attaches a new click listener that captures this row's armor, and
	 * returns the key for the exchange label. A fresh listener on every bind keeps a recycled
	 * button from acting on the item it showed before.
	 */
	private String setExchangeEnabled(ViewHolder holder, final TFArmor armor){
		
		String status = "lable_exchange";
		
		holder.mBtnStatus.setEnabled(true);
		
		holder.mBtnStatus.setOnClickListener(new View.OnClickListener() {						
        	public void onClick(View v) {			
        		
        		// Category id "1" fills the cart's armor id, name and first image slot. Any other
        		// value, including null, fills the access id, name and second image slot. The
        		// fields of the other slot are left as they were.
        		if("1".equals(armor.getCategoryId())){
                	TFDataEngine.getInstance(mContext).getShopCart().setArmorId(armor.getId());
                	TFDataEngine.getInstance(mContext).getShopCart().setArmorName(armor.getProductName());                                  	
                	TFDataEngine.getInstance(mContext).getShopCart().setProductImage1(armor.getSpic());
        		}else{
        			TFDataEngine.getInstance(mContext).getShopCart().setAccessId(armor.getId());
                	TFDataEngine.getInstance(mContext).getShopCart().setAccessName(armor.getProductName());
                	TFDataEngine.getInstance(mContext).getShopCart().setProductImage2(armor.getSpic());        			
        		}
        		
            	// These fields are written in both branches, and every cart write finishes before
            	// the order activity is started.
            	TFDataEngine.getInstance(mContext).getShopCart().setOtype("3");
            	TFDataEngine.getInstance(mContext).getShopCart().setExchangeScore(armor.getScore());

            	//go to the order info
            	Intent orderIntent = new Intent();
            	orderIntent.setClass(mContext, HGActivityOrderAddress.class);
            	mContext.startActivity(orderIntent);

        	}  
		});
		
		return status;
	}
	
	
    private static class ViewHolder {
		private TFTextView mTxtProductName;
		private TFTextView mTxtProductIntro;
		private TFTextView mTxtExchangePoint;
		private TFTextView mTxtPresentPrice;
		private TFUrlImageView mImgProduct;
		private Button mBtnStatus;
    }
}
