/*
 * Hosts four order lists in a ViewPager with a tab strip, plus an action-bar right button that
 * toggles a delete mode. The intent's "type" extra picks the starting page. The adapter builds
 * each fragment lazily and stores it in the activity's fields. Pressing the right button flips
 * isDeleMode, swaps the button label and passes the new mode to the fragments for pages 0 and 1.
 * For that reason the button is shown only on those two pages, and instantiateItem keeps those two
 * fields current.
 */
package com.telvavan.project.activity.mine.order;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.TFFragmentBase;
import com.telvavan.client.base.ui.TFPagerSlidingTabStrip;
import com.telvavan.client.base.utils.TFStrings;

public class HGActivityMyOrder extends TFActivityBase {

	private TFPagerSlidingTabStrip tabs;

	private MyPagerAdapter adapter;
	private Context mContext;
	/**
	 * Starting page taken from the "type" extra; getItem also writes each position it builds into
	 * this field.
	 */
	private int whichPage = 0;

	/**
	 * Starts false, so the first press of the right button enters delete mode and the second
	 * leaves it.
	 */
	private boolean isDeleMode = false;

	private HGFragmentAllOrder mAllOrderFragment;
	private HGFragmentNoPayment mNoPaymentFragement;
	private HGFragmentAppointment mAppointmentFragment;
	private HGFragmentHaveConsumption mHaveConsumptionFragment;

	private Resources mResources;

	private ViewPager pager;

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only pages 0 and 1 have a deleteMode handler, so the toggle is hidden on pages 2 and
			// 3.
			if (position < 2) {
				setRightBtnVisible(View.VISIBLE);
			} else {
				setRightBtnVisible(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onRightBtnClicked() {
		// The label is chosen from the state before the flip: entering delete mode shows the
		// delete label, and leaving it restores the edit label.
		if (!isDeleMode) {
			showRightBtn(TFStrings.get(mContext, "lable_to_delete"));
		} else {
			showRightBtn(TFStrings.get(mContext, "lable_to_edit"));
		}
		isDeleMode = !isDeleMode;
		// Relies on the references the adapter stored for pages 0 and 1.
		mAllOrderFragment.deleteMode(isDeleMode);
		mNoPaymentFragement.deleteMode(isDeleMode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mResources = mContext.getResources();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is a string such as "2", parsed with Integer.valueOf, which throws for a
			// missing or non-numeric value; with no extras at all the pager stays on page 0.
			whichPage = Integer.valueOf(bundle.getString("type"));
		}
		// The layout must be set before initViews looks up the tab strip and pager.
		setContentView(R.layout.activity_my_order);
		initActionBar();
		initViews();

	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_my_order"));
		Drawable drawable = mResources.getDrawable(R.drawable.img_back);
		showLeftBtn(drawable);
		showRightBtn(TFStrings.get(mContext, "lable_to_edit"));
	}

	private void initViews() {

		tabs = (TFPagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs.setOnPageChangeListener(mOnPageChangeListener);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for this screen, for example 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Binds the tab strip only after the pager has its adapter, so the strip can read the page
		// count and titles.
		tabs.setViewPager(pager);
		// Page 0 needs no branch: the pager starts there, and the right button keeps the
		// visibility initActionBar gave it.
		if (1 == whichPage) {
			setRightBtnVisible(View.VISIBLE);
			pager.setCurrentItem(1);
		} else if (2 == whichPage) {
			setRightBtnVisible(View.INVISIBLE);
			pager.setCurrentItem(2);
		} else if (3 == whichPage) {
			setRightBtnVisible(View.INVISIBLE);
			pager.setCurrentItem(3);
		}

	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Holds string keys that TFStrings resolves, not display text; their count sets the number
		 * of pages.
		 */
		private final String[] TITLES = { "lable_all_order", "lable_no_payment", "lable_have_appointment",
				"lable_no_consumption" };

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

			// A position outside 0 to 3 matches no case and returns null.
			TFFragmentBase f = null;
			whichPage = position;
			switch (position) {
			case 0:
				// Each fragment is created once and cached in the activity field that
				// onRightBtnClicked uses.
				if (mAllOrderFragment == null) {
					mAllOrderFragment = new HGFragmentAllOrder();
				}
				f = mAllOrderFragment;
				break;
			case 1:
				if (mNoPaymentFragement == null) {
					mNoPaymentFragement = new HGFragmentNoPayment();
				}
				f = mNoPaymentFragement;
				break;
			case 2:
				if (mAppointmentFragment == null) {
					mAppointmentFragment = new HGFragmentAppointment();
				}
				f = mAppointmentFragment;
				break;
			case 3:
				if (mHaveConsumptionFragment == null) {
					mHaveConsumptionFragment = new HGFragmentHaveConsumption();
				}
				f = mHaveConsumptionFragment;
				break;
			}
			return f;
		}

		/**
		 * A pager restored after a rotation gives back its saved fragments without calling getItem,
		 * so the fields onRightBtnClicked uses are set from what it shows here too.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class decides whether this fragment is restored or new; the casts assume
			// pages 0 and 1 hold these two types.
			Object f = super.instantiateItem(container, position);
			if (position == 0) {
				mAllOrderFragment = (HGFragmentAllOrder) f;
			} else if (position == 1) {
				mNoPaymentFragement = (HGFragmentNoPayment) f;
			}
			return f;
		}
	}
}
