/*
 * Adapter for a grid of shared pictures held as a list of TFShowPic that addItemLast replaces.
 * getView binds a title, product name and store name (each hidden when empty), the nickname, the
 * favourite count and icon, and a product image fetched through one shared ImageFetcher. A round
 * head icon is loaded from a URL. The click listener given at construction is attached to every
 * row's favourite view, and that view's tag holds the row position as a string, so one listener
 * can tell which row was tapped.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlCircleImageView;
import com.telvavan.client.base.ui.multipull2refresh.ScaleImageView;
import com.telvavan.client.base.ui.multipull2refresh.utils.ImageFetcher;
import com.telvavan.client.base.utils.TFStrings;

import java.util.ArrayList;
import java.util.List;

public class HGAdapterShowPic extends BaseAdapter {

	/**
	 * One fetcher serves every row, and it shows bg_edittext_white while an image is loading.
	 */
	private ImageFetcher mImageFetcher;
	private Context mContext;
	private ArrayList<TFShowPic> mInfos;
	/**
	 * This listener is shared by all rows and receives clicks on the favourite count view.
	 */
	private View.OnClickListener mClickListener;
	private final LayoutInflater mInflater;

	public HGAdapterShowPic(Context context, View.OnClickListener listener) {

		mContext = context;
		mInfos = new ArrayList<TFShowPic>();
		mInflater = LayoutInflater.from(context);
		mClickListener = listener;

		mImageFetcher = new ImageFetcher(mContext, 240);
		mImageFetcher.setLoadingImage(R.drawable.bg_edittext_white);
	}

	/**
	 * Replaces the contents rather than appending: the list is cleared and then filled with datas,
	 * and passing null makes addAll throw.
	 */
	public void addItemLast(List<TFShowPic> datas) {
		mInfos.clear();
		mInfos.addAll(datas);
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// ----------Show Item LayoutInflater------------//
			convertView = mInflater.inflate(R.layout.cell_show_grid_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mImgProduct = (ScaleImageView) convertView.findViewById(R.id.img_product);
			viewHolder.mImgHeadIcon = (TFUrlCircleImageView) convertView.findViewById(R.id.icon_show_headicon);
			viewHolder.mImgHeadIcon.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
			viewHolder.mTxtTitle = (TFTextView) convertView.findViewById(R.id.text_title);
			viewHolder.mTxtProductName = (TFTextView) convertView.findViewById(R.id.text_product_name);
			viewHolder.mTxtShopName = (TFTextView) convertView.findViewById(R.id.text_store_name);
			viewHolder.mTxtUserName = (TFTextView) convertView.findViewById(R.id.text_user_name);
			viewHolder.mTxtFavos = (TFTextView) convertView.findViewById(R.id.text_favo);
			// The listener is attached only once per inflated view, so the position tag set on
			// each bind is what tells rows apart.
			viewHolder.mTxtFavos.setOnClickListener(mClickListener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ----------set Item Data------------//
		TFShowPic infoItem = mInfos.get(position);
		viewHolder.mTxtTitle.setText(infoItem.getTitle());
		// Visibility is set in both branches, so a reused cell whose last title was empty does not
		// stay hidden. Only the empty string hides the view, and a null title is shown.
		if ("".equals(infoItem.getTitle())) {
			viewHolder.mTxtTitle.setVisibility(View.GONE);
		} else {
			viewHolder.mTxtTitle.setVisibility(View.VISIBLE);
			viewHolder.mTxtTitle.setText(infoItem.getTitle());
		}
		if ("".equals(infoItem.getProductName())) {
			viewHolder.mTxtProductName.setVisibility(View.GONE);
		} else {
			viewHolder.mTxtProductName.setVisibility(View.VISIBLE);
			// The product name gets a prefix label read through TFStrings with the key
			// lable_armor_name.
			viewHolder.mTxtProductName.setText(TFStrings.get(mContext, "lable_armor_name") + infoItem.getProductName());
		}
		if ("".equals(infoItem.getStoreName())) {
			viewHolder.mTxtShopName.setVisibility(View.GONE);
		} else {
			viewHolder.mTxtShopName.setVisibility(View.VISIBLE);
			viewHolder.mTxtShopName.setText(TFStrings.get(mContext, "lable_shop_name") + infoItem.getStoreName());
		}
		viewHolder.mTxtUserName.setText(infoItem.getNickName());
		// Any nonzero isfavos picks the selected icon. setBounds is required because
		// setCompoundDrawables draws the drawable at whatever bounds it already has.
		if (infoItem.getIsfavos() != 0) {
			Drawable selectedIcon = mContext.getResources().getDrawable(R.drawable.img_favos_selected);
			selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
			viewHolder.mTxtFavos.setCompoundDrawables(selectedIcon, null, null, null);
		} else {
			Drawable normalIcon = mContext.getResources().getDrawable(R.drawable.img_favos_normal);
			normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());
			viewHolder.mTxtFavos.setCompoundDrawables(normalIcon, null, null, null);
		}
		viewHolder.mTxtFavos.setText(infoItem.getFavos());
		// The tag is rewritten on every bind, because the view may have shown another position
		// before it was reused.
		viewHolder.mTxtFavos.setTag(String.valueOf(position));

		// The scale view receives the item's own width and height before the fetch for its small
		// picture starts.
		viewHolder.mImgProduct.setImageWidth(infoItem.getWidth());
		viewHolder.mImgProduct.setImageHeight(infoItem.getHeight());
		mImageFetcher.loadImage(infoItem.getPicSmall(), viewHolder.mImgProduct);

		// The head icon is given a fixed size of 50 by 50 and a default head drawable before its
		// URL is loaded.
		viewHolder.mImgHeadIcon.setImageWidth(50);
		viewHolder.mImgHeadIcon.setImageHeight(50);
		viewHolder.mImgHeadIcon.setDefaultDrawable(mContext.getResources().getDrawable(R.drawable.icon_head_default));
		viewHolder.mImgHeadIcon.setImageFromUrl(infoItem.getHeadPic());

		return convertView;
	}

	private static class ViewHolder {
		private ScaleImageView mImgProduct;
		private TFUrlCircleImageView mImgHeadIcon;

		private TFTextView mTxtTitle;
		private TFTextView mTxtProductName;
		private TFTextView mTxtShopName;
		private TFTextView mTxtUserName;
		private TFTextView mTxtFavos;
	}
}
