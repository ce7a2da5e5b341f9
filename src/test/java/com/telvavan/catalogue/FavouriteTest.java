/*
 * Tests the favourite heart on armor list rows and on the armor detail screen by driving the real
 * screens through Robolectric. Each test logs in a fresh user, reads the heart's count and icon,
 * taps it, and waits for the icon, count or toast to change. A second tap, a fresh listing, and a
 * favourite added by a direct request before the tap must each end in a toast rather than another
 * increment. So the count rises by exactly one per user and item. The list and detail screens are
 * opened through helpers shared with the armor list and detail tests.
 */
package com.telvavan.catalogue;

import static com.telvavan.catalogue.ArmorListTest.open;
import static com.telvavan.catalogue.ArmorListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.mine.HGActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FavouriteTest extends CatalogueTestBase {

	/**
	 * Returns the resource id the left compound drawable (index 0) was created from, so the
	 * heart's normal and selected icons can be told apart without comparing bitmaps.
	 */
	static int iconOf(TextView view) {
		return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void theHeartAddsAFavouriteOnceAndAsksForLoginWhenLoggedOut() throws Exception {
		// With the user info cleared, the first tap must start the login screen instead of sending
		// a request.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
		HGActivityArmorList loggedOut = open("armor_activity");
		page(loggedOut).findViewById(R.id.text_favo).performClick();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(loggedOut).getComponent().getClassName());

		// Through the app's own client, so the list (which names no session) is the user's.
		loginNewUserInApp();
		HGActivityArmorList list = open("armor_activity");
		TextView heart = (TextView) page(list).findViewById(R.id.text_favo);
		// The heart's text is the count as a plain integer, and parseInt fails the test if it
		// holds anything else. A count of 7 must read 8 after one tap.
		int favos = Integer.parseInt(text(page(list), R.id.text_favo));
		assertEquals(R.drawable.img_favos_normal, iconOf(heart));
		heart.performClick();
		// The add request completes asynchronously, so the test waits for the icon switch before
		// reading the count.
		waitUntil(() -> iconOf(heart) == R.drawable.img_favos_selected);
		assertEquals(String.valueOf(favos + 1), heart.getText().toString());
		// Tapped again, the item is known as a favourite and no second request is sent.
		heart.performClick();
		waitForToast(list.getString(R.string.toast_have_favo));

		// Listed again, the item reads as this user's favourite: the heart only says so.
		HGActivityArmorList again = open("armor_activity");
		TextView heartAgain = (TextView) page(again).findViewById(R.id.text_favo);
		// A new listing must come back already marked and counted, so the favourite is kept beyond
		// the first activity's views.
		assertEquals(R.drawable.img_favos_selected, iconOf(heartAgain));
		assertEquals(String.valueOf(favos + 1), heartAgain.getText().toString());
		heartAgain.performClick();
		waitForToast(again.getString(R.string.toast_have_favo));

		// The detail's heart says so too, and leaves no dialog up.
		Activity detail = ArmorDetailTest.openDetail("armor_activity");
		detail.findViewById(R.id.text_armor_favo).performClick();
		waitForToast(detail.getString(R.string.toast_have_favo));
		// getLatestDialog is null when no dialog was ever shown, so this passes either when none
		// exists or when the last one is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theDetailsHeartAddsAFavouriteOnce() throws Exception {
		loginNewUserInApp();
		Activity detail = ArmorDetailTest.openDetail("armor_activity");
		TextView heart = (TextView) detail.findViewById(R.id.text_armor_favo);
		// The expected text is worked out before the tap: a count of 3 must become "4".
		String favos = String.valueOf(Integer.parseInt(heart.getText().toString()) + 1);
		heart.performClick();
		waitForToast(detail.getString(R.string.toast_favo_success));
		assertEquals(favos, heart.getText().toString());
		// The detail remembers the favourite too, so a second tap only raises the
		// already-favourited toast.
		heart.performClick();
		waitForToast(detail.getString(R.string.toast_have_favo));
	}

	@Test
	public void aFavouriteTheServerRefusesKeepsTheHeartAndTellsWhy() throws Exception {
		loginNewUserInApp();
		HGActivityArmorList list = open("armor_activity");
		TextView heart = (TextView) page(list).findViewById(R.id.text_favo);
		String favos = heart.getText().toString();
		// Added elsewhere after the list was loaded.
		TFDataEngine engine = TFDataEngine.getInstance(list);
		// Adds id 13 directly with the engine's session, so the server already holds the favourite
		// while the loaded row has not been refreshed.
		appGet(TFMessageFactory.requestFavoAddMsg(engine.getSessionId(), "13"));
		heart.performClick();
		waitForToast("您已收藏过该商品");
		// When the server refuses, the heart keeps the normal icon and the count read before the
		// tap.
		assertEquals(R.drawable.img_favos_normal, iconOf(heart));
		assertEquals(favos, heart.getText().toString());
		// Unlike the logged-out check, this one calls isShowing directly, so it needs a dialog to
		// have been shown during the request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
