/*
 * Binds TFShowPic entries to a comment list, one cell_comment_list_item per entry showing a round
 * avatar, nickname, content text and creation time. The data comes through the constructor or
 * setData. getView reuses the offered convertView directly when there is one, taking its
 * ViewHolder from the tag, and inflates a new row and holder only when there is none.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlCircleImageView;

public class HGAdapterComment extends BaseAdapter{

    private Context mContext = null;
    private Object[] mData = null;
    private final LayoutInflater mInflater;	

    
    public HGAdapterComment(Context context, Object[] data) {
    	super();
    	this.mContext = context;		
    	this.mData = data;
    	mInflater = LayoutInflater.from(context);
    }
    
    
    //set adapter data
    public void setData(TFShowPic[] data){
    	// The array reference is replaced without notifying observers, so the caller must call
    	// notifyDataSetChanged for the list to show the new comments.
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
        	convertView = mInflater.inflate(R.layout.cell_comment_list_item, null);
            holder = new ViewHolder();
            holder.mImgHeadPic= (TFUrlCircleImageView)convertView.findViewById(R.id.img_headpic);
            // The cache type is configured once at inflation, and the holder keeps that configured
            // view for later rebinds.
            holder.mImgHeadPic.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
            holder.mTxtNickName = (TFTextView)convertView.findViewById(R.id.text_nick_name);
            holder.mTxtMessage = (TFTextView)convertView.findViewById(R.id.text_comm_content);
            holder.mTxtDate = (TFTextView)convertView.findViewById(R.id.text_comm_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
		
        // Elements must be TFShowPic. Each bind rewrites all three texts and the avatar, so
        // nothing from a recycled row's previous comment remains.
        TFShowPic message = (TFShowPic) mData[position];
        holder.mTxtNickName.setText(message.getNickName());
        holder.mTxtMessage.setText(message.getContents());        
        holder.mTxtDate.setText(message.getCreateTime());
                
        // The default head icon is set before the avatar URL is requested for this row.
        holder.mImgHeadPic.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.icon_head_default));
        holder.mImgHeadPic.setImageFromUrl(message.getHeadPic());
		
        return convertView;
	}          

    
    private static class ViewHolder {
		private TFTextView mTxtNickName;
		private TFTextView mTxtMessage;
		private TFTextView mTxtDate;
		private TFUrlCircleImageView mImgHeadPic;
    }
}
