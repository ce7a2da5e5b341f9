/*
 * Pages through the picked photos held in TFBimp, with a delete button that removes the current
 * photo. initData copies TFBimp's bitmaps, paths and decoded count into local fields. Deletions
 * change only those copies until refreshData writes them back and deletes the matching files,
 * which happens on the left button and on the back key. Deleting the last remaining photo instead
 * clears the shared TFBimp state and the picker folder at once and finishes. mCurrentIndex, set by
 * the page listener, picks which entry a delete removes.
 */
package com.telvavan.project.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFStrings;

import java.util.ArrayList;
import java.util.List;

public class HGActivityPhoto extends TFActivityBase {
	private ArrayList<View> mViewList = new ArrayList<View>();
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Base names of deleted photos, without folder or extension; refreshData turns each one into a
	 * file name to delete.
	 */
	private List<String> mDelList = new ArrayList<String>();

	private ViewPager mViewPager;
	private MyPageAdapter mPageAdapter;
	private int mDecodedCount = 0;
	/**
	 * mCurrentIndex is the current page index, kept by pageChangeListener and used by delete.
	 */
	private int mCurrentIndex = 0;

	@Override
	protected void onLeftBtnClicked() {
		refreshData();
		setResult(Activity.RESULT_OK);
		super.onLeftBtnClicked();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		initActionBar();
		initViews();
		initData();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(this, "title_preview"));
		showLeftBtn(getResources().getDrawable(R.drawable.img_back));
	}

	private void onUpdateTitle(int cur, int total) {
		setTitleText(cur + "/" + total);
	}
	
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		mPageAdapter = new MyPageAdapter(mViewList);
		mViewPager.setAdapter(mPageAdapter);
		findViewById(R.id.photo_bt_del).setOnClickListener(mDeleItemListener);
	}

	private void initData() {
		for (int i = 0; i < TFBimp.bitmaps.size(); i++) {
			mBitmaps.add(TFBimp.bitmaps.get(i));
		}
		for (int i = 0; i < TFBimp.paths.size(); i++) {
			mPaths.add(TFBimp.paths.get(i));
		}
		mDecodedCount = TFBimp.decodedCount;
		for (int i = 0; i < mBitmaps.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageBitmap(mBitmaps.get(i));
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mViewList.add(img);
		}
		// The adapter caches the list size, so setListViews must be called after the list is
		// filled for getCount to report the new pages.
		mPageAdapter.setListViews(mViewList);
		mPageAdapter.notifyDataSetChanged();
		int idx = getIntent().getIntExtra("image_index", 0);
		// The start page comes from the "image_index" extra, default 0, and the title shows it
		// one-based; for example, index 2 of 5 bitmaps reads 3/5.
		mViewPager.setCurrentItem(idx);
		onUpdateTitle(idx + 1, mBitmaps.size());
	}

	private void refreshData() {
		// The local lists are assigned, not copied, so TFBimp afterwards holds these same list
		// objects.
		TFBimp.bitmaps = mBitmaps;
		TFBimp.paths = mPaths;
		TFBimp.decodedCount = mDecodedCount;
		for (int i = 0; i < mDelList.size(); i++) {
			// A deleted path such as /a/b/IMG_7.jpg was stored as IMG_7, so the name passed here
			// is IMG_7.JPEG.
			TFFileUtils.delFile(mDelList.get(i) + ".JPEG");
		}
	}

	/** page adapter */
	class MyPageAdapter extends PagerAdapter {
		private int size;
		private ArrayList<View> mViewList;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.mViewList = listViews;
			size = mViewList == null ? 0 : mViewList.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.mViewList = listViews;
			size = mViewList == null ? 0 : mViewList.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which the
			// delete handler relies on after it removes a view.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mViewList.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View view, int position) {
			try {
				((ViewPager) view).addView(mViewList.get(position % size), 0);
			} catch (Exception e) {
			}
			// The position % size expression keeps the index inside the list; any exception from
			// addView is ignored, and the view is still returned.
			return mViewList.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** on key down event */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refreshData();
			setResult(Activity.RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** delete photo item event */
	private View.OnClickListener mDeleItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mViewList.size() == 1) {
				TFBimp.bitmaps.clear();
				TFBimp.paths.clear();
				TFBimp.decodedCount = 0;
				TFFileUtils.deleteDir(TFAppConfig.PHOTO_PICKER_IMG_FOLDER);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				String deletedName = mPaths.get(mCurrentIndex).substring(
						mPaths.get(mCurrentIndex).lastIndexOf("/") + 1,
						mPaths.get(mCurrentIndex).lastIndexOf("."));
				mBitmaps.remove(mCurrentIndex);
				mPaths.remove(mCurrentIndex);
				mDelList.add(deletedName);
				// mDecodedCount goes down by one for each deleted photo, tracking the shared count.
				mDecodedCount--;
				// All pager children are removed before the list shrinks, so the adapter rebuilds
				// pages only from the remaining views.
				mViewPager.removeAllViews();
				mViewList.remove(mCurrentIndex);
				mPageAdapter.setListViews(mViewList);
				mPageAdapter.notifyDataSetChanged();
				// The title uses the pager's current item after the rebuild, shown against the new
				// bitmap count.
				onUpdateTitle(mViewPager.getCurrentItem() + 1, mBitmaps.size());
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mCurrentIndex = position;
			onUpdateTitle(position + 1, mBitmaps.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
