/*
 * Shows a paged walkthrough once per client version, then hands off to HGActivityMain. onCreate
 * compares the stored "current_version" preference with the running client version: if they match
 * it forwards straight on, otherwise it records the new version and builds one inflated page per
 * entry in VIEWS plus a row of dot indicators. Tapping a page advances the pager, and the done
 * button on the last page or the back key calls gotoNewActivity, which passes on the
 * "which_activity" and "extra" extras read from the launching intent. mGuideViews is shared by the
 * adapter, the click listener and the dot logic.
 */
package com.telvavan.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.utils.TFDeviceInfo;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;

import java.util.ArrayList;
import java.util.List;

public class HGActivityGuide extends TFActivityBase implements ViewPager.OnPageChangeListener {

	private LinearLayout mCircleContainer;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private List<View> mGuideViews;

	private static final int[] VIEWS = { R.id.layout_guide1, R.id.layout_guide2, R.id.layout_guide3,R.id.layout_guide4};
	private int mCurrentGuidePage = 0;

	private static final int TAG_GUIDE_IMAGE = 1;
	private static final int TAG_DONE_BTN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// False means the guide was already seen for this client version, so it skips the layout
		// and forwards at once.
		if (!getFirstStartState()) {
			initBundleData();
			gotoNewActivity();
		} else {
			setContentView(R.layout.activity_guide);
			// The version is stored before any page is shown, so leaving the guide midway still
			// counts as having seen it.
			saveFirstStartState();
			mCircleContainer = (LinearLayout) findViewById(R.id.view_circle_container);

			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			
			ViewCompat.setOverScrollMode(mViewPager, View.OVER_SCROLL_NEVER);
			
			mViewPagerAdapter = new ViewPagerAdapter();
			mGuideViews = new ArrayList<View>();
			// The extras must be read before gotoNewActivity can run, or the forwarded intent
			// would lack them.
			initBundleData();
			initGuideViews();
			// Must follow initGuideViews, because the dot count is taken from mGuideViews.size().
			initCircleViews();

			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPager.setOnPageChangeListener(this);
		}

	}

	private void initBundleData(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle b = intent.getExtras();
			if(b != null){
				mFrom = b.getString("which_activity");
				mMessageStr = b.getString("extra");
			}
		}
	}
	private String mFrom;
	private String mMessageStr;
	private void initGuideViews() {
		View view = null;
		View subView = null;
		int len = VIEWS.length;
		for (int i = 0; i < len; i++) {
			int id = VIEWS[i];
			// Every page inflates the same view_guide layout and makes visible only the child
			// whose id is VIEWS[i]; for example, i = 2 shows layout_guide3.
			view = LayoutInflater.from(this).inflate(R.layout.view_guide,null);
			subView = view.findViewById(id);
			subView.setVisibility(View.VISIBLE);

			// On the last page only the done button gets a tag and listener, so tapping elsewhere
			// on that page does nothing.
			if (i == len - 1) {
				ImageButton done = (ImageButton) subView.findViewById(R.id.btn_done);
				done.setTag(TAG_DONE_BTN);
				done.setOnClickListener(mOnClickListener);
			} else {
				subView.setTag(TAG_GUIDE_IMAGE);
				subView.setOnClickListener(mOnClickListener);
			}

			mGuideViews.add(view);
		}
	}

	private void initCircleViews() {
		ImageView imageView = null;
		int len = mGuideViews.size();
		// Half of padding_30 goes on each side, so neighbouring dots end up a full padding_30
		// apart.
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_30) / 2;
		for (int i = 0; i < len; i++) {
			imageView = new ImageView(this);
			// mCurrentGuidePage is still 0 here, so the first dot starts selected.
			if (mCurrentGuidePage == i) {
				imageView.setImageResource(R.drawable.icon_dot_select);
			} else {
				imageView.setImageResource(R.drawable.icon_dot_unselect);
			}

			imageView.setPadding(padding, 0, padding, 0);
			mCircleContainer.addView(imageView);

		}

		// With one page or none the dots are hidden; INVISIBLE still keeps their layout space.
		if (1 >= len) {
			mCircleContainer.setVisibility(View.INVISIBLE);
		} else {
			mCircleContainer.setVisibility(View.VISIBLE);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Pages are built once and kept in mGuideViews, so the adapter only attaches and detaches
		 * them and never re-inflates them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mGuideViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mGuideViews != null ? mGuideViews.size() : 0;

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mGuideViews.get(position), 0);
			return mGuideViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// instantiateItem returns the page view itself, so checking identity is enough to
			// match a page to its key.
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tags are the Integer constants set in initGuideViews, read back through toString
			// and parseInt.
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag == TAG_GUIDE_IMAGE) {
				// The bound stops advancing past the last page; for example, with 4 pages a tap on
				// page 2 moves to page 3.
				if (mCurrentGuidePage < mGuideViews.size() - 1) {
					setCurView(mCurrentGuidePage + 1);
				}
			} else if (tag == TAG_DONE_BTN) {
				gotoNewActivity();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the app here; it skips the rest of the guide and goes to the main
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoNewActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setCurView(int position) {
		// Positions outside the page range are ignored and do not reach the pager.
		if (position < 0 || position >= mGuideViews.size()) {
			return;
		}

		mViewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The dot for the previous page is cleared before the new one is set; swiping from page 1
		// to page 2 unselects dot 1 and selects dot 2.
		if (mCurrentGuidePage >= 0 && mCurrentGuidePage < mViewPagerAdapter.getCount()) {
			((ImageView) mCircleContainer.getChildAt(mCurrentGuidePage)).setImageResource(R.drawable.icon_dot_unselect);
		}

		((ImageView) mCircleContainer.getChildAt(position)).setImageResource(R.drawable.icon_dot_select);

		mCurrentGuidePage = position;
		mCircleContainer.invalidate();
	}

	private void saveFirstStartState() {
		// The same key is read by getFirstStartState here and in HGActivityWelcome.
		TFSharePreferenceKeeper.keepStringValue(this, "current_version",TFDeviceInfo.getClientVersion(),false);
	}

	private boolean getFirstStartState() {
		String version = TFSharePreferenceKeeper.getStringValue(this, "current_version", "",false);
		// The comparison ignores case, and any mismatch, such as after an upgrade, shows the guide
		// again.
		return !TFDeviceInfo.getClientVersion().equalsIgnoreCase(version);
	}

	private void gotoNewActivity(){
		Intent intent = new Intent(this,HGActivityMain.class);
		// Extras are forwarded only when non-empty.
		if (!TextUtils.isEmpty(mFrom)) {
			intent.putExtra("which_activity", mFrom);
		}
		if(!TextUtils.isEmpty(mMessageStr)){
			intent.putExtra("extra", mMessageStr);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing removes the guide from the back stack, so Back from main does not come back
		// here.
		finish();
	}
}
