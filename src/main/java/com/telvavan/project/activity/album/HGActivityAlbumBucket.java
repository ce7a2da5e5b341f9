/*
 * Lists the image buckets returned by HGAlbumHelper in a grid and opens HGActivityAlbum for the
 * tapped bucket, passing that bucket's image list as a Serializable extra. When the album screen
 * finishes, its result code is copied onto this activity and this activity finishes too. The
 * caller of the bucket screen therefore sees whatever the album screen returned.
 */
package com.telvavan.project.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFAlbumBucket;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.adapter.HGAlbumBucketAdapter;
import com.telvavan.project.utils.HGAlbumHelper;

import java.io.Serializable;
import java.util.List;

public class HGActivityAlbumBucket extends TFActivityBase {
	private HGAlbumHelper mAlbumHelper = null;
	private List<TFAlbumBucket> mAlbumBucketList = null;
	private GridView mAlbumGridView = null;
	private HGAlbumBucketAdapter mAlbumAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_bucket);

		initActionBar();
		initAlbumData();
		initViews();
	}

	// init views
	private void initActionBar() {
		setTitleText(TFStrings.get(this, "title_album_bucket"));
		showLeftBtn(getResources().getDrawable(R.drawable.img_back));
	}

	private void initAlbumData() {
		mAlbumHelper = HGAlbumHelper.getHelper();
		mAlbumHelper.init(getApplicationContext());
		mAlbumBucketList = mAlbumHelper.getImagesBucketList(false);
	}

	private void initViews() {
		// With no buckets, the grid gets no adapter or listener, and an empty-state view with the
		// no-photos tip is shown instead.
		if (mAlbumBucketList.size() > 0) {
			mAlbumGridView = (GridView) findViewById(R.id.gridview);
			mAlbumAdapter = new HGAlbumBucketAdapter(this, mAlbumBucketList);
			mAlbumGridView.setAdapter(mAlbumAdapter);
			mAlbumGridView.setOnItemClickListener(onAlbumClickListener);
		} else {
			showEmptyView(R.drawable.ic_empty,
					TFStrings.get(this, "tip_no_photos"));
		}
	}

	/** on click event */
	AdapterView.OnItemClickListener onAlbumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(HGActivityAlbumBucket.this,
					HGActivityAlbum.class);
			// The cast requires the bucket's image list to be a Serializable List implementation;
			// HGActivityAlbum reads it back as List<TFImageInfo>.
			intent.putExtra("image_list",
					(Serializable) mAlbumBucketList.get(position)
							.getImageList());
			startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_SEL_PICTURE2);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onLeftBtnClicked() {
		super.onLeftBtnClicked();
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is set before finish so that it is delivered with this activity; for example,
		// RESULT_OK from the album screen goes straight back to this screen's caller.
		this.setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
