/*
 * Checks that the main screen's bottom bar switches tabs. The screen opens on home, the more
 * button selects the more screen, and the prom button selects the promotion list, whose first page
 * must then load.
 */
package com.telvavan;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.RadioButton;

import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.home.HGActivityHome;
import com.telvavan.project.activity.more.HGActivityMore;
import com.telvavan.project.activity.prom.HGActivityProm;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsTest extends AppTestBase {

	@Test
	public void theBottomBarSwitchesBetweenTheTabScreens() {
		HGActivityMain main = Robolectric.buildActivity(HGActivityMain.class).setup().get();
		assertEquals(HGActivityHome.class.getName(), currentTab(main).getComponent().getClassName());

		((RadioButton) main.findViewById(R.id.itembar_more)).performClick();
		assertEquals(HGActivityMore.class.getName(), currentTab(main).getComponent().getClassName());

		((RadioButton) main.findViewById(R.id.itembar_prom)).performClick();
		// The tab intent is launched as its own activity so that its pull-to-refresh list can be
		// found and polled until at least ten items arrive.
		HGActivityProm prom = launch(currentTab(main));
		ListView list = ((TFPullToRefreshListView) prom.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
	}
}
