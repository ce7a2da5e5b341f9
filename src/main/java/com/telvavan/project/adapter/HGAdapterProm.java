/*
 * Lists promotions as rows of a URL-loaded picture and a title, from an array whose elements
 * getView casts to TFProm. A ViewHolder kept in each row's tag saves the view lookups on recycled
 * rows. No context is kept, since the inflater is all getView uses, and a null array gives zero
 * rows.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFProm;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;

public class HGAdapterProm extends BaseAdapter {

	private Object[] mData;
	private final LayoutInflater mInflater;

	public HGAdapterProm(Context ctx, Object[] data) {
		mData = data;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the array only; the list shows it after notifyDataSetChanged.
	 */
	public void setData(TFProm[] list) {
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
		// Ids equal positions, so they change when setData reorders the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cellItem;
		ViewHolder viewHolder;

		if (convertView == null) {
			cellItem = mInflater.inflate(
					R.layout.cell_prom_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.imgProm = (TFUrlImageView) cellItem
					.findViewById(R.id.img_prom); 
			viewHolder.imgProm.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.textProm = (TFTextView) cellItem
					.findViewById(R.id.text_prom_title);

			cellItem.setTag(viewHolder);
		} else {
			cellItem = convertView;
			viewHolder = (ViewHolder) cellItem.getTag();
		}

		TFProm prom = (TFProm) mData[position];

		// No placeholder is set, so a recycled row shows nothing until the new promotion's
		// picture arrives.
		viewHolder.imgProm.setImageFromUrl(prom.getPic());
		viewHolder.textProm.setText(prom.getTitle());

		return cellItem;
	}

	private static class ViewHolder {
		private TFUrlImageView imgProm;
		private TFTextView textProm;
	}
}
