/*
 * Adapter for a list of shop rows, each element of mData cast to TFShopMall. A row shows the
 * shop's name, address and phone, a locate text computed from the current location held by
 * TFDataEngine, and a picture loaded from the shop's pic1 URL. Each row view is inflated once and
 * its children are kept in a ViewHolder tag for reuse. setData swaps the backing array without
 * asking the list to redraw.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShopMall;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;

public class HGAdapterShopMall extends BaseAdapter {

	private Context mContext;
	/**
	 * Elements must be TFShopMall instances because getView casts them, and a null array counts as
	 * an empty list.
	 */
	private Object[] mData;
	private final LayoutInflater mInflater;

	public HGAdapterShopMall(Context context, Object[] listViewData) {

		mContext = context;
		mData = listViewData;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(TFShopMall[] shopsArr) {
		mData = null;
		mData = shopsArr;
	}

	@Override
	public int getCount() {
		return (null == mData) ? 0 : mData.length;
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

		ViewHolder viewHolder;
		// Without a view to reuse, the layout is inflated and its children cached, otherwise the
		// cached holder is read back from the tag.
		if (convertView == null) {
			// ----------ShopMall Item LayoutInflater------------//
			convertView = mInflater.inflate(R.layout.cell_shop_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mImgShopMall = (TFUrlImageView) convertView.findViewById(R.id.img_shopmall);
			// The cache type is set only at inflation, because the same image view carries it
			// across every later reuse.
			viewHolder.mImgShopMall.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.mTxtShopName = (TFTextView) convertView.findViewById(R.id.text_shop_name);
			viewHolder.mTxtShopAddress = (TFTextView) convertView.findViewById(R.id.text_shop_address);
			viewHolder.mTxtShopCall = (TFTextView) convertView.findViewById(R.id.text_shop_call);
			viewHolder.mTxtShopLocate = (TFTextView) convertView.findViewById(R.id.text_shop_locate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ----------set Item Data------------//
		TFShopMall shopInfo = (TFShopMall) mData[position];
		viewHolder.mTxtShopName.setText(shopInfo.getShopName());
		viewHolder.mTxtShopAddress.setText(shopInfo.getAddress());
		viewHolder.mTxtShopCall.setText(shopInfo.getPhone());
		// Any failure while reading the current location is printed and swallowed, so the row
		// still renders; the locate text is then cleared, not left from a recycled row.
		try {
			// The location is read from the TFDataEngine singleton on each bind, so the text
			// reflects the location at the moment the row is drawn.
			viewHolder.mTxtShopLocate.setText(shopInfo.getLocate(TFDataEngine.getInstance(mContext).getLocation()
					.getLatLng()));
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.mTxtShopLocate.setText("");
		}
		// The default drawable is set on every bind, just before this row's pic1 URL is handed to
		// the image view.
		viewHolder.mImgShopMall.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.bg_edittext_white));
		viewHolder.mImgShopMall.setImageFromUrl(shopInfo.getPic1());

		return convertView;
	}

	private static class ViewHolder {
		private TFUrlImageView mImgShopMall;
		private TFTextView mTxtShopName;
		private TFTextView mTxtShopAddress;
		private TFTextView mTxtShopCall;
		private TFTextView mTxtShopLocate;
	}

}
