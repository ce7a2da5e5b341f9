/*
 * Tests for the show wall: rows in two columns, eight per page, a footer that loads the next page,
 * a pull-down that reloads the first page, and a heart that likes a show. The heart needs a login
 * and works once per show, and the like persists when the wall is opened again. openWall launches
 * the wall and waits for a laid-out row. hearts gathers the visible rows' hearts in row order.
 * assertShortestColumnFirst checks each row's position against the column heights built up from
 * the rows before it.
 */
package com.telvavan.showarmor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.multipull2refresh.XListView;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmor;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShowWallTest extends ShowTestBase {

	static HGActivityShowArmor openWall() {
		HGActivityShowArmor wall = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityShowArmor.class));
		// A height above zero means the first row has been laid out, not just added.
		waitUntil(() -> hearts(wall).size() > 0 && hearts(wall).get(0).getHeight() > 0);
		return wall;
	}

	/** The hearts of the wall's rows, in the rows' order (the adapter tags each with its row). */
	static List<TFTextView> hearts(HGActivityShowArmor wall) {
		List<TFTextView> hearts = new ArrayList<TFTextView>();
		XListView list = (XListView) wall.findViewById(R.id.list);
		// Only rows currently attached to the list are seen. Children without text_favo, such as
		// the footer, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View heart = list.getChildAt(i).findViewById(R.id.text_favo);
			if (heart != null) {
				hearts.add((TFTextView) heart);
			}
		}
		// Tags are row numbers held as strings and are compared as numbers, so "10" sorts after
		// "9".
		hearts.sort((a, b) -> Integer.parseInt((String) a.getTag()) - Integer.parseInt((String) b.getTag()));
		return hearts;
	}

	/**
	 * Each row goes under the column that is shortest so far, the left one of equals.
	 */
	static void assertShortestColumnFirst(XListView list, List<TFTextView> hearts) {
		View first = childHolding(list, hearts.get(0));
		// The first row fixes the left column's x. The right column starts one row width further
		// on, and both columns start at the first row's top.
		int[] lefts = { first.getLeft(), first.getLeft() + first.getWidth() };
		int[] bottoms = { first.getTop(), first.getTop() };
		Set<Integer> heights = new HashSet<Integer>();
		for (TFTextView heart : hearts) {
			View row = childHolding(list, heart);
			// The right column wins only if it is strictly shorter. For example, with a 200 px
			// first row, the second row goes right at the top, and the third goes under whichever
			// column ends higher, the left one on a tie.
			int column = bottoms[1] < bottoms[0] ? 1 : 0;
			assertEquals(lefts[column], row.getLeft());
			assertEquals(bottoms[column], row.getTop());
			bottoms[column] = row.getBottom();
			heights.add(row.getHeight());
		}
		// Rows must differ in height, otherwise any layout with alternating columns would pass.
		assertTrue(heights.size() > 1);
	}

	@Test
	public void wallShowsEightAPageInColumnsTheFooterLoadsMoreAndPullingDownReloads() throws Exception {
		int total = showTotal();
		HGActivityShowArmor wall = openWall();
		XListView list = (XListView) wall.findViewById(R.id.list);
		assertEquals(8, hearts(wall).size());
		assertShortestColumnFirst(list, hearts(wall));

		// Scroll to the end and tap the footer.
		View footer = childHolding(list, list.findViewById(R.id.pull_to_load_footer_content));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Each drag pulls up by half the list's height until the footer's bottom is in view. Every
		// drag must scroll further, so the loop cannot spin in place.
		while (list.getScrollY() + list.getHeight() < footer.getBottom()) {
			int before = list.getScrollY();
			touch(list, 100, list.getHeight() - 20, -(list.getHeight() / 2));
			assertTrue(list.getScrollY() > before);
		}
		// Subtracting the scroll turns the footer's top into a touch point inside the visible
		// list.
		touch(list, 100, footer.getTop() - list.getScrollY() + 10, 0);
		waitUntil(() -> hearts(wall).size() > 8);
		// Two pages at most. With 12 shows, 12 rows show and the footer goes; with more than 16,
		// the footer stays visible.
		assertEquals(Math.min(total, 16), hearts(wall).size());
		assertShortestColumnFirst(list, hearts(wall));
		assertEquals(total > 16 ? View.VISIBLE : View.GONE, footer.getVisibility());

		// Back at the top, pulling the header down far enough reloads the first page.
		while (list.getScrollY() > 0) {
			touch(list, 100, 20, list.getHeight() / 2);
		}
		// One more downward drag at the top pulls the header far enough to reload.
		touch(list, 100, 20, list.getHeight() / 2);
		waitUntil(() -> hearts(wall).size() == 8);
		assertShortestColumnFirst(list, hearts(wall));
	}

	@Test
	public void theHeartLikesAShowOnceForALoggedInUserAndOpensLoginOtherwise() throws Exception {
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
		HGActivityShowArmor wall = openWall();
		hearts(wall).get(0).performClick();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(wall).getComponent().getClassName());

		loginNewUserInApp();
		TFTextView heart = hearts(wall).get(0);
		// After the like, the heart is expected to read one more than it does now.
		String liked = String.valueOf(Integer.parseInt(heart.getText().toString()) + 1);
		assertEquals(R.drawable.img_favos_normal, shadowOf(heart.getCompoundDrawables()[0]).getCreatedFromResId());
		heart.performClick();
		waitUntil(() -> heart.getText().toString().equals(liked));
		assertEquals(R.drawable.img_favos_selected, shadowOf(heart.getCompoundDrawables()[0]).getCreatedFromResId());
		// Another tap on the same wall only says so.
		heart.performClick();
		waitForToast(TFStrings.get(wall, "toast_have_favo"));

		// The like is kept: the wall opened again shows it, and another tap only says so.
		HGActivityShowArmor again = openWall();
		TFTextView heartAgain = hearts(again).get(0);
		assertEquals(liked, heartAgain.getText().toString());
		assertEquals(R.drawable.img_favos_selected, shadowOf(heartAgain.getCompoundDrawables()[0]).getCreatedFromResId());
		heartAgain.performClick();
		waitForToast(TFStrings.get(again, "toast_have_favo"));
	}
}
