/*
 * Hosts three message-related fragments in a ViewPager with a sliding tab strip, under an action
 * bar with a title and a back button. MyPagerAdapter resolves each tab title from a string key. It
 * creates each fragment once and keeps it in a field, so later getItem calls for a position return
 * the same instance.
 */
package com.telvavan.project.activity.mine.message;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.ui.TFPagerSlidingTabStrip;
import com.telvavan.client.base.utils.TFStrings;

public class HGActivityMyMessage extends TFActivityBase{
	private Context mContext;
	private Resources mResources;
	
	private TFPagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	
	private HGFragmentHistoryMessage mHistoryMessageFragment;
	private HGFragmentTodayMessage mTodayMessageFragment;
	private HGFragmentMyComment mMyCommentFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mResources = mContext.getResources();
		setContentView(R.layout.activity_my_messages);
		initActionBar();
		initViews();
	}
	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_my_message"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}
	private void initViews() {
		tabs = (TFPagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Puts 4 dp between pages, converted to pixels for the current screen density.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
		tabs.setViewPager(pager);
	}

	
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Keys are resolved through TFStrings whenever a title is needed. Their order must match
		 * the positions in getItem, and their count sets the number of pages.
		 */
		private final String[] TITLES = { "lable_favos", "lable_history_message", "lable_comments"};
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TFStrings.get(mContext, TITLES[position]);
		}
		@Override
		public int getCount() {
			return TITLES.length;
		}
		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 fall through to null; getCount, fixed at three, keeps the
			// pager from asking for them.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(mTodayMessageFragment == null) {
					mTodayMessageFragment = new HGFragmentTodayMessage();
				}
				fragment =  mTodayMessageFragment;
				break;
			case 1:
				if(mHistoryMessageFragment == null) {
					mHistoryMessageFragment = new HGFragmentHistoryMessage();
				}
				fragment =  mHistoryMessageFragment;
				break;
			case 2:
				if(mMyCommentFragment == null) {
					mMyCommentFragment = new HGFragmentMyComment();
				}
				fragment =  mMyCommentFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
}
