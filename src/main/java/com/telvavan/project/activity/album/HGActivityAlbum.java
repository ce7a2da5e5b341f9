/*
 * Shows the images of one album bucket in a grid backed by HGAlbumAdapter; the images arrive as a
 * serialized list under the "image_list" extra. onCreate must load that list before it builds the
 * views, because the adapter is constructed from it. The adapter receives both mHandler and
 * selectCallback. The finish button turns the adapter's selection map into the shared TFBimp.paths
 * list before returning RESULT_OK, while the back key and the left button return RESULT_CANCELED
 * instead.
 */
package com.telvavan.project.activity.album;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.data.TFImageInfo;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.adapter.HGAlbumAdapter;
import com.telvavan.project.utils.HGAlbumHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of one album bucket's images; the finish button copies the adapter's selected paths into
 * the shared TFBimp.paths list and returns RESULT_OK.
 */
public class HGActivityAlbum extends TFActivityBase {
	private HGAlbumHelper mAlbumHelper = null;
	private List<TFImageInfo> mImageInfoList = null;
	private HGAlbumAdapter mAlbumAdapter = null;
	private GridView mAlbumGridView = null;

	@Override
	protected void onRightBtnClicked() {
		ArrayList<String> list = new ArrayList<String>();
		// Only the map's values are used, and each value is taken as an image path.
		Collection<String> c = mAlbumAdapter.getSelectItemMap().values();
		Iterator<String> it = c.iterator();
		for (; it.hasNext();) {
			list.add(it.next());
		}
		for (int i = 0; i < list.size(); i++) {
			// TFBimp.paths is only added to while it is empty, so at most one selected path is kept
			// however many are selected.
			if (TFBimp.paths.size() < 1) {
				TFBimp.paths.add(list.get(i));
			}
		}
		// The flag is inverted rather than assigned, so its value alternates on each finish.
		TFBimp.act_bool = !TFBimp.act_bool;
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		initActionBar();
		// Must run before initViews, which hands mImageInfoList to the adapter constructor.
		initAlbumData();
		initViews();
	}

	// init views
	private void initActionBar() {
		setTitleText(TFStrings.get(this, "title_album"));
		showRightBtn(TFStrings.get(this, "btn_finish"));
	}

	private void initViews() {
		mAlbumGridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector stops the grid from drawing its own highlight over tapped cells.
		mAlbumGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAlbumAdapter = new HGAlbumAdapter(this, mImageInfoList, mHandler);
		mAlbumGridView.setAdapter(mAlbumAdapter);
		mAlbumGridView.setOnItemClickListener(gridItemClickListener);
		mAlbumAdapter.setSelectCallback(selectCallback);
	}

	private void initAlbumData() {
		mAlbumHelper = HGAlbumHelper.getHelper();
		mAlbumHelper.init(getApplicationContext());
		mImageInfoList = (List<TFImageInfo>) getIntent().getSerializableExtra(
				"image_list");
	}

	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap only forces the grid to rebind; the selection itself is read from the
			// adapter's select map on finish.
			mAlbumAdapter.notifyDataSetChanged();
		}
	};

	/** Shows the selection count on the finish button. */
	private HGAlbumAdapter.SelectCallback selectCallback = new HGAlbumAdapter.SelectCallback() {
		@Override
		public void onListen(int unselected) {
			showRightBtn(TFStrings.get(HGActivityAlbum.this, "btn_finish") + "("
					+ unselected + ")");
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A what of 0 is the only message handled; it shows the total-select-count toast, and
			// other codes are ignored.
			case 0:
				showToast(TFStrings.get(getApplicationContext(),
						"toast_total_select_count"));
				break;
			}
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
}
