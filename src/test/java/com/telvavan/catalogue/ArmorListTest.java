/*
 * Tests the armor catalogue list, which shows one item per page in a flip view or, after the title
 * button, a two-column pull-to-refresh grid. Shared helpers, also used by ArmorDetailTest, launch
 * the list with a which_activity extra and find the flip page at rest. They also probe how many
 * pages the flip view holds through the IllegalArgumentException that smoothFlipTo throws for a
 * position it lacks. The tests cover paging by 24, the sort and style filters, the grid, the
 * accessories list, and share mode, which returns the tapped item instead of opening it.
 */
package com.telvavan.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshGridView;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.flipview.FlipView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArmorListTest extends CatalogueTestBase {

	static HGActivityArmorList open(String which) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityArmorList.class);
		intent.putExtra("which_activity", which);
		HGActivityArmorList list = launch(intent);
		// Opening counts as done only when the content container shows, that is after the first
		// page has loaded.
		waitUntil(() -> shown(list, R.id.view_content_container));
		return list;
	}

	/** The flip view's page in sight, null while it flips. */
	static View page(Activity activity) {
		ViewGroup flip = (ViewGroup) activity.findViewById(R.id.flip_view);
		for (int i = 0; i < flip.getChildCount(); i++) {
			View child = flip.getChildAt(i);
			// A flipping page carries a vertical translation, so the page at rest is the visible
			// child whose Y translation is 0.
			if (child.getVisibility() == View.VISIBLE && child.getTranslationY() == 0) {
				return child;
			}
		}
		return null;
	}

	/** Flips to a page, once the flip view has it, and waits until it is in sight. */
	static View flipTo(Activity activity, int position) {
		FlipView flip = (FlipView) activity.findViewById(R.id.flip_view);
		waitUntil(() -> {
			// smoothFlipTo throws while the position is past the pages loaded so far, so the flip
			// is retried until the next page has arrived.
			try {
				flip.smoothFlipTo(position);
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		});
		// Each page's product image carries its position as a string tag, which tells when the
		// flip to that position has settled.
		waitUntil(() -> page(activity) != null
				&& String.valueOf(position).equals(page(activity).findViewById(R.id.img_product).getTag()));
		return page(activity);
	}

	/** How many pages the flip view has (the first position it refuses); it stays on page 0. */
	static int pageCount(Activity activity) {
		FlipView flip = (FlipView) activity.findViewById(R.id.flip_view);
		int n = 0;
		try {
			// Counting stops at the first position that is refused; with 24 items, positions 0 to
			// 23 succeed and n ends at 24.
			for (;; n++) {
				flip.smoothFlipTo(n);
			}
		} catch (IllegalArgumentException e) {
			if (n > 0) {
				// With n at 0, position 0 itself was refused, so the flip back is skipped.
				flip.smoothFlipTo(0);
			}
			return n;
		}
	}

	static void sortBy(Activity activity, int radioId) {
		activity.findViewById(radioId).performClick();
		waitForContentOrEmpty(activity);
	}

	static void chooseStyle(Activity activity, String style) {
		activity.findViewById(R.id.radio_style).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewWithTag(style).performClick();
		assertFalse(popup.isShowing());
		waitForContentOrEmpty(activity);
	}

	@Test
	public void armorListsByPopularityInPagesOf24AndFlippingNearTheEndLoadsTheNextPage() {
		HGActivityArmorList list = open("armor_activity");
		assertEquals("￥5980.00", text(page(list), R.id.text_price));
		assertEquals(24, pageCount(list));

		// Three pages before the last one held, the next page is asked for and appended.
		flipTo(list, 21);
		assertEquals("￥2380.00", text(flipTo(list, 24), R.id.text_price));
	}

	@Test
	public void theSortBarAndTheStyleChipEachAskForTheirList() {
		HGActivityArmorList list = open("armor_activity");

		sortBy(list, R.id.radio_new);
		assertEquals("￥2680.00", text(page(list), R.id.text_price));

		sortBy(list, R.id.radio_recomm);
		// Each sort or style reloads from scratch, so every count is the new list's own size; here
		// 5 follows the earlier 24.
		assertEquals(5, pageCount(list));
		assertEquals("￥12800.00", text(page(list), R.id.text_price));

		chooseStyle(list, "碳纤维");
		assertEquals(4, pageCount(list));
		assertEquals("￥6800.00", text(page(list), R.id.text_price));

		chooseStyle(list, "拉丝");
		assertTrue(shown(list, R.id.view_empty));
		assertEquals(list.getString(R.string.label_no_result), text(list, R.id.text_empty));

		sortBy(list, R.id.radio_hot);
		assertEquals(24, pageCount(list));
		assertEquals("￥5980.00", text(page(list), R.id.text_price));
	}

	@Test
	public void theTitleButtonSwitchesToATwoColumnGridThatLoadsMoreOnScrollAndPageOneReplaces() {
		HGActivityArmorList list = open("armor_activity");
		list.findViewById(R.id.img_right).performClick();
		waitUntil(() -> shown(list, R.id.view_content_container));
		assertFalse(shown(list, R.id.flip_view));
		TFPullToRefreshGridView pull = (TFPullToRefreshGridView) list.findViewById(R.id.pull_refresh_list);
		GridView grid = pull.getRefreshableView();
		assertEquals(2, grid.getNumColumns());
		assertEquals(24, grid.getAdapter().getCount());

		// Brought to rest at its end, the grid asks for page 2, which is appended.
		scrollToEnd(pull, () -> grid.getAdapter().getCount() == 25);
		// Page 2 brings one more item, id 27, at index 24.
		assertEquals("27", ((TFArmor) grid.getAdapter().getItem(24)).getId());

		// Every sort starts again from page 1, which replaces the list.
		sortBy(list, R.id.radio_hot);
		assertEquals(24, grid.getAdapter().getCount());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = nextStarted(list);
		// After the hot sort the first grid item is item 13, the same item that leads the flip
		// view.
		assertEquals("13", ((TFArmor) detail.getSerializableExtra("armor_detail")).getId());
	}

	@Test
	public void accessoriesListCategoryTwo() {
		HGActivityArmorList list = open("accessorices_activity");
		assertEquals(13, pageCount(list));
		assertEquals("￥1580.00", text(page(list), R.id.text_price));
	}

	@Test
	public void choosingAStyleForAShareReturnsTheItemInsteadOfOpeningIt() {
		// With share_armor the product tap returns its item to the caller as the armor_detail
		// result extra and starts no detail screen.
		HGActivityArmorList list = open("share_armor");
		page(list).findViewById(R.id.img_product).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		TFArmor chosen = (TFArmor) shadowOf(list).getResultIntent().getSerializableExtra("armor_detail");
		assertEquals("13", chosen.getId());
		assertNull(shadowOf(list).peekNextStartedActivity());
	}
}
