/*
 * Checks that the my-shows list follows the session the app holds, showing that user's two shows,
 * and that tapping one opens its detail with the show passed along. Titles are gathered only from
 * laid-out children that contain a title view.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.ui.multipull2refresh.XListView;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmorDetail;
import com.telvavan.project.activity.mine.show.HGActivityMyShow;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyShowTest extends AppTestBase {

	/** The titles of the shows the list holds. */
	private static Set<String> titles(XListView list) {
		// A TreeSet sorts the titles, so the string compared below is in sorted order, not list
		// order.
		Set<String> titles = new TreeSet<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.text_title);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void myShowsAreTheShowsOfTheSessionsUserAndOneOpensItsDetail() throws Exception {
		// The app's HTTP client last logged in as a new user without shows; the app holds the
		// session of the seed user who posted two.
		Users.login(RuntimeEnvironment.getApplication(), register(true), "123456");
		loginAs("13800138000", false);

		HGActivityMyShow shows = Robolectric.buildActivity(HGActivityMyShow.class).setup().get();
		XListView list = (XListView) shows.findViewById(R.id.list);
		waitUntil(() -> titles(list).size() == 2);
		assertEquals("[周末自驾前的车衣检查, 哑光灰改色完工]", titles(list).toString());

		// The loop finds the first child that has a title, skipping rows without one.
		View row = null;
		for (int i = 0; row == null; i++) {
			row = list.getChildAt(i).findViewById(R.id.text_title) != null ? list.getChildAt(i) : null;
		}
		tap(list, row);
		Intent detail = nextStarted(shows);
		TFShowPic show = (TFShowPic) detail.getSerializableExtra("armor_detail");
		assertEquals(text(row, R.id.text_title), show.getTitle());
		// The show's uid must be "1", the user whose session the app holds.
		assertEquals("1", show.getUid());
		assertEquals(show.getTitle(), text(launch(detail), R.id.text_share_title));
		assertEquals(HGActivityShowArmorDetail.class.getName(), detail.getComponent().getClassName());
	}
}
