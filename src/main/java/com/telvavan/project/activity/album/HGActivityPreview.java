/*
 * Shows an order's pictures full-screen in a ViewPager, with one TFUrlImageView per entry of the
 * TFOrder passed under the "image_list" extra. initViews must run before initData, because
 * initData fills the adapter created there and then moves the pager to the "image_index" page. The
 * title is kept as a one-based "current/total" counter by initData and by the page listener.
 * Nothing is removed from the view list after onCreate.
 */
package com.telvavan.project.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFStrings;

import java.util.ArrayList;

public class HGActivityPreview extends TFActivityBase {
	private ArrayList<View> mViewList = new ArrayList<View>();
	private ViewPager mViewPager;
	private MyPageAdapter mPageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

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
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		// The extra must hold a TFOrder, or the cast throws.
		TFOrder info = (TFOrder) intent.getExtras().get("image_list");

		for (int i = 0; i < info.getOrders().size(); i++) {
			TFUrlImageView img = new TFUrlImageView(this);
			// Each order's getBigpic value is used as the image URL.
			img.setImageFromUrl(info.getOrders().get(i).getBigpic());
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mViewList.add(img);
		}
		// setListViews refreshes the cached size; without it, getCount would still report the size
		// taken when the adapter was built from the then-empty list.
		mPageAdapter.setListViews(mViewList);
		mPageAdapter.notifyDataSetChanged();
		int idx = intent.getIntExtra("image_index", 0);
		mViewPager.setCurrentItem(idx);
		onUpdateTitle(idx + 1, mViewList.size());
	}

	private String appendDownloadUrl(String picid) {
		// Appends the id as an extra query parameter; for example, picid 42 turns base into
		// base&id=42.
		String imgUrl = TFDataEngine.getInstance(this).getDownloadUrl();
		imgUrl += "&id=" + picid;
		return imgUrl;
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

		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged recreate all pages rather
			// than reuse them.
			return POSITION_NONE;
		}

		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mViewList.get(position % size));
		}

		public void finishUpdate(View view) {
		}

		public Object instantiateItem(View view, int position) {
			try {
				((ViewPager) view).addView(mViewList.get(position % size), 0);
			} catch (Exception e) {
			}
			// The modulo keeps position within the list; an exception thrown by addView is
			// swallowed, and the same view is returned.
			return mViewList.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Only the title changes on a page switch; no current index is stored here.
			onUpdateTitle(position + 1, mViewList.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
