/*
 * Checks the favourites screen for a new user whose favourites are made through the stub server.
 * The grid lists them with the last one favourited at position 0, and tapping a cell opens that
 * item's detail. The right button switches an edit mode on and off; in that mode a tap ticks a
 * cell, and pressing the button again deletes the ticked items. The second test checks that
 * leaving edit with nothing ticked opens no dialog, and that a failing delete dismisses its
 * dialog. Grid positions are read through the TFArmor items the adapter holds.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshGridView;
import com.telvavan.project.activity.home.armor.HGActivityArmorDetail;
import com.telvavan.project.activity.mine.collection.HGActivityMyCollection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyCollectionTest extends AppTestBase {

	/**
	 * Gives the id of the TFArmor that the adapter holds at a position.
	 */
	private static String id(GridView grid, int position) {
		return ((TFArmor) grid.getAdapter().getItem(position)).getId();
	}

	@Test
	public void theFavouritesShowInAGridATapOpensTheItemAndTickedItemsAreDeleted() throws Exception {
		loginNewUser();
		Users.favourite("1");
		Users.favourite("2");
		Users.favourite("14");
		HGActivityMyCollection collection = Robolectric.buildActivity(HGActivityMyCollection.class).setup().get();
		GridView grid = ((TFPullToRefreshGridView) collection.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The test waits for both the adapter count and the laid-out children, because the taps
		// below need real child views.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		assertEquals("14", id(grid, 0));

		// The second cell holds "2", since the detail it opens carries that id.
		tap(grid, grid.getChildAt(1));
		Intent detail = nextStarted(collection);
		assertEquals("2", ((TFArmor) detail.getSerializableExtra("armor_detail")).getId());
		assertEquals(HGActivityArmorDetail.class.getName(), launch(detail).getClass().getName());

		collection.findViewById(R.id.btn_right).performClick();
		// Pressing the right button enters edit mode and switches its label to the delete label;
		// pressed again, it deletes the ticked items.
		assertEquals("删除", rightLabel(collection));
		waitUntil(() -> grid.getChildAt(0).findViewById(R.id.check_delete).getVisibility() == View.VISIBLE);
		// In edit mode a tap ticks the cell instead of opening the detail. The first cell is "14".
		tap(grid, grid.getChildAt(0));
		waitUntil(() -> ((CheckBox) grid.getChildAt(0).findViewById(R.id.check_delete)).isChecked());
		collection.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// After "14" is deleted, "2" moves to the front, the label returns to the edit label and
		// the content stays visible.
		assertEquals("2", id(grid, 0));
		assertEquals("编辑", rightLabel(collection));
		assertTrue(collection.findViewById(R.id.view_content_container).getVisibility() == View.VISIBLE);
	}

	@Test
	public void leavingEditWithNothingTickedSendsNoDeleteAndAFailedDeleteTakesTheDialogDown() throws Exception {
		loginNewUser();
		Users.favourite("1");
		HGActivityMyCollection collection = Robolectric.buildActivity(HGActivityMyCollection.class).setup().get();
		GridView grid = ((TFPullToRefreshGridView) collection.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		collection.findViewById(R.id.btn_right).performClick();
		collection.findViewById(R.id.btn_right).performClick();
		// Entering and leaving edit with no ticks must not open a dialog, so the latest dialog is
		// still the same object as before.
		assertSame(before, ShadowDialog.getLatestDialog());

		// Inside this block the favorite_del request fails, as the failure toast it waits for
		// shows.
		requestsDuring("m=favorite_del", () -> {
			collection.findViewById(R.id.btn_right).performClick();
			waitUntil(() -> grid.getChildAt(0).findViewById(R.id.check_delete).getVisibility() == View.VISIBLE);
			tap(grid, grid.getChildAt(0));
			waitUntil(() -> ((CheckBox) grid.getChildAt(0).findViewById(R.id.check_delete)).isChecked());
			collection.findViewById(R.id.btn_right).performClick();
			waitForToast("删除失败");
		});
		// The dialog shown for the delete must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
