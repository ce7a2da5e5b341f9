/*
 * Builds four tab screens and keys each tab by the id of its bottom-bar radio button, so a checked
 * button selects its tab directly by that id.
 */
package com.telvavan.project.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telvavan.R;
import com.telvavan.project.activity.home.HGActivityHome;
import com.telvavan.project.activity.mine.HGActivityMine;
import com.telvavan.project.activity.more.HGActivityMore;
import com.telvavan.project.activity.prom.HGActivityProm;

/**
 * The main screen: the tab screens above a bottom bar that switches between them.
 */
public class HGActivityMain extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabHost = getTabHost();
		addTab(R.id.itembar_home, HGActivityHome.class);
		addTab(R.id.itembar_mine, HGActivityMine.class);
		addTab(R.id.itembar_prom, HGActivityProm.class);
		addTab(R.id.itembar_more, HGActivityMore.class);

		RadioGroup tabBar = (RadioGroup) findViewById(R.id.tabbar_radio_group);
		// The listener is set before the initial check, so that checking the home button goes
		// through onCheckedChanged and selects the home tab.
		tabBar.setOnCheckedChangeListener(this);
		tabBar.check(R.id.itembar_home);
	}

	private void addTab(int itemId, Class<?> activity) {
		// The tag is the radio id as text, the same string onCheckedChanged builds from checkedId.
		String tag = String.valueOf(itemId);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, activity)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mTabHost.setCurrentTabByTag(String.valueOf(checkedId));
	}
}
