/*
 * Grid adapter for picking images from a caller-owned list of TFImageInfo, with each cell's
 * thumbnail drawn through HGBitmapCache. A tap toggles selection, which is tracked in three
 * places: the item's selected flag, the counter mSelectTotal, and mSelectItemMap keyed by image
 * path. The limit adds TFBimp.paths.size() to mSelectTotal and compares the sum with 1. When the
 * limit is reached, tapping an unselected image only sends message 0 to the handler. The
 * SelectCallback receives the new count after every change.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.data.TFImageInfo;
import com.telvavan.project.utils.HGBitmapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HGAlbumAdapter extends BaseAdapter {

	private static final String TAG = "HGAlbumAdapter";
	private Context mContext;
	/**
	 * The list is kept by reference, and taps change the selected flag of its items directly.
	 */
	private List<TFImageInfo> mImageInfoList;
	private HGBitmapCache mBitmapCache;

	public interface SelectCallback {
		public void onListen(int count);
	}

	private SelectCallback mSelectCallback = null;
	/**
	 * Each chosen path is stored as both key and value, so the map works as a set, and
	 * getSelectItemMap returns it without copying.
	 */
	private Map<String, String> mSelectItemMap = new HashMap<String, String>();
	/**
	 * This counts selections made in this adapter only; paths already in TFBimp.paths are added to
	 * it when the limit is checked.
	 */
	private int mSelectTotal = 0;
	private Handler mHandler;

	public HGAlbumAdapter(Context context, List<TFImageInfo> imageListInfo, Handler handler) {

		mContext = context;
		mImageInfoList = imageListInfo;
		mBitmapCache = new HGBitmapCache();

		mHandler = handler;
	}

	public Map<String, String> getSelectItemMap() {
		return mSelectItemMap;
	}

	public void setSelectCallback(SelectCallback callback) {
		mSelectCallback = callback;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mImageInfoList != null) {
			count = mImageInfoList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.cell_album_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TFImageInfo item = mImageInfoList.get(position);
		// The tag is set before displayBmp so that imageCallback can compare it with the loaded
		// path. A bitmap that arrives after the cell was reused for another image is then dropped.
		holder.imageView.setTag(item.getImagePath());

		mBitmapCache.displayBmp(mContext, holder.imageView, item.getThumbnailPath(), item.getImagePath(), imageCallback);
		if (item.isSelected()) {
			holder.selected.setImageResource(R.drawable.icon_selected);
			holder.text.setBackgroundResource(R.drawable.frame_shape);
		} else {
			holder.selected.setImageResource(-1);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
		}

		// The holder is copied to a final local so the anonymous listener can update this cell's
		// views.
		final ViewHolder holder1 = holder;
		// A new listener is set on every bind so that it captures the item now shown in this
		// reused cell.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String path = item.getImagePath();

				// below the selection limit: toggle the tapped image
				if ((TFBimp.paths.size() + mSelectTotal) < 1) {
					item.setSelected(item.isSelected() ? false : true);
					if (item.isSelected()) {
						holder1.selected.setImageResource(R.drawable.icon_selected);
						holder1.text.setBackgroundResource(R.drawable.frame_shape);
						mSelectTotal++;
						if (mSelectCallback != null) {
							mSelectCallback.onListen(mSelectTotal);
						}

						mSelectItemMap.put(path, path);
					} else if (!item.isSelected()) {
						holder1.selected.setImageResource(-1);
						holder1.text.setBackgroundColor(Color.TRANSPARENT);
						mSelectTotal--;
						if (mSelectCallback != null) {
							mSelectCallback.onListen(mSelectTotal);
						}

						mSelectItemMap.remove(path);
					}

				} else if ((TFBimp.paths.size() + mSelectTotal) >= 1) {
					// limit reached: only deselecting is allowed, otherwise notify the handler
					if (item.isSelected()) {
						item.setSelected(item.isSelected() ? false : true);
						holder1.selected.setImageResource(-1);
						holder1.text.setBackgroundColor(Color.TRANSPARENT);
						mSelectTotal--;
						if (mSelectCallback != null) {
							mSelectCallback.onListen(mSelectTotal);
						}
						mSelectItemMap.remove(path);
					} else {
						// The message is obtained with this adapter's handler as its target and
						// the what value 0, and sendToTarget queues it on that handler.
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * One callback instance is shared by every cell, so it identifies its cell only through the
	 * image view it receives and that view's tag.
	 */
	HGBitmapCache.ImageCallback imageCallback = new HGBitmapCache.ImageCallback() {
		@Override
		public void imageLoad(final ImageView imageView, final Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				// params[0] is taken as the path the bitmap was loaded for, and it must equal the
				// view's tag for the bitmap to be shown.
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	class ViewHolder {
		private ImageView imageView;
		private ImageView selected;
		private TextView text;
	}
}
