/*
 * Lists products as rows with a picture, a name and an intro, taken from an array whose elements
 * getView casts to TFArmor. A newly inflated row gets a ViewHolder in its tag and reused rows read
 * it back, so the lookups and the URL cache setting happen once per row view. A null array yields
 * zero rows, and rows carry no click handling of their own.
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

public class HGAdapterProductIntro extends BaseAdapter {

	private Object[] mData;
	private final LayoutInflater mInflater;

	private Context mContext;

	public HGAdapterProductIntro(Context ctx, Object[] data) {
		mContext = ctx;
		mData = data;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Swaps the array only; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setData(TFArmor[] list) {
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

		if (convertView == null) {
			cellItem = mInflater
					.inflate(R.layout.cell_product_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mImgProduct = (TFUrlImageView) cellItem
					.findViewById(R.id.img_product);
			viewHolder.mImgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.mTxtProductName = (TFTextView) cellItem
					.findViewById(R.id.text_product_name);
			viewHolder.mTxtProductIntro = (TFTextView) cellItem
					.findViewById(R.id.text_product_intro);

			cellItem.setTag(viewHolder);
		} else {
			cellItem = convertView;
			viewHolder = (ViewHolder) cellItem.getTag();
		}

		TFArmor armor = (TFArmor) mData[position];

		viewHolder.mTxtProductName.setText(armor.getProductName());
		viewHolder.mTxtProductIntro.setText(armor.getIntro());

		// The fallback drawable is set again before each URL, on every bind of a new or recycled
		// row.
		viewHolder.mImgProduct.setDefaultDrawable(mContext.getResources()
				.getDrawable(R.drawable.bg_edittext_white));
		viewHolder.mImgProduct.setImageFromUrl(armor.getSpic());

		return cellItem;
	}

	private static class ViewHolder {
		private TFUrlImageView mImgProduct;
		private TFTextView mTxtProductName;
		private TFTextView mTxtProductIntro;
	}
}
