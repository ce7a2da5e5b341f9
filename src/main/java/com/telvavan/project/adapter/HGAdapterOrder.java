/*
 * Lists orders where each order's row is a vertical LinearLayout holding one inflated cell per
 * sub-order from getOrders(). Each cell is tagged with the parent order's list position, which the
 * two shared listeners turn back into the order: in normal mode a tap opens the order detail
 * screen, in delete mode it toggles the parent order's checked flag. Unpaid online orders (status
 * "0", pay type "1") get a pay button whose tap refills the shop cart from the order and opens
 * order confirmation through goToPayAction. setDeleteMode and setData only change fields; the list
 * shows the change after notifyDataSetChanged.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.armor.HGActivityOrderConfirm;
import com.telvavan.project.activity.home.armor.HGActivityOrderDetail;

import java.util.List;

public class HGAdapterOrder extends BaseAdapter {

	/**
	 * The listeners read it through position tags, so replacing or reordering it without a redraw
	 * makes a tag point at another order.
	 */
	public List<TFOrder> mData;
	private final LayoutInflater mInflater;

	private Context mContext;

	private boolean isDeleMode = false;

	public HGAdapterOrder(Context ctx, List<TFOrder> data) {
		mContext = ctx;
		mData = data;
		mInflater = LayoutInflater.from(ctx);
	}

	public void setDeleteMode(boolean isDel) {
		isDeleMode = isDel;
	}

	public void setData(List<TFOrder> list) {
		mData = null;
		mData = list;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is built on every call and convertView is never reused, so each redraw, such
		// as the one after a delete-mode toggle, rebuilds every cell from the current data.
		LinearLayout view = new LinearLayout(mContext);
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.VERTICAL);

		final TFOrder order = mData.get(position);

		for (int i = 0; i < order.getOrders().size(); i++) {

			final TFOrder _order = order.getOrders().get(i);

			View cellItem = mInflater.inflate(R.layout.cell_order_list_item,
					null);

			// The tag holds the parent order's position, not i, so every cell of one order leads
			// to the same order.
			cellItem.setTag(position);

			CheckBox del = (CheckBox) cellItem
					.findViewById(R.id.check_delete);

			// Status and pay type come from the parent order, so all cells of one order share
			// them.
			final String status = order.getStatus();

			if (isDeleMode) {
				// Orders paid online (pay type "1", status not "0") hide the checkbox, and their
				// cells take no tap; the others' checkboxes show the parent order's flag.
				if (!"0".equals(status) && "1".equals(order.getPayType())) {
					del.setVisibility(View.INVISIBLE);
				} else {
					del.setVisibility(View.VISIBLE);
					
					if (order.isChecked()) {
						del.setChecked(true);
					} else {
						del.setChecked(false);
					}
				}

				cellItem.setOnClickListener(del.getVisibility() == View.VISIBLE ? mOnDelModeClickListener : null);
			} else {
				del.setVisibility(View.INVISIBLE);
				cellItem.setOnClickListener(mOnClickListener);
			}

			View allStatusView = cellItem.findViewById(R.id.view_all_status);
			TFUrlImageView imgProduct = (TFUrlImageView) cellItem
					.findViewById(R.id.img_product);
			imgProduct.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
			TFTextView txtProductName = (TFTextView) cellItem
					.findViewById(R.id.text_product_name);
			TFTextView txtProductIntro = (TFTextView) cellItem
					.findViewById(R.id.text_product_intro);
			Button btnStatus = (Button) cellItem.findViewById(R.id.btn_status);
			Button btnAllStatus = (Button) cellItem
					.findViewById(R.id.btn_all_status);

			txtProductName.setText(_order.getProductName());

			// The intro shows the label from "lable_total_pre" followed by this sub-order's price.
			txtProductIntro.setText(TFStrings.get(mContext, "lable_total_pre")
					+ _order.getPrice());

			imgProduct.setDefaultDrawable(mContext.getResources().getDrawable(
					R.drawable.bg_edittext_white));
			imgProduct.setImageFromUrl(_order.getPic());

			String statusStr;
			// Example: status "0" with pay type "1" gives the no-pay label and the pay action;
			// status "0" with pay type "2", or any other status, gives the other label and a tap
			// that opens the detail screen.
			if ("0".equals(status) && "1".equals(order.getPayType())) {

				statusStr = TFStrings.get(mContext, "lable_no_pay");
			} else {
				statusStr = TFStrings.get(mContext, "lable_have_cous");
			}

			// A single-product order puts its action on the cell's own status button and hides the
			// bottom bar.
			if (order.getOrders().size() == 1) {

				allStatusView.setVisibility(View.GONE);

				if ("0".equals(status) && "1".equals(order.getPayType())) {
					btnStatus.setVisibility(View.VISIBLE);
					btnStatus.setText(statusStr);
					
					btnStatus.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goToPayAction(order, status);
						}
					});
					
				} else {
					// mOnClickListener reads the position from the tapped view's own tag, so the
					// button needs it as well as the cell.
					btnStatus.setTag(position);
					btnStatus.setOnClickListener(mOnClickListener);
					btnStatus.setVisibility(View.VISIBLE);
					btnStatus.setText(statusStr);
				}

			} else if (order.getOrders().size() > 1) {// 多个商品的订单需要操作的一行

				// For several products only the last cell shows the bottom bar: with three
				// sub-orders, only the cell at i = 2 does; earlier cells' buttons are left as the
				// layout inflates them.
				if (order.getOrders().size() == i + 1) {

					if ("0".equals(status) && "1".equals(order.getPayType())) {

						allStatusView.setVisibility(View.VISIBLE);
						btnStatus.setVisibility(View.GONE);

						btnAllStatus.setText(statusStr);
						
						btnAllStatus.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goToPayAction(order, status);
							}
						});

					} else {
						// Needed because mOnClickListener parses the tag of the button itself.
						btnAllStatus.setTag(position);
						allStatusView.setVisibility(View.VISIBLE);
						btnStatus.setVisibility(View.GONE);

						btnAllStatus.setText(statusStr);

						btnAllStatus.setOnClickListener(mOnClickListener);
					}

				}

			}

			view.addView(cellItem);

		}

		return view;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				// The tag is an Integer; toString then valueOf turns it back into the position,
				// and a non-numeric tag is only logged.
				int position = Integer.valueOf(view.getTag().toString());

				Intent intent = new Intent(mContext,
						HGActivityOrderDetail.class);
				// The detail screen receives the parent order's number under "order_id", whichever
				// sub-order cell was tapped.
				intent.putExtra("order_id", mData.get(position).getOrderNum());
				mContext.startActivity(intent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
	};

	View.OnClickListener mOnDelModeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				// The position tag points at the parent order, so the checked flag is set on the
				// parent order, which every cell's checkbox is drawn from; the redraw makes the
				// checkboxes of its other sub-orders follow the toggle.
				int position = Integer.valueOf(view.getTag().toString());
				
				// The view is the tapped cell, so this finds that cell's checkbox, whose state
				// decides the new flag value.
				final CheckBox del = (CheckBox) view
						.findViewById(R.id.check_delete);
				boolean isCheck = del.isChecked();
				
				del.setChecked(!isCheck);
				
				mData.get(position).setChecked(!isCheck);
				notifyDataSetChanged();
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Fills a new shop cart from the products of all the order's sub-orders (the tapped sub-order
	 * is one of them) and the parent order's store, booking and payment data, then opens order
	 * confirmation. It does nothing unless status is "0".
	 */
	private void goToPayAction(final TFOrder order,final String status) {
		if ("0".equals(status)) {
			// A new cart, so no product of an earlier one stays.
			TFDataEngine.getInstance(mContext).setShopCart(null);
			// Cart slots hold one product per category, so sub-orders of the same category
			// overwrite each other: with two category "1" sub-orders the armor fields end up from
			// the second, and other categories add nothing.
			for (TFOrder _order : order.getOrders()) {
				if ("1".equals(_order.getCategoryId())) {

					TFDataEngine.getInstance(mContext).getShopCart()
							.setArmorId(_order.getProductId());
					TFDataEngine.getInstance(mContext).getShopCart()
					.setArmorName(_order.getProductName());
					TFDataEngine.getInstance(mContext).getShopCart()
					.setProductImage1(_order.getPic());
					TFDataEngine.getInstance(mContext).getShopCart()
						.setArmorPrice(_order.getPrice());
				} else if ("2".equals(_order.getCategoryId())) {

					TFDataEngine.getInstance(mContext).getShopCart()
					.setAccessId(_order.getProductId());
					TFDataEngine.getInstance(mContext).getShopCart()
					.setAccessName(_order.getProductName());
					TFDataEngine.getInstance(mContext).getShopCart()
					.setProductImage2(_order.getPic());
					TFDataEngine.getInstance(mContext).getShopCart()
						.setAccessPrice(_order.getPrice());
				}
			}

			// Store, location, booking time, order number, pay type and order type all come from
			// the parent order, not from a sub-order.
			TFDataEngine.getInstance(mContext).getShopCart()
					.setStoreId(order.getStoreId());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setStoreName(order.getStoreName());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setStoreAddress(order.getStoreAddress());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setStoreCall(order.getStoreCall());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setLat(order.getLat());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setLng(order.getLng());
			
			TFDataEngine.getInstance(mContext).getShopCart()
			.setBookTime(order.getBookTime());
			
			TFDataEngine.getInstance(mContext).getShopCart()
			.setOrderNum(order.getOrderNum());
			
			TFDataEngine.getInstance(mContext).getShopCart()
					.setPayType(order.getPayType());
			TFDataEngine.getInstance(mContext).getShopCart()
					.setOtype(order.getOtype());

			Intent orderIntent = new Intent();
			orderIntent.setClass(mContext, HGActivityOrderConfirm.class);

			mContext.startActivity(orderIntent);
		}
	}
}
