/*
 * Checks the three-tab message screen for a seed user. First a new user likes one of the seed
 * user's shows through the API, then the app logs in as the seed user. The first tab must hold
 * only likes dated today, with the new user's like first. The second tab holds only earlier likes,
 * and the third holds comments on the user's shows, including one known seeded comment. page
 * switches tabs by tapping and then reads the list of the fragment the pager created.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFMessage;
import com.telvavan.client.base.ui.TFPagerSlidingTabStrip;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFUtils;
import com.telvavan.project.activity.mine.message.HGActivityMyMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyMessageTest extends AppTestBase {

	/** Shows a tab's page by tapping its tab, and waits until its list has loaded. */
	private static List<TFMessage> page(HGActivityMyMessage activity, int position) {
		// The strip's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((TFPagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(position, pager.getCurrentItem());
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this tag finds the page's fragment without reaching into the activity.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		TFPullToRefreshListView list = (TFPullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
		// The wait needs a non-empty list, so a tab with no entries would never satisfy it.
		waitUntil(() -> !items(list.getRefreshableView()).isEmpty());
		List<TFMessage> messages = new ArrayList<TFMessage>();
		for (Object o : items(list.getRefreshableView())) {
			messages.add((TFMessage) o);
		}
		return messages;
	}

	@Test
	public void theTabsListTodaysLikesEarlierLikesAndTheCommentsOnTheUsersShows() throws Exception {
		// A new user likes a show of the seed user, who also has older likes and comments.
		String liker = loginNewUser();
		api("show_like&show_id=2&types=1&session_id=" + liker, "tv_client=liker");
		// The liker's nickname is read before the switch to the seed user, because that login
		// replaces the engine's user info.
		String nickname = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getNickName();
		Users.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		HGActivityMyMessage activity = Robolectric.buildActivity(HGActivityMyMessage.class).setup().get();
		ViewGroup tabs = (ViewGroup) ((TFPagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("今日点赞", ((TextView) tabs.getChildAt(0)).getText().toString());

		// Today's date in yyyy-MM-dd form is the prefix that each create time is compared with.
		String today = TFUtils.getCurrentTime("yyyy-MM-dd");
		List<TFMessage> todays = page(activity, 0);
		assertEquals(nickname, todays.get(0).getNickName());
		for (TFMessage m : todays) {
			assertTrue(m.getCreateTime().startsWith(today));
		}
		List<TFMessage> earlier = page(activity, 1);
		// The earlier tab must hold at least four entries, none of them dated today.
		assertTrue(earlier.size() >= 4);
		for (TFMessage m : earlier) {
			assertFalse(m.getCreateTime().startsWith(today));
		}
		boolean found = false;
		for (TFMessage m : page(activity, 2)) {
			found |= "小李爱车".equals(m.getNickName()) && "今天路过看到了，真帅".equals(m.getMessage());
		}
		assertTrue(found);
	}
}
