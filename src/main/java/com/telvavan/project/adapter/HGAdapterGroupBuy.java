/*
 * Lists group-buy products as rows of picture, name, intro, a struck-through present price and a
 * group price, reusing row views through a ViewHolder kept in each row's tag. The row's button
 * writes the tapped product into the shared shop cart from TFDataEngine and then opens the order
 * address screen. Which cart fields are written depends on the product's category id: "1" fills
 * the armor slots and "2" the accessory slots. setData swaps the backing array, getCount reads it,
 * and a null array gives zero rows.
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
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;

public class HGAdapterGroupBuy extends BaseAdapter {

	private Object[] mData;
	private final LayoutInflater mInflater;

	private Context mContext;

	public HGAdapterGroupBuy(Context ctx, Object[] data) {
		mContext = ctx;
		mData = data;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Only replaces the array; the list shows the new rows after notifyDataSetChanged is called,
	 * since BaseAdapter redraws only then.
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
		// Ids are positions, so they do not stay with an item when setData changes the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cellItem;
		ViewHolder viewHolder;

		// The holder is built only for a freshly inflated row; a recycled row brings its holder in
		// its tag, so the lookups and the cache-type setting run once per row view.
		if (convertView == null) {
			cellItem = mInflater.inflate(R.layout.cell_groupbuy_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.mImgProduct = (TFUrlImageView) cellItem
					.findViewById(R.id.img_product);
			viewHolder.mImgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			viewHolder.mTxtProductName = (TFTextView) cellItem
					.findViewById(R.id.text_product_name);
			viewHolder.mTxtProductIntro = (TFTextView) cellItem
					.findViewById(R.id.text_product_intro);
			viewHolder.mTxtGroupPrice = (TFTextView) cellItem
					.findViewById(R.id.text_zk_price);
			viewHolder.mTxtPresentPrice = (TFTextView) cellItem
					.findViewById(R.id.text_ori_price);
			viewHolder.mBtnStatus = (Button) cellItem
					.findViewById(R.id.btn_status);

			cellItem.setTag(viewHolder);
		} else {
			cellItem = convertView;
			viewHolder = (ViewHolder) cellItem.getTag();
		}

		// Elements must be TFArmor even though the constructor accepts any Object[]; the item is
		// final so the click listener below reads this row's product.
		final TFArmor armor = (TFArmor) mData[position];

		viewHolder.mTxtProductName.setText(armor.getProductName());
		viewHolder.mTxtProductIntro.setText(armor.getIntro());
		viewHolder.mTxtPresentPrice.setText(TFStrings.get(mContext,
				"title_money_flag")
				+ armor.getPresentPrice());
		// setFlags replaces the paint's flags with exactly strike-through and anti-alias, and it
		// runs on each bind, so recycled rows keep the same look.
		viewHolder.mTxtPresentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG 
				 |Paint.ANTI_ALIAS_FLAG);
		viewHolder.mTxtGroupPrice.setText(TFStrings.get(mContext,
				"title_money_flag")
				+ armor.getGroupPrice());
		viewHolder.mBtnStatus.setText(TFStrings.get(mContext,
				"lable_fast_shop"));
		// A new listener is set on each bind, so a recycled row's button acts on the product now
		// shown, not the one it was first built for.
		viewHolder.mBtnStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The cart is not cleared here, so fields set by earlier picks stay; a category
				// other than "1" or "2" writes nothing yet still opens the address screen, and
				// both branches set order type "2".
				if ("1".equals(armor.getCategoryId())) {

					TFDataEngine
							.getInstance(mContext)
							.getShopCart()
							.setArmorId(armor.getId());
					TFDataEngine
					.getInstance(mContext)
					.getShopCart()
					.setArmorName(armor.getProductName());
					TFDataEngine
					.getInstance(mContext)
					.getShopCart()
					.setProductImage1(armor.getSpic());
					TFDataEngine.getInstance(mContext).getShopCart()
							.setArmorPrice(armor.getGroupPrice());
					TFDataEngine.getInstance(mContext).getShopCart()
							.setOtype("2");
					
				} else if ("2".equals(armor.getCategoryId())) {
					
					TFDataEngine
					.getInstance(mContext)
					.getShopCart()
					.setAccessId(armor.getId());
					TFDataEngine
					.getInstance(mContext)
					.getShopCart()
					.setAccessName(armor.getProductName());
					TFDataEngine
					.getInstance(mContext)
					.getShopCart()
					.setProductImage2(armor.getSpic());
					TFDataEngine.getInstance(mContext).getShopCart()
							.setAccessPrice(armor.getGroupPrice());
					TFDataEngine.getInstance(mContext).getShopCart()
							.setOtype("2");
				}

				Intent orderIntent = new Intent();

				orderIntent.setClass(mContext, HGActivityOrderAddress.class);

				mContext.startActivity(orderIntent);
			}
		});

		viewHolder.mImgProduct.setDefaultDrawable(mContext.getResources()
				.getDrawable(R.drawable.bg_edittext_white));
		viewHolder.mImgProduct.setImageFromUrl(armor.getSpic());

		return cellItem;
	}

	private static class ViewHolder {
		private TFUrlImageView mImgProduct;
		private TFTextView mTxtProductName;
		private TFTextView mTxtProductIntro;
		private TFTextView mTxtPresentPrice;
		private TFTextView mTxtGroupPrice;
		private Button mBtnStatus;
	}
}
