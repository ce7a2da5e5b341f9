/*
 * Lists album buckets, each row showing the bucket name, its image count and the thumbnail of its
 * first image drawn through HGBitmapCache. The selection mark is hidden on every row. Rows are
 * inflated once and reused through a ViewHolder tag. A shared callback sets a loaded bitmap only
 * while the view's tag still matches the source path, and an empty bucket clears both the image
 * and the tag.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFAlbumBucket;
import com.telvavan.client.base.data.TFImageInfo;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.project.utils.HGBitmapCache;

import java.util.List;

public class HGAlbumBucketAdapter extends BaseAdapter {

	private static final String TAG = "DFAlbumAdapter";
	private Context mContext;
	private HGBitmapCache cache;
	private List<TFAlbumBucket> mAlbumBucketList;

	public HGAlbumBucketAdapter(Context context, List<TFAlbumBucket> albumBucketList) {

		mContext = context;
		mAlbumBucketList = albumBucketList;
		cache = new HGBitmapCache();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mAlbumBucketList != null) {
			count = mAlbumBucketList.size();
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
			// Without a view to reuse, the bucket cell is inflated and its four children are
			// cached in a holder tag.
			convertView = View.inflate(mContext, R.layout.cell_album_bucket_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TFAlbumBucket item = mAlbumBucketList.get(position);
		holder.count.setText(String.valueOf(item.getCount()));
		holder.name.setText(item.getBucketName());
		// This adapter never shows a bucket as selected, so the mark is hidden on every bind.
		holder.selected.setVisibility(View.GONE);

		List<TFImageInfo> imageInfoList = item.getImageList();
		// Only the first image of a bucket is used as its cover.
		if (imageInfoList != null && imageInfoList.size() > 0) {
			String thumbPath = imageInfoList.get(0).getThumbnailPath();
			String sourcePath = imageInfoList.get(0).getImagePath();
			// The source path becomes the tag that the callback later compares with the loaded
			// path.
			holder.imageView.setTag(sourcePath);
			cache.displayBmp(mContext, holder.imageView, thumbPath, sourcePath, callback);
		} else {
			// Clearing the bitmap keeps a reused cell from showing the previous bucket's cover.
			// The null tag makes any late bitmap for that cover fail the match in the callback.
			holder.imageView.setImageBitmap(null);
			holder.imageView.setTag(null);
			TFLog.e(TAG, "no images in bucket " + item.getBucketName());
		}
		return convertView;
	}

	/**
	 * The callback uses params[0] as the loaded source path and sets the bitmap only when it
	 * equals the view's current tag. Otherwise it logs and leaves the view unchanged.
	 */
	HGBitmapCache.ImageCallback callback = new HGBitmapCache.ImageCallback() {
		@Override
		public void imageLoad(final ImageView imageView, final Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					TFLog.e(TAG, "callback, bmp not match");
				}
			} else {
				TFLog.e(TAG, "callback, bmp null");
			}
		}
	};

	class ViewHolder {
		private ImageView imageView;
		private ImageView selected;
		private TextView name;
		private TextView count;
	}
}
