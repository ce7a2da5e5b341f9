/*
 * Shows a user's comments as rows with a nickname, the comment text, its creation time, a head
 * picture and a product picture, each picture loaded from a URL. Rows are recycled through a
 * ViewHolder stored in the row's tag, and getView casts each element to TFMessage. A null array
 * gives zero rows.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFMessage;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;

public class HGAdapterMyComment extends BaseAdapter {

	private Object[] mData;
	private final LayoutInflater mInflater;

	private Context mContext;

	public HGAdapterMyComment(Context ctx, Object[] data) {
		mContext = ctx;
		mData = data;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Swaps the array only; the list redraws after notifyDataSetChanged.
	 */
	public void setData(TFMessage[] list) {
		mData = null;
		mData = list;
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

		View cellItem;
		ViewHolder viewHolder;

		// Only a new row gets the findViewById lookups and the URL cache type on both images;
		// reused rows take the holder from their tag.
		if (convertView == null) {
			cellItem = mInflater.inflate(R.layout.cell_my_comment_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.mImgHeadPic = (TFUrlImageView) cellItem
					.findViewById(R.id.img_headpic); 
			viewHolder.mImgHeadPic.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.mImgArmor = (TFUrlImageView) cellItem
					.findViewById(R.id.img_armor);
			viewHolder.mImgArmor.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.mTxtNickName = (TFTextView) cellItem
					.findViewById(R.id.text_nick_name);
			viewHolder.mTxtMessage = (TFTextView) cellItem
					.findViewById(R.id.text_message);
			viewHolder.mTxtDate = (TFTextView) cellItem
					.findViewById(R.id.text_date);

			cellItem.setTag(viewHolder);
		} else {
			cellItem = convertView;
			viewHolder = (ViewHolder) cellItem.getTag();
		}

		// Elements must be TFMessage; the constructor's Object[] parameter admits others, which
		// would fail this cast.
		TFMessage message = (TFMessage) mData[position];

		viewHolder.mTxtNickName.setText(message.getNickName());
		viewHolder.mTxtMessage.setText(message.getMessage());
		viewHolder.mTxtDate.setText(message.getCreateTime());
		// Each image gets its fallback drawable before its URL on every bind: the head picture a
		// head icon, the product picture a plain white background.
		viewHolder.mImgHeadPic.setDefaultDrawable(mContext.getResources()
				.getDrawable(R.drawable.icon_my_info_head));
		viewHolder.mImgHeadPic.setImageFromUrl(message.getHeadPic());
		viewHolder.mImgArmor.setDefaultDrawable(mContext.getResources()
				.getDrawable(R.drawable.bg_edittext_white));
		viewHolder.mImgArmor.setImageFromUrl(message.getPicSM());

		return cellItem;
	}

	private static class ViewHolder {
		private TFUrlImageView mImgHeadPic;
		private TFUrlImageView mImgArmor;
		private TFTextView mTxtNickName;
		private TFTextView mTxtMessage;
		private TFTextView mTxtDate;
	}
}
